/*
 * Joins the non-null values in arrival order, placing the argument string between them as a
 * separator.
 */
package com.valvatia.builders.webapp.transform.methods;

public class ConcatAggregator extends Aggregator {
	protected String separator = null;
	protected String concatValue = null;

	/**
	 * A missing argument means the values are joined with no separator.
	 */
	public void init() {
		separator = getArgument();
		if (separator == null) {
			separator = "";
		}
		concatValue = "";
	}

	public void addValue(String value) {
		if (value == null) {
			return;
		}
		// The separator is added only once the text so far is non-empty, so with "," the values
		// "a" and "b" give "a,b", while a leading empty value adds nothing.
		if (concatValue.length() > 0) {
			concatValue = concatValue + separator;
		}
		concatValue = concatValue + value;
	}

	public String getAggregateValue() {
		return(concatValue);
	}
}

/*
 * Keeps the first value offered after init.
 */
package com.valvatia.builders.webapp.transform.methods;

public class FirstAggregator extends Aggregator {
	/**
	 * The flag tells a null first value apart from no value at all, so a null first value is kept
	 * and later values are ignored.
	 */
	protected boolean set = false;
	protected String first = null;

	public void init() {
		set = false;
		first = null;
	}

	public void addValue(String value) {
		if (!set) {
			set = true;
			first = value;
		}
	}

	public String getAggregateValue() {
		return(first);
	}
}

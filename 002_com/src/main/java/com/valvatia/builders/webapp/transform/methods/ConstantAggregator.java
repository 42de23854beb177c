/*
 * Ignores every input value and returns the configured argument as the result.
 */
package com.valvatia.builders.webapp.transform.methods;

public class ConstantAggregator extends Aggregator {
	protected String value = null;

	public void init() {
		value = getArgument();
	}

	public void addValue(String value) {
		// just ignore these
	}

	public String getAggregateValue() {
		return(value);
	}
}

/*
 * Keeps the most recent value offered, including a trailing null.
 */
package com.valvatia.builders.webapp.transform.methods;

public class LastAggregator extends Aggregator {
	protected String last = null;

	public void init() {
		last = null;
	}

	public void addValue(String value) {
		last = value;
	}

	public String getAggregateValue() {
		return(last);
	}
}

/*
 * Counts every value offered, including nulls from elements that lack the attribute.
 */
package com.valvatia.builders.webapp.transform.methods;

public class CountAggregator extends Aggregator {
	protected int count = 0;

	public void init() {
		count = 0;
	}

	public void addValue(String value) {
		count++;
	}

	public String getAggregateValue() {
		// Zero rows give "0", not null.
		return(String.valueOf(count));
	}
}

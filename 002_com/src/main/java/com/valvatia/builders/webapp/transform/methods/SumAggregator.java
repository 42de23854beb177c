/*
 * Adds all numeric values together.
 */
package com.valvatia.builders.webapp.transform.methods;

public class SumAggregator extends MathAggregator {
	/**
	 * With no numbers and no pattern the result is "0.0"; AverageAggregator also reads this field.
	 */
	protected double sum = 0;

	public void init() {
		sum = 0;
	}

	public void addValue(double value) {
		sum += value;
	}

	public String getAggregateValue() {
		return(formatValue(sum));
	}
}

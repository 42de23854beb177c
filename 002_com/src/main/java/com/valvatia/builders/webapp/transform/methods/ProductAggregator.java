/*
 * Multiplies all numeric values together.
 */
package com.valvatia.builders.webapp.transform.methods;

public class ProductAggregator extends MathAggregator {
	/**
	 * Starts at 1, the multiplicative identity, so with no numbers and no pattern the result is
	 * "1.0".
	 */
	protected double product = 1;

	public void init() {
		product = 1;
	}

	public void addValue(double value) {
		product *= value;
	}

	public String getAggregateValue() {
		return(formatValue(product));
	}
}

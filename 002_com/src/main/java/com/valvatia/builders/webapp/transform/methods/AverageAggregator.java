/*
 * Computes the arithmetic mean, using the inherited sum together with a count of the values that
 * parsed as numbers.
 */
package com.valvatia.builders.webapp.transform.methods;

public class AverageAggregator extends SumAggregator {
	protected int count = 0;

	public void init() {
		super.init();
		count = 0;
	}

	/**
	 * Only numbers reach this overload, so text that does not parse is not counted either.
	 */
	public void addValue(double value) {
		super.addValue(value);
		count++;
	}

	public String getAggregateValue() {
		String result = null;
		// With no numbers the result is null, which avoids dividing by zero; values 2 and 4 give 6
		// / 2 = 3.0 before formatting.
		if (count != 0) {
			result = formatValue(sum / count);
		}
		return(result);
	}
}

/*
 * Base for numeric aggregators: it parses each string into a double, skips values that are not
 * numbers, and formats the result using the argument as a DecimalFormat pattern.
 */
package com.valvatia.builders.webapp.transform.methods;

import java.text.DecimalFormat;

public abstract class MathAggregator extends Aggregator {
	/**
	 * Parsing a null value throws NullPointerException and bad text throws NumberFormatException;
	 * both are caught, so such values are skipped and never reach the numeric overload.
	 */
	public void addValue(String value) {
		try {
			Double doubleValue = Double.parseDouble(value);
			addValue(doubleValue.doubleValue());
		}
		catch (NumberFormatException ignore) {
		}
		catch (NullPointerException ignore) {
		}
	}

	public abstract void addValue(double value);

	/**
	 * With pattern "0.00" the value 3.14159 formats as "3.14". A missing or rejected pattern falls
	 * back to String.valueOf, which gives "3.14159".
	 */
	public String formatValue(double value) {
		String result = null;
		String pattern = getArgument();
		if (pattern != null) {
			try {
				DecimalFormat format = new DecimalFormat(pattern);
				result = format.format(value);
			}
			catch (Throwable ignore) {
			}
		}
		if (result == null) {
			result = String.valueOf(value);
		}
		return(result);
	}
}

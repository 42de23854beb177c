package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.util.IXml;
import com.valvatia.util.locale.LocaleSelector;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * StandardColumnCalculator: calculates a summary over the rows of an xml document for a particular column.
 * The builtin operations (subclasses may provide others) are:
 *  
 * Sum of Values - sums the values of the column.
 * Average of Values - averages the values of the column.
 * Count Number of Values - counts the rows with a value in this column.
 * Text or Custom Value - returns the given argument as text.
 * Add two columns - the sum of the results of two columns.
 * Subtract two columns - the second column's result is subtracted from the first column's.
 * Multiply two columns - the product of the results of two columns.
 * Divide two columns - the first column's result is divided by the second column's;
 *   a zero divisor gives "ERROR".
 * Divide and present as percent - same as above, but shown as a percent.
 * 
 */
public class StandardColumnCalculator extends ColumnCalculatorAbstract {

	protected static final String NONE = "No Summary";
	protected static final String SUM = "Sum of Values";
	protected static final String AVERAGE = "Average of Values";
	protected static final String COUNT = "Count Number of Values";
	protected static final String LABEL = "Text or Custom Value";
	protected static final String ADD_TWO = "Add two columns";
	protected static final String SUBTRACT_TWO = "Subtract two columns";
	protected static final String MULTIPLY_TWO = "Multiply two columns";
	protected static final String DIVIDE_TWO = "Divide two columns";
	protected static final String DIVIDE_TWO_PERCENT = "Divide and present as percent";

	protected static final String lcSUM = SUM.toLowerCase();
	protected static final String lcAVERAGE = AVERAGE.toLowerCase();
	protected static final String lcCOUNT = COUNT.toLowerCase();
	protected static final String lcLABEL = LABEL.toLowerCase();
	protected static final String lcADD_TWO = ADD_TWO.toLowerCase();
	protected static final String lcSUBTRACT_TWO = SUBTRACT_TWO.toLowerCase();
	protected static final String lcMULTIPLY_TWO = MULTIPLY_TWO.toLowerCase();
	protected static final String lcDIVIDE_TWO = DIVIDE_TWO.toLowerCase();
	protected static final String lcDIVIDE_TWO_PERCENT = DIVIDE_TWO_PERCENT.toLowerCase();

	public String calculateResult(
		String columnName,
		String operation,
		Object argument,
		String column1,
		String column2,
		com.valvatia.util.IXml data)
	{
		// Operation names are compared in lower case, so matching ignores case. A label needs no
		// rows: it returns the argument text, or "" when the argument is null.
		operation = operation.toLowerCase();
		if (operation.equals(lcLABEL)) {
			return argument == null ? "" : argument.toString();
		}
		return super.calculateResult(columnName, operation, argument, column1, column2, data);
	}

	// state of the running calculation, kept as instance variables so subclasses can use them.
	protected int count;
	protected double sum;
	
	/**
	 * Resolved once on first use and then cached for this instance.
	 */
	protected java.util.Locale locale = null;
	/** NumberFormat format is instance state and should therefore be considered as not thread safe */
	protected java.text.NumberFormat format = null;
	
	/**
	 * Initializes variables used by the calculationStep to perform a sequence of calculations. See the method super class.
	 */
	protected Object initializeCalculation() {
		// The argument is taken as a number format pattern. Any operation other than count or
		// average becomes sum. The running result starts as "0".
		if (argument != null) {
			format = getDecimalFormatInstance(argument.toString());
		}
		count = 0;
		sum = 0.0;
		if (operation == null) {
			operation = lcSUM; // default value.
		} else {
			operation = operation.toString().toLowerCase();
			if (!operation.equals(lcCOUNT) && !operation.equals(lcAVERAGE)) {
				//default
				operation = lcSUM;
			}
		}
		return "0";
	}

	/**
	 * Performs each calculationStep operation (logic varies on operation). See the method super class.
	 */
	protected Object calculationStep(IXml element) {
		// Only rows with non-empty text are counted. A missing or empty row still passes through
		// safeParseDouble and is added to the sum.
		String strVal = element == null ? null : element.getText(columnName); // retrieve value from column

		if (strVal != null && strVal.length() != 0) {
			count++; // count the row if it has a value
		}
		if (operation.equals(lcCOUNT)) {
			// Count returns before parsing, so non-numeric text still counts.
			return Integer.toString(count); // number of values counted so far
		}

		double val = PageAutomationRuntime.safeParseDouble(strVal);
		sum += val;
		if (operation.equals(lcAVERAGE)) {
			// While count is still 0, this double division gives NaN or infinity rather than
			// throwing.
			return doFormat(sum / count); // divide sub-total sum by count and return the value 
		}
		return doFormat(sum);  // inital sum is 0 and this will continously add sum of values in a column

	}

	/**
	 * Performs calulation on the value calculated for 2 columns.
	 */
	protected String calculateTwoColumResult(
		String columnName,
		String operation,
		Object argument,
		String col1Result,
		String col2Result,
		com.valvatia.util.IXml data)
	{
		operation = operation.toLowerCase();
		String result = ""; // result is initially emtpy - will be changed to errors if any
		// Negative infinity marks "no plain result". An unknown operation returns "", and an
		// actual result of negative infinity is treated the same way.
		double val = Double.NEGATIVE_INFINITY; // default value

		double val1 = PageAutomationRuntime.safeParseDouble(col1Result);
		double val2 = PageAutomationRuntime.safeParseDouble(col2Result);

		if (lcADD_TWO.equals(operation)) {
			val = val1 + val2; // sum of two columns
		} else if (lcSUBTRACT_TWO.equals(operation)) {
			val = val1 - val2; // difference of two columns
		} else if (lcMULTIPLY_TWO.equals(operation)) {
			val = val1 * val2; // product of two columns
		} else if (lcDIVIDE_TWO.equals(operation)) {
			// On a zero divisor, val keeps the marker, so "ERROR" is not overwritten below.
			if (val2 == 0.0) {
				result = "ERROR"; // avoid dividing by zero error
			} else {
				val = val1 / val2; // quotient of two columns
			}
		} else if (lcDIVIDE_TWO_PERCENT.equals(operation)) {
			if (val2 == 0.0) {
				result = "ERROR"; // avoid dividing by zero error
			} else {
				// Example: 1 and 4 give 25.0, which is formatted and then gets "%" unless the
				// pattern already produced one.
				double t = (val1 / val2) * 100; // quotient percentage of two columns
				result = doFormat(t).toString();
				if (result.indexOf('%') == -1) {
					result += "%";
				}
			}
		}
		if (val != Double.NEGATIVE_INFINITY) {
			result = doFormat(val).toString(); // if basic valid value has been returned, return no-error result 
		}
		return result;

	}

	/**
	 * Used when noFormatting is set: at most one decimal, default half-even rounding. For example,
	 * 1234.56 gives "1234.6" and 2.25 gives "2.2". This static instance is shared by all
	 * calculators, so access to it is synchronized.
	 */
	private static NumberFormat unformmatted = new DecimalFormat("####.#");
	private static Set twoColumnOps;
	private static Collection argumentChoices;

	static {
		Set t = new HashSet();
		t.add(lcADD_TWO);
		t.add(lcSUBTRACT_TWO);
		t.add(lcMULTIPLY_TWO);
		t.add(lcDIVIDE_TWO);
		t.add(lcDIVIDE_TWO_PERCENT);
		twoColumnOps = t;

		Collection ch = new ArrayList();
		ch.add(SUM);
		ch.add(AVERAGE);
		ch.add(COUNT);
		ch.add(LABEL);
		argumentChoices = ch;
	}

	private Object doFormat(double value) {
		String result;
		
		if (noFormatting) {
			synchronized (unformmatted) {
				result = unformmatted.format(value);
			}
		} else if (format != null) {
			result = format.format(value);
		} else { // no decimal format is provided - convert the double to a string
			result = Double.toString(value);
		}
		return result;
	}

	protected boolean isTwoColumnResult(String operation) {
		operation = operation.toLowerCase();
		return twoColumnOps.contains(operation);
	}

	public Collection getArgumentChoices() {
		return argumentChoices;
	}

	public double calculateSum(String columnName, com.valvatia.util.IXml data)
	{
		// The value is parsed back from the result string, so its precision follows the active
		// format.
		String result = calculateResult(columnName, lcSUM, null, null, null, data);
		return PageAutomationRuntime.safeParseDouble(result);
	}

	public double calculateAverage(String columnName, com.valvatia.util.IXml data)
	{
		String result = calculateResult(columnName, lcAVERAGE, null, null, null, data);
		return PageAutomationRuntime.safeParseDouble(result);
	}

	/**
	 * Unlike calculationStep, this counts every row whose text is non-null, including empty text.
	 */
	public int countValues(String columnName, com.valvatia.util.IXml data)
	{
		int count = 0;
		String val;
		for (IXml node = data.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
			val = node.getText(columnName);
			if (val != null) {
				count++;
			}
		}
		return count;

	}

    /**
     * The pattern is tried first in localized form, using the locale's own symbols. If that is
     * rejected, it is applied as a standard pattern on a fresh instance, so the failed attempt
     * leaves nothing behind. A pattern that is invalid in both forms throws
     * IllegalArgumentException.
     */
    protected java.text.NumberFormat getDecimalFormatInstance(String pattern) {
        java.text.NumberFormat fmt = getNumberFormatInstance();
        if (!(fmt instanceof DecimalFormat)) { // shouldn't happen, but just a safety check...
            return fmt;
        }
        DecimalFormat df = (DecimalFormat)getNumberFormatInstance();
        try {
            // try the pattern as a localized pattern first
            df.applyLocalizedPattern(pattern);
        } catch (IllegalArgumentException iae) {
            // otherwise apply it as a non-localized pattern
            df = (DecimalFormat)getNumberFormatInstance();
            df.applyPattern(pattern);
        }

        return df;
    }

    protected java.text.NumberFormat getNumberFormatInstance() {
        return java.text.NumberFormat.getNumberInstance(getLocale());
    }

    /**
     * The locale comes from the current WebAppAccess on first use and is cached.
     */
    protected java.util.Locale getLocale() {
        if (locale != null) {
            return locale;
        }
        WebAppAccess webAppAccess = CurrentWebAppAccessStack.peek();
        return locale = LocaleSelector.getLocale(webAppAccess);
    }
}

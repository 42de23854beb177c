package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

import java.util.regex.Pattern;

/**

 * Comparator implementation for Strings.  This comparator can be configured to compare with
 * or without regards to case sensitivity.
 * 
 */
public class StringComparator extends Comparator {

	// these integers are mapped to operator strings
	public static final int
		EQ = 0,
		GT = 1,
		LT = 2,
		GT_EQ = 3,
		LT_EQ = 4,
		NOT_EQ = 5,
		CONTAINS = 6,
		STARTS_WITH = 7,
		ENDS_WITH = 8,
		MATCHES_REGEX = 9
	;

	// these are the user facing strings which are mapped onto internal integers
	public static final String
		EQ_STR = "equals",
		GT_STR = "greaterThan",
		LT_STR = "lessThan",
		GT_EQ_STR = "greaterThanOrEqualTo",
		LT_EQ_STR = "lessThanOrEqualTo",
		NOT_EQ_STR = "notEqual",
		CONTAINS_STR = "contains",
		STARTS_WITH_STR = "startsWith",
		ENDS_WITH_STR = "endsWith",
		MATCHES_REGEX_STR = "matchesRegEx";

	/**
	** utility method for converting a user facing string operator name 
	** into an integer constant that internal code uses
	** returns StringComparator.EQ if the operator name is not recognized
	*/
	public static int getOperator(String operatorName) {
		// A null or unknown name falls through to EQ, because each check calls equals on the
		// constant.
		if(EQ_STR.equals(operatorName))
			return EQ;
		if(GT_STR.equals(operatorName))
			return GT;
		if(LT_STR.equals(operatorName))
			return LT;
		if(GT_EQ_STR.equals(operatorName))
			return GT_EQ;
		if(LT_EQ_STR.equals(operatorName))
			return LT_EQ;
		if(NOT_EQ_STR.equals(operatorName))
			return NOT_EQ;
		if(CONTAINS_STR.equals(operatorName))
			return CONTAINS;
		if(STARTS_WITH_STR.equals(operatorName))
			return STARTS_WITH;
		if(ENDS_WITH_STR.equals(operatorName))
			return ENDS_WITH;
		if(MATCHES_REGEX_STR.equals(operatorName))
			return MATCHES_REGEX;
			
		
		return EQ;			
	}
	
	
	public StringComparator(
		String compareType
	) {
		setCompareType(compareType);
	}

	public StringComparator(
		String compareType,
		String dateFormat
	) {
		this(compareType);
		// the second arg is optional (only applies when compareType == Date).
		if("Date".equals(compareType) && !StringUtil.isEmpty(dateFormat))
			setDateFormat(dateFormat);
	}

	public int compare(Object x, Object y) {
		// Both arguments must be Strings or null; any other type throws ClassCastException.
		return compare((String)x, (String)y);
	}

	public boolean compareUsingOperator(
		Object x, 
		Object y, 
		int operator
	) {
		boolean result = false;
		switch(operator) {
			case StringComparator.EQ:
				// The ordering operators use the configured compare type through compare().
				result = compare(x, y) == 0;
				break;
			case StringComparator.GT:
				result = compare(x, y) > 0;
				break;
			case StringComparator.LT:
				result = compare(x, y) < 0;
				break;
			case StringComparator.GT_EQ:
				result = compare(x, y) >= 0;
				break;
			case StringComparator.LT_EQ:
				result = compare(x, y) <= 0;
				break;
			case StringComparator.NOT_EQ:
				result = compare(x, y) != 0;
				break;
			case StringComparator.CONTAINS:
			case StringComparator.STARTS_WITH:
			case StringComparator.ENDS_WITH:
			case StringComparator.MATCHES_REGEX:

				// The text operators are false when either operand is null.
				if(x != null && y != null) {
					String strX = (String)x;
					String strY = (String)y;
					
					// check whether case should be ignored
					if("CaseInsensitive".equals(getCompareType())) {
						strX = strX.toLowerCase();
						strY = strY.toLowerCase();
					}
					
					switch(operator) {
						case StringComparator.CONTAINS:
							// An empty y always matches here, as it does for startsWith and
							// endsWith.
							result = strX.indexOf(strY) != -1;
							break;
						case StringComparator.STARTS_WITH:
							result = strX.startsWith(strY);
							break;
						case StringComparator.ENDS_WITH:
							result = strX.endsWith(strY);
							break;
						case StringComparator.MATCHES_REGEX:
							// matches() must match the whole string, so "abc" with the pattern "b"
							// is false.
							result = "CaseInsensitive".equals(getCompareType())
								? Pattern.compile((String)y, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher((String)x).matches()
								: strX.matches(strY);
							break;							
					
					}
				}				
		
				break;
			default:
				// will fall through with result = false
		}

		return result;
	}



}

/*
 * Holds one filter description: the string to filter on, a comparison operator, an operand, a
 * compare type, a date format, and a reflected member that callers set separately. Operator names
 * such as "greaterThan" are turned by setOperator into the int codes declared here, which carry
 * the same values as the constants in Filter.
 */
package com.valvatia.builders.webapp.methods;

import java.lang.reflect.Member;

public class FilterDesc 
{
	// Filter Constants
	private static final String EQUALS = "equals";
	private static final String GREATER_THAN = "greaterThan";
	private static final String LESS_THAN = "lessThan";
	private static final String GREATER_THAN_OR_EQUAL_TO = "greaterThanOrEqualTo";
	private static final String LESS_THAN_OR_EQUAL_TO = "lessThanOrEqualTo";
	private static final String NOT_EQUAL = "notEqual";

	public static final int EQ = 0;
	public static final int GT = 1;
	public static final int LT = 2;
	public static final int GT_EQ = 3;
	public static final int LT_EQ = 4;
	public static final int NOT_EQ = 5;
	public static final String MATCH_ALL = "*";

	private String filterString;
	private int operator;
	private String operand;
	private String compareType;
	private String dateFormat;
	private Member filterMember;
	
	/**
	 * Maps the name to its code by exact, case-sensitive match; for example "lessThanOrEqualTo"
	 * gives LT_EQ (4). An unknown name leaves operator unchanged, which is EQ (0) on a new object,
	 * and a null name throws NullPointerException.
	 */
	public void setOperator(String opStr)
	{
		if (opStr.equals(EQUALS))
		{
			operator = EQ;
		}
		else if (opStr.equals(GREATER_THAN))
		{
			operator = GT;
		}
		else if (opStr.equals(GREATER_THAN_OR_EQUAL_TO))
		{
			operator = GT_EQ;
		}
		else if (opStr.equals(LESS_THAN))
		{
			operator = LT;
		}
		else if (opStr.equals(LESS_THAN_OR_EQUAL_TO))
		{
			operator = LT_EQ;
		}
		else if (opStr.equals(NOT_EQUAL))
		{
			operator = NOT_EQ;
		}
	}

	public FilterDesc(){}

	/**
	 * The operator name goes through setOperator, so only its int code is stored; getOperator then
	 * returns, for example, 1 for "greaterThan".
	 */
	public FilterDesc(String filterString, String operator, String operand,
		               String compareType, String dateFormat)
	{
		this.filterString = filterString;
		setOperator(operator);
		this.operand = operand;
		this.compareType = compareType;
		this.dateFormat = dateFormat;
	}

	
	public String getCompareType() {
		return compareType;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getFilterString() {
		return filterString;
	}

	public String getOperand() {
		return operand;
	}

	public int getOperator() {
		return operator;
	}

	public void setCompareType(String string) {
		compareType = string;
	}

	public void setDateFormat(String string) {
		dateFormat = string;
	}

	public void setFilterString(String string) {
		filterString = string;
	}

	public void setOperand(String string) {
		operand = string;
	}

	public Member getFilterMember() {
		return filterMember;
	}

	public void setFilterMember(Member member) {
		filterMember = member;
	}

}

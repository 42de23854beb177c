package com.valvatia.builders.webapp.methods;

/**
 * An abstract class for building objects that define compare operations on
 * application data objects. Workflows use case/cases combined with filters to
 * operate on business objects. Generic Filter instances are compiled from filter
 * descriptions.
 */
 
 public abstract class Filter
{
	// Filter Constants
	public static final int EQ = 0;
	public static final int GT = 1;
	public static final int LT = 2;
	public static final int GT_EQ = 3;
	public static final int LT_EQ = 4;
	public static final int NOT_EQ = 5;
	public static final String MATCH_ALL = "*";

	public abstract boolean accept(Object item);
}

package com.valvatia.util;

import java.util.Comparator;

/**
 * Orders objects by their string forms, ignoring case.
 */
public class CaseInsensitiveStringComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(o1), String.valueOf(o2));
	}
}

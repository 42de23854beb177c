/*
 * Comparator that asks its comparators in list order and returns the first non-zero result, so
 * later ones only break ties.
 */
package com.valvatia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MultipleComparator
implements Comparator
{
	private List comparators;

	public MultipleComparator()
	{
		comparators = new ArrayList();
	}

	public MultipleComparator(Comparator[] comparators)
	{
		this.comparators = new ArrayList();
		this.comparators.addAll(Arrays.asList(comparators));
	}

	public void addComparator(Comparator comparator)
	{
		comparators.add(comparator);
	}

	public int compare(Object o1, Object o2)
	{
		// The same reference, or an empty list, yields 0 without asking any comparator.
		if(comparators!=null&&o1!=o2)
			for(Iterator iterator = comparators.iterator(); iterator.hasNext();)
			{
				Comparator comparator = (Comparator)iterator.next();
				int result = comparator.compare(o1, o2);
				if(result!=0)
					return result;
			}

		return 0;
	}
}

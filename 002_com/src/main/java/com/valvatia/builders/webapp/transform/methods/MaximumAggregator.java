/*
 * Returns the greatest value under the configured compare type and date format, or null when no
 * values were added.
 */
package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.builders.webapp.methods.Comparator;
import com.valvatia.builders.webapp.methods.StringComparator;

import java.util.TreeSet;

public class MaximumAggregator extends Aggregator {
	/**
	 * A sorted set under the comparator; duplicates collapse, which does not change the maximum,
	 * and the largest element is last.
	 */
	protected TreeSet<String> set;

	public void init() {
		// The comparator is built here from the current settings, so compare type and date format
		// must be set before init.
		Comparator c = new StringComparator(getCompareType(), getDateFormat());
		set = new TreeSet<String>(c);
	}

	public void addValue(String value) {
		set.add(value);
	}

	public String getAggregateValue() {
		if (set.isEmpty()) {
			return(null);
		}
		return(set.last());
	}
}

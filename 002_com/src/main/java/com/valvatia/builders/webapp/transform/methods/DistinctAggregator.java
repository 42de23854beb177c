/*
 * Counts the distinct values, where values are equal when the configured compare type and date
 * format say they are.
 */
package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.builders.webapp.methods.Comparator;
import com.valvatia.builders.webapp.methods.StringComparator;

import java.util.Collection;
import java.util.TreeSet;

public class DistinctAggregator extends Aggregator {
	protected Collection<String> values = null;

	public void init() {
		// The comparator decides equality for the set, so values that compare equal under the
		// chosen type collapse into one entry even when their strings differ.
		Comparator c = new StringComparator(getCompareType(), getDateFormat());
		values = new TreeSet<String>(c);
	}

	public void addValue(String value) {
		values.add(value);
	}

	public String getAggregateValue() {
		// Only the number of distinct entries is output, not the entries themselves.
		return(String.valueOf(values.size()));
	}
}

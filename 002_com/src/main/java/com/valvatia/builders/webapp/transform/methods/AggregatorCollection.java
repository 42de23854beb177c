/*
 * Runs a set of aggregators over the same rows, passing each call to every member in the order
 * they were added, so one pass over the rows fills all of them.
 */
package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.util.IXml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AggregatorCollection {
	/**
	 * Insertion order is kept, so results are written in the order the aggregators were added.
	 */
	private List<Aggregator> aggregators = new ArrayList<Aggregator>();

	public void addAggregator(Aggregator aggregator) {
		aggregators.add(aggregator);
	}

	/**
	 * Must run before addElement so every member starts from empty state.
	 */
	public void init() {
		Iterator<Aggregator> iterator = aggregators.iterator();
		while (iterator.hasNext()) {
			Aggregator aggregator = iterator.next();
			aggregator.init();
		}
	}

	public void addElement(IXml rowElement) {
		Iterator<Aggregator> iterator = aggregators.iterator();
		while (iterator.hasNext()) {
			Aggregator aggregator = iterator.next();
			aggregator.addElement(rowElement);
		}
	}

	/**
	 * Each aggregator writes under the same new row element; two aggregators with the same target
	 * path write to the same place, and the later one wins.
	 */
	public void writeAggregatedElements(IXml newRowElement) {
		Iterator<Aggregator> iterator = aggregators.iterator();
		while (iterator.hasNext()) {
			Aggregator aggregator = iterator.next();
			aggregator.writeAggregateValue(newRowElement);
		}
	}
}

/*
 * Requires every contained selector to accept an object ID, handing stored parameters to those
 * that take them; priority comes from the first selector, or the lowest int when empty.
 */
package com.valvatia.util.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AggregateSelector implements Selector, ParameterClient {

	protected List<Selector> selectors;
	protected Map parameters;
	
	public AggregateSelector() {
		selectors = new ArrayList<Selector>();
	}
	
	/**
	 * Copies the list, so the parser's later pops from its selector stack leave this aggregate
	 * unchanged.
	 */
	public AggregateSelector(List<Selector> selectors) {
		super();
		this.selectors = new ArrayList<Selector>();
		this.selectors.addAll(selectors);
	}
	
	
	public void addSelector(Selector selector) {
		selectors.add(selector);
	}


	/**
	 * Stops at the first refusal; an empty list accepts any ID.
	 */
	public boolean appliesTo(String objectID) {
		for (Selector selector : selectors) {
			if (selector instanceof ParameterClient) {
				((ParameterClient)selector).setParameters(parameters);
			}
			if (!selector.appliesTo(objectID)) {
				return false;
			}
		}
		return true;
	}


	public int getPriority() {
		if (selectors.isEmpty()) {
			return Integer.MIN_VALUE;
		}
		return selectors.get(0).getPriority();
	}


	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}	
}

/*
 * Pairs a selector with a mapping and a file weight: selection, priority and parameters go to the
 * selector, the ID rewrite goes to the mapping, and RuleSet orders rules by priority, then weight.
 */
package com.valvatia.util.mapping;

import java.util.Map;

/**
 * Associated rules for selection and mapping.
 *
 */
public class MappingRule implements Selector, Mapping, ParameterClient {

	protected Selector selector;
	protected Mapping mapping;
	protected int weight;

	public MappingRule(Selector selector, Mapping mapping, int weight) {
		super();
		this.selector = selector;
		this.mapping = mapping;
		this.weight = weight;
	}

	public String performMapping(String objectID) {
		return mapping.performMapping(objectID);
	}

	public boolean appliesTo(String objectID) {
		return selector.appliesTo(objectID);
	}

	public int getPriority() {
		return selector.getPriority();
	}
	
	public int getWeight() {
		return weight;
	}
	
	/**
	 * Selectors that take no parameters never see the map.
	 */
	public void setParameters(Map parameters) {
		if (selector instanceof ParameterClient) {
			((ParameterClient)selector).setParameters(parameters);
		}
	}

	/**
	 * Weight is left out, so rules differing only in weight hash alike.
	 */
	public int hashCode() {
		return selector.hashCode() + mapping.hashCode();
	}
	
	public String toString() {
		return "{ " + selector + ", " + mapping + " }";
	}
	
}

package com.valvatia.util.mapping;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * A set of rules useful for mapping strings to strings.  Basically this is just a TreeSet,
 * but it adds a convenience for finding the best match.
 *
 */
public class RuleSet {
	
	/**
	 * The comparator never returns 0 for distinct rules, so the TreeSet keeps every rule, even
	 * equal ones.
	 */
	protected TreeSet rules = new TreeSet(new RuleSetComparator());
	
	
	/**
	 * Tries each rule in order, after passing it the parameters, and returns the first one
	 * that applies to the objectID, or null if none does.
	 */
	public MappingRule getFirstMatch(String objectID, Map parameters) {
		for (Iterator it = rules.iterator(); it.hasNext();) {
			MappingRule rule = (MappingRule)it.next();
			// Parameters are set on each rule tried, including rules that then fail to apply.
			rule.setParameters(parameters);
			if (rule.appliesTo(objectID)) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Add another rule to the set.  Afterwards, if there are two rules that are exactly equal,
	 * then both will show up at the same time during iteration.
	 */
	public void add(MappingRule rule) {
		rules.add(rule);
	}

	/**
	 * Returns first by priority and second by weight.
	 *
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	private static class RuleSetComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			}
			MappingRule r1 = (MappingRule)o1;
			MappingRule r2 = (MappingRule)o2;
			int p1 = r1.getPriority();
			int p2 = r2.getPriority();
			if (p1 == p2) {
				// same priority.
				int w1 = r1.getWeight();
				int w2 = r2.getWeight();
				if (w1 == w2) {
					// Never returning 0 keeps duplicate rules. A newly added rule sorts after
					// existing ties.
					return 1;
				}
				// At equal priority, higher weight comes first. Example: weights 10 and 3 put the
				// weight-10 rule first.
				return w2 - w1;
			}
			if (p1 == p2) {
				return 1;
			}
			// Lower priority values sort and get tried first. Example: priority 1 is tried before
			// priority 5.
			return p1 - p2;
		}		
	}
}

package com.valvatia.util.mapping;

/**
 * Decides which object IDs a mapping rule applies to.
 */
public interface Selector
{
	public boolean appliesTo(String objectID);

	/**
	 * @return the priority of the rule; RuleSet orders its rules by it
	 */
	public int getPriority();
}

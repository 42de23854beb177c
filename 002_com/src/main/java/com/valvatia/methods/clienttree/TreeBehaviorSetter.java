/*
 * Declares a behavior-setter type with one method that takes a tree node.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public class TreeBehaviorSetter
{
	public void setBehaviorNode(TaggedData node)
	{
	}

}

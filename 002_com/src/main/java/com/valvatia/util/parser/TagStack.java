package com.valvatia.util.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags that TagParser has opened and not yet closed, innermost last.
 */
class TagStack
{
	private final List<TagInfo> stack = new ArrayList<TagInfo>();

	void pushTagInfo(String tagName, Object callbackObject)
	{
		stack.add(new TagInfo(tagName, callbackObject));
	}

	/**
	 * @return the innermost open tag, removed from the stack
	 */
	TagInfo pop()
	{
		return stack.remove(stack.size() - 1);
	}

	/**
	 * @return whether a tag of this name is open
	 */
	boolean tagOnStack(String tagName)
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			if (stack.get(i).tagName.equals(tagName))
				return true;
		}
		return false;
	}

	/**
	 * @return whether a tag of this name is open inside the innermost open tag named in
	 *         breakingTags (or anywhere, if none of those is open); names compare ignoring case
	 */
	boolean tagOnStackAbove(String tagName, List breakingTags)
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			String name = stack.get(i).tagName;
			if (name.equalsIgnoreCase(tagName))
				return true;
			for (int j = 0; j < breakingTags.size(); j++)
			{
				if (name.equalsIgnoreCase((String) breakingTags.get(j)))
					return false;
			}
		}
		return false;
	}

	/**
	 * @return the callback object of the innermost open tag that has one, or null
	 */
	Object getTopCallbackObject()
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			Object o = stack.get(i).callbackObject;
			if (o != null)
				return o;
		}
		return null;
	}
}

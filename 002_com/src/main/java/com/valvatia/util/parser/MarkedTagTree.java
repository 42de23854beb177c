package com.valvatia.util.parser;

/**
 * The tree of the tags opened so far, giving each tag its marked path such as
 * "HTML[0].BODY[0].FORM[1]" (see MarkedTagInfo). FastHTMLParser adds each opened tag and
 * closes it again, and looks up the current tag's path in its map of marked tags.
 */
class MarkedTagTree
{
	/** first top-level node */
	private MarkedTagInfo root;

	/** the innermost open tag */
	private MarkedTagInfo current;

	/**
	 * Adds an opened tag inside the current one; it becomes the current tag.
	 */
	void add(String tagName)
	{
		MarkedTagInfo node = new MarkedTagInfo(tagName);
		if (current != null)
			node = current.addChild(node);
		else if (root == null)
			root = node;
		else
			node = root.addSibling(node);
		current = node;
	}

	/**
	 * @return the marked path of the current tag, or null if no tag is open
	 */
	String getCurrentMarkedValue()
	{
		return current == null ? null : current.getMarkedValue();
	}

	/**
	 * Takes back the last add.
	 */
	void removeCurrent()
	{
		if (current == null)
			return;
		MarkedTagInfo parent = current.getParent();
		if (parent != null)
			parent.removeChild(current);
		else if (root == current)
		{
			if (root.index > 0)
				root.index--;
			else
				root = root.nextSibling;
		}
		else
			root.removeSibling(current);
		current = parent;
	}

	/**
	 * Closes the innermost open tag of this name, and the tags inside it.
	 */
	void close(String tagName)
	{
		for (MarkedTagInfo node = current; node != null; node = node.getParent())
		{
			if (node.getName().equalsIgnoreCase(tagName))
			{
				current = node.getParent();
				return;
			}
		}
	}

	void delete()
	{
		if (root != null)
			root.delete();
		root = null;
		current = null;
	}
}

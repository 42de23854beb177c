package com.valvatia.services.base;

import com.valvatia.util.XmlTreeWalker;

/**
 * Walks the elements below a TaggedData node depth first (the node itself is not returned).
 */
public class TreeWalker
{
	private final XmlTreeWalker walker;

	public TreeWalker(TaggedData start)
	{
		walker = new XmlTreeWalker(start);
	}

	/**
	 * @return the next element, or null when the walk is done
	 */
	public TaggedData getNext()
	{
		return (TaggedData) walker.getNext();
	}
}

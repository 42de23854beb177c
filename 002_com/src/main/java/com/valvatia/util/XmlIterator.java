/*
 * Iterates the direct child elements of an IXml parent by following next-sibling links; a null
 * parent gives an empty iteration.
 */
package com.valvatia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class XmlIterator implements Iterator
{
	IXml parent = null;
	IXml last = null;
	IXml node = null;

	public XmlIterator(IXml parent)
	{
		this.parent = parent;
		if (parent != null)
			node = parent.getFirstChildElement();
	}

	public boolean hasNext()
	{
		return (node != null);
	}

	public Object next()
	{
		if (node == null)
		{
            throw new NoSuchElementException(Messages.getString("XmlIterator.0")); //$NON-NLS-1$
		}

		last = node;
		node = node.getNextSiblingElement();
		return last;
	}

	public void remove()
	{
		if (last == null)
		{
            throw new NoSuchElementException(Messages.getString("XmlIterator.1")); //$NON-NLS-1$
		}

		// The following node was fetched before removal, so iteration goes on; clearing last makes
		// a second remove throw.
		if (last.getParentElement() == parent)
		{
			parent.removeChildElement(last);
			last = null;
		}
	}
}

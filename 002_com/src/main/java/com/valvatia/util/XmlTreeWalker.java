/*
 * Walks the subtree under a start node in depth-first pre-order, keeping only the current node as
 * state. getNext begins below the start node and ends when climbing back up to it.
 */
package com.valvatia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator for use in traversing full trees
 */
public class XmlTreeWalker implements Iterator
{
	private IXml startPoint;
	private IXml current;
	
	public XmlTreeWalker(IXml initial)
	{
		current = initial;
		startPoint = initial;
	}

	public IXml getCurrent()
	{
		return current;
	}

	/**
	 * depth first traversal
	 */
	public IXml getNext()
	{
		if (current != null)
		{
			IXml next = current.getFirstChildElement();
			// When there is no child, climbs: each pass tries the current node's next sibling,
			// then moves up to the parent, stopping at the start node.
			while (next == null && current != null && current != startPoint)
			{
				next = current.getNextSiblingElement();
				current = current.getParentElement();
			}
			current = next;
		}
		
		return current;
	}

	/**
	 * getNext until one has the given name 
	 */
	public IXml getNext(String name)
	{
		while (getNext() != null
			&& !current.getName().equals(name))
		{}
		return current;
	}

	public void remove()
	{
		if (current != null)
		{
			IXml toDelete = current;
			IXml parent = toDelete.getParentElement();
			 
			// Steps back to the node visited just before the deleted one, either the previous
			// sibling's last descendant or the parent, so getNext resumes after the removed
			// subtree.
			current = toDelete.getPreviousSiblingElement();
			if (current == null)
				current = parent;
			else
			{
				// step to the last node of the previous sibling's subtree, already visited
				while (current.getFirstChildElement() != null)
				{
					current = current.getFirstChildElement();
					while (current.getNextSiblingElement() != null)
						current = current.getNextSiblingElement();
				}
			}

			if (parent != null)				
				parent.removeChildElement(toDelete);
		}
	}

	public boolean hasNext()
	{
		// getNext moves current, so current is restored after the look-ahead.
		IXml saveCurrent = current;
		boolean result = (getNext() != null);
		current = saveCurrent;
		return result;
	}

	public Object next()
	{
		Object result = getNext() ;
		if (result == null)
		{
			throw new NoSuchElementException();
		}
		return result;
	}
	
}

package com.valvatia.webapp.structures;

import java.util.Iterator;

/**
 * Iterator over only those elements that are instances of klass. It looks one matching
 * element ahead when hasNext is called.
 */
public class ListSubsetIterator implements Iterator
{
	private Iterator iterator;
	private Class klass;
	private Object nextObject;
	private boolean nextObjectSet;

	public ListSubsetIterator(Iterator iterator, Class klass)
	{
		this.iterator = iterator;
		this.klass = klass;
		// Prefetches the first match, so hasNext is known before next is called.
		getNext();
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext()
	{
		// Null elements are never returned, since isInstance(null) is false. Calling next after
		// the end returns null instead of throwing.
		if (!nextObjectSet)
		{
			getNext();
		}
		return nextObject != null;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public Object next()
	{
		if (!nextObjectSet)
		{
			getNext();
		}
		Object retObj = nextObject;
		nextObjectSet = false;
		return retObj;
	}

	/**
	 * Delegates to the underlying iterator. Not allowed once hasNext() has
	 * looked ahead past the object last returned by next().
	 */
	public void remove()
	{
		if (nextObjectSet)
		{
			throw new IllegalStateException();
		}
		iterator.remove();
	}

	/**
	 *	To be used to advance to the next matching object
	 */
	private void getNext()
	{
		nextObject = null;
		nextObjectSet = true;
		while (iterator.hasNext())
		{
			nextObject = iterator.next();
			if (klass.isInstance(nextObject))
			{
				break;
			}
			else
			{
				nextObject = null;
			}
		}
	}
}

package com.valvatia.webapp.structures;

import java.util.Iterator;

/**
 * Iterator over only those elements that are instances of klass. It always looks one matching
 * element ahead.
 */
public class ListSubsetIterator implements Iterator
{
	private Iterator iterator;
	private Class klass;
	private Object nextObject;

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
		return nextObject != null;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public Object next()
	{
		Object retObj = nextObject;
		getNext();
		return retObj;
	}

	/**
	 * Delegates to the underlying iterator, which has already advanced
	 * past the object last returned by next().
	 */
	public void remove()
	{
		iterator.remove();
	}

	/**
	 *	To be used to advance to the next matching object
	 */
	private void getNext()
	{
		nextObject = null;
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

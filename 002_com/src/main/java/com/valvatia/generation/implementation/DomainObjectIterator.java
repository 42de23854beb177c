package com.valvatia.generation.implementation;

import com.valvatia.generation.GenElement;

import java.util.Iterator;

/**
 * This class implements an iterator interface over an iteration of GenElements.
 * It converts from the iterator contents (GenElement) to DomainObjects
 * automatically.
 *
 *
 */
public class DomainObjectIterator implements Iterator {
	private Iterator gcIter;
	/**
	 * Creates a DomainObjectIterator from an iterator of GenElements.
	 */
	public DomainObjectIterator(Iterator gcIter) {
		this.gcIter = gcIter;
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return gcIter.hasNext();
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public Object next() {
		GenElement gc = (GenElement) gcIter.next();
		// A null element yields null instead of throwing.
		if (gc == null) {
			return null;
		}
		return gc.getDomainObject();
	}

	/**
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		// Removes from the underlying iterator. Whether that is supported depends on that
		// iterator.
		gcIter.remove();
	}

}

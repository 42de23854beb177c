/*
 * Holds DataDescription entries in a lazily created Vector and walks them with one shared cursor.
 * getFirstDescription restarts the cursor, and getNextDescription advances it and returns null at
 * the end.
 */
package com.valvatia.services.base;

import java.util.Iterator;
import java.util.Vector;

/**  Collection class for the data descriptions for service input and outputs
 */

public class DataDescriptions {
	
	private Vector descriptions;
	private Iterator iterator;

	public void addDescription (DataDescription newDescription) {
		this.getDescriptions().addElement(newDescription);
	}

	public DataDescription getFirstDescription () {
		setIterator(getDescriptions().iterator());
		return getNextDescription ();
	}

	/**
	 * Needs a prior getFirstDescription, since the cursor field is otherwise null. Adding entries
	 * mid-walk makes the Vector iterator throw ConcurrentModificationException.
	 */
	public DataDescription getNextDescription () {
		if (iterator.hasNext()) {
			return (DataDescription) this.iterator.next();
		} else
			return null;
	}


	private Vector getDescriptions() {
		if (descriptions == null)
			descriptions = new Vector();
		return descriptions;
	}

	private Iterator getIterator() {
		if (iterator == null)
			this.iterator = this.getDescriptions().iterator();
		return iterator;
	}

	private void setIterator(Iterator iterator) {
		this.iterator = iterator;
	}

}

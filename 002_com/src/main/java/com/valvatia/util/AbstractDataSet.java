package com.valvatia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A set of named attributes (such as a user's customized profile values) that a subclass
 * keeps in some storage; store() saves the values set since the last store.
 */
public abstract class AbstractDataSet
{
	protected final Map<String, Object> attributes = new HashMap<String, Object>();

	/** whether values were set since the last store */
	protected boolean modified = false;

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
		modified = true;
	}

	/**
	 * @return an iterator over the attribute names
	 */
	public Iterator getAttributeNames()
	{
		return new ArrayList<String>(attributes.keySet()).iterator();
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Saves the attributes to the storage of this data set.
	 */
	public abstract void store();
}

package com.valvatia.designer.eclipse.wizards;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a super-class that holds all data collected
 * by the new module wizard and its pages.  The wizard properties
 * page and the various pages maintain a reference to this
 * object so all changes to data are reflected here.
 * 
 */
public class WizardData
{
	/**
	 * A map of values.
	 */
	private Map values = new HashMap();

	/**
	 * Returns a map of all the values this wizard data object tracks.
	 */
	public Map getValues()
	{
		// The live map is returned, so changes made through it are seen by every page sharing this
		// object.
		return values;
	}

	/**
	 * Returns the value of a String that is being tracked for the
	 * given key name.  This value should not be edited (use add method).
	 */
	public String getValue(String key)
	{
		// Only valid for String values; an object stored under the key with addObject makes this
		// cast fail.
		String value = (String) values.get(key);
		return (value != null) ? value : ""; //$NON-NLS-1$
	}

	/**
	 * Adds a value indexed by the given key value.
	 */
	public void addValue(String key, String value)
	{
		// A null key or value is ignored, so an existing value cannot be cleared here.
		if (key == null || value == null) return;
		values.put(key, value);
	}

	/**
	 * Returns an object being tracked for the
	 * given key name.
	 */
	public Object getObject(String key)
	{
		return values.get(key);
	}

	/**
	 * Adds an object indexed by the given key value.
	 */
	public void addObject(String key, Object value)
	{
		if (key == null) return;
		// A null value is stored, and getValue then returns "".
		values.put(key, value);
	}
	
	/*
	 * Parse the data return as a boolean.
	 */
	public boolean getBoolean(String key)
	{
		// True only for "true" in any case; missing keys give false.
		return getValue(key).equalsIgnoreCase(String.valueOf(true));
	}
}

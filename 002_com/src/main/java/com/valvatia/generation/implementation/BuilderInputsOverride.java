package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to create an Override of another BuilderInputs object (the 
 * "base" builder inputs).  This overridden BuilderInputs stores all changes in its own
 * table -- none of the changes are made to the base BuilderInputs object.
 * Removing an item from this BuilderInputsOverride object actually stores an
 * "input removed" marker, which is checked at get() time.
 * 
 */
public class BuilderInputsOverride implements BuilderInputs {

	/** The underlying BuilderInputs. */
	private BuilderInputs builderInputs = null;
	/** The overrides (null if no overrides have been made). */
	private Map overrides = null;
		
	/**
	 * Constructs a BuilderInputsOverride object which overrides the specified
	 * underlying BuilderInputs.  That BuilderInputs object is assumed
	 * to remain constant for the lifetime of this BuilderInputsOverride.
	 */
	public BuilderInputsOverride(BuilderInputs builderInputs) {
		this.builderInputs = builderInputs;
	}
	
	/**
	 * @see com.valvatia.generation.BuilderInputs#getBoolean(java.lang.String, boolean)
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		
		// A removed input yields the caller's default, not the base value.
		if (value instanceof InputRemoved) {
	          return defaultValue;
	    }
	    else if (value instanceof Boolean) {
	          return ((Boolean) value).booleanValue();
	    }
	    else {
	          return builderInputs.getBoolean(key, defaultValue);
	    }
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getObject(java.lang.String, java.lang.Object)
	 */
	public Object getObject(String key, Object defaultValue) {
		Object value = get(key);
		// Unlike getBoolean, a removed input yields null rather than defaultValue.
		if (value instanceof InputRemoved) {
			return null;
		}
		else if (value != null) {
			return value;
		}
		else {
			return builderInputs.getObject(key, defaultValue);
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getString(java.lang.String, java.lang.String)
	 */
	public String getString(String key, String defaultValue) {
		Object value = getObject(key, defaultValue);
		if (value != null) {
			return value.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getXml(java.lang.String, com.valvatia.util.IXml)
	 */
	public IXml getXml(String key, IXml defaultValue) {
		// A non-IXml value, including an overriding String, yields null rather than the base
		// value.
		Object value = getObject(key, defaultValue);
		if (value instanceof IXml) {
			return (IXml) value;
		}
		else {
			return null;
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getIterator()
	 */
	public Iterator getIterator() {
		//We must return the underlying BuilderInputs's iterator...
		return builderInputs.getIterator();
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#removeValue(java.lang.String)
	 */
	public void removeValue(String key) {
		// A marker is stored instead of deleting, because the base inputs are never changed and
		// would otherwise show through again.
		put(key, new InputRemoved());
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setBoolean(java.lang.String, boolean)
	 */
	public void setBoolean(String key, boolean value) {
		put(key, value ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setObject(java.lang.String, java.lang.Object)
	 */
	public void setObject(String key, Object value) {
		put(key, value);
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setString(java.lang.String, java.lang.String)
	 */
	public void setString(String key, String value) {
		put(key, value);
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setXml(java.lang.String, com.valvatia.util.IXml)
	 */
	public void setXml(String key, IXml value) {
		put(key, value);
	}
	
	private Object get(String key) {
		if (overrides == null) {
			return null;
		}
		return overrides.get(key);
	}
	private void put(String key, Object value) {
		// The table is created on the first write. Until then every read falls through to the base
		// inputs.
		if (overrides == null) {
			overrides = new Hashtable();
		}
		overrides.put(key, value);
	}
	
	/** A class used in the Overrides table to record "input removed". */
	private class InputRemoved {
		/** Constructs an InputRemoved object. */
		public InputRemoved() {
			
		}
	}
}

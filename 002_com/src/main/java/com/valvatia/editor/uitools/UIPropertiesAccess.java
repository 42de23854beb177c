package com.valvatia.editor.uitools;

/**
 * 
 * Interface that provides access to properties.
 *
 */
public interface UIPropertiesAccess {
	/** Define the property name to access the background color for the visual editor. */
	public static final String DEF_KEY_VISUALEDITOR_TAG_COLOR_PREFERENCE = "valvatia.designer.visualeditor_tag_color";
	/** Define the property name to access the tag text color in the visual editor. */
	public static final String DEF_KEY_VISUALEDITOR_TAGTEXT_COLOR_PREFERENCE = "valvatia.designer.visualeditor_tagtext_color";
	
	/**
	 * Holder for the shared instance. Interface fields are implicitly final, so the mutable field
	 * lives in this nested class. It starts null, and nothing here assigns it, so callers must
	 * expect null until some implementation is stored. Every reader sees whatever instance was
	 * assigned last.
	 */
	public static class Singleton {
		/** The single instance of this access object. */
		public static UIPropertiesAccess propsAccess = null;
	}

	/**
	 * Generates a list of keys for properties that are currently with the API.
	 * @return The set of known keys.
	 */
	public String[] propertyNames();
	/**
	 * Generate a list of prefixes that define keys groups for defaults.  For example, if a prefix
	 * is "myprefix", then all keys with that prefix are considered part of a group.
	 * @return The lists of prefixes for defaults.
	 */
	public String[] defaultPropertyNames();
	
	/**
	 * Determines if we are returning the default for a key.
	 * @param key The key being tested.
	 * @return True if the default is being returned.
	 */
	public boolean isDefault(String key);
	/**
	 * Return a boolean property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public boolean getBoolean(String key);
	/**
	 * Return a boolean default property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public boolean getDefaultBoolean(String key);
	/**
	 * Return a double property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public double getDouble(String key);
	/**
	 * Return a double default property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public double getDefaultDouble(String key);
	/**
	 * Return a float property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public float getFloat(String key);
	/**
	 * Return a float default property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public float getDefaultFloat(String key);
	/**
	 * Return a int property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public int getInt(String key);
	/**
	 * Return a int default property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public int getDefaultInt(String key);
	/**
	 * Return a long property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public long getLong(String key);
	/**
	 * Return a long default property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public long getDefaultLong(String key);
	/**
	 * Return a String property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public String getString(String key);
	/**
	 * Return a String default property value, handling defaults via the key.
	 * @param key The key to get a value for.
	 * @return The value for the key.
	 */
	public String getDefaultString(String key);
}

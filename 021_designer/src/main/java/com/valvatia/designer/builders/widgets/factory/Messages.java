package com.valvatia.designer.builders.widgets.factory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.builders.widgets.factory.WidgetFactoryHelper";
	/**
	 * The bundle loads when the class initialises. If it is missing, the class fails to
	 * initialise.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}
		
	/**
	 * Gets a string for the given key from the resource bundle. If not found,
	 * returns "!key!".
	 * 
	 * @param key the key to look up in the resource bundle
	 * @return the string for the given key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A char plus a String concatenates, so a missing key "A.b" returns "!A.b!".
			return '!' + key + '!';
		}
	}
}

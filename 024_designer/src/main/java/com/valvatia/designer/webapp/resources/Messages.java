package com.valvatia.designer.webapp.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Extracts strings from a resource bundle for you
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.resources.EclipseResources";
	/**
	 * Loaded once at class initialisation.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
/**
 * constructor is private because this is a bag of static methods
 */
private Messages() { }

/**
 * Give me the key and I will go get the message of that key from the resources
 */
public static String getString(String key) {
	try {
		return RESOURCE_BUNDLE.getString(key);
	} catch (MissingResourceException e) {
		// A missing key returns the key wrapped in exclamation marks, such as "!Foo!", rather than
		// throwing.
		return '!' + key + '!';
	}
}
}

/*
 * Looks up text by key in one resource bundle, loaded once at class initialization, and marks keys
 * missing from it instead of failing.
 */
package com.valvatia.designer.webapp.properties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.properties.Properties";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key such as "title" comes back as "!title!" rather than throwing.
			return '!' + key + '!';
		}
	}
}

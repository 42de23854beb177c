/*
 * Gives the message text for a key from the dom package's resource bundle, loaded once at class
 * initialization.
 */
package com.valvatia.util.dom;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.util.dom.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!", so the gap shows in output.
			return '!' + key + '!';
		}
	}
}

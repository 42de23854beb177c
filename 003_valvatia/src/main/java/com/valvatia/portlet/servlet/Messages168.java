/*
 * Looks up message text by key from a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.valvatia.portlet.servlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages168 {
	private static final String BUNDLE_NAME = "com.valvatia.portlet.servlet.servlet168"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages168() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives back the key between exclamation marks instead of an exception,
			// e.g. "abc" becomes "!abc!".
			return '!' + key + '!';
		}
	}
}

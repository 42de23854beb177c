/*
 * Returns strings from the checkedcopy messages bundle, which is loaded once when the class
 * initializes; a key the bundle lacks comes back between exclamation marks, so "abc" gives
 * "!abc!".
 */
package com.valvatia.util.checkedcopy;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.util.checkedcopy.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up message text by key in one resource bundle loaded at class initialization; a missing
 * key returns the key wrapped in exclamation marks, so "X" becomes "!X!".
 */
package com.valvatia.anttasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages168 {
	private static final String BUNDLE_NAME = "com.valvatia.anttasks.anttasks168";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages168() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Resolves message text by key from one resource bundle loaded when the class initializes,
 * returning unknown keys marked instead of throwing.
 */
package com.valvatia.builders.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ContentModelMessages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.contentmodelmessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ContentModelMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "X" comes back as "!X!".
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up user-facing text by key in a resource bundle that is loaded once, when the class loads.
 */
package com.valvatia.builders.webapp.sapbw;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SAPBWMessages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.sapbw.SAPBWmessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private SAPBWMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives back the key between exclamation marks, such as "!title!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}

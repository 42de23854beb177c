/*
 * Looks up localized builder messages in the SAPBuilders resource bundle, which is loaded once
 * when the class initializes.
 */
package com.valvatia.builders.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SAPMessages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.SAPBuilders"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private SAPMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, such as !X.0!, so the
			// gap shows in the message text instead of throwing.
			return '!' + key + '!';
		}
	}
}

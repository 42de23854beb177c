/*
 * Returns strings from the peoplesoft bundle of this package, loaded once at class initialization,
 * so a missing bundle makes that initialization fail. A missing key comes back between exclamation
 * marks, so "k" gives "!k!".
 */
package com.valvatia.builders.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized messages for the PeopleSoft builders.
 */
public class PeopleSoftMessages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.peoplesoft"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private PeopleSoftMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

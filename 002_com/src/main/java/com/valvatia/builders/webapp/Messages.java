/*
 * Looks up the builders' message texts by key. getString(key) uses the default locale's bundle,
 * loaded once at class initialization, and getString(locale, key) fetches the named locale's
 * bundle on each call.
 */
package com.valvatia.builders.webapp;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.messages"; //$NON-NLS-1$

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

	/**
	 * The message in the given locale's bundle, as getString(key) otherwise.
	 */
	public static String getString(Locale locale, String key) {
		try {
			// A key missing from the locale's own bundle is looked up in its parent bundles before
			// the marked key is returned.
			return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

package com.valvatia.builders.webapp.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SAPUIMessages
{
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.ui.SAPUImessages";

	/**
	 * Loaded once at class initialization. A missing bundle fails class initialization with
	 * ExceptionInInitializerError.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private SAPUIMessages() {
		// Don't let people instantiate this!
	}

	/**
	 * Utility method to look up a resource.  If
	 * not found, return the key with "!"s around it.
	 *
	 * @param key String (the resource name)
	 * @return String
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as X.1 comes back as "!X.1!".
			return '!' + key + '!';
		}
	}
}

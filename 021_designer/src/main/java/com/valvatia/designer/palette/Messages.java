/*
 * Looks up localized palette strings in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.valvatia.designer.palette;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.palette.DesignerPalette"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, e.g. "X" becomes "!X!",
			// rather than an exception.
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up localized strings by key in one resource bundle, which is loaded once when the class is
 * first used.
 */
package com.valvatia.designer.eclipse.packager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message defaults.
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.packager.DesignerEclipseExport";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned marked rather than thrown, so "X.9" becomes "!X.9!".
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}
}

/*
 * Looks up localized strings in the util bundle, which is loaded once at class initialization. A
 * missing key is returned wrapped in exclamation marks, so "name" yields "!name!".
 */
package com.valvatia.ibmportal.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.ibmportal.util.util";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

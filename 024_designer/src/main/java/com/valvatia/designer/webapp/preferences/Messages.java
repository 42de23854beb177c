/*
 * Looks up the page's strings in the DesignerPreferences resource bundle and returns the key
 * wrapped in exclamation marks, such as !AddLabel!, when that key is missing.
 */
package com.valvatia.designer.webapp.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME="com.valvatia.designer.webapp.preferences.DesignerPreferences";
	private static final ResourceBundle RESOURCE_BUNDLE=ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch(MissingResourceException e) {	 
			return "!" +key +"!";
		}
	}
}

package com.valvatia.editor.uitools.coordinator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized messages:  create a com.valvatia.editor.uitools.coordinator.messages properties file,
 * and add additional languages and dialects as needed.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.editor.uitools.coordinator.messages";
	/**
	 * Loaded once when the class initializes; a missing bundle makes class loading fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private Messages() {
	}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!' marks, e.g. "!title!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}    
}

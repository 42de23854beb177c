package com.valvatia.builders.webapp.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.client.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once when the class is initialized. If it is missing, class
	 * initialization fails and later calls to this class fail too.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Gets the message matching the given key.
	 * 
	 * @param key The message key
	 * @return The message
	 */
	public static String getString(String key) {
		String retVal = null;
		
		try {
			retVal = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Example: a missing key "title" returns "!title!".
			retVal = '!' + key + '!';  // return a marked up value instead of failing
		}
		
		return retVal;
	}
	
}

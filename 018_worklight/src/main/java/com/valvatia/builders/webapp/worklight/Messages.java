/*
 * Looks up localized message text from one resource bundle that is loaded once when the class
 * initializes; a missing key returns a marked placeholder instead of throwing.
 */
package com.valvatia.builders.webapp.worklight;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	   private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.worklight.messages";
	   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

		private Messages() {
		}
		
		public static String getString(String key) {
			String value = null;
			
			try {
				value = RESOURCE_BUNDLE.getString(key);
			} catch(MissingResourceException e) {
				// For a key "A.B" with no bundle entry this returns "!A.B!", so the gap shows up
				// in the builder message text.
				value = '!' + key + '!';
			}
			return value;

		}
	
}

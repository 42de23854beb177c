package com.valvatia.builders.webapp.methods;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/***
 * This class allows handling of externalized(Externalize Strings) strings for NLS(National Language Support)
 * needs. The strings are stored in the SAPmessages.properties file.
 */
public class SAPMessages {

	private static final String				BUNDLE_NAME			= "com.valvatia.builders.webapp.methods.SAPmessages";		//$NON-NLS-1$

	/**
	 * Loaded once when the class initialises. A missing bundle makes class loading fail.
	 */
	private static final ResourceBundle		RESOURCE_BUNDLE		= ResourceBundle.getBundle( BUNDLE_NAME );

	private SAPMessages() {
	}

	/**
	 * A missing key comes back wrapped in '!', so the key "x" shows as "!x!".
	 */
	public static String getString( String key ) {
		try {
			return RESOURCE_BUNDLE.getString( key );
		} catch ( MissingResourceException e ) {
			return '!' + key + '!';
		}
	}
}

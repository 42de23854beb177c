/*
 * Looks up Domino builder message texts by key in one resource bundle loaded at class
 * initialization, returning a fallback text naming the key when the key is missing.
 */
package com.valvatia.builders.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DominoMessages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.dominoMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private DominoMessages() {
	}

	public static String getString(String key) {
	    try {
	        return RESOURCE_BUNDLE.getString(key);
	    } catch (MissingResourceException mre) {
	        return "The resource for key \"" + key + "\" is missing from the Domino builder message bundle.";
	    }
	}
}

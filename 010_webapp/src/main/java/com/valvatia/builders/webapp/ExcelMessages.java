/*
 * Looks up Excel builder messages in a resource bundle loaded once. A missing key returns the key
 * between exclamation marks, e.g. "!ExcelImportBuilder.0!", instead of throwing.
 */
package com.valvatia.builders.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ExcelMessages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.excelMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private ExcelMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

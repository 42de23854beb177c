/*
 * Looks up localized dialog strings from a single resource bundle, loaded once when the class
 * initialises. A missing key does not throw.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.builders.widgets.dialogs.DesignerBuildersWidgetsDialogs"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Never instantiated; only the static lookup is used.
	 */
	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in '!', so "Foo" yields "!Foo!".
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up launcher UI strings in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.valvatia.designer.eclipse.launcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.launcher.DesignerEclipseLauncher"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' marks, for example
			// "!AdvancedTab.Advanced!", instead of throwing.
			return '!' + key + '!';
		}
	}
}

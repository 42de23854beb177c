/*
 * Looks up localized strings in the widgets resource bundle, loaded once when the class is
 * initialized. A missing key comes back wrapped in exclamation marks, so "title" becomes
 * "!title!".
 */
package com.valvatia.designer.builders.widgets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.builders.widgets.DesignerBuildersWidgets"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up the editors' localized strings from one resource bundle loaded when the class
 * initializes. A missing key comes back wrapped in exclamation marks, so "Foo" yields "!Foo!".
 */
package com.valvatia.designer.eclipse.editors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.editors.DesignerEclipseEditors"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Method getString.
	 * @param key
	 * @return String
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

package com.valvatia.designer.eclipse.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up display strings for this package's views.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.views.DesignerEclipseViews";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/** 
	 * @param s The key
	 * @return The string or the key surrounded by exclamation points if the string does not exist
	 */
	public static String getString(String s) {
		try {
			return RESOURCE_BUNDLE.getString(s);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in '!', e.g. "!Foo_1!", rather than throwing.
			return '!' + s + '!';
		}
	}
}

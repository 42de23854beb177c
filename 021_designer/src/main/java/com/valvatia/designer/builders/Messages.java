package com.valvatia.designer.builders;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The Messages class holds the ResourceBundle for Strings used in the designerbuilders
 * project. It is used by several classes to internationalize Strings used in the UI and provide
 * an easy way to access them.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.builders.DesignerBuilders";
	/**
	 * Loaded at class initialization; a missing bundle makes the class fail to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' marks instead of throwing, e.g. "Foo"
			// gives "!Foo!".
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up localized strings for this package in one resource bundle loaded at class
 * initialization; a missing key comes back wrapped in exclamation marks, such as !abc! for key
 * abc.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME="com.valvatia.designer.eclipse.editors.profiles.EclipseEditorsProfiles"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE=ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try{
			return RESOURCE_BUNDLE.getString(key);
		} catch(MissingResourceException e) {
			return '!'+key+'!';
		}
	}
}

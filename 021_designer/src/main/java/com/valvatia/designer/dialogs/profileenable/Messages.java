/*
 * Resolves localized strings for the profile-enable dialogs from their own bundle, loaded when the
 * class initializes; an unknown key returns that key between exclamation marks rather than
 * throwing.
 */
package com.valvatia.designer.dialogs.profileenable;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
    private static final String BUNDLE_NAME = "com.valvatia.designer.dialogs.profileenable.DesignerDialogsProfileenable"; //$NON-NLS-1$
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

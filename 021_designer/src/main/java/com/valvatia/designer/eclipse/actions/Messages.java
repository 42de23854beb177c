/*
 * Looks up action UI strings in a resource bundle loaded once when the class is initialized.
 */
package com.valvatia.designer.eclipse.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

   private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.actions.DesignerEclipseActions"; //$NON-NLS-1$

private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

private Messages() {}

public static String getString(String key) {
	try {
	   return RESOURCE_BUNDLE.getString(key);
	} catch (MissingResourceException e) {
	   // A missing key yields "!key!" instead of throwing, so an absent entry shows up visibly in
	   // the UI.
	   return '!' + key + '!';
	}
  	}
}

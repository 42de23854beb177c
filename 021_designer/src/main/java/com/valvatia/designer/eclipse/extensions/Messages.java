/*
 * Looks up user-visible strings in one resource bundle loaded when the class is initialized; a
 * missing key comes back between exclamation marks, as !abc!, instead of throwing.
 */
package com.valvatia.designer.eclipse.extensions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.extensions.DesignerEclipseExtensions"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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

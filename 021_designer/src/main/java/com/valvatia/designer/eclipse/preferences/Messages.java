/*
 * Returns this package's localized strings from a bundle loaded once at class initialization; a
 * missing key comes back wrapped, so "X" yields "!X!", instead of throwing.
 */
package com.valvatia.designer.eclipse.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.preferences.DesignerEclipsePreferences"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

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

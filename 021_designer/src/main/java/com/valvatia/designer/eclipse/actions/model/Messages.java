/*
 * Looks up localized strings for the model actions from one resource bundle, loaded once when the
 * class initializes.
 */
package com.valvatia.designer.eclipse.actions.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.actions.model.DesignerEclipseActionsModel"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back between exclamation marks, so "X" gives "!X!", instead of
      // throwing.
      return '!' + key + '!';
    }
  }
}

/*
 * Looks up UI strings in the DesignerEclipse resource bundle. The bundle is loaded once during
 * class initialization, so a missing bundle makes the class fail to initialize.
 */
package com.valvatia.designer.eclipse;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = 
    "com.valvatia.designer.eclipse.DesignerEclipse"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = 
    ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }
  /**
   * An absent key 'Foo' yields '!Foo!', so a missing entry shows up in the UI instead of throwing.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      // Missing keys are returned marked with '!'.
      return '!' + key + '!';
    }
  }
}

package com.valvatia.anttasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is an internal class that retrieves messages from a properties file for localization.  It is
 * used by other classes in this package.
 */

public class Messages168 {
  private static final String BUNDLE_NAME = "com.valvatia.anttasks.anttasks";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages168() {}

  /**
   * A missing key returns the key wrapped in exclamation marks instead of throwing, so callers
   * always get a non-null string to concatenate.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}

/*
 * Looks up localized strings by key in one resource bundle, loaded once when the class
 * initializes, and marks missing keys instead of failing.
 */
package com.valvatia.ibmportal.profiles;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WPSMessages {
  private static final String BUNDLE_NAME = "com.valvatia.ibmportal.profiles.profileselection";//$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = 
    ResourceBundle.getBundle(WPSMessages.BUNDLE_NAME);

  private WPSMessages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key such as "title" returns "!title!" rather than throwing, so the gap shows up
      // in the output.
      return '!' + key + '!';
    }
  }
}

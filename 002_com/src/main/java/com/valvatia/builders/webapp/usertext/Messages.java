/*
 * Looks up user-facing text by key in a resource bundle chosen for the current user's locale.
 */
package com.valvatia.builders.webapp.usertext;

import com.valvatia.webapp.util.UserLocale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.usertext.messages";

  private Messages() {
  }

  public static String getString(String key) {
      try 
          {
            Locale locale = UserLocale.getCurrentLocale();
            // The bundle is fetched on each call, so each lookup follows the current user's
            // locale.
            ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,locale);
            return RESOURCE_BUNDLE.getString(key);
          } catch (MissingResourceException e) {
            // A missing bundle or key yields the marked key, e.g. "Save" becomes "!Save!".
            return '!' + key + '!';
          }

  }
}

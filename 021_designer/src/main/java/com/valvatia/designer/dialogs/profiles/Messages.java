/*
 * Looks up localized dialog strings by key in one resource bundle, loaded once when the class
 * initializes.
 */
package com.valvatia.designer.dialogs.profiles;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.designer.dialogs.profiles.DialogsProfiles"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks, so X becomes !X!,
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}

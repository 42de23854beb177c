/*
 * Looks up the Ant tasks' user-facing strings in a resource bundle loaded once at class
 * initialization; a missing key does not throw.
 */
package com.valvatia.anttasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Returns the strings used in this task
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.anttasks.anttasks"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, for example "!foo!".
            return '!' + key + '!';
        }
    }
}

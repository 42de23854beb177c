/*
 * Returns localized text by key from a resource bundle loaded once, when the class initializes.
 */
package com.valvatia.methods.adapters.credentials;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.methods.adapters.credentials.credentialsl";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back marked, so key "X" yields "!X!".
            return '!' + key + '!';
        }
    }
}

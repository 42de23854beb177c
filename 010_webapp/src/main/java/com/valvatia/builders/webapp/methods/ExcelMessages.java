/*
 * Looks up user-facing Excel messages by key in a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.valvatia.builders.webapp.methods;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ExcelMessages {
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.methods.excelMessages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private ExcelMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back marked, so "X" gives "!X!".
            return '!' + key + '!';
        }
    }
}

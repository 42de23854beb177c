/*
 * Looks up localized strings in a single resource bundle loaded when the class initializes; the
 * private constructor leaves only static access.
 */
package com.valvatia.designer.webapp.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.actions.EclipseActions"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back between exclamation marks instead of an exception, e.g.
            // "save" gives "!save!".
            return '!' + key + '!';
        }
    }
}

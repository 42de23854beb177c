/*
 * Looks up localized UI text in a resource bundle loaded once when the class is initialized; the
 * private constructor keeps it a static helper.
 */
package com.valvatia.designer.eclipse.navigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.navigator.DesignerEclipse";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks, e.g. Foo.Bar becomes
            // !Foo.Bar!, so the gap shows on screen instead of throwing.
            return '!' + key + '!';
        }
    }
}

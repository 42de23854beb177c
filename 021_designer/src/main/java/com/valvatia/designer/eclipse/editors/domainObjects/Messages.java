/*
 * Looks up localized strings in the DesignerEclipseEditorsDomainObjects resource bundle, which is
 * loaded once when the class initializes.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.editors.domainObjects.DesignerEclipseEditorsDomainObjects";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks, for example "!X!",
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}

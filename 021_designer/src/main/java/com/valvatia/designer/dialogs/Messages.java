/*
 * Looks up localized dialog strings in a fixed resource bundle that is loaded once, when the class
 * initializes. A missing key does not throw: it comes back between exclamation marks, so key "a"
 * gives "!a!".
 */
package com.valvatia.designer.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME = "com.valvatia.designer.dialogs.DesignerDialogs"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}

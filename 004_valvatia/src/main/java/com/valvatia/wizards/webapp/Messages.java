/*
 * Looks up text by key in a resource bundle that is loaded once, when the class initializes.
 */
package com.valvatia.wizards.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME =
        "com.valvatia.wizards.webapp.DominoWizard";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key gives back the key between exclamation marks instead of throwing, so
            // "Title" becomes "!Title!".
            return '!' + key + '!';
        }
    }
}

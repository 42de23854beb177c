package com.valvatia.builders.webapp.worklight.usertext;

import com.valvatia.webapp.util.UserLocale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.worklight.usertext.messages";
    /**
     * Constructs a new Messages.
     * should not be called directly
     */
    private Messages() {
    }
    
	/**
	 * Return the value for key in the messages resource bundle
	 * without performing any parameter substitutions.
	 * 
	 * @param key the resource key
	 * @return the localized string, or the key wrapped in '!' if it is missing
	 *
	 */
	public static String getString(String key) {
		String retVal=null;
		try {
			// The locale is read on every call, so the text follows the current user.
			Locale locale = UserLocale.getCurrentLocale();
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key yields the key marked, e.g. "!title!", instead of throwing;
			// a null key still throws NullPointerException.
			retVal='!' + key + '!';
		}
		
		return retVal;
	}
}

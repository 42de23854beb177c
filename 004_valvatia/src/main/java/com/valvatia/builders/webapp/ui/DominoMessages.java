package com.valvatia.builders.webapp.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages for the Domino builder UI.
 * 
 */
public class DominoMessages
{
	
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.ui.dominoMessages";
	/**
	 * The bundle is loaded once, when the class initializes; if it cannot be found, the class
	 * fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private DominoMessages()
	{
	}

	/**
	 * Returns the message for a given key
	 * 
	 * @param key
	 *            key for the message
	 * @return
	 * 			the message, or a notice that the key is missing
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException mre)
		{
			// A missing key returns a readable notice instead of throwing, so callers building
			// error messages still get text.
			return "The resource for key \"" + key
				+ "\" is missing from the Domino builder ui package message bundle.";
		}
	}
}

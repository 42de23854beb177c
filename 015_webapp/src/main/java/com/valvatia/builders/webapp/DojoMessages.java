package com.valvatia.builders.webapp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings in the dojo_messages bundle, which is loaded once when the class initializes.
 */
public class DojoMessages
{
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.dojo_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private DojoMessages()
	{
	}

	/**
	 * Convenience method to return a Dojo builder message for a given key.
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key returns the key wrapped in "!", for example "!Title!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}

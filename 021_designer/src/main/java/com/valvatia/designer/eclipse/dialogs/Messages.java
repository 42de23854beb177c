/*
 * Looks up localized dialog strings in a resource bundle loaded once with the class; a missing key
 * such as X comes back as !X! instead of throwing.
 */
package com.valvatia.designer.eclipse.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

	private static final String BUNDLE_NAME = "com.valvatia.designer.eclipse.dialogs.DesignerEclipseDialogs"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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

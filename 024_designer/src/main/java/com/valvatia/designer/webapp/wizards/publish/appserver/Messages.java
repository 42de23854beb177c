package com.valvatia.designer.webapp.wizards.publish.appserver;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.wizards.publish.appserver.EclipseWizardPublishAppserver"; //$NON-NLS-1$

	/**
	 * The bundle loads once during class initialisation. If it is absent, the class fails to
	 * initialise.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * The constructor is private because the class only offers static access.
	 */
	private Messages() {
	}

	/**
	 * Retrieve the message with the given key.
	 * 
	 * @param key
	 *            The key for the message text to retrieve.
	 * 
	 * @return The message text.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns "!key!" instead of throwing, so the UI shows which key is
			// absent.
			return '!' + key + '!';
		}
	}
}

package com.valvatia.designer.webapp.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps resource loading of the localized dialog texts
 */
public class Messages {
	/**
	 * The bundle is loaded during class initialization, so a missing bundle makes the first use of
	 * Messages fail.
	 */
	private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.dialogs.DesignerDialogs"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// do not instantiate
	}
	
	/**
	 * Returns the language specific text for the given key.
	 * 
	 * @param key - resource bundle key
	 * @return the associated natural language value
	 */
	public static String getString(String key) {
		// A missing key comes back wrapped in "!", e.g. "!Foo!", so the gap shows up in the UI
		// instead of throwing.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}

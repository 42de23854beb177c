/*
 * Looks up publish-wizard strings in a resource bundle loaded once when the class loads.
 */
package com.valvatia.designer.webapp.wizards.publish;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.wizards.publish.EclipseWizardPublish";//$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private Messages(){
		
	}
	
	public static String getString(String key){
		try{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e){
			// A missing key such as title returns !title! instead of throwing, so absent entries
			// show up visibly.
			return '!' + key + '!';
		}
	}
}

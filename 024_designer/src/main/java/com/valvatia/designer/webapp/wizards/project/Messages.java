package com.valvatia.designer.webapp.wizards.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * First class in classic "use package for resource access" framework
 */
public class Messages {
	
	/**
	 * Bundle base name; it is resolved on first use in getString.
	 */
	private static final String BUNDLE_NAME = "com.valvatia.designer.webapp.wizards.project.WizardsProject";
	private static ResourceBundle		RESOURCE_BUNDLE;
	
	private Messages()
	{
	}
	
   /**
    * Accesses the resource bundle
    * @param key The key to access it
    * @return The value of the requested key.
    */
   public static String getString (String key) 
	{
      // Loaded lazily on the first call and then reused by every later call.
      if (RESOURCE_BUNDLE == null)
	    {
			 RESOURCE_BUNDLE = ResourceBundle.getBundle ( BUNDLE_NAME );
		 }
      try 
		{
			return RESOURCE_BUNDLE.getString(key);
		}
      catch ( MissingResourceException e ) 
		{
			// A missing key yields the key wrapped in '!', such as "!Foo!", instead of an
			// exception.
			return '!' + key + '!';
		}
   }
}

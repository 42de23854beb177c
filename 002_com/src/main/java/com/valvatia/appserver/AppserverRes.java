package com.valvatia.appserver;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class manages access to the resource bundle.
 */
class AppserverRes extends BaseRes
{
  
  ////////////////////////////////////////////////////////////////
  ///////////               Constructors                //////////
  ////////////////////////////////////////////////////////////////    

  /**
   * Private constructor.
   */
  private AppserverRes()
  {
    // Base name of the appserver message bundle.
    super("com.valvatia.appserver.AppserverBundle");
  }
  
  
  ////////////////////////////////////////////////////////////////
  ///////////               External API                //////////
  ////////////////////////////////////////////////////////////////  

  /**
   * Initialize the resource bundle.
   */
  static void init()
  {
    // The instance is created on the first call to any accessor and reused after that.
    if (theResObj == null)
      theResObj = new AppserverRes();
  }
  

  /**
   * Get the ResourceBundle object.
   *
   * @return The ResourceBundle corresponding to the message bundle for this package.
   */

  static ResourceBundle res()
  {
    init();
    return theResObj.res;
  }


  /**
   * Get the string corresponding to the given resource key.
   *
   * @param id The resource key.
   * @return The associated text resource.
   */

  static String res(String id)
  {
    // A missing key is not mapped to null. getString throws MissingResourceException instead.
    init();
    return theResObj.res.getString(id);
  }
  
  /**
   * Get the locale of the resource bundle.
   * 
   * @return Locale
   */
  
  static Locale locale()
  {
	// The locale comes from the BaseRes fields of the shared instance.
	init();
	return theResObj.locale;
  }


      
  ////////////////////////////////////////////////////////////////
  ///////////                  Fields                   //////////
  ////////////////////////////////////////////////////////////////

  /** The resource bundle object for this package and associated access information.
   */
  static AppserverRes theResObj = null;

}

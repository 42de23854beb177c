package com.valvatia.admin.webapp;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class manages access to the resource bundle.
 */
class AdminWebAppRes extends BaseRes
{
  
  ////////////////////////////////////////////////////////////////
  ///////////               Constructors                //////////
  ////////////////////////////////////////////////////////////////    

  /**
   * Private constructor.
   */
  private AdminWebAppRes()
  {
    // Base name of the bundle this package reads its messages from.
    super("com.valvatia.admin.webapp.AdminWebAppBundle");
  }
  
  
  ////////////////////////////////////////////////////////////////
  ///////////               External API                //////////
  ////////////////////////////////////////////////////////////////  

  /**
   * Initialize the resource bundle.
   */
  static void init()
  {
    // The instance is created on first use. Every accessor calls init first, so callers need no
    // separate setup step.
    if (theResObj == null)
      theResObj = new AdminWebAppRes();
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
    // A key that is absent from the bundle makes getString throw MissingResourceException.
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
	// This returns the locale held by BaseRes for the loaded bundle.
	init();
	return theResObj.locale;
  }


      
  ////////////////////////////////////////////////////////////////
  ///////////                  Fields                   //////////
  ////////////////////////////////////////////////////////////////

  /** The resource bundle object for this package and associated access information.
   */
  static AdminWebAppRes theResObj = null;

}

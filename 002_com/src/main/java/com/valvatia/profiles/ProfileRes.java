package com.valvatia.profiles;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ProfileRes extends BaseRes
  {
  
  /**
   * Shared instance, created by init on the first call to any accessor.
   */
  static ProfileRes theResObj = null;
  
  private ProfileRes()
    {
    super("com.valvatia.profiles.ProfileBundle");
    }
    
  static void init ()
    {
    if (theResObj == null)
      {
      theResObj =  new ProfileRes();
      }
    }

  static ResourceBundle res()
    {
    init();
    return theResObj.res;
    }
  
  /**
   * Unlike getString, a missing id here lets MissingResourceException propagate to the caller.
   */
  static String res(String id)
    {
    init();
    return theResObj.res.getString(id);
    }
    
  /**
   * Return a string from the ProfileRes set.  If the
   * string is missing, it returns the stringId enclosed
   * in exclamation points.
   */
  public static String getString(String stringId)
    {
    try
      {
      init();
      return theResObj.res.getString(stringId);
      }
    catch (MissingResourceException e)
      {
      // A missing key yields the id wrapped in exclamation points, for example "!Foo.bar!",
      // instead of throwing, so an untranslated text shows up visibly.
      return ("!" + stringId + "!");
      }
    }

  static Locale locale()
    {
    init();
    return theResObj.locale;
    }
  
  } // end class ProfileRes

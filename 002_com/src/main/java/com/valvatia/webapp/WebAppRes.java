package com.valvatia.webapp;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * WebAppRes is a class for accessing
 * localized text.  All text that one wants to display to a human
 * being (as opposed to developers) should be stored in
 * ResourceBundles, and this is one plug-in point for accessing these.
 */
public class WebAppRes extends BaseRes
{
    /**
     * Created on first use by any accessor through init().
     */
    static WebAppRes theResObj = null;
   
    private WebAppRes()
    {
        super("com.valvatia.webapp.WebAppBundle");
    }
    
    /**
     * Initialize the resource bundle. Called automatically by the accessors.
     */
    static void init()
    {
        if (theResObj == null)
        {
            theResObj = new WebAppRes();
        }
    }

    public static ResourceBundle res()
    {
        init();
        return theResObj.res;
    }
    
    public static String res(String id) 
    {
        init();
        // An unknown id throws MissingResourceException.
        return theResObj.res.getString(id);
    }

    public static String  getString(String key)
    {
        try
        {
            return res(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key is shown as "!key!", for example "!title!", so untranslated text
            // stands out instead of failing.
            return '!'+key+'!';
        }
    }

    public static Locale locale() 
    {
        init();
        return theResObj.locale;
    }
}

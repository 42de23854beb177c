/*
 * Lazily creates one shared resource holder for this package's localized strings; each static
 * accessor calls init() first, so callers never need to set it up themselves.
 */
package com.valvatia.appserver.utils;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class AppsUtilsRes extends BaseRes
{
    static AppsUtilsRes theResObj = null;

    private AppsUtilsRes()
    {
        super( "com.valvatia.appserver.utils.AppsUtilsBundle" );
    }

    static void init()
    {
        if( theResObj == null )
        {
            theResObj = new AppsUtilsRes();
        }
    }
    static ResourceBundle res()
    {
        init();
        return theResObj.res;
    }
    static String res( String id )
    {
        init();
        // ResourceBundle.getString throws MissingResourceException when no entry matches id.
        return theResObj.res.getString( id );
    }
    static Locale locale()
    {
        init();
        return theResObj.locale;
    }

}

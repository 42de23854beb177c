/*
 * Lazily builds one shared holder for the XML core resource bundle; each static accessor calls
 * init first, so callers can fetch the bundle, a message or the locale in any order.
 */
package com.valvatia.xml.core;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class XMLCoreRes extends BaseRes
{
    static XMLCoreRes theResObj = null;

    private XMLCoreRes()
    {
        super("com.valvatia.xml.core.XMLCoreBundle");
    }

    static void init()
    {
        if (theResObj == null) theResObj = new XMLCoreRes();
    }

    static ResourceBundle res()
    {
        init();
        return theResObj.res;
    }

    static String res(String id)
    {
        init();
        // ResourceBundle.getString throws MissingResourceException when id has no entry.
        return theResObj.res.getString(id);
    }

    static Locale locale()
    {
        init();
        return theResObj.locale;
    }

}

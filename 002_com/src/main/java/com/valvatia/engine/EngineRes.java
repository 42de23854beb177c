/*
 * Gives engine code shared, lazily created access to the engine resource bundle and its locale
 * through one static instance.
 */
package com.valvatia.engine;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class EngineRes extends BaseRes
{

    private EngineRes()
    {
        super("com.valvatia.engine.EngineBundle");
    }

    static EngineRes theResObj = null;
    static void init()
    {
        if (theResObj == null)
            theResObj = new EngineRes();
    }

    /**
     * Each accessor calls init first, so no setup call is needed; res(id) throws
     * MissingResourceException for an unknown id.
     */
    static ResourceBundle res() { init();  return theResObj.res; }
    static String res(String id) { init();  return theResObj.res.getString(id); }
    static Locale locale() { init();  return theResObj.locale; }

}

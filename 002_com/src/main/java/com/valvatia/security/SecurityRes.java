package com.valvatia.security;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides text retrieval from the SecurityBundle(s).
 *
 * A single shared instance of this class is created on first use.
 */
class SecurityRes extends BaseRes {
    /**
     * Created by init(). Every accessor calls init() first, so it is set before use.
     */
    static SecurityRes   theResObj = null; // static instance of this object

    private SecurityRes() {
        // Bundle base name passed to BaseRes. The res and locale read below are inherited fields.
        super("com.valvatia.security.SecurityBundle");
    }

    static void init() {
        if (theResObj == null)
            theResObj = new SecurityRes();
    }

    static ResourceBundle res() {
        init();
        return theResObj.res;
    }

    static String res(String id) {
        init();
        return theResObj.res.getString(id);
    }

    static Locale locale() {
        init();
        return theResObj.locale;
    }

}

package com.valvatia.servlet;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides text retrieval from the ServletBundle(s).
 *
 * A single shared instance of this class is created on first use.
 */
class ServletRes extends BaseRes {
    /**
     * Created by init(). Every accessor calls init() first, so it is set before use.
     */
    static ServletRes   theResObj = null; // static instance of this object

    private ServletRes() {
        // Bundle base name passed to BaseRes. The res and locale read below are inherited fields.
        super("com.valvatia.servlet.ServletBundle");
    }

    static void init() {
        if (theResObj == null)
            theResObj = new ServletRes();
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

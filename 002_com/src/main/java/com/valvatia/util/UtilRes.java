package com.valvatia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * localized resources access for util classes
 */

class UtilRes extends BaseRes {
	static UtilRes theResObj = null;

	private UtilRes() {
		super("com.valvatia.util.UtilBundle");
	}

	/**
	 * Every static accessor calls this first, so theResObj is set before it is read.
	 */
	static void init() {
		if (theResObj == null) {
			theResObj = new UtilRes();
		}
	}

	/**
	 * getter method for a ResourceBundle for this package
	 */
	static ResourceBundle res() {
		init();
		return theResObj.res;
	}

	/**
	 * gets the localized string resource for the given id
	 */
	static String res(String id) {
		init();
		// ResourceBundle.getString throws MissingResourceException for an id that is not in the
		// bundle.
		return (theResObj.res.getString(id));
	}

	/**
	 * get the locale that resources are loaded in
	 */
	static Locale locale() {
		init();
		return theResObj.locale;
	}

}

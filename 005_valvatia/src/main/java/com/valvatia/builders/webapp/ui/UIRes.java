/*
 * Builds one shared instance for the UI bundle on first use; each static accessor calls init
 * first, then returns its bundle, a keyed string or its locale.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class UIRes extends BaseRes {
	static UIRes theResObj = null;
	
	private UIRes() {
		super("com.valvatia.builders.webapp.ui.UIBundle");
	}
	
	static void init() {
		if(theResObj == null) {
			theResObj = new UIRes();
		}
	}
	
	static ResourceBundle res() {
		init();
		return theResObj.res;
	}
	
	static String res(String id) {
		init();
		// ResourceBundle.getString throws MissingResourceException when the id is absent from the
		// bundle.
		return theResObj.res.getString(id);
	}
	
	static Locale locale() {
		init();
		return theResObj.locale;
	}

}

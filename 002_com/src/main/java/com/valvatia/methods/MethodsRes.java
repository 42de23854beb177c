/*
 * Lazily builds one shared MethodsRes over the MethodsBundle bundle; each static accessor calls
 * init first, then returns that object's bundle, a string or its locale.
 */
package com.valvatia.methods;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class MethodsRes extends BaseRes {
	private MethodsRes() {
		super("com.valvatia.methods.MethodsBundle");
	}

	static MethodsRes theResObj=null;

	static void init() {
		if(theResObj==null)
			theResObj = new MethodsRes();
	}

	static ResourceBundle res() {
		init();
		return theResObj.res;
	}

	static String res(String id) {
		init();
		// ResourceBundle.getString throws MissingResourceException when no entry exists for id.
		return theResObj.res.getString(id);
	}

	static Locale locale() {
		init();
		return theResObj.locale;
	}
}

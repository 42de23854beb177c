/*
 * Gives lazy static access to the services resource bundle and its locale through a single
 * ServicesRes instance, created on first use by init.
 */
package com.valvatia.services;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

//
//	Internationalization for the com.valvatia.services package
//
class ServicesRes extends com.valvatia.util.BaseRes {
	
	static ServicesRes theResObj = null;
	
	private ServicesRes() {
		super("com.valvatia.services.ServicesBundle");
	}
	
	static void init() {
		if(theResObj == null) {
			theResObj = new ServicesRes();
		}
	}
	
	/**
	 * Each accessor calls init first, so the instance exists before its fields are read.
	 */
	static ResourceBundle res() { init(); return theResObj.res; }
	static String res(String id) { init(); return theResObj.res.getString(id); }
    static Locale locale() { init(); return theResObj.locale; }
}

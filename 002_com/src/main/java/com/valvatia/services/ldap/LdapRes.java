/*
 * Lazily creates one shared BaseRes for the LDAP resource bundle; each static accessor calls init
 * first, then returns the bundle, a string or the locale.
 */
package com.valvatia.services.ldap;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class LdapRes extends BaseRes {
	
	static LdapRes theResObj = null;
	
	private LdapRes() {
		super("com.valvatia.services.ldap.LdapBundle");
	}
	
	static void init() {
		if (theResObj==null) {
			theResObj = new LdapRes();
		}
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

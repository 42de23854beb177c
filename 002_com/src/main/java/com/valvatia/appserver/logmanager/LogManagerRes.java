/*
 * Lazily builds one shared LogManagerRes bound to the log manager's message bundle, and each
 * static accessor makes sure it exists before returning the bundle, a message by id or the locale.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource handler for the log manager messages
 */
class LogManagerRes extends BaseRes {

	static LogManagerRes theResObj = null;
	private LogManagerRes() {
		super("com.valvatia.appserver.logmanager.LogManagerBundle");
	}
	static void init()
	{
		if (theResObj == null) {
			theResObj = new LogManagerRes();
		}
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

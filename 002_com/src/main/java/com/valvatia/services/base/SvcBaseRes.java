package com.valvatia.services.base;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
	Class to encapsulate the service base resources.
	<p>
	Get a String value from the resource bundle:
	<p>
	String theValue = SvcBaseRes.res("myService.misnoparam");
	(Here, "myService" is the service name, "misnoparam" is the message id).
	<p>
	Get the underlying resource bundle:
	<p>
	ResourceBundle rb = SvcBaseRes.res();
	<p>
	And get something from it:
	<p>
	String theValue = rb.getString("myService.misnoparam");
*/
class SvcBaseRes extends BaseRes
	{
	/**
	 * Created on first use by init. All the static accessors go through init, so none of them sees
	 * it as null.
	 */
	static SvcBaseRes theResObj = null;	  // singleton instance

	/**
		Does nothing but declare the resource bundle used.  */
	private SvcBaseRes()
		{
		// This is the base name of the bundle that BaseRes loads for this package.
		super("com.valvatia.services.base.BaseBundle");
		}
	
	/**
		Create the single BaseRes object 
		if it doesn't yet exist.
	*/
	static void init()
		{
		if (theResObj == null)
			{
			theResObj = new SvcBaseRes();
			}
		}
						
	/**
		Get the underlying resource bundle.
		Use this rather than theResObj.res
		because this is safe to use
		even if the resource bundle
		hasn't yet been loaded.
	*/
	static ResourceBundle res()
		{
		init();
		return theResObj.res;
		}
	
	/**
		Get a resource, which is really a String.
		Use this rather than theResObj.res
		because this is safe to use
		even if the resource bundle
		hasn't yet been loaded.
	*/
	static String res(String id)
		{
		init();
		// ResourceBundle.getString throws MissingResourceException when the id is not in the
		// bundle.
		return theResObj.res.getString(id);
		}

	/**
		Get the locale.
	*/
	static Locale locale()
		{
		init();
		return theResObj.locale;
		}
	}

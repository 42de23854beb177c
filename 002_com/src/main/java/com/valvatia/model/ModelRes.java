package com.valvatia.model;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resources for the model project
 *
 */
class ModelRes extends BaseRes {
	/**
	 * Lazily created singleton shared by every accessor below.
	 */
	static ModelRes theResObj = null;

	/**
	 * Private constructor of singleton
	 */
	private ModelRes() {
		super("com.valvatia.model.ModelBundle");
		
	}
	
	

	/**
	 * Creates the singleton instance if needed
	 */
	static void init() {
		// Every accessor calls this first, so callers never need to initialize explicitly.
		if (theResObj == null) {
			theResObj = new ModelRes();
		}
	}

	/**
	 * Returns handle to resource bundle obj
	 * @return ResourceBundle resource bundle obj 
	 */
	static ResourceBundle res() {

		init();

		return theResObj.res;
	}

	/**
	 * Returns handle to resource string
	 * @param id String
	 * @return Resource String value
	 */
	static String res(String id) {

		init();

		// ResourceBundle.getString throws MissingResourceException when id is not in the bundle.
		return theResObj.res.getString(id);
	}

	/**
	 * Returns handle to default locale for this resource java
	 * @return Locale
	 */
	static Locale locale() {

		init();

		return theResObj.locale;
	}

}

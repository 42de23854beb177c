package com.valvatia;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** 
 .* BowRes is used to provide com.valvatia.BowBundles to anywhere that helps
 .* translate your messages from .properties and makes it easy to 
 .* define messages in .properties with all statics that are pulled out of 
 .* strings at runtime.   
 .* i.e. 
 .*       ...     
 .*       strings.properties: hello=Hello
 .*       ...
 .*       MyClass.java: public myMethod() { return BowRes.res("hello"); }
 .* 
 **/
class BowRes extends BaseRes
{
    /** Shared instance which loads the resource bundle. **/
    static BowRes  theResObj = null; 

    private BowRes() { super("com.valvatia.BowBundle"); }
    /**
     * Creates the shared instance on first use; every accessor calls this first.
     */
    static void init() { if (theResObj == null) theResObj = new BowRes(); }
    static ResourceBundle res() { init(); return theResObj.res; }
    /**
     * Unlike getString, this throws MissingResourceException when id is absent from the bundle.
     */
    static String res(String id) { 
	    init();
	    return theResObj.res.getString(id);
    }

	public static String getString(String key) {
		try {
			init();
		    return theResObj.res.getString(key);
		}
		catch (MissingResourceException e) {
		    // A missing key comes back marked instead of throwing, e.g. "hello" gives "!hello!".
		    return  '!' + key + '!';
		}

	}	
	
    static Locale  locale() { init(); return theResObj.locale; }

}

package com.valvatia;

import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class is implemented as a singleton.
 */
public class Product {

    static final String PRODUCT_PROPERTIES = "com/valvatia/Product.properties";

    public static final String PRODUCT_PORTLETS = "portlets";
    public static final String PRODUCT_RICHCLIENT = "richClient";


    // An instance of Product is accessed through getInstance()
    static Product instance = null;

    // The flag variable is used to distinguish between invocations of
    // constructor and factory-method.  Without this flag, access to instance
    // could fail in certain situations (and getInstance() could cause infinite
    // recursion).
    boolean initialized = false;
    
    Properties properties = null;

	/**
	 * Loads the product properties from the class path.
	 */
    public Product () {

		ClassLoader cl = this.getClass().getClassLoader();
		InputStream is = cl.getResourceAsStream(PRODUCT_PROPERTIES);
		// Product.properties must be on the class path of this class's loader, otherwise no
		// instance can be created.
		if (is == null) {
	   		throw new WebAppRuntimeException(BowRes.getString("Product.MissingProperties"));
		}
			
		Properties props = new Properties();

		try {
	    	props.load(is);
		}
		catch(Throwable thr) {
	    	// Any failure while loading, including errors, is rethrown unchecked.
	    	throw new WebAppRuntimeException(thr);
		}
		finally {
			try {
				is.close();
			}
			catch(IOException e) {
				// Nothing more can be done if closing fails.
			}
		}

		properties = props;
    }

	/**
	 * This method is used to create the singleton instance.  It is only
	 * called when the singleton has not already been created.
	 */
    public static synchronized void createInstance() {
		if(instance != null) {
			return;
		}
		instance = new Product();
		// Set this last to ensure that nobody reads an uninitialized
		// Product.
		instance.initialized = true;
    }


    /**
     * Get a single instance of this class.
     **/
    public static synchronized Product getInstance() {
		// This also covers a failed earlier attempt. If the constructor threw, instance was never
		// assigned and stays null, so createInstance runs again.
		if(instance == null || !instance.initialized) {
	    	createInstance();
		}
		return instance;
    }

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public boolean getPropertyBoolean(String key) {
        // Only the exact, case-sensitive value "true" counts, and a missing key reads as "false".
        return "true".equals(properties.getProperty(key, "false"));
	}

	public static String getProductName() {
		// Null when Product.properties has no productName entry.
		return Product.getInstance().getProperty("productName");
	}

	/**
	 * isSupported determines if the specified product-feature is supported.
	 * The features are defined in Product.properties
	 * Valid features are:
	 *
	 * PRODUCT_PORTLETS
	 * PRODUCT_RICHCLIENT
	 */
	public static boolean isSupported(String feature) {
		return Product.getInstance().getPropertyBoolean(feature);
	}

}

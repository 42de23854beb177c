package com.valvatia.util;

import com.valvatia.webapp.WebAppAccess;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Interface for creating HttpURLConnection not using the default system wide URL factory to allow 
 * subclasses to prevent triggering static URLStreamHandlerFactory if there is one using a 
 * subclass of this interface.
 */
public interface HttpURLConnectionFactory {
	/**
	 * Property key naming the factory class to use.
	 */
	final static String WPF_HTTP_URL_CONNECTION_FACTORY_CLASS = "wpf.httpURLConnectionFactory.class";
	
	/**
	 * Called before connection is opened to set timeout and such. Do not abuse this API
	 * whereby the factory actually opens or connects or does anything else
	 */
	HttpURLConnection createConnection(WebAppAccess httpContext, URL url);
	
	/**
	 * Called after connection is opened allowing for inspection of things (i.e. is data 
	 * zipped, can't read accept-ranges until after open)
	 */
	void postProcessConnection(WebAppAccess httpContext, HttpURLConnection connection);
}

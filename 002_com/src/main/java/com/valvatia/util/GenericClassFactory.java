package com.valvatia.util;

import com.valvatia.engine.ServiceClassLoader;

/**
 * A simple factory that can create handlers (or factories or anything) based
 * on a property name and an optional default class name.
 */
public class GenericClassFactory extends BaseClassFactory
{
	// Instance of the handler class
	private Object handler = null;

	/**
	 * Create a prototypical class.
	 * @param strPropertyName - Name of engine property to read the name of the
	 * handler class out of.
	 */
	public GenericClassFactory (String strPropertyName)
	{
		super (strPropertyName);
	}

	/**
	 * Create a prototypical class.
	 * @param strPropertyName - Name of engine property to read the name of the
	 * handler class out of.
	 * @param strDefaultClassName - The default class name of the handler
	 * (if the engine property isn't set).
	 */
	public GenericClassFactory (String strPropertyName, String strDefaultClassName)
	{
		super (strPropertyName, strDefaultClassName);
	}

	/**
	 * @param newHandler - Set new handler instance
	 */
	protected void setHandler (Object newHandler)
	{
		handler = newHandler;
	}
	/**
	 * @return - return the handler instance
	 */
	protected Object getHandler ()
	{
		return handler;
	}
	/**
	 * Initializes the handler and returns it.
	 */
	public Object createHandler ()
	{
		// Returns whatever handler holds after initHandler runs; that may still be null.
		initHandler ();
		return getHandler ();
	}
	/**
	 * Dynamically loads the given class name, using the ClassLoader associated with the ServiceClassLoader.
	 * @param className 
	 * @return an instance of the given class.
	 */
	public static Object loadDynamicClass (String className)
	{
		Object newInstance = null;
		// A null or empty name returns null without touching the class loader.
		if ((className == null) || (className.length() == 0))
		{
			return null;
		}
		// Always loads through ServiceClassLoader and never caches, so every call creates a new
		// instance.
		try 
		{
			ClassLoader cl = ServiceClassLoader.getInstance();
			Class newClass = cl.loadClass (className);
			newInstance = newClass.newInstance();
			return newInstance;
		}
		catch (Exception ex)
		{
			String msg = StringUtil.printf(
				Messages.getString("GenericClassFactory.0"), className 
				); 
			throw new WrappedException (ex, msg);
		}
	}
}

package com.valvatia.util;

import com.valvatia.engine.ServiceClassLoader;

/**
 * Utility class for creating instances of dynamic classes.
 *
 */
public class DynamicClassLoader
{
	/**
	 * Create a new instance of the given class via the ExemplarManager.
	 * @param className the qualified name of the class to instantiate
	 * @return an instance of the given class
	 */
	public static Object getClassInstance(String className)
	{
		Object newInstance;

		// Returns null rather than throwing when ExemplarManager cannot create the instance.
		newInstance = ExemplarManager.getClassInstance(className);
		return newInstance;
	}

	/**
	 * Load the given class via the classloader for dynamically created services.
	 * @param className name of class to load
	 * @return the loaded class, as a java.lang.Class
	 */
	public static Class loadClass(String className)
	{
		try
		{
			ClassLoader cl = ServiceClassLoader.getInstance();
			return cl.loadClass(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class surfaces as the unchecked WrappedException.
			throw new WrappedException(e);
		}
	}
}

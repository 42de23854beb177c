/*
 * Reads server host, port, app context and servlet path from a model-context object that is loaded
 * by class name at run time and queried by reflection.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.util.DynamicClassLoader;

import java.lang.reflect.Method;

public class DesignerContext
{
	public static String getServerHostName() { return getModelContextValue("ServerHostName"); }
	public static String getServerPort() { return getModelContextValue("ServerPort"); }
	public static String getServerAppContext() { return getModelContextValue("ServerAppContext"); }
	public static String getServerServletPath() { return getModelContextValue("ServerServletPath"); }
	
	protected static String getModelContextValue(String name)
	{
		try {
			Object mc = DynamicClassLoader.getClassInstance("com.valvatia.ide.client.editor.ModelContext");
			// The getter name is "get" plus the key, e.g. ServerPort gives getServerPort(), taking
			// no arguments; any failure, including a non-String result, becomes a RuntimeException
			// keeping only the message.
			Method m = mc.getClass().getMethod(new StringBuffer("get").append(name).toString());
			return (String) m.invoke(mc);
		}
		catch (Throwable t) {
			throw new RuntimeException(t.getMessage());
		}
	}
}

package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Properties;

/** 
 * Exposes designer info via ui model context
 */
 
public class DesignerContext {
	
	/**
	 * Shared by every caller. Until setDesignerPlugin is called, any lookup that falls through to
	 * the designer preferences throws, and checkWsadPortalServer silently does nothing.
	 */
	static private Object designerPlugin = null;
	
	static public String getServerHostName() {
		return getModelContextValue("ServerHostName");
	}

	static public String getServerPort() {
		return getModelContextValue("ServerPort");
	}

	static public String getServerInstance() {
		return getModelContextValue("ServerInstance");
	}
	
	static public String getServerAppContext() {
		return getModelContextValue("ServerAppContext");
	}
	
	static public String getServerServletPath() {
		String servletPath = getModelContextValue("ServerServletPath");
		// A null or empty value falls back to "webengine".
		if ((servletPath == null) || (servletPath.length() == 0)) {
			servletPath = "webengine";
		}
		return servletPath;
	}

	/**
	 * @param plugin A singleton eclipse designer plugin
	 */
	
	static public void setDesignerPlugin(Object plugin) {
		designerPlugin = plugin;
	}


	/**
	 * @param name One of ServerHostName, ServerPort, ... 
	 * @return Property value
	 * Checks value of same named config property. If not found then checks the designer eclipse preferences.
	 */
	
	static protected String getModelContextValue(String name) {
		// The config property always wins when it is non-blank. Only a missing or whitespace-only
		// value falls through to the designer preferences.
		String propertyName = getConfigPropertyName(name);
		String propertyValue = BSConfig.getProperty(propertyName);
		if ((propertyValue != null) && (propertyValue.trim().length() > 0)) {
			return propertyValue;
		}
		try {
			// A null plugin causes a NullPointerException here, and the catch below turns it into
			// a RuntimeException. Reflection means this class needs no compile-time dependency on
			// the plugin's types.
			Class pluginClass = designerPlugin.getClass();
			Class[] noArgsSig = new Class[0];
			Object[] noArgs = new Object[0];
			Method getPluginPreferences = pluginClass.getMethod("getPluginPreferences", noArgsSig);
			Object prefs = getPluginPreferences.invoke(designerPlugin, noArgs);
			Class[] preferenceClassSig = new Class[] { String.class };
			Method getString = prefs.getClass().getMethod("getString", preferenceClassSig);
			name = getPreferenceKey(name);
			Object[] arguments = new Object[] { name } ;
			return (String) getString.invoke(prefs, arguments);
		}
		catch (Throwable t) {
			throw new RuntimeException(StringUtil.printf(UIRes.res("DesignerContext.Unable_to_access_designer_properties___10"), t.getMessage()));
		}
	}

	public static void checkWsadPortalServer() {
		try {
			// The class is loaded through the plugin's own class loader so that it resolves where
			// the plugin's classes are visible. Any failure, including a null plugin, is
			// swallowed.
			Class designerContextClass = designerPlugin.getClass().getClassLoader().loadClass("com.valvatia.designer.eclipse.EclipseDesignerContext");
			Class[] noArgsSig = new Class[0];
			Object[] noArgs = new Object[0];
			Method checkPortalServer = designerContextClass.getMethod("checkPortalServerInitialized", noArgsSig);
			checkPortalServer.invoke(null, noArgs); 
		}
		catch (Throwable ignored) { }
	}

	/**
	 * @param key One of ServerHostName, ServerPort, ... 
	 * @return config property name valvatia.designer.serverHostName, valvatia.designer.serverPort, ...
	 */
	
	private static String getConfigPropertyName(String key) {
		// The key must be non-empty, because charAt(0) throws otherwise. Example: "ServerHostName"
		// becomes "valvatia.designer.serverHostName".
		return "valvatia.designer." + Character.toLowerCase(key.charAt(0)) + key.substring(1);
	}

	/**
	 * @param name One of ServerHostName, ServerPort, ... 
	 * @return designer preference key valvatia.designer.serverHostName, valvatia.designer.serverPort, ...
	 */
	
	private static String getPreferenceKey(String name) {
		// The designer preference keys are the same as the config property names
		return getConfigPropertyName(name);
	}
	
	/**
	 * @param file The workspace file to update
	 * Causes the designer to update its model for the file.
	 */
	
	static public void refreshResource(String file) {
		if (designerPlugin != null) {
			try {
				// Failures are ignored, so a refresh is best-effort.
				Class designerContextClass = designerPlugin.getClass().getClassLoader().loadClass("com.valvatia.designer.eclipse.EclipseDesignerContext");
				Class[] methodSig = new Class[] { String.class };
				Object[] args = new Object[] { file };
				Method fileChanged = designerContextClass.getMethod("updateResource", methodSig);
				fileChanged.invoke(null, args);
			}
			catch (Throwable t) {
			}
		}
	}

	/**
	 * Looks up the config named by the standAlone.config property.
	 * Returns null if it cannot be loaded.
	 */
	
	static public Properties getStandAloneConfig() {
		String configName = BSConfig.getProperty("standAlone.config");
		try {
			// A null configName is passed on unchanged. Any failure prints the stack trace and
			// returns null.
			Class deploymentUtilsClass = ServiceClassLoader.getInstance().loadClass("com.valvatia.designer.webapp.deployment.DeploymentUtils");
			Method method = deploymentUtilsClass.getMethod("getConfigProps", new Class[] { String.class });
			return (Properties)method.invoke(null, new Object[]{configName});
		} catch(Throwable t) {
			t.printStackTrace();
			return null;
		} 
	}
}

package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.methods.WebAppAccessConsumer;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import javax.xml.ws.handler.Handler;

/*
 * Configuration property that defines the JAX-WS handler to hook in a SOAP ServiceCall.
 * 
 * If the class name is defined, then the implemented class must conform to these requirements.
 * 
 * (1) The class must have a no-argument constructor
 * (2) The class must implement javax.xml.ws.handler.Handler
 * (3) The class may implement WebAppAccessConsumer to receive the WebAppAccess.
 */
public class JaxWsHandlerUtility {
	public static final String HANDLER_CLASS_PROPERTY = "valvatia.serviceCall.jaxwsHandler";
	
	/*
	 * Initialization for this static class is ...
	 * -- handlerClass
	 */

	private static final Class<Handler> handlerClass = getHandlerClass();
	
	/*
	 * Helper method to initialize the handler that is managed by this class.
	 */
	private static Class<Handler> getHandlerClass() {
		Class<Handler> clazz = null;
		// The class is looked up once, during static initialization, so a change to the property
		// is not seen until the class is loaded again.
		String className = BSConfig.getProperty(HANDLER_CLASS_PROPERTY);
		
		className = StringUtil.normalize(className);
		
		/*
		 * The handler is an optional element for the configuration property.  AND, if 
		 * defined, then it must be defined to an implemented class.
		 */
		try {
			// A load failure is logged and leaves the class null. This disables the handler
			// instead of failing class initialization.
			clazz = (className != null) ? DynamicClassLoader.loadClass(className) : null;
		}
		catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
		}

		return clazz;
	}

	/*
	 * Method that returns a new instance of the handler.
	 * 
	 * A new instance is created every time the handler is used.
	 */
	public static Handler getHandlerInstance(WebAppAccess webAppAccess) {
		Handler handler = null;

		try {
			// A new instance is made on every call. A class without a public no-argument
			// constructor, or one that does not implement Handler, is logged here and yields null.
			handler = (handlerClass != null) ? handlerClass.newInstance() : null;
			
			/*
			 * Allow the add-in to obtain back pointer information.
			 */
			if (handler instanceof WebAppAccessConsumer) {
				((WebAppAccessConsumer) handler).setWebAppAccess(webAppAccess);
			}
		}
		catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);	// Handler unavailable.
		}

		return handler;
	}
	
	/*
	 * Method that returns true if a handler is defined; false otherwise.
	 */
	public static boolean handlerIsDefined() {
		// This reports only whether the class loaded. getHandlerInstance can still return null if
		// instantiation fails.
		return handlerClass != null;
	}
}

/*
 * Configures log4j once per process from the config path and optional watch interval in BSConfig.
 * The ".xml" suffix selects DOMConfigurator over ValvatiaPropertyConfigurator, and an http or
 * https prefix selects URL loading over file loading. After configuring, init builds a wrapper
 * that getAppender queries by appender name, then makes the valvatia.system tracing loggers
 * non-additive. init is synchronized and guarded by isInitialized, and getAppender calls it first.
 * An early return on an error leaves the flag false, so the next call runs the whole setup again.
 */
package com.valvatia.appserver.log4j;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Static entry point that configures log4j once from valvatia.logging.log4j.configFile. It keeps
 * a wrapper for looking up appenders by name.
 */
public class LogManagerWrapper {
	private static boolean isXmlConfig = false; 
	private static boolean isUrlConfig = false; 
	private static boolean isInitialized = false; 
	
	private static final boolean isDebug = false;

	private static PropertyConfiguratorWrapper propConfig = null;
	private static DOMConfiguratorWrapper domConfig = null;

	/*
	 * To prevent instantiation 
	 */
	private LogManagerWrapper() {
	}

	public static synchronized void init() {
		if (isInitialized) {
			return;
		}
		
		String fileName = BSConfig.getProperty("valvatia.logging.log4j.configFile");
		String intervalStr = BSConfig.getProperty("valvatia.logging.log4j.watchInterval");
			
		if (fileName == null || fileName.trim().length() == 0) {
			String extStrPattern = Messages.getString("LogManagerWrapper.0"); //$NON-NLS-1$
			String extStrMessage = StringUtil.printf(extStrPattern, fileName);

			processError(extStrMessage);
			return;
		}

		// The interval stays -1, meaning no watching, when the property is missing or not an
		// integer, because the parse exception is swallowed. "60000" makes log4j check the file
		// every 60000 ms.
		long interval = -1;
		try {
			interval = new Integer(intervalStr).longValue();	
		}
		catch(Exception e) {
		}

		fileName = fileName.trim();

		URL url = null;
		// The lower-cased copy makes the scheme test ignore case; url stays null for file paths.
		if (fileName.toLowerCase().startsWith("http://") ||
			fileName.toLowerCase().startsWith("https://")) {
			isUrlConfig = true;
			try {
				url = new URL(fileName);
			}
			catch(MalformedURLException e) {
				processError(e.toString()); 
				return;
			}
		}
		else {
			isUrlConfig = false;
		}
		
		if (fileName.toLowerCase().endsWith(".xml") ||
			fileName.toLowerCase().endsWith(".xml")) {
			isXmlConfig = true;
		}
		else {
			isXmlConfig = false;
		}
		
		// A URL source is configured once and never watched, even with a positive interval; only
		// local files get configureAndWatch.
		if (isXmlConfig) {
			if (isUrlConfig) {
				DOMConfigurator.configure(url);
			}
			else if (interval > 0) {
				DOMConfigurator.configureAndWatch(fileName, interval);
			}
			else {
				DOMConfigurator.configure(fileName);
			}
		}
		else {
			if (isUrlConfig) {
				ValvatiaPropertyConfigurator.configure(url);
			}
			else if (interval > 0) {
				ValvatiaPropertyConfigurator.configureAndWatch(fileName, interval);
			}
			else {
				ValvatiaPropertyConfigurator.configure(fileName);
			}
		}
		
		// If the wrapper cannot be built, the stack trace is printed and isInitialized stays
		// false. log4j itself is already configured at this point, so a later init configures it
		// again.
		try {
			if (isXmlConfig) {
				domConfig = new DOMConfiguratorWrapper(fileName);	
			}
			else if (isUrlConfig) {
				propConfig = new PropertyConfiguratorWrapper(url);
			}
			else {
				propConfig = new PropertyConfiguratorWrapper(fileName);
			}

		}
		catch(Exception e) {
			e.printStackTrace ();
			return;
		}

		isInitialized = true;

		// create loggers so that LogTracingHelper can find them

		Logger logger;
		// With additivity off, events on these loggers and their per-model children, such as
		// valvatia.system.regen.orders, reach only their own appenders and are not passed on to
		// the root logger.
		logger = Logger.getLogger("valvatia.system.builderCalls");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.modelActions");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.profileSelection");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.regen");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.request");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.webservice.serviceCall");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.webservice.incomingSOAPRequest");
		logger.setAdditivity(false);
		logger = Logger.getLogger("valvatia.system.debugTracing");
		logger.setAdditivity(false);
	}
	
	/**
	 * Returns null when no appender has that name, or when init failed before it built the wrapper
	 * that matches the config type.
	 */
	public static Appender getAppender(final String appenderName) {
		init();

		Appender appender = null;
		if (isXmlConfig) {
			if (domConfig != null) {
				appender = domConfig.findAppenderByReference(appenderName);
			}
		}
		else {
			if (propConfig != null) {
				appender = propConfig.getAppender(appenderName);
			}
		}
	
		return appender;
	}

	public static void processError(String msg) {
		LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, msg);
	}

	public static void processDebug(String msg) {
	}
}

/*
 * Wraps log4j loggers as LogCategory objects and adds warn, error, fatal and numeric-severity
 * logging. Each factory calls LogManagerWrapper.init() before looking up the named logger, and
 * every instance method forwards to that logger.
 */
package com.valvatia.appserver.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FactoryCategory extends LogCategory {

	
	/**
	 * Private, so instances come only from the static factories, which always set the logger field
	 * before returning.
	 */
	private FactoryCategory() {

		
	}
	
	public static FactoryCategory getCategory(String name) {
		//init log4j environment by LogManagerWrapper, read config info, return corresponding logger
		LogManagerWrapper.init();
		FactoryCategory wrapperLogger = new FactoryCategory();
		wrapperLogger.logger = Logger.getLogger(name);
		return wrapperLogger;
	}
	
	public static FactoryCategory getInfoLevelCategory(String name) {
		
		LogManagerWrapper.init();
		
		Logger log = Logger.getLogger(name);
		
		// Yields null instead of a wrapper when INFO is disabled, so callers must null-check the
		// result before logging.
		if (!log.isInfoEnabled()){
			return null;
		}
		
		FactoryCategory wrapperLogger = new FactoryCategory();
		wrapperLogger.logger = log;		
		return wrapperLogger;
	}

	public  void warn(Object message) {
		logger.warn(message);
	}
	
	public  void warn(Object message, Throwable exceptionHome) {
		logger.warn(message, exceptionHome);
	}
	
	public  void error(Object message) {
		logger.error(message);
	}
	
	public  void error(Object message, Throwable exceptionHome) {
		logger.error(message, exceptionHome);
	}
	
	public  void fatal(Object message) {
		logger.fatal(message);
	}
	
	public  void fatal(Object message, Throwable exceptionHome) {
		logger.fatal(message, exceptionHome);
	}
	

    /**Utility methods that maps Valvatia severity to log4j priority*/
	public  static Level mapSeverityTolog4jPriority(int severity){
		Level priority;
		
		// For example, 3 gives WARN and 0 gives OFF, while any value below 0 or above 5, such as
		// 9, falls back to INFO.
		switch(severity) {
		case 0:
        	priority = Level.OFF;
        	break;
		case 1:
			priority = Level.FATAL;
			break;
		case 2:
			priority = Level.ERROR;
			break;
		case 3:
			priority = Level.WARN;
			break;
		case 4:
			priority = Level.INFO;
			break;
		case 5:
			priority = Level.DEBUG;
			break;
		default:
			priority = Level.INFO;
		}
		
		return priority;
	}
	
	public  void log(int severity, Object message) {
		logger.log(FactoryCategory.mapSeverityTolog4jPriority(severity), message);
	}
	
	public  void log(int severity, Object message, Throwable t) {
		logger.log(FactoryCategory.mapSeverityTolog4jPriority(severity), message, t);
	}
}

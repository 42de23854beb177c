package com.valvatia.appserver.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The class which representing a Valvatia Category;
 * The class is used to replace org.apache.log4j.Category in Valvatia application context
 */
public class LogCategory {
	/**
	 * Set only by FactoryCategory. If it is still null, every method here throws
	 * NullPointerException.
	 */
	protected Logger logger = null;
	
	/**
	 * The constructor is package-private, so instances come from getInstance, getInfoLevelInstance
	 * or FactoryCategory.
	 */
	LogCategory() {
		
	}
		
    /**Get LogCategory instance alone with its name
    @param name The name of logger in the new created Category instance
     */
	public static LogCategory getInstance(String name) {
		// Each call returns a new wrapper. log4j returns the same Logger for the same name, so
		// wrappers of one name share level, appenders and additivity.
		return FactoryCategory.getCategory(name);
	}
	
	/**
	 * The INFO check happens only once. A later level change does not turn a returned null into a
	 * logger, nor stop a returned wrapper.
	 */
	public static LogCategory getInfoLevelInstance(String name) {
		return FactoryCategory.getInfoLevelCategory(name);
	}
	
	/**Log a message object with the {@link org.apache.log4j.Priority#INFO INFO} Priority.
    */
	public  void info(Object message) {
		logger.info(message);
	}
	
	/**Log a message object with the {@link org.apache.log4j.Priority#INFO INFO} Priority.
    */
	public  void info(Object message, Throwable exceptionHome) {
		logger.info(message, exceptionHome);
	}
	
	/**Is the logger instance enabled for the {@link org.apache.log4j.Priority#INFO INFO}
	level? Return true if this Category is enabled for <code>INFO</code> Priority, false otherwise.
     */
	public  boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
	
	/**Log a message object with the {@link org.apache.log4j.Priority#DEBUG DEBUG} Priority.
    */
	public  void debug(Object message) {
		logger.debug(message);
	}
	
	/**Log a message object with the {@link org.apache.log4j.Priority#DEBUG DEBUG} Priority.
    */
	public  void debug(Object message, Throwable exceptionHome) {
		logger.debug(message, exceptionHome);
	}
	
	/**Is the logger instance enabled for the {@link org.apache.log4j.Priority#DEBUG DEBUG}
	 level? Return true if this Category is enabled for <code>DEBUG</code> Priority, false otherwise.
     */
	public  boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	
	/**Log a message Object with the given log level.
	* @param level the level of the logging level
	* @param message localizable message
	* @param param parameters to <code>MessageFormat</code>
	* @param throwable Throwable to log 
     */
	public  void l7dlog(Level level, String message, Object[] param, Throwable throwable) {
		// message is used as a key into the logger's resource bundle, and the result is formatted
		// with param.
		logger.l7dlog(level, message, param, throwable);
	}
	
	/**Log a message Object with the given log level.
	* @param level the level of the logging level
	* @param message localizable message
	* @param throwable Throwable to log 
     */
	public  void l7dlog(Level level, String message, Throwable throwable) {
		logger.l7dlog(level, message, throwable);
	}
	
	/**if additive is false, output will go only in the appenders declared for this logger
	  else it will go to all appenders in this and all ancestor loggers.     
     */
	public  void setAdditivity( boolean additive) {
       // Changes the shared Logger, so every wrapper with the same name is affected.
       logger.setAdditivity(additive);
    }
}

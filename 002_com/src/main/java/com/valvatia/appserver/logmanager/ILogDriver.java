package com.valvatia.appserver.logmanager;

import java.util.Properties;

/**
 * This api is used exclusively by LogManager in order
 * to distribute interesting logs to specific drivers.
 */
public interface ILogDriver {
	/**
	 * Processes notifications.
	 * It can be notifications from properties object
	 */
	public void notify(Object notification);
	/**
	 * Makes cleaning up at the time of turning down LogManager
	 */
	public void close();

	/**
	 * Initializes log driver from the given properties
	 */
	public void init(Properties policy);

	/**
	 * Flushes message from driver persistent storage
  	 */
	public void flush();

	/**
	 * Returns string representation. This could be used
	 * for testing.
	 */
	public String toString();

}

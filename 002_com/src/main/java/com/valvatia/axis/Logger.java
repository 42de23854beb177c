package com.valvatia.axis;

/**
 * Debug trace of the Axis provider classes: each message goes to the log4j logger of the
 * class that writes it, at debug level.
 */
public class Logger
{
	public void log(String className, String message)
	{
		org.apache.log4j.Logger.getLogger(className).debug(message);
	}
}

package com.valvatia.appserver.logmanager;

/**
 * Thrown when a logger (a LogHandle and its category) cannot be set up.
 */
public class LoggerException extends Exception
{
	public LoggerException(String message)
	{
		super(message);
	}
}

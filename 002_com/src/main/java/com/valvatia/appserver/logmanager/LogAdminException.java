package com.valvatia.appserver.logmanager;

/**
 * Thrown when logging properties cannot be changed as asked.
 */
public class LogAdminException extends Exception
{
	public LogAdminException(String message)
	{
		super(message);
	}
}

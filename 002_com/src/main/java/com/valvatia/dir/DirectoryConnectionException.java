package com.valvatia.dir;

/**
 * Thrown when a directory connection cannot be opened, used or closed.
 */
public class DirectoryConnectionException extends Exception
{
	public DirectoryConnectionException(String message)
	{
		super(message);
	}

	public DirectoryConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

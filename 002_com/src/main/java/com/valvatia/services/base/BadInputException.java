package com.valvatia.services.base;

/**
 * Thrown when a service input has a value it cannot use.
 */
public class BadInputException extends ServiceException
{
	public BadInputException(String message)
	{
		super(message);
	}
}

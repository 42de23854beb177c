package com.valvatia.services.base;

/**
 * Thrown when a service lacks an input it needs; the message names the input.
 */
public class MissingInputException extends ServiceException
{
	public MissingInputException(String inputName)
	{
		super("Missing input: " + inputName);
	}
}

package com.valvatia.model;

/**
 * Thrown when a variable is asked for by a name that the model does not have.
 */
public class VariableNotFoundException extends RuntimeException
{
	public VariableNotFoundException(String message)
	{
		super(message);
	}
}

package com.valvatia.security;

/**
 * Thrown when a security handler (authorization, known roles) cannot be created or used.
 */
public class SecurityHandlerException extends Exception
{
	public SecurityHandlerException(String message)
	{
		super(message);
	}
}

package com.valvatia.security;

public class AuthorizationException extends RuntimeException
{
	// default to NOT retrying after login
	private boolean retryAfterLogin = false;
	
	public AuthorizationException()
	{
		super();
	}
	
	public AuthorizationException(String strMessage)
	{
		super(strMessage);
	}
	
	/**
	 * @param strMessage the exception message
	 * @param retry whether the operation should be retried after a new login
	 */
	public AuthorizationException(String strMessage, boolean retry)
	{
		super(strMessage);
		this.retryAfterLogin = retry;
	}
	
	/**
	 * False unless the two-argument constructor was given true; the other constructors always
	 * leave it false.
	 */
	public boolean shouldRetry()
	{
		return retryAfterLogin;
	}
}

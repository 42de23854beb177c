package com.valvatia.buildtools;

/**
 * Thrown by a UnitTest_ harness when one of its checks fails.
 */
public class TestFailedException extends Exception
{
	public TestFailedException()
	{
		super("Test failed");
	}

	public TestFailedException(String message)
	{
		super(message);
	}
}

package com.valvatia.buildtools;

/**
 * One check of a BaseUnitTest harness, run by BaseUnitTest.assert_: test returns the result
 * that assert_ compares with the expected value.
 */
public abstract class AbstractTest
{
	public abstract Object test(BaseUnitTest baseTest) throws Exception;

	public String toString()
	{
		return getClass().getName();
	}
}

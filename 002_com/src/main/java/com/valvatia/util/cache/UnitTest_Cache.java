package com.valvatia.util.cache;

import com.valvatia.buildtools.ITestable;
import com.valvatia.buildtools.TestFailedException;

public class UnitTest_Cache implements ITestable
{
	/**
	* Method to run this test case - will throw a TestFailedException if the
	* unit test fails.
	*
	* @exception TestFailedException if the unit test fails - will contain
	*            a reason why the test failed.
	*/
	public void runTest() throws TestFailedException
	{
		// main ignores its arguments, so null is acceptable here.
		main(null);
	}


	/**
	* Static method used method to run this test case - this is the main
	* method that will actual run the unit test.
	*
	* @param argv Arguments passed to the unit test.
	* @exception TestFailedException if the unit test fails - will contain
	*            a reason why the test failed.
	*/
	public static void main(String[] argv) throws TestFailedException 
	{
		// Each entry lives 5000 ms. The test expects a hit at about 2500 ms and a miss at about
		// 5000 ms, so it depends on timing.
		long expireTime = 5000L;
		DefaultCachePolicy defaultCache = new DefaultCachePolicy();
		ObjectCache oc = new ObjectCache(defaultCache);
		String strData = new String("Data");
		oc.put("key", strData, expireTime);
	
		Runtime rt = Runtime.getRuntime();
	
		// Call gc() to ensure that anything that should not be in the cache
		// is not in the cache
		rt.gc();
	
		try 
		{
			// An interrupted sleep is ignored and may shorten the wait.
			Thread.sleep(expireTime/2);
		} 
		catch(InterruptedException e)
		{}
	
		String strResult = (String)oc.get("key");
	
		if(strResult == null)
			throw new TestFailedException("ObjectCache get() returned "
			+ "null but expected \"Data\"");
	
		System.out.println("Result from Cache : " + strResult);
	
		try 
		{
			// The total elapsed time is now at least the full lifetime, so the entry must no
			// longer be returned.
			Thread.sleep(expireTime/2);
		} 
		catch(InterruptedException e)
		{}
	
		strResult = (String)oc.get("key");
	
		if(strResult != null)
			throw new TestFailedException("ObjectCache get() returned \"Data\""
			+ " but expected null" );
	
		System.out.println("Result from Cache Should be null: " + strResult);
	}
}

package com.valvatia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for a URL query parameter, as UTF-8.
 */
public class FactoryURLEncoder
{
	private FactoryURLEncoder()
	{
	}

	public static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new WrappedException(e);
		}
	}
}

package com.valvatia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes a URL query parameter that FactoryURLEncoder encoded.
 */
public class FactoryURLDecoder
{
	private FactoryURLDecoder()
	{
	}

	/**
	 * @return the decoded text, or null for null
	 */
	public static String decode(String s)
	{
		if (s == null)
			return null;
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new WrappedException(e);
		}
	}
}

package com.valvatia.builders.webapp.methods;

public class ActiveTextHelper
{
	/**
	 * Helper method used for adding the scheme to URLs that do not have one.
	 * NOTE: The prefix check is not case-sensitive.
	 * @param scheme The scheme prefix string.
	 * @param text The text to be checked.
	 * @return If the text starts with the scheme prefix, the text is returned; otherwise,
	 *         the scheme prefix is prepended to the text and returned.
	 */
	public static String addScheme(String scheme, String text)
	{
		boolean hasPrefix = true;
		if ((scheme != null) && (text != null) && (text.length() > 0))
		{
			hasPrefix = scheme.regionMatches(true, 0, text, 0, scheme.length());
		}
		return hasPrefix ? text : (scheme + text);
	}
}

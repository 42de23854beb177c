package com.valvatia.util.xml;

/**
 * Checks of XML names (XML 1.0 Name and Namespaces NCName productions).
 */
public class XmlNames
{
	private XmlNames()
	{
	}

	private static boolean isNameStartChar(char c)
	{
		return Character.isLetter(c) || c == '_' || c == ':';
	}

	private static boolean isNameChar(char c)
	{
		return isNameStartChar(c) || Character.isDigit(c) || c == '.' || c == '-'
			|| c == '\u00B7' || Character.getType(c) == Character.NON_SPACING_MARK
			|| Character.getType(c) == Character.COMBINING_SPACING_MARK;
	}

	/**
	 * @return whether s is an XML name, such as an element or attribute name
	 */
	public static boolean isName(String s)
	{
		if (s == null || s.length() == 0 || !isNameStartChar(s.charAt(0)))
			return false;
		for (int i = 1; i < s.length(); i++)
		{
			if (!isNameChar(s.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * @return whether s is an XML name without a namespace prefix (it holds no colon)
	 */
	public static boolean isUnqualifiedName(String s)
	{
		return isName(s) && s.indexOf(':') < 0;
	}
}

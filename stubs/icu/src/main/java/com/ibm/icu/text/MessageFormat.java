// Stand-in for the Unicode library's MessageFormat (never fetched), for the Eclipse bundles that call it.
// It hands on to java.text.MessageFormat.
package com.ibm.icu.text;

public class MessageFormat {

	public static String format(String pattern, Object... arguments) {
		return java.text.MessageFormat.format(pattern, arguments);
	}
}

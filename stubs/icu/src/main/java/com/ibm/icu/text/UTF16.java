// Stand-in for the Unicode library's UTF16 (never fetched), for the Eclipse bundles that call it.
package com.ibm.icu.text;

public final class UTF16 {

	public static boolean isSurrogate(char c) {
		return Character.isSurrogate(c);
	}
}

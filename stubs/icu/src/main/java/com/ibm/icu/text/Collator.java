// Stand-in for the Unicode library's Collator (never fetched), for the Eclipse bundles that call it.
// It hands on to java.text.Collator.
package com.ibm.icu.text;

import java.util.Comparator;

public class Collator implements Comparator<Object> {

	private final java.text.Collator collator = java.text.Collator.getInstance();

	public static Collator getInstance() {
		return new Collator();
	}

	public int compare(String source, String target) {
		return collator.compare(source, target);
	}

	public int compare(Object source, Object target) {
		return compare((String) source, (String) target);
	}
}

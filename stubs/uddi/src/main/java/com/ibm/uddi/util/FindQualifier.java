// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.util;

/** A named option of a find request, such as "sortByNameAsc". */
public class FindQualifier {
	private String text;

	public FindQualifier(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

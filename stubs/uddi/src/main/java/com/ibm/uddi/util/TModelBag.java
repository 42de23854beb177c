// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.util;

import java.util.Vector;

/** The tModel keys a search asks for: a match implements every one of them. */
public class TModelBag {
	private Vector tModelKeyStrings = new Vector();

	public Vector getTModelKeyStrings() {
		return tModelKeyStrings;
	}

	public void setTModelKeyStrings(Vector tModelKeyStrings) {
		this.tModelKeyStrings = tModelKeyStrings;
	}
}

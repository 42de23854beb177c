// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.util;

import java.util.Vector;

/** The categories (keyed references) of an entry, or those a search asks for. */
public class CategoryBag {
	private Vector keyedReferenceVector = new Vector();

	public Vector getKeyedReferenceVector() {
		return keyedReferenceVector;
	}

	public void setKeyedReferenceVector(Vector keyedReferenceVector) {
		this.keyedReferenceVector = keyedReferenceVector;
	}
}

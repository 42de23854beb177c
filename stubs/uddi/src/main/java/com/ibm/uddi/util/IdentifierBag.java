// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.util;

import java.util.Vector;

/** The identifiers (keyed references) a search asks for. */
public class IdentifierBag {
	private Vector keyedReferenceVector = new Vector();

	public Vector getKeyedReferenceVector() {
		return keyedReferenceVector;
	}
}

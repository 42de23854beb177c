// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.util;

import java.util.Vector;

/** The options of a find request. */
public class FindQualifiers {
	private Vector findQualifierVector = new Vector();

	public Vector getFindQualifierVector() {
		return findQualifierVector;
	}

	public void setFindQualifierVector(Vector findQualifierVector) {
		this.findQualifierVector = findQualifierVector;
	}
}

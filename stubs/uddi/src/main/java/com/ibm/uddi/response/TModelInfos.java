// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

import java.util.Vector;

/** The TModelInfo entries of a search result. */
public class TModelInfos {
	private Vector tModelInfoVector;

	public TModelInfos(Vector tModelInfoVector) {
		this.tModelInfoVector = tModelInfoVector;
	}

	public Vector getTModelInfoVector() {
		return tModelInfoVector;
	}
}

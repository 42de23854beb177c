// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

import java.util.Vector;

/** The full tModels asked for or saved. */
public class TModelDetail {
	private Vector tModelVector;

	public TModelDetail(Vector tModelVector) {
		this.tModelVector = tModelVector;
	}

	public Vector getTModelVector() {
		return tModelVector;
	}
}

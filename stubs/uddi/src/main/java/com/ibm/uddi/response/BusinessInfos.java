// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

import java.util.Vector;

/** The BusinessInfo entries of a search result. */
public class BusinessInfos {
	private Vector businessInfoVector;

	public BusinessInfos(Vector businessInfoVector) {
		this.businessInfoVector = businessInfoVector;
	}

	public Vector getBusinessInfoVector() {
		return businessInfoVector;
	}
}

// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

import java.util.Vector;

/** The full services asked for or saved. */
public class ServiceDetail {
	private Vector businessServiceVector;

	public ServiceDetail(Vector businessServiceVector) {
		this.businessServiceVector = businessServiceVector;
	}

	public Vector getBusinessServiceVector() {
		return businessServiceVector;
	}
}

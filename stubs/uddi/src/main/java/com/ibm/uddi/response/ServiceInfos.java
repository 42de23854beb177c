// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

import java.util.Vector;

/** The ServiceInfo entries of a search result. */
public class ServiceInfos {
	private Vector serviceInfoVector;

	public ServiceInfos(Vector serviceInfoVector) {
		this.serviceInfoVector = serviceInfoVector;
	}

	public Vector getServiceInfoVector() {
		return serviceInfoVector;
	}
}

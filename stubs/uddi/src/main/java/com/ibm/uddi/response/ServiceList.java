// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** The answer to a find request. */
public class ServiceList {
	private ServiceInfos serviceInfos;

	public ServiceList(ServiceInfos serviceInfos) {
		this.serviceInfos = serviceInfos;
	}

	public ServiceInfos getServiceInfos() {
		return serviceInfos;
	}
}

// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** An entry found by a search: its key and name. */
public class ServiceInfo {
	private String serviceKey;
	private String name;

	public ServiceInfo(String serviceKey, String name) {
		this.serviceKey = serviceKey;
		this.name = name;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public String getNameString() {
		return name;
	}
}

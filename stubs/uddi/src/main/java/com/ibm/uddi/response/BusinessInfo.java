// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** A business found by a search: its key, name and description. */
public class BusinessInfo {
	private String businessKey;
	private String name;
	private String description;

	public BusinessInfo(String businessKey, String name, String description) {
		this.businessKey = businessKey;
		this.name = name;
		this.description = description;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public String getNameString() {
		return name;
	}

	public String getDefaultDescriptionString() {
		return description;
	}
}

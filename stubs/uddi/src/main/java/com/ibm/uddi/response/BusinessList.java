// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** The answer to a find request. */
public class BusinessList {
	private BusinessInfos businessInfos;

	public BusinessList(BusinessInfos businessInfos) {
		this.businessInfos = businessInfos;
	}

	public BusinessInfos getBusinessInfos() {
		return businessInfos;
	}
}

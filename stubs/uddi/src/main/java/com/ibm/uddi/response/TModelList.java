// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** The answer to a find request. */
public class TModelList {
	private TModelInfos tModelInfos;

	public TModelList(TModelInfos tModelInfos) {
		this.tModelInfos = tModelInfos;
	}

	public TModelInfos getTModelInfos() {
		return tModelInfos;
	}
}

// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** An entry found by a search: its key and name. */
public class TModelInfo {
	private String tModelKey;
	private String name;

	public TModelInfo(String tModelKey, String name) {
		this.tModelKey = tModelKey;
		this.name = name;
	}

	public String getTModelKey() {
		return tModelKey;
	}

	public String getNameString() {
		return name;
	}
}

// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype;

/** The URL of an overview document (for a WSDL interface, the WSDL document). */
public class OverviewURL {
	private String text;

	public OverviewURL(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

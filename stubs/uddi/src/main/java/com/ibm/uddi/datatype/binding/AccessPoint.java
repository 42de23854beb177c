// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.binding;

/** Where a bound service is called, and the kind of URL ("http", "https", ...). */
public class AccessPoint {
	private String text;
	private String urlType;

	public AccessPoint(String text, String urlType) {
		this.text = text;
		this.urlType = urlType;
	}

	public String getText() {
		return text;
	}

	public String getURLType() {
		return urlType;
	}
}

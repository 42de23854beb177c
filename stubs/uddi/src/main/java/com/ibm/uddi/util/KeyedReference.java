// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.util;

/** A value in a taxonomy or identifier system, the system named by its tModel key. */
public class KeyedReference {
	private String tModelKey;
	private String keyName;
	private String keyValue;

	public KeyedReference(String keyName, String keyValue) {
		this.keyName = keyName;
		this.keyValue = keyValue;
	}

	public String getTModelKey() {
		return tModelKey;
	}

	public void setTModelKey(String tModelKey) {
		this.tModelKey = tModelKey;
	}

	public String getKeyValue() {
		return keyValue;
	}
}

// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi;

/** A fault that the registry reports for a request. */
public class UDDIException extends Exception {
	public UDDIException(String message) {
		super(message);
	}
}

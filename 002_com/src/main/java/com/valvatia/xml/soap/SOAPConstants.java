package com.valvatia.xml.soap;

import com.valvatia.BSConfig;

/**
 * Constants of the SOAP servlet support.
 */
public interface SOAPConstants
{
	/**
	 * Prefix of the target object URIs that name a model; the rest of the URI is the model name.
	 * Set by the property valvatia.soap.targetModelURIPrefix.
	 */
	public static final String URI_PREFIX = BSConfig.getProperty("valvatia.soap.targetModelURIPrefix");

	/**
	 * The SOAP 1.1 fault codes, indexed by the codes of SOAPUtil's faults: 0 version mismatch,
	 * 1 must understand, 2 client, 3 server.
	 */
	public static final String[] faultNames = {
		"SOAP-ENV:VersionMismatch", "SOAP-ENV:MustUnderstand", "SOAP-ENV:Client", "SOAP-ENV:Server" };
}

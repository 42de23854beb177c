package com.valvatia.util.uddi;

/**
 * The client of a UDDI registry that UDDIBrowse and UDDIPublish use: inquiries go to the inquiry URL,
 * logins and saves to the publish URL, through the UDDI client API's proxy.
 */
public class UDDIProxy extends com.ibm.uddi.client.UDDIProxy {
}

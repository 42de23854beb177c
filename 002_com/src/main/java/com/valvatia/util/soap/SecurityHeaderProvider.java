package com.valvatia.util.soap;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.net.URL;

/**
 * Interface SecurityHeaderProvider
 *
 */
public interface SecurityHeaderProvider {

	/**
	 * Method updateHeader
	 * 
	 * @param webAppAccess
	 * @param originalSecurityHeader
	 * @param endPointUrl
	 * @return IXml
	 */
	IXml updateHeader(WebAppAccess webAppAccess, IXml originalSecurityHeader, URL endPointUrl);
}

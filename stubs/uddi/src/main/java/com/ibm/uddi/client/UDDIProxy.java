// Stand-in for the UDDI client API (never fetched): its client proxy, which hands each request to the
// in-memory registry stand-in of the URL's host.
package com.ibm.uddi.client;

import com.ibm.uddi.UDDIException;
import com.ibm.uddi.response.AuthToken;
import com.ibm.uddi.response.BusinessList;
import com.ibm.uddi.response.ServiceDetail;
import com.ibm.uddi.response.ServiceList;
import com.ibm.uddi.response.TModelDetail;
import com.ibm.uddi.response.TModelList;
import com.ibm.uddi.util.CategoryBag;
import com.ibm.uddi.util.FindQualifiers;
import com.ibm.uddi.util.IdentifierBag;
import com.ibm.uddi.util.TModelBag;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;

import standin.uddi.UDDIRegistry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Client of a UDDI registry: inquiries go to the inquiry URL, logins and saves to the publish URL.
 * No registry server can be had, so each request is handed to the in-memory stand-in registry of
 * the URL's host.
 */
public class UDDIProxy {

	private URL _inquiryURL = null;

	private URL _publishURL = null;

	public void setInquiryURL(String url) throws MalformedURLException {
		_inquiryURL = new URL(url);
	}

	public void setPublishURL(String url) throws MalformedURLException {
		_publishURL = new URL(url);
	}

	/**
	 * Only the URL's host picks the registry here, so scheme, port and path are ignored and an
	 * inquiry and a publish URL on one host reach the same in-memory registry; the library's proxy
	 * instead sends each request as a SOAP message over HTTP to the URL that was set.
	 */
	private static UDDIRegistry registry(URL url, String kind) throws SOAPException {
		if (url == null) {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "no UDDI " + kind + " URL set");
		}
		return UDDIRegistry.get(url.getHost());
	}

	public AuthToken get_authToken(String userid, String cred) throws UDDIException, SOAPException {
		return registry(_publishURL, "publish").get_authToken(userid, cred);
	}

	public BusinessList find_business(String name, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_business(name, fq, maxRows);
	}

	public BusinessList find_business(CategoryBag bag, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_business(bag, fq, maxRows);
	}

	public BusinessList find_business(TModelBag bag, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_business(bag, fq, maxRows);
	}

	public ServiceList find_service(String businessKey, TModelBag bag, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_service(businessKey, bag, fq, maxRows);
	}

	public ServiceDetail get_serviceDetail(String serviceKey) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").get_serviceDetail(serviceKey);
	}

	public TModelList find_tModel(String name, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_tModel(name, fq, maxRows);
	}

	public TModelList find_tModel(CategoryBag bag, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_tModel(bag, fq, maxRows);
	}

	public TModelList find_tModel(IdentifierBag bag, FindQualifiers fq, int maxRows) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").find_tModel(bag, fq, maxRows);
	}

	public TModelDetail get_tModelDetail(String tModelKey) throws UDDIException, SOAPException {
		return registry(_inquiryURL, "inquiry").get_tModelDetail(tModelKey);
	}

	public ServiceDetail save_service(String authInfo, Vector businessServices) throws UDDIException, SOAPException {
		return registry(_publishURL, "publish").save_service(authInfo, businessServices);
	}

	public TModelDetail save_tModel(String authInfo, Vector tModels) throws UDDIException, SOAPException {
		return registry(_publishURL, "publish").save_tModel(authInfo, tModels);
	}
}

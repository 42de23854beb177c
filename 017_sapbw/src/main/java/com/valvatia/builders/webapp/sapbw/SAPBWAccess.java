/*
 * Sends an XML for Analysis "Execute" SOAP request, carrying an MDX command and a property list,
 * to one endpoint and returns the reply as XML. The constructor parses the URL and takes a session
 * wrapper from SAPBWSessionPool, and release hands it back. Command and properties must be set
 * before executeMdx, which modifies both; timeout, logging, basic-auth credentials and a stub
 * result are optional.
 */
package com.valvatia.builders.webapp.sapbw;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.soap.SOAPRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class SAPBWAccess {
	/**
	 * Pooled session taken in the constructor; it stays non-null until release returns it.
	 */
	SAPBWSessionWrapper bwAccessWrapper = null;
	
	private URL url = null;
	private IXml command;
	private IXml properties;
	private String timeout;
	private String logging;
	
	/**
	 * When non-null, executeMdx returns this instead of sending the request.
	 */
	private IXml stubResult;
	private String basicAuthUser;
	private String basicAuthPasswd;

	/**
	 * A malformed URL throws here before any session is taken from the pool.
	 */
	public SAPBWAccess(String URL) throws MalformedURLException {
		url = new URL(URL);
		bwAccessWrapper = SAPBWSessionPool.getSession(url, true);
	}

	IXml executeMdx() throws Exception {
		SOAPRequest soapRequest = new SOAPRequest();
		soapRequest.setURL(url);
		
		// Modifies the caller's command object itself by adding the type and namespace attributes
		// the SOAP body needs.
		command.setAttribute("xsi:type", "bns1:"+"Command");
		command.setAttribute("xmlns:bns1", "urn:schemas-microsoft-com:xml-analysis");
		soapRequest.addArgument("Command", command);
		
		properties.setAttribute("xsi:type", "bns1:"+"Properties");
		properties.setAttribute("xmlns:bns1", "urn:schemas-microsoft-com:xml-analysis");
		soapRequest.addArgument("Properties", properties);
		
		// Boolean(String) is true only for "true" in any case, so a null or unset logging value
		// turns request logging off.
		soapRequest.setLogRequest(new Boolean(logging));
		soapRequest.setMethodName("Execute");
		soapRequest.setMethodNamespaceURI("urn:schemas-microsoft-com:xml-analysis");
		soapRequest.setComplexReplyNamespace("urn:schemas-microsoft-com:xml-analysis");
		soapRequest.setComplexReplyType("ExecuteResponse");
		soapRequest.setReplyName("ExecuteResponse");
		soapRequest.setTimeout(timeout);
		// Credentials are applied only when a user is set; the password may still be null.
		if (basicAuthUser != null) {
			soapRequest.setPassword(basicAuthPasswd);
			soapRequest.setUsername(basicAuthUser);
		}
		// The request is fully built first, but a stub result is returned without any network
		// call.
		if (stubResult != null) return stubResult;
		// The reply object is cast to IXml, so any other reply type throws ClassCastException.
		return (IXml) soapRequest.invoke(null);
	}
	
	/**
	 * Safe to call twice, because the field is nulled after the first return to the pool.
	 */
	public void release() {
		if (bwAccessWrapper != null) {
			SAPBWSessionPool.returnSession(bwAccessWrapper);
			bwAccessWrapper = null;
		}
	}

	public void setBasicAuthPasswd(String basicAuthPasswd) {
		this.basicAuthPasswd = basicAuthPasswd;
	}

	public void setBasicAuthUser(String basicAuthUser) {
		this.basicAuthUser = basicAuthUser;
	}

	public void setCommand(IXml command) {
		this.command = command;
	}

	public void setLogging(String logging) {
		this.logging = logging;
	}

	public void setProperties(IXml properties) {
		this.properties = properties;
	}

	public void setStubResult(IXml stubResult) {
		this.stubResult = stubResult;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public static void main(String[] args) {
		SAPBWAccess access = null;
		try {
			String PROPERTIES = "<Properties><PropertyList><DataSourceInfo>default </DataSourceInfo><Format>Multidimensional </Format><AxisFormat>TupleFormat </AxisFormat><Content>Data </Content></PropertyList></Properties>";

			String QUERY =
				"<Command><Statement> "
					+ "SELECT [Measures].MEMBERS ON AXIS(0) , "
					+ "NON EMPTY [0PLANT].MEMBERS * [0MAT_PLANT__DUSG].MEMBERS ON AXIS(1) "
					+ "FROM [DUMINVVAL/DUMINVVAL_DU_MDX_Q001_IMELT]"
					+ " </Statement></Command>";

			IXml properties = XmlUtil.parseXml(PROPERTIES);
			IXml query = XmlUtil.parseXml(QUERY);
			access = new SAPBWAccess("http://localhost:8082/sapbw");
			access.setCommand(query);
			access.setProperties(properties);
			access.setLogging("true");
			access.setTimeout("25");
			IXml result = access.executeMdx();
			access.release();
			System.out.println(result);
		} catch (Exception ex) {
			System.err.println(ex.toString());
			ex.printStackTrace();
			return;
		} finally {
			// On success release already ran, so this second call does nothing.
			if (access != null) access.release();
			access = null;
		}
	}
}

package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;

import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.Header;

/*
 * This class is a transport helper for JAX-WS implementations built on Axis2.
 */
public class JaxWsAxis2TransportUtility extends JaxWsTransportUtility {
	
	/*
	 * Initializations for this static class are ...
	 * -- disableHttpChunkedEncoding
	 * -- useHttp10Protocol
	 */
	
	private static final boolean disableHttpChunkedEncoding =
		BSConfig.getPropertyBoolean("valvatia.util.soap.axis2.disableHttpChunkedEncoding", false);
	
	/**
	 * Both flags are read once, when the class is initialized. If useHttp10Protocol is true it
	 * also turns chunking off, so disableHttpChunkedEncoding only matters when it is false.
	 */
	private static final boolean useHttp10Protocol =
		BSConfig.getPropertyBoolean("valvatia.util.soap.axis2.useHttp10Protocol", false);
	
	/*
	 * Configures the request context of the dispatch before the request is sent.
	 */
	@Override
	public void configureContext(Dispatch<SOAPMessage> dispatch) {
		Map<String, Object> requestContext = dispatch.getRequestContext();
		
		// Each helper writes its own request context keys. The log call comes last so it shows the
		// final context.
		configureTimeouts(requestContext);
		configureHttpCredentials(requestContext);
		configureHttpProtocol(requestContext);
		configureHttpProxyCredentials(requestContext);
		configureHttpRequestHeaders(requestContext);
		
		log("Request Context = ", requestContext);
	}
	
	/*
	 * Processes the response context of the dispatch after the response is received.
	 */
	@Override
	public void processResponseContext(Dispatch<SOAPMessage> dispatch) {
		Map<String, Object> responseContext = dispatch.getResponseContext();
		
		processResponseCookies(responseContext);
		log("Response Context = ", responseContext);
	}
	
	/*
	 * Helper method that configures the timeout values for Axis2 if they are set 
	 * in the caller's parameters for this SOAP request.
	 */
	protected void configureTimeouts(Map<String, Object> requestContext) {
		int timeout = getJaxWsSOAPRequest().getConnectionTimeout();

		// Zero or a negative value means "not set". In that case the key is left out of the
		// context rather than written as 0.
		if (timeout > 0) {
			requestContext.put("CONNECTION_TIMEOUT", Integer.valueOf(timeout));
		}

		timeout = getJaxWsSOAPRequest().getResponseTimeout();

		if (timeout > 0) {
			requestContext.put("SO_TIMEOUT", Integer.valueOf(timeout));
		}
	}
	
	/*
	 * Helper method that sets the HTTP credentials that JAX-WS applications can use for 
	 * basic authentication.
	 */
	protected void configureHttpCredentials(Map<String, Object> requestContext) {
		String userName = getJaxWsSOAPRequest().getUserName();
		
		// Credentials are only added when a user name exists. The password is passed as is, even
		// if it is null.
		if (userName != null) {
			String userPassword = getJaxWsSOAPRequest().getPassword();
			HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
			
			auth.setUsername(userName);
			auth.setPassword(userPassword);
			requestContext.put("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
		}
	}
	
	/*
	 * Switches to HTTP/1.0 or turns off HTTP chunking if set in the valvatia.xml configuration.
	 * 
	 * The __HTTP_PROTOCOL_VERSION__ and __CHUNKED__ property names are not visible to the
	 * JAX-WS API; so, they are hard coded here.  
	 */
	protected void configureHttpProtocol(Map<String, Object> requestContext) {
		// HTTP/1.0 has no chunked transfer encoding, so chunking is always turned off along with
		// the version switch.
		if (useHttp10Protocol) {
			requestContext.put("__HTTP_PROTOCOL_VERSION__", "HTTP/1.0");
			requestContext.put("__CHUNKED__", "false");
		}
		else if (disableHttpChunkedEncoding) {
			requestContext.put("__CHUNKED__", "false");
		}
	}
	
	/*
	 * Helper method that sets the HTTP proxy credentials that JAX-WS applications can use for proxied requests.
	 */
	protected void configureHttpProxyCredentials(Map<String, Object> requestContext) {
		String httpProxyHost = getJaxWsSOAPRequest().getHttpProxyHost();
		
		if (httpProxyHost != null) {
			String httpProxyPort = getJaxWsSOAPRequest().getHttpProxyPort();
			String httpProxyUserName = getJaxWsSOAPRequest().getHttpProxyUserName();
			String httpProxyPassword = getJaxWsSOAPRequest().getHttpProxyPassword();
			HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();

			proxyProperties.setProxyName(httpProxyHost);
			
			if (httpProxyPort != null) {
				// A port that is not numeric throws NumberFormatException, which leaves
				// configureContext before the proxy is stored.
				proxyProperties.setProxyPort(Integer.parseInt(httpProxyPort));
			}

			if (httpProxyUserName != null) {
				proxyProperties.setUserName(httpProxyUserName);
				proxyProperties.setPassWord(httpProxyPassword);
			}

			requestContext.put("PROXY", proxyProperties);
		}
	}
	
	/*
	 * Helper method that sets HTTP headers for cookies, the caller provided headers
	 * and the SOAPAction header.
	 */
	@SuppressWarnings("unchecked")
	protected void configureHttpRequestHeaders(Map<String, Object> requestContext) {
		List<String> cookies = getJaxWsSOAPRequest().getHttpCookies();
		Map<String, Object> headers = getJaxWsSOAPRequest().getHttpHeaders();
		String soapAction = getJaxWsSOAPRequest().getSoapAction();
		// Headers are appended to any list already in the context; the list is not replaced.
		// Calling this twice on the same context adds the headers twice.
		List<Header> httpHeaders = (List<Header>) requestContext.get("HTTP_HEADERS");
		
		if (httpHeaders == null) {
			httpHeaders = new ArrayList<Header>();
			requestContext.put("HTTP_HEADERS", httpHeaders);
		}
		
		/*
		 * Since there can be more than one cookie, handle the header for cookies as a single 
		 * value formed with the cookies that get concatenated together.
		 */
		if (cookies != null && cookies.size() > 0) {
			// Cookies are joined with ";" and no trailing separator, e.g. ["a=1", "b=2"] becomes
			// "a=1;b=2".
			StringBuilder sb = new StringBuilder();
			Iterator<String> i = cookies.iterator();
			
			while (i.hasNext()) {
				String value = i.next();
				
				sb.append(value)
				  .append(i.hasNext() ? ";" : "");
			}
			
			Header cookieHeader = new Header("Cookie", sb.toString());
			
			httpHeaders.add(cookieHeader);
		}
		
		/* Handle the caller provided headers. */
		if (headers != null && headers.size() > 0) {
			Iterator<Map.Entry<String, Object>> i = headers.entrySet().iterator();
			
			while (i.hasNext()) {
				Map.Entry<String, Object> entry = i.next();
				Object value = entry.getValue();

				/*
				 * Only save headers that have non-null values.
				 */
				if (value != null) {
					String key = entry.getKey();
					// The header value is the value's toString(). Entries with null values were
					// already skipped.
					Header header = new Header(key, value.toString());
					
					httpHeaders.add(header);
				}
			}
		}
		
		/*
		 * Always state whether the SOAPAction header is used. 
		 */
		if (soapAction == null) {
			// The flag is written even without an action, so the context always states whether
			// SOAPAction is used.
			requestContext.put("javax.xml.ws.soap.http.soapaction.use", Boolean.FALSE);
		}
		else {
			requestContext.put("javax.xml.ws.soap.http.soapaction.use", Boolean.TRUE);
			requestContext.put("javax.xml.ws.soap.http.soapaction.uri", soapAction);
		}
	}
	
	/*
	 * Helper method that writes a request's context to the logger.
	 */
	protected void log(String header, Map<String, Object> requestContext) {
		if (getJaxWsSOAPRequest().allLoggingIsEnabled()) {
			StringBuilder responseString = new StringBuilder();
			
			responseString.append(header)
							 .append(StringUtil.newline)
							 .append(toString("[", StringUtil.newline, "]", requestContext));
			getJaxWsSOAPRequest().log(responseString.toString());
		}
	}
	
	/*
	 * This code is called during response processing, that is, after a successful RPC has occurred.
	 * 
	 * The code searches through the response headers for cookies.  If found, then they are remembered
	 * in a special collection that is accessible through the SOAPRequest.getResponseCookies() method.
	 * There are two types used in the response, version 1 and version 2. These are loaded into a list
	 * to keep things simple.
	 */
	protected void processResponseCookies(Map<String, Object> responseContext) {
		@SuppressWarnings("unchecked")
		Map<String, Object> transport = (Map<String, Object>)responseContext.get("TRANSPORT_HEADERS");
		
		if (transport != null) {
			// Each header value is cast to a single String. A value of any other type throws
			// ClassCastException here.
			String cookie1 = (String)transport.get("Set-Cookie");
			String cookie2 = (String)transport.get("Set-Cookie2");
			List<String> responseCookies = getJaxWsSOAPRequest().getResponseCookies();

			// The list is cleared only when transport headers exist. With no TRANSPORT_HEADERS
			// entry, the cookies from an earlier response stay in place.
			responseCookies.clear();

			if (cookie1 != null) {
				responseCookies.add(cookie1);
			}

			if (cookie2 != null) {
				responseCookies.add(cookie2);
			}
		}
	}

	/*
	 * Helper method that formats the contents of a map.
	 */
	protected String toString(String header, String separator, String suffix, Map<String, Object> map) {
		// Copying into a TreeMap sorts the output by key. A null key would throw
		// NullPointerException.
		Map<String, Object> sortedMap = new TreeMap<String, Object>(map);
		Iterator<Map.Entry<String, Object>> i = sortedMap.entrySet().iterator();
		StringBuilder responseString = new StringBuilder();
		
		responseString.append(header);
		
		while (i.hasNext()) {
			Map.Entry<String, Object> entry = i.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			
			responseString
				.append(key)
				.append(" = ")
				.append(value)
				.append(separator);
		}
		
		responseString.append(suffix);
		
		return responseString.toString();
	}
}

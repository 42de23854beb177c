package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;

/*
 * This class is a transport helper for JAX-WS implementations built on Apache CXF.
 */
public class JaxWsLibertyTransportUtility extends JaxWsTransportUtility {
	/*
	 * Helper class that wraps the HTTP client policy of a Dispatch through reflection,
	 * so the policy class is never referenced directly.
	 */
	private static class HttpClientPolicyProxy {
		private final Object httpClientPolicy;
		private final Method setAllowChunkingMethod;
		private final Method setConnectionTimeoutMethod;
		private final Method setCookieMethod;
		private final Method setProxyServerMethod;
		private final Method setProxyServerPortMethod;
		private final Method setReceiveTimeoutMethod;
		
		public HttpClientPolicyProxy(Object httpClientPolicy) throws Exception {
			this.httpClientPolicy = httpClientPolicy;
			// All methods are looked up in the constructor. A policy class that lacks any of them
			// fails with NoSuchMethodException before any setting is applied.
			this.setAllowChunkingMethod = httpClientPolicy.getClass().getMethod("setAllowChunking", boolean.class);
			this.setConnectionTimeoutMethod = httpClientPolicy.getClass().getMethod("setConnectionTimeout", long.class);
			this.setCookieMethod = httpClientPolicy.getClass().getMethod("setCookie", String.class);
			this.setProxyServerMethod = httpClientPolicy.getClass().getMethod("setProxyServer", String.class);
			this.setProxyServerPortMethod = httpClientPolicy.getClass().getMethod("setProxyServerPort", int.class);
			this.setReceiveTimeoutMethod = httpClientPolicy.getClass().getMethod("setReceiveTimeout", long.class);
		}
		
		public void setAllowChunking(boolean allowChunking) throws Exception {
			this.setAllowChunkingMethod.invoke(this.httpClientPolicy, allowChunking);
		}

		public void setConnectionTimeout(long connectionTimeout) throws Exception {
			this.setConnectionTimeoutMethod.invoke(this.httpClientPolicy, connectionTimeout);
		}

		public void setCookie(String cookie) throws Exception {
			this.setCookieMethod.invoke(this.httpClientPolicy, cookie);
		}

		public void setProxyServer(String proxyServer) throws Exception {
			this.setProxyServerMethod.invoke(this.httpClientPolicy, proxyServer);
		}

		public void setProxyServerPort(int proxyPort) throws Exception {
			this.setProxyServerPortMethod.invoke(this.httpClientPolicy, proxyPort);
		}

		public void setReceiveTimeout(long responseTimeout) throws Exception {
			this.setReceiveTimeoutMethod.invoke(this.httpClientPolicy, responseTimeout);
		}
	}
	
	/*
	 * Helper class that wraps the HTTP conduit of a Dispatch and its proxy authorization
	 * policy through reflection, so these classes are never referenced directly.
	 */
	private static class HttpConduitProxy {
		private final Object httpConduit;
		private final Object proxyAuthorizationPolicy;
		private final Method getProxyAuthorizationMethod;
		private final Method setPasswordMethod;
		private final Method setUserNameMethod;
		
		public HttpConduitProxy(Object httpConduit) throws Exception {
			this.httpConduit = httpConduit;
			this.getProxyAuthorizationMethod = httpConduit.getClass().getMethod("getProxyAuthorization");
			// The authorization policy is fetched once. If getProxyAuthorization returns null, the
			// next line throws NullPointerException.
			this.proxyAuthorizationPolicy = this.getProxyAuthorizationMethod.invoke(httpConduit);
			this.setPasswordMethod = this.proxyAuthorizationPolicy.getClass().getMethod("setPassword", String.class);
			this.setUserNameMethod = this.proxyAuthorizationPolicy.getClass().getMethod("setUserName", String.class);
		}
		
		public void setPasswordForProxy(String password) throws Exception {
			this.setPasswordMethod.invoke(this.proxyAuthorizationPolicy, password);
		}

		public void setUserNameForProxy(String userName) throws Exception {
			this.setUserNameMethod.invoke(this.proxyAuthorizationPolicy, userName);
		}
	}

	/**
	 * This same key is used to write request headers and to read response headers.
	 */
	private static final String PROTOCOL_HEADERS = "org.apache.cxf.message.Message.PROTOCOL_HEADERS";
	
	/*
	 * Initializations for this static class are ...
	 * -- bypassHttpConfiguration
	 * -- disableHttpChunkedEncoding
	 */
	private static final boolean bypassHttpConfiguration =
		BSConfig.getPropertyBoolean("valvatia.util.soap.cxf.bypassHttpConfiguration", false);
	/**
	 * Read once, when the class is initialized.
	 */
	private static final boolean disableHttpChunkedEncoding =
		BSConfig.getPropertyBoolean("valvatia.util.soap.cxf.disableHttpChunkedEncoding", false);
	
	/*
	 * Helper method for proxying a Dispatch object. 
	 */
	private static Object getClient(Dispatch<SOAPMessage> dispatch) 
		throws Exception 
	{
		// The Dispatch implementation must expose a public no-argument getClient(); otherwise
		// NoSuchMethodException is thrown and configureContext wraps it.
		return dispatch.getClass().getMethod("getClient").invoke(dispatch);
	}
	
	/*
	 * Helper method for proxying a Conduit object. 
	 */
	private static Object getConduit(Object client)
		throws Exception 
	{
		return client.getClass().getMethod("getConduit").invoke(client);
	}
	
	/*
	 * Helper method for proxying an HTTPClientPolicy object. 
	 */
	private static Object getHttpClientPolicy(Object conduit) 
		throws Exception 
	{
		// This is the conduit's getClient(), which is different from the Dispatch getClient()
		// above. Its result is the HTTP client policy.
		return conduit.getClass().getMethod("getClient").invoke(conduit);
	}
	
	/*
	 * This method configures the HTTP timeouts, adds HTTP headers and 
	 * sets up the HTTP credentials for basic and proxy authentication,
	 * unless the HTTP configuration is bypassed.
	 */
	@Override
	public void configureContext(Dispatch<SOAPMessage> dispatch) {
		// Bypass skips everything below: timeouts, credentials, proxy, headers, the SOAPAction
		// flags and the log.
		if (bypassHttpConfiguration) {
			return;
		}
		// All reflection and parsing failures in these steps are rethrown as
		// WebAppRuntimeException.
		try {
			Object client = getClient(dispatch);
			Object conduit = getConduit(client);
			Object policy = getHttpClientPolicy(conduit);
			Map<String, Object> requestContext = dispatch.getRequestContext();
			HttpConduitProxy conduitProxy = new HttpConduitProxy(conduit);
			HttpClientPolicyProxy policyProxy = new HttpClientPolicyProxy(policy);
			
			/*
			 * Some of these set values on the HTTP policy or conduit rather
			 * than in the request's context.
			 */
			configureTimeouts(policyProxy);
			// Basic credentials go into the request context. The other steps write to the policy
			// or the conduit.
			configureHttpCredentials(requestContext);
			configureHttpProtocol(policyProxy);
			configureHttpProxyCredentials(conduitProxy, policyProxy);
			configureHttpRequestHeaders(requestContext, policyProxy);

			log("Request Context = ", requestContext);
		}
		catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
	}
	
	/*
	 * Helper method that sets the HTTP credentials that JAX-WS applications can use for 
	 * basic authentication.
	 */
	protected void configureHttpCredentials(Map<String, Object> requestContext) {
		String userName = getJaxWsSOAPRequest().getUserName();
		
		if (userName != null) {
			requestContext.put(BindingProvider.USERNAME_PROPERTY, userName );
			requestContext.put(BindingProvider.PASSWORD_PROPERTY, getJaxWsSOAPRequest().getPassword());
		}
	}
	
	/*
	 * Turns off HTTP chunking if set in the valvatia.xml configuration. 
	 */
	protected void configureHttpProtocol(HttpClientPolicyProxy policyProxy) throws Exception {
		// Chunking is always set explicitly, to true unless disabled, so the policy never keeps an
		// earlier value.
		policyProxy.setAllowChunking(disableHttpChunkedEncoding ? false : true);
	}
	
	/*
	 * Helper method that sets the HTTP proxy credentials that JAX-WS applications can use for proxied requests.
	 */
	protected void configureHttpProxyCredentials(HttpConduitProxy conduitProxy, HttpClientPolicyProxy policyProxy) throws Exception {
		String httpProxyHost = getJaxWsSOAPRequest().getHttpProxyHost();
		
		if (httpProxyHost != null) {
			policyProxy.setProxyServer(httpProxyHost);
			
			String httpProxyPort = getJaxWsSOAPRequest().getHttpProxyPort();
			if (httpProxyPort != null) {
				// A port that is not numeric throws NumberFormatException, and configureContext
				// wraps it.
				policyProxy.setProxyServerPort(Integer.parseInt(httpProxyPort));
			}

			String httpProxyUserName = getJaxWsSOAPRequest().getHttpProxyUserName();
			if (httpProxyUserName != null) {
				conduitProxy.setUserNameForProxy(httpProxyUserName);
				// The password is set as is, even if it is null, whenever a proxy user name
				// exists.
				conduitProxy.setPasswordForProxy(getJaxWsSOAPRequest().getHttpProxyPassword());
			}
		}
	}
	
	/*
	 * Helper method that handles the headers section;
	 * that is, caller defined HTTP headers, cookies and SOAPAction header.
	 */
	@SuppressWarnings("unchecked")
	protected void configureHttpRequestHeaders(Map<String, Object> requestContext, HttpClientPolicyProxy policyProxy)
		throws Exception 
	{
		List<String> cookies = getJaxWsSOAPRequest().getHttpCookies();
		Map<String, Object> headers = getJaxWsSOAPRequest().getHttpHeaders();
		String soapAction = getJaxWsSOAPRequest().getSoapAction();
		
		/*
		 * Since there can be more than one cookie, handle the header for cookies as a single 
		 * value formed with the cookies that get concatenated together.
		 */
		if (cookies != null && cookies.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> i = cookies.iterator();
			
			while (i.hasNext()) {
				String value = i.next();
				
				sb.append(value)
				  .append(i.hasNext() ? ";" : "");
			}
			
			// Cookies are joined with ";" and no trailing separator, e.g. ["a=1", "b=2"] becomes
			// "a=1;b=2".
			policyProxy.setCookie(sb.toString());
		}
		
		/*
		 * This code loads caller HTTP headers defined for the request's parameters.
		 */
		if (headers != null && headers.size() > 0) {
			// A new map is built each time, so it replaces any protocol headers already in the
			// context rather than merging with them.
			Map<String, List<String>> httpHeaders = new HashMap<String, List<String>>();
			Iterator<Map.Entry<String, Object>> i = headers.entrySet().iterator();
			
			while (i.hasNext()) {
				Map.Entry<String, Object> entry = i.next();
				Object value = entry.getValue();

				/*
				 * Only save headers that have non-null values.
				 */
				if (value != null) {
					String key = entry.getKey();
					
					// Each header carries exactly one value, wrapped in a fixed-size one-element
					// list.
					httpHeaders.put(key, Arrays.asList(entry.getValue().toString()));
				}
			}
			
			/*
			 * Set all caller defined HTTP headers all at once.
			 */
			requestContext.put(PROTOCOL_HEADERS, httpHeaders);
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
	 * Helper method that sets the timeout values for CXF if they are set in the 
	 * caller's parameters for this SOAP request.
	 */
	protected void configureTimeouts(HttpClientPolicyProxy policyProxy) throws Exception {
		int connectionTimeout = getJaxWsSOAPRequest().getConnectionTimeout();
		int responseTimeout = getJaxWsSOAPRequest().getResponseTimeout();
		
		/*
		 * Only positive timeouts are applied.
		 */
		if (connectionTimeout > 0 || responseTimeout > 0) {
			if (connectionTimeout > 0) {
				// The int is widened to long and passed through in the caller's units. Zero or
				// negative values leave the policy's current value unchanged.
				policyProxy.setConnectionTimeout(connectionTimeout);
			}
			
			if (responseTimeout > 0) {
				policyProxy.setReceiveTimeout(responseTimeout);
			}
		}
	}
	
	/*
	 * Helper method that writes a request's context to the logger.
	 */
	protected void log(String title, Map<String, Object> requestContext) {
		if (getJaxWsSOAPRequest().allLoggingIsEnabled()) {
			StringBuilder sb = new StringBuilder();
			
			sb.append(title)
			  .append(StringUtil.newline)
			  .append(toString("[", StringUtil.newline, "]", requestContext));
			getJaxWsSOAPRequest().log(sb.toString());
		}
	}
	
	/*
	 * Called during response processing, that is, after a successful RPC has occurred.
	 * 
	 * The code copies the cookies found in the response context to the
	 * SOAPRequest and logs the response context.
	 */
	@Override
	public void processResponseContext(Dispatch<SOAPMessage> dispatch) {
		Map<String, Object> responseContext = dispatch.getResponseContext();
		
		processResponseCookies(responseContext);
		log("Response Context = ", responseContext);
	}
	
	/*
	 * This code is called during response processing, that is, after a 
	 * successful RPC has occurred.
	 * 
	 * The code searches through the response context's protocol headers for  
	 * cookies.  If found then they are remembered in a special 
	 * collection that is accessible through the SOAPRequest.getResponseCookies()
	 * method.  There are two types used in the response, version 1 and version
	 * 2. These are loaded into a list to keep things simple.
	 */
	@SuppressWarnings("unchecked")
	protected void processResponseCookies(Map<String, Object> responseContext) {
		// Protocol header values are lists, so every value of a repeated Set-Cookie header is
		// kept.
		Map<String, List<String>> transport = (Map<String, List<String>>)responseContext.get(PROTOCOL_HEADERS);
		
		if (transport != null) {
			List<String> cookie1 = transport.get("Set-Cookie");
			List<String> cookie2 = transport.get("Set-Cookie2");
			List<String> responseCookies = getJaxWsSOAPRequest().getResponseCookies();

			// The list is cleared only when protocol headers exist. With none, the cookies from an
			// earlier response stay in place.
			responseCookies.clear();
			
			if (cookie1 != null) {
				responseCookies.addAll(cookie1);
			}

			if (cookie2 != null) {
				responseCookies.addAll(cookie2);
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
			Object value = BindingProvider.PASSWORD_PROPERTY.equals(key) ? "********" : entry.getValue();
			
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

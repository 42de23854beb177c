package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;

/**
 * This class configures the JaxWs Dispatch interface for the IBM WebSphere
 * JaxWs (JSR 224) implementation.
 */
public class JaxWsWebSphereServicesTransportUtility extends JaxWsTransportUtility {
	/**
	 * Static final, so it is read once when the class initializes and later config changes are not
	 * seen here.
	 */
	private static final boolean disableHttpChunkedEncoding = 
		BSConfig.getPropertyBoolean( "valvatia.util.soap.wasws.disableHttpChunkedEncoding", false );
	
	private static final boolean useHttp10Protocol = 
		BSConfig.getPropertyBoolean( "valvatia.util.soap.wasws.useHttp10Protocol", false );
	
	
	public JaxWsWebSphereServicesTransportUtility() {
	}

	@Override
	public void configureContext( Dispatch<SOAPMessage> dispatch ) {
		// The request context is filled before the call. The response headers map is prepared here
		// too so cookies can be read back afterwards.
		Map<String, Object> requestContext = dispatch.getRequestContext();
		
		configureTimeouts( requestContext );
		configureHttpCredentials( requestContext );
		configureHttpProtocol( requestContext );
		configureHttpProxyCredentials( requestContext );
		configureHttpRequestHeaders( requestContext );
		
		Map<String, Object> responseContext = dispatch.getResponseContext();
		
		configureHttpResponseHeaders( responseContext );
		// Logged last so the output shows the fully configured request context.
		log( "Request Context = ", requestContext );
	}
	
	
	protected void configureHttpCredentials( Map<String, Object> requestContext ) {
		String userName = getJaxWsSOAPRequest().getUserName();
		
		if( userName != null ) {
			String password = getJaxWsSOAPRequest().getPassword();
			
			// The password goes in as fetched, even when null. Only the user name decides whether
			// credentials are set.
			requestContext.put( BindingProvider.USERNAME_PROPERTY, userName );
			requestContext.put( BindingProvider.PASSWORD_PROPERTY, password );
		}
	}
	
	
	protected void configureHttpProtocol( Map<String, Object> requestContext ) {
		if( useHttp10Protocol || disableHttpChunkedEncoding ) {
		}		
	}
	
	
	protected void configureHttpProxyCredentials( Map<String, Object> requestContext ) {
		String httpProxyHost = getJaxWsSOAPRequest().getHttpProxyHost();
		
		if( httpProxyHost != null ) {
			String httpProxyPort = getJaxWsSOAPRequest().getHttpProxyPort();
			String httpProxyUserName = getJaxWsSOAPRequest().getHttpProxyUserName();
			String httpProxyPassword = getJaxWsSOAPRequest().getHttpProxyPassword();
			
			// set the proxy host and proxy port properties
			requestContext.put( "http.proxyHost", httpProxyHost );
			
			if( httpProxyPort != null ) {
				// Without a port, only the proxy host is set.
				requestContext.put( "http.proxyPort", httpProxyPort );
			}
			
			if( httpProxyUserName != null ) {
				// setup the proxy username/password
				requestContext.put( "http.proxyUser", httpProxyUserName );
				// The proxy password is stored as fetched, even when null, once a proxy user name
				// is present.
				requestContext.put( "http.proxyPassword", httpProxyPassword );
			}
			
		}
	}

	
	protected void configureHttpRequestHeaders( Map<String, Object> requestContext ) {
		List httpCookies = getJaxWsSOAPRequest().getHttpCookies();
		Map httpHeaders = getJaxWsSOAPRequest().getHttpHeaders();
		String soapAction = getJaxWsSOAPRequest().getSoapAction();
		Map<String,String> requestHeaders = 
			(Map<String,String>)requestContext.get( "com.ibm.websphere.webservices.requestTransportProperties" );
		
		if( requestHeaders == null ) {
			requestHeaders = new HashMap<String,String>();
			requestContext.put( "com.ibm.websphere.webservices.requestTransportProperties", requestHeaders );
		}
		
		if( httpCookies != null && httpCookies.size() > 0 ) {
			StringBuilder buffer = new StringBuilder();
			Iterator<String> cookies = httpCookies.iterator();
			
			for( ; cookies.hasNext(); ) {
				String cookie = cookies.next();
				// Cookies are joined with ";" and no trailing separator, so "a=1" and "b=2" give
				// "a=1;b=2".
				buffer.append( cookie ).append( (cookies.hasNext() ? ";" : "") );
			}
			
			requestHeaders.put( "Cookie", buffer.toString() );
		}
		
		if( httpHeaders != null && httpHeaders.size() > 0 ) {
			// This runs after the Cookie header is built, so a caller header with the exact key
			// "Cookie" replaces the joined value.
			requestHeaders.putAll( httpHeaders );
		}
		
		if( soapAction == null ) {
			// The use flag is set in both branches, so the context always states whether a
			// SOAPAction is sent.
			requestContext.put(BindingProvider.SOAPACTION_USE_PROPERTY, false);
		} else {
			requestContext.put(BindingProvider.SOAPACTION_USE_PROPERTY, true);
			
			requestContext.put(BindingProvider.SOAPACTION_URI_PROPERTY,soapAction);
		
		}

		// An empty transport properties map is replaced by null.
		if( requestHeaders.size() == 0 ) {
			requestContext.put( "com.ibm.websphere.webservices.requestTransportProperties", null );
		}	
	}

	
	protected void configureHttpResponseHeaders( Map<String, Object> responseContext ) {
		Map<String,String> responseHeaders = 
			(Map<String,String>)responseContext.get( "com.ibm.websphere.webservices.responseTransportProperties" );
		
		if( responseHeaders == null ) {
			responseHeaders = new HashMap<String,String>();
			responseContext.put( "com.ibm.websphere.webservices.responseTransportProperties", responseHeaders );
		}
		
		//--
		//   Initialize headers of interest to be null (unset) so that they can
		//   be flushed (and detected) at the end of a web service call.
		//--
		responseHeaders.put( "Set-Cookie", null );
		responseHeaders.put( "Set-Cookie2", null );
	}
	
	
	protected void configureTimeouts( Map<String, Object> requestContext ) {
		//--
		//   Configure the connection timeout period. A value of zero or less means the connection timeout
		//   is left at the default.
		//
		//   Note that the config value for connection timeout is in milliseconds, we must convert to
		//   seconds before we give it to the Ibm JaxWsServices API.
		//--
		// set the connection timeout so that we're deterministic about the amount
		// of time we will wait before timing out on a connection open.
		int connectionTimeout = getJaxWsSOAPRequest().getConnectionTimeout();
		
		if( connectionTimeout > 0 ) {
			// Milliseconds are rounded up to whole seconds, so a short positive timeout never
			// becomes zero: 1 ms gives "1", 1000 gives "1", 1500 gives "2".
			String timeoutString = Integer.toString( (connectionTimeout + 999) / 1000 );
			
			requestContext.put( "connection_timeout", timeoutString );
		}
		
		//--
		//   Configure the response timeout (read timeout) period. A value of zero or less
		//   means the response timeout should be left at the default.
		//--
	    // set the response timeout so that we're deterministic about the amount
		// of time we will wait for the response from the server.
		int responseTimeout = getJaxWsSOAPRequest().getResponseTimeout();
		
		if( responseTimeout > 0 ) {
			// This uses the same round-up to seconds as the connection timeout.
			String timeoutString = Integer.toString( (responseTimeout + 999) / 1000 );
			
			requestContext.put( "timeout", timeoutString );
		}
	}

	
	protected void log( String title, Map<String, Object> contextProperties ) {
		// The context dump is built only when full logging is on.
		if( getJaxWsSOAPRequest().allLoggingIsEnabled() ) {
			StringBuilder buffer = new StringBuilder();
			
			buffer.append( title ).append( StringUtil.newline );
			buffer.append( toString( "[", StringUtil.newline, "]", contextProperties ) );
			getJaxWsSOAPRequest().log( buffer.toString() );
		}
	}

	
	@Override
	public void processResponseContext( Dispatch<SOAPMessage> dispatch ) {
		Map<String, Object> responseContext = dispatch.getResponseContext();
		
		processResponseCookies( responseContext );
		log( "Response Context = ", responseContext );
	}

	
	protected void processResponseCookies( Map<String, Object> responseContext ) {
		Map<String,String> responseHeaders = 
			(Map<String,String>)responseContext.get( "com.ibm.websphere.webservices.responseTransportProperties" );
		
		if( responseHeaders != null ) {
			String cookie = responseHeaders.get( "Set-Cookie" );
			String cookie2 = responseHeaders.get( "Set-Cookie2" );
			List<String> cookies = getJaxWsSOAPRequest().getResponseCookies();
			
			// The list is cleared only when the transport properties map exists. It then holds
			// just this response's cookies, Set-Cookie before Set-Cookie2. A null header value
			// means that cookie was not returned.
			cookies.clear();
			
			if( cookie != null ) {
				cookies.add( cookie );
			}
			
			if( cookie2 != null ) {
				cookies.add( cookie2 );
			}
		}
	}

	protected String toString(
			String prefix,
			String separator,
			String suffix,
			Map<String, Object> contextProperties ) {
		// The properties are copied into a TreeMap so the log lists them sorted by key.
		Map<String, Object> sortedProperties = new TreeMap<String, Object>( contextProperties );
		Iterator<Map.Entry<String, Object>> properties = sortedProperties.entrySet().iterator();
		StringBuilder buffer = new StringBuilder();
		
		buffer.append( prefix );
		
		while( properties.hasNext() ) {
			Map.Entry<String, Object> property = properties.next();
			String name = property.getKey();
			Object value = property.getValue();
			
			// keep passwords out of the log output
			if( value != null && name != null && name.toLowerCase().contains( "password" ) ) {
				// Only non-null values are masked; a null password still prints as null.
				value = "********";
			}
			
			// The separator follows every entry, the last one too, so the output ends with a
			// separator before the suffix.
			buffer.append( name ).append( " = " ).append( value )
				  .append( separator );
		}
	
		buffer.append( suffix );
		
		return( buffer.toString() );
	}
}

/*
 * Chooses and creates the Jax-WS transport helper that fits the running server by checking, once
 * when the class loads, which classes can be loaded. The Liberty check runs only when the
 * "wlp.install.dir" system property is set; the WebSphere check always runs. getInstance creates
 * the chosen subclass by reflection and attaches the SOAP request to it. Subclasses then fill a
 * Dispatch's request context and read its response context.
 */
package com.valvatia.util.soap;

import com.valvatia.webapp.engine.WebAppRuntimeException;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;

/**
 * This class serves as base class for all Jax-Ws (JSR 224) transport
 * utility classes. Messages/context information must be given to the
 * transport via the JaxWs Dispatch interface.
 */
public abstract class JaxWsTransportUtility {
	private static Class jaxWsLibertyTransportUtility;
	private static Class jaxWsWebSphereTransportUtility;
	private static boolean platformSupportsLibertyServices;
	private static boolean platformSupportsWebSphereServices;
	
	
	static {
		//--
		//   See if the Liberty Jax-WS classes are present.
		//--
		try {
			// On the Liberty platform the "wlp.install.dir" system property is set
			if( System.getProperty("wlp.install.dir") != null ) {
				// Loading the standard Dispatch interface confirms the Jax-WS API is present; if
				// either lookup fails, the catch clears both Liberty fields. Without the property,
				// both fields keep their defaults of false and null.
				Class.forName( "javax.xml.ws.Dispatch" );
				platformSupportsLibertyServices = true;
				jaxWsLibertyTransportUtility = 
					Class.forName( "com.valvatia.util.soap.JaxWsLibertyTransportUtility" );
			}
		} catch( ClassNotFoundException cnfe ) {
			platformSupportsLibertyServices = false;
			jaxWsLibertyTransportUtility = null;
		}
		
		//--
		//   See if the WebSphere Jax-WS classes are present.
		//--
		try {
			Class.forName( "com.ibm.websphere.webservices.jaxws.Constants" );
			platformSupportsWebSphereServices = true;
			jaxWsWebSphereTransportUtility = 
				Class.forName( "com.valvatia.util.soap.JaxWsWebSphereServicesTransportUtility" );
		} catch( ClassNotFoundException cnfe ) {
			platformSupportsWebSphereServices = false;
			jaxWsWebSphereTransportUtility = null;
		}
	}
	
	
	public static JaxWsTransportUtility getInstance( JaxWsSOAPRequest jaxWsSOAPRequest ) 
	throws IllegalAccessException, InstantiationException {
		JaxWsTransportUtility jaxWsTransportUtility = null;
		
		// WebSphere is tested first, so when both checks succeed the WebSphere subclass is used.
		// newInstance needs an accessible no-argument constructor on the loaded class.
		if( platformSupportsWebSphereServices ) {
			jaxWsTransportUtility = (JaxWsTransportUtility)jaxWsWebSphereTransportUtility.newInstance();
			jaxWsTransportUtility.setJaxWsSOAPRequest( jaxWsSOAPRequest );
		} else if( platformSupportsLibertyServices ) {
			jaxWsTransportUtility = (JaxWsTransportUtility)jaxWsLibertyTransportUtility.newInstance();
			jaxWsTransportUtility.setJaxWsSOAPRequest( jaxWsSOAPRequest );
		} else {
			String errorMessage = Messages.getString( "JaxWsTransportUtility.0" );
			throw new WebAppRuntimeException(errorMessage);
		}
		
		return( jaxWsTransportUtility );
	}

	
	/**
	 * Per-instance state that getInstance sets right after construction. It stays null until
	 * setJaxWsSOAPRequest is called, and subclasses read it through the getter.
	 */
	private JaxWsSOAPRequest jaxWsSOAPRequest = null;
	
	
	protected JaxWsTransportUtility() {
	}

	public JaxWsSOAPRequest getJaxWsSOAPRequest() {
		return jaxWsSOAPRequest;
	}

	public abstract void configureContext( Dispatch<SOAPMessage> dispatch );
	
	/**
	 * Returns the class-wide flag, so every instance gives the same answer.
	 */
	public boolean platformSupportsLibertyServices() {
		return platformSupportsLibertyServices;
	}
	
	public boolean platformSupportsWebSphereServices() {
		return platformSupportsWebSphereServices;
	}
	
	public abstract void processResponseContext( Dispatch<SOAPMessage> dispatch );

	public void setJaxWsSOAPRequest( JaxWsSOAPRequest jaxWsSOAPRequest ) {
		this.jaxWsSOAPRequest = jaxWsSOAPRequest;
	}
}

/*
 * Creates EJB home and remote objects for one named EJB interaction in a model. getEnvironment
 * builds the JNDI environment once by calling the model method "<name>InitializeEnvironment",
 * which is expected to call back initializeEnvironment while the okayToInitializeEnvironment flag
 * is set. getContext turns that environment into an InitialContext. Homes can be cached in a
 * static table shared by every instance, and remoteConstructor keeps an EJB Handle so later calls
 * can return the same remote object.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * EJBCallMethods is the class that is referred to by an EJB interaction method. It builds the JNDI
 * context and environment, looks up and caches EJB homes and creates remote objects.
 */

public class EJBCallMethods implements Serializable {
	private String name;
	private String jndiHomeName;
	private boolean useCustomConstructor;
	private String constructorName;
	private String serverKey;
	
	/**
	 * Shared by all instances and threads; keyed by jndiHomeName followed by serverKey.
	 * flushHomeCache swaps in a new table.
	 */
	private static Hashtable homeCache = new Hashtable();

	public void initialize(String name,
						   String jndiHomeName,
						   String useCustomConstructor,
						   String constructorName)
	{

		this.name = name;
		this.jndiHomeName = jndiHomeName;
		this.constructorName = constructorName;
		// Boolean(String) is true only for "true" in any letter case; null and any other text give
		// false.
		Boolean b = new Boolean(useCustomConstructor);
		this.useCustomConstructor = b.booleanValue();
		
	}

	/**
	 * Transient, so after deserialization the environment and context are built again on first
	 * use.
	 */
	private transient boolean okayToInitializeEnvironment = false;
	private transient Context ctx;
	private transient Hashtable env;
	
	
	// only takes effect while getEnvironment() is building the environment
	public void initializeEnvironment(String serverName,
									  String providerURL,
									  String initialContextFactory,
									  String securityPrincipal,
									  String securityCredentials) {
		//always use the java.naming.* variable names and values
		if(okayToInitializeEnvironment && env != null) {
			if(providerURL != null && !providerURL.equals("")) {
				env.put("java.naming.provider.url", providerURL);
			}
			if(initialContextFactory != null && !initialContextFactory.equals("")) {
				env.put("java.naming.factory.initial", initialContextFactory);
			}
			if(securityPrincipal != null && !securityPrincipal.equals("")) {
				env.put("java.naming.security.principal", securityPrincipal);
			}
			if(securityCredentials != null && !securityCredentials.equals("")) {
				env.put("java.naming.security.credentials", securityCredentials);
			}
			// Combining URL, principal and credentials keeps homes from different servers or
			// identities in separate cache entries; null parts become the text "null".
			this.serverKey = providerURL + securityPrincipal + securityCredentials; 
		}
		
	}
	
	public Context getContext(WebAppAccess waa) throws NamingException {
		if(ctx == null) {
			// see if we have to pass in a Hashtable or not
			Hashtable e = getEnvironment(waa);
			// remove entries with null or "null" values
			
			if ( (e!=null) && (!e.isEmpty()) ) {	
				Enumeration keyEnum = e.keys();
				while( keyEnum.hasMoreElements() ) {
					Object key = keyEnum.nextElement();
					Object obj = e.get(key);
					// Drops entries whose value is null or the string "null" before the
					// environment is handed to InitialContext.
					if( !(obj != null && !obj.equals("null")) ) {
						e.remove(key);
					}
				}			
				ctx = new InitialContext( e );
			} else {
				ctx = new InitialContext();
			}
		}
		return ctx;
	}
	public Hashtable getEnvironment(WebAppAccess waa) {
		if(env == null) {
			env = new Hashtable();
			// The flag is set only around the callback, so initializeEnvironment calls made at any
			// other time change nothing.
			okayToInitializeEnvironment = true;
			waa.callMethod(name + "InitializeEnvironment");
			okayToInitializeEnvironment = false;
		}
		return env;
	}
	public Object homeConstructorUseCache(WebAppAccess waa) throws NamingException {
		// Run first so that serverKey is set before it forms part of the cache key; if the
		// callback never sets it, the key ends in "null".
		getEnvironment(waa);
		Object ejbHome = homeCache.get(jndiHomeName + serverKey);
		if (ejbHome == null) {
			ejbHome = getContext(waa).lookup(jndiHomeName);
			homeCache.put(jndiHomeName + serverKey, ejbHome);
		}
		return ejbHome;
	}
	
	public Object homeConstructor(WebAppAccess waa) throws NamingException {
		Object home = null;
		// No caching here: every call does a fresh JNDI lookup, though the context itself is
		// reused.
		home = getContext(waa).lookup(jndiHomeName);
		return home;
	}

	public void flushHomeCache() {
		homeCache = new Hashtable();
	}
	
	private Handle remoteHandle = null;
	public void clearRemoteHandle(WebAppAccess waa) {
	    // Clearing both the model variable and the handle makes the next remoteConstructor create
	    // a new object.
	    waa.getVariables().setObject(name, null);   
		remoteHandle = null;
	}
	
	public Object remoteConstructor(WebAppAccess waa) {
		Object rem = null;
		// The stored handle is reused. If resolving it fails, the handle is dropped and the object
		// is created again.
		if (remoteHandle != null) {
			try {
				rem = remoteHandle.getEJBObject();
			} catch (Exception e) {
				e.printStackTrace();
				remoteHandle = null;
			}
		}
		// Also reached when resolving the handle failed above, since the failure nulls the handle.
		if (remoteHandle == null) {
			if (useCustomConstructor) {
			    rem = waa.callMethod(constructorName);
			} else {
				rem = waa.callMethod(name + "Home.create");
			}
			try {
				// A handle is kept only for EJBObject results; anything else is created again on
				// every call.
				if (rem instanceof EJBObject) {
					EJBObject o = (EJBObject)rem;
					remoteHandle = o.getHandle();
				}
			} catch (Exception e) {
				LogEvent.writeLogEntryMsgWithThrowable(2,3,
						Messages.getString("EJBCallMethods.Problem_getting_EJB_remote_handle"), e);
			}
		}
		return rem;
	}

}

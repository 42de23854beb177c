/*
 * Creates EJB home and remote objects for one named EJB interaction and stores them in model
 * variables named "<name>Home" and "<name>". The JNDI environment is filled once by the model
 * method "<name>InitializeEnvironment" calling back initializeEnvironment while a guard flag is
 * set, and getContext builds an InitialContext from it. setContext and setEnvironment let callers
 * replace either piece. remoteConstructor keeps an EJB Handle so a created remote object can be
 * resolved again without creating it.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * EJBMethods is the class that is referred to by an EJB interaction method. It calls the initialize
 * environment method of the EJB interaction when the JNDI context or environment is needed.
 */
public class EJBMethods implements Serializable {
	private String name;
	private String jndiHomeName;
	private boolean useCustomConstructor;
	private String constructorName;
	public void initialize(String name,
						   String jndiHomeName,
						   String useCustomConstructor,
						   String constructorName)
	{
		this.name = name;
		this.jndiHomeName = jndiHomeName;
		// Only the exact string "true" enables the custom constructor; null, "TRUE" or any other
		// text leaves it off.
		this.useCustomConstructor = false;
		if (useCustomConstructor != null && useCustomConstructor.equals("true")) {
			this.useCustomConstructor = true;
		}
		this.constructorName = constructorName;
	}


	/**
	 * Transient, so after deserialization the environment and context are rebuilt on first use.
	 */
	private transient boolean okayToInitializeEnvironment = false;
	private transient Context ctx;
	private transient Hashtable env;
	
	public void initializeEnvironment(String providerURL,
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
		}
		
	}
	
	public Context getContext(WebAppAccess waa) throws NamingException {
		if(ctx == null) {
			// see if we have to pass in a Hashtable or not
			boolean bEnv = false;
			Hashtable e = getEnvironment(waa);
			if(e != null) {
				bEnv = true;
				String url = (String)e.get("java.naming.provider.url");
				String factory = (String)e.get("java.naming.factory.initial");
				String username = (String)e.get("java.naming.security.principal");
				String password = (String)e.get("java.naming.security.credentials");
				// The environment is used only if at least one of the four settings is non-empty.
				// For example, a table holding only a factory class yields InitialContext(e),
				// while a table with all four empty yields a default InitialContext, ignoring any
				// other entries it holds.
				if( (url == null || url.equals("")) &&
						(factory == null || factory.equals("")) &&
						(username == null || username.equals("")) &&
						(password == null || password.equals("")) ) 
				{
					bEnv = false;
				}
			}
			if ( bEnv) {	
				ctx = new InitialContext( e );
			} else {
				ctx = new InitialContext();
			}
		}
		return ctx;
	}
	public void setContext(Context ctx) {
		// Replaces the cached context; passing null makes the next getContext build a new one.
		this.ctx = ctx;
	}
	public Hashtable getEnvironment(WebAppAccess waa) {
		if(env == null) {
			env = new Hashtable();
			okayToInitializeEnvironment = true;
			waa.callMethod(name + "InitializeEnvironment");
			okayToInitializeEnvironment = false;
		}
		return env;
	}
	public void setEnvironment(Hashtable env) {
		// A non-null table set here skips the initialize callback in getEnvironment; null makes
		// the next call run it again.
		this.env = env;
	}
	
	
	public Object homeConstructor(WebAppAccess waa) throws NamingException {
		Object home = null;
		// Looks the home up again on every call; only the context is cached.
		home = getContext(waa).lookup(jndiHomeName);
		return home;
	}

	public Object getHome(WebAppAccess waa) throws Exception {
		return waa.getVariables().getObject(name + "Home");
	}

	public void setHome(WebAppAccess waa, Object home) {
	    waa.getVariables().setObject(name + "Home", home);
	}
	
	private Handle remoteHandle = null;
	public void clearRemoteHandle(WebAppAccess waa) {
	    waa.getVariables().setObject(name, null);   
		remoteHandle = null;
	}
	public Object remoteConstructor(WebAppAccess waa) {
		Object rem = null;
		// A stored handle that cannot be resolved is dropped and the object is created again;
		// other failures are ignored, and null is returned.
		if (remoteHandle != null) {
			try {
				rem = remoteHandle.getEJBObject();
			} catch (Exception e) {
				remoteHandle = null;
			}
		}
		if (remoteHandle == null) {
			if (useCustomConstructor) {
			    rem = waa.callMethod(constructorName);
			} else {
			    rem = waa.callMethod(name + "Home.create");
			}
			try {
				// A non-EJBObject or null result fails the cast silently, leaving the handle null,
				// so the next call creates the object again.
				EJBObject o = (EJBObject)rem;
				remoteHandle = o.getHandle();
			} catch (Exception e) {}
		}
		return rem;
	}
	public Object getRemote(WebAppAccess waa) throws Exception {
		return waa.getVariables().getObject(name);
	}
	
	public void setRemote(WebAppAccess waa, Object rem) {
	    waa.getVariables().setObject(name, rem);
	}
	
	/**
	 * Removes the EJB held in the "<name>" variable. If that fails, for instance because the
	 * variable is null or is not an EJBObject, the error is ignored and the handle is kept. The
	 * variable itself is left unchanged either way.
	 */
	public void remoteRemoveObjectRef(WebAppAccess waa) {
		try {
			EJBObject obj = (EJBObject)getRemote(waa);
			obj.remove();
			remoteHandle = null;
		} catch (Exception e) {}
	}
}

/*
 * Stores variable values as attributes of the global portal session obtained through
 * WebAppRunnerPortlet, so values set for one WebApp can be read by others that share that session.
 * The WebAppAccess argument and the context are not used.
 */
package com.valvatia.ibmportal.util;

import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.ibmportal.portlets.WebAppRunnerPortlet;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.PortletRequest;

public class SessionVariableDataStore implements VariableDataStore {

	private HttpSession session = null;
	private PortletRequest portletRequest = null;
	
	public SessionVariableDataStore(PortletRequest request) {
		portletRequest = request;
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.methods.VariableDataStore#getValue(com.valvatia.webapp.WebAppAccess, java.lang.String)
	 */
	public Object getValue(WebAppAccess access, String key) {
		return getSession().getAttribute(key);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.methods.VariableDataStore#setValue(com.valvatia.webapp.WebAppAccess, java.lang.String, java.lang.Object)
	 */
	public void setValue(WebAppAccess access, String key, Object value) {
		getSession().setAttribute(key, value);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.methods.VariableDataStore#setContext(com.valvatia.webapp.WebAppAccess, java.lang.Object)
	 */
	public void setContext(WebAppAccess access, Object context) {
		// no context is used; values live in the global session

	}
	
	/**
	 * The session is looked up on first use and then cached, so later calls on this store reuse
	 * the same session object.
	 */
	private HttpSession getSession() {
		if (session == null) {
			session = WebAppRunnerPortlet.getGlobalSession(portletRequest);
		}
		return session;
	}

}

/*
 * Keeps named values in the portlet session at application scope, where other parts of the same
 * web application share them.
 */
package com.valvatia.portlet.util;

import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.webapp.WebAppAccess;

import javax.portlet.PortletSession;

public class JSR168VariableDataStore implements VariableDataStore {

	private PortletSession session = null;

	public JSR168VariableDataStore(PortletSession session) {
		this.session = session;
	}

	public Object getValue(WebAppAccess waa, String name) {
	
		return session.getAttribute(name,PortletSession.APPLICATION_SCOPE);
	}

	public void setValue(WebAppAccess waa, String name, Object value) {
		session.setAttribute(name,value,PortletSession.APPLICATION_SCOPE);
	}

	/**
	 * Context data is ignored; all state lives in the session passed to the constructor.
	 */
	public void setContext(WebAppAccess waa, Object contextData) {
	}
}

package com.valvatia.ibmportal.util;

import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.ibmportal.portlets.WebAppRunnerPortlet;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * WPS back end VariableDataStore that keeps its values in the
 * global session obtained for the current portlet request.
 */
public class SessionVariableDataStore implements VariableDataStore {


	/**
	 * The session is cached after the first lookup. Every later call on this instance uses it,
	 * whatever access is passed.
	 */
	private HttpSession session = null;

	/**
	 * Retrieves a named attribute from the user's Session.
	 */
	public Object getValue(WebAppAccess access, String name) {
        HttpSession session = getSession(access);
        
        // Values are stored under the bare name, so all users of this global session share one
        // attribute namespace.
        return session.getAttribute(name);
	}

	/**
	 * Sets a named attribute in the user's Session.
	 */
	public void setValue(WebAppAccess access, String name, Object val) {
        HttpSession session = getSession(access);

        session.setAttribute(name, val);
	}

	/**
	 * This method is a part of the VariableDataStore Interface to
	 * set data context for a session. Noop here.
	 * @param access
	 * @param data
	 */
	public void setContext(WebAppAccess access, Object data) {
		//noop
	}
    
    private HttpSession getSession(WebAppAccess access) {
        if (session != null){ 
            return session;
        }
        
        // The portlet request is taken from this request attribute and used to obtain the global
        // session.
        PortletRequest portletRequest = (PortletRequest)access.getHttpServletRequest().getAttribute("valvatia.portlet.portletRequest");
        
        session = WebAppRunnerPortlet.getGlobalSession(portletRequest);
        
        return session;
    }
 
}

/*
 * Removes a session from the SessionManager's tracked set when this listener's attribute is
 * unbound from it; any failure is swallowed and printed only when debug is on.
 */
package com.valvatia.syndication.servlet;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionManagerEventListener implements Serializable, HttpSessionBindingListener {
    
	public void valueUnbound(HttpSessionBindingEvent evt) {
		try {
			SessionManager.getInstance().unbindSession(evt.getSession());
		} catch (Throwable t) {
			if (SessionManager.debug) {
				t.printStackTrace();
			}
		}
	}    
    
    public void valueBound(HttpSessionBindingEvent evt) {
    	//We don't do anything here
    }


}

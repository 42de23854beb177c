/*
 * Authentication context that takes part in session binding and dirty tracking but holds no state:
 * both constructors ignore their arguments, isAuthenticated and isDirty always return false, the
 * getters return null, and cleanup, markClean and both binding callbacks do nothing.
 */
package com.valvatia.security;

import com.valvatia.dir.DirectoryConnection;
import com.valvatia.engine.session.IInfrequentlyChanging;
import com.valvatia.engine.session.SessionBindingEvent;
import com.valvatia.engine.session.SessionBindingListener;

public final class AuthenticationContext implements SessionBindingListener, IInfrequentlyChanging
{
	public AuthenticationContext()
	{
		
	}
	
	public AuthenticationContext(Credentials cred, String authType)
	{
		
	}


    /**
     * @return whether the user is authenticated
     */
    public boolean isAuthenticated() { return false; }
     
	public DirectoryConnection getDirectoryConnection() { return null; }
	
	public String getUserName() { return null; }
	
	public String getAuthType() { return null; }
	
	public void cleanup() { }
	
	public void valueBound  (SessionBindingEvent event) {}
	public void valueUnbound(SessionBindingEvent event) {}
	
	public boolean isDirty() { return false; }
	public void markClean() {}
}

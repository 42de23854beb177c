/*
 * Adds a display name and a wrapped backing object to java.security.Principal.
 */
package com.valvatia.util.access;

public interface Principal extends java.security.Principal{

	public String getDisplayName();
	
	public Object getBackingObject();
	
}

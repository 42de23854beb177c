/*
 * Pool key that identifies a session by its URL; two keys are equal when their URLs are equal.
 */
package com.valvatia.builders.webapp.sapbw;

import java.net.URL;

public class SAPBWSessionKey {
	
	protected URL url;
	protected int hashCode;
	
	public SAPBWSessionKey(URL url) {
		super();
		this.url = url;
	}
	
	public boolean equals (Object obj) {
		if (obj==this)
			return true;
		
		SAPBWSessionKey other = (SAPBWSessionKey) obj;
		return (this.url.equals(other.url));
	}
	
	/**
	 * A null URL hashes to zero.
	 */
	protected int _hashCode() {
		
		return ( url == null ) ? 0 : url.hashCode();
	}
	
	public int hashCode() {
		return hashCode;
	}
	
	public URL getURL() {
		return url;
	}
	
}

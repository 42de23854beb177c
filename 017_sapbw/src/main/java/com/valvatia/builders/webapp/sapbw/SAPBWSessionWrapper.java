/*
 * Holds a session object together with the key it was made for, its creation time and whether it
 * was borrowed from the pool.
 */
package com.valvatia.builders.webapp.sapbw;

public class SAPBWSessionWrapper {
	
	protected Object		session;
	protected SAPBWSessionKey 	sessionKey;
	/**
	 * Milliseconds at construction; returnSession measures the wrapper's age from this value.
	 */
	protected long			timestamp;
	protected boolean		isPooled = false;
	
	public  SAPBWSessionWrapper( Object sess, SAPBWSessionKey key ) {
		super();
		
		session = sess;
		sessionKey = key;
		
		timestamp = System.currentTimeMillis();
	}
	
	public Object getSession() {
		return session;
	}

	public SAPBWSessionKey getKey() {
		return sessionKey;
	}

	public long getTimeStamp() {
		return timestamp;
	}
	
	public void setIsPooled( boolean isPooled ) {
		this.isPooled = isPooled;
	}
	
	public boolean isPooled() {
		return isPooled;
	}

}

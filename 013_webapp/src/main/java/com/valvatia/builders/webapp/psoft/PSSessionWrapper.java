package com.valvatia.builders.webapp.psoft;

import psft.pt8.joa.ISession;

/**
 * Simple wrapper class to maintain metadata regarding a PeopleSoft Session.  Does
 * not create or send messages through the PeopleSoft Session.
 * 
 */
public class PSSessionWrapper 
{
	protected ISession session;
	protected PSSessionKey sessionKey;
	/**
	 * Creation time in milliseconds. returnSession compares it with maxAgeMinutes, so age counts
	 * from connection, not from last use.
	 */
	protected long timestamp;
	protected boolean isPooled = false;
	
	public PSSessionWrapper(ISession session, PSSessionKey sessionKey) {
		this.session = session;
		this.sessionKey = sessionKey;
		timestamp = System.currentTimeMillis();
	}	
	
	public ISession getSession() {
		return session;
	}
	
	public PSSessionKey getKey() {
		return sessionKey;
	}

	public long getTimeStamp() {
		return timestamp;
	}
	
	/**
	 * Set true only for sessions borrowed from the pool. All others stay false and are destroyed
	 * on return.
	 */
	public void setIsPooled(boolean isPooled) {
		this.isPooled = isPooled;
	}
	
	public boolean isPooled() {
		return isPooled;
	}
}

/*
 * Pairs a Domino Session with the DominoSessionKey it was obtained under, recording its creation
 * time and whether it is pooled; the pooled flag starts false and changes only through
 * setIsPooled.
 */
package com.valvatia.builders.webapp.methods;

import lotus.domino.Session;

public class DominoSession {

	public DominoSession(Session session, DominoSessionKey key ) {
		super();
		this.session = session;
		this.key = key;
		// Set once here in epoch milliseconds and never updated.
		timestamp = System.currentTimeMillis();
	}
	
	protected Session session;
	protected DominoSessionKey key;
	protected long timestamp;
	protected boolean isPooled = false;
	
	public Session getSession()
	{
		return session;
	}
	
	public DominoSessionKey getKey()
	{
		return key;
	}
	
	public long getTimeStamp()
	{
		return timestamp;
	}
	
	public void setIsPooled(boolean isPooled)
	{
		this.isPooled = isPooled;
	}
	
	public boolean getIsPooled()
	{
		return isPooled;
	}
	
}

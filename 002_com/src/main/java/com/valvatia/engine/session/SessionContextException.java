package com.valvatia.engine.session;

/**
 * Runtime exception raised by the session context, optionally flagging a session limit
 * or a "disable new sessions" status.
 */
public class SessionContextException extends RuntimeException {
	
	private boolean tooManySessions = false;
	private boolean newSessionsDisabled = false;
	
	/**
	 * @param strMessage the error message
	 */
	public SessionContextException(String strMessage) {
		// Both flags stay false with this constructor.
		super(strMessage);
	}

	/**
	 * @param strMessage the error message
	 * @param tooManySessions whether the max. sessions limit was hit
	 * @param newSessionsDisabled whether new sessions are disabled
	 */
	public SessionContextException(String strMessage, boolean tooManySessions, boolean newSessionsDisabled) {
		// The flags let callers tell a session limit or disabled new sessions apart from other
		// failures.
		super(strMessage);
		this.tooManySessions = tooManySessions;	
		this.newSessionsDisabled = newSessionsDisabled;
	}
	
	/**
	 * If this exception was thrown because we hit our max. sessions en route to creation, return true.
	 * 
	 * @return boolean
	 */
	public boolean isTooManySessions(){
		return tooManySessions;
	}
	
	/**
	 * If this exception was thrown because we hit "disable new sessions" status
	 * 
	 * @return boolean
	 */
	public boolean newSessionsDisabled(){
		// Reads the same flag that the three-argument constructor set.
		return newSessionsDisabled;
	}

}

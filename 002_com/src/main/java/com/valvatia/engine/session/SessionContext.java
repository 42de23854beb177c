/*
 * Holds session registry methods that here return null, zero or false or do nothing, plus a
 * sweeper thread. SessionSweeper starts itself in its constructor and loops forever: it sleeps for
 * its delay, then calls sweepSession on its context, logging failures so the loop keeps going.
 */
package com.valvatia.engine.session;

import com.valvatia.appserver.logmanager.LogEvent;

import java.util.Enumeration;

public class SessionContext  {

	/**
	 * Daemon thread that repeatedly waits for the delay and then sweeps the sessions of a context.
	 */
	static class SessionSweeper extends Thread {
		/**
		 * Milliseconds passed to Thread.sleep; setDelay overwrites it, and run reads it before
		 * each sleep.
		 */
		int m_iDelay;
		SessionContext ctxt;
		final SessionContext owner;
		
		public void run() {
			while (true) {
				try { 
					Thread.sleep(m_iDelay); 
				}
				catch (InterruptedException ex) {
					// An interrupt only cuts the wait short; after logging, the sweep still runs
					// and the loop goes on.
					LogEvent.writeLogEntryMsgWithThrowable (3, 1, "Interrupted Exception in Session Sweeper", ex);
				}
				try {
					ctxt.sweepSession();
				}
				catch (Throwable thr) { //so that session sweeper thread does not die
					LogEvent.writeLogEntryMsgWithThrowable (2, 1, "Exception sweeping sessions", thr);
				}				 
			}
		}
		
		void setDelay(int delay) {
			m_iDelay = delay;
		}
		SessionSweeper(SessionContext context, SessionContext ctxt, int delay) {
	    super ("SessionSweeper");
	    owner = context;
	    this.ctxt = null;
	    m_iDelay = delay ;
			this.ctxt = ctxt;
	    setPriority(Thread.MIN_PRIORITY);
	    setDaemon(true);
	    start();
	  }
	}

	public boolean maxSessionsReached(){
		return false;
	}

	/**
	 * Synchronized on the context, so a sweep cannot overlap createSession, ensureSession,
	 * addSession or other synchronized methods of the same context.
	 */
	protected synchronized void sweepSession() {
	}

	public Enumeration getIds()
	{
		return null;
	}

	public int getNumSessions()
	{
		return 0;
	}

	public Session getSession( String sessionId )
	{
		return null;
	}

	public Session lookupSession(String sessionId) {
		return null;
	}

	public synchronized Session ensureSession(String sessionID, boolean isAdminPort) {
		return null;
	}

	public synchronized Session createSession() {
		return null;
	}

	public  synchronized void shutdownFailover(){
	}

	protected synchronized String addSession(Session session) {
		return null;
	}

	protected void removeSession(String id) {
	}

	protected void removeSession(String id, Session s) {
	}

	public boolean isFailoverActive(){
		return false;
	}

	public synchronized void setFailoverActive(boolean set){
	}

  public static synchronized SessionContext instance() {
    return null;
  }
}

/*
 * Keeps one shared set of HTTP sessions and invalidates idle ones. track runs cleanup when the set
 * is over the configured pool size, then adds the session. Cleanup stops tracking sessions that
 * hold any "valvatia." attribute without invalidating them, and invalidates and drops those idle
 * past the configured age. Each tracked session carries the listener as an attribute, so its
 * unbinding, as on invalidation, removes the session from the set.
 */
package com.valvatia.syndication.servlet;

import com.valvatia.BSConfig;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Manages sessions across requests.
 *
 */
public class SessionManager
{
	public static final String TRACKING_ATTRIBUTE = "com.valvatia.SessionManager.TRACKED_SESSION";
	
	/**
	 * Idle limit in milliseconds against getLastAccessedTime; the default 20000 is twenty seconds.
	 */
	private static final long MAX_SESSION_AGE = BSConfig.getPropertyLong("valvatia.syndication.session.max.age", 20000);
	private static final long MAX_POOL_SIZE = BSConfig.getPropertyLong("valvatia.syndication.session.max.pool.size", 10);

	private Set sessions = new HashSet();
	private static SessionManager instance = new SessionManager();
    private SessionManagerEventListener listener = new SessionManagerEventListener();
	public static boolean debug = false;
	
	private SessionManager() {
	}
	
	public static synchronized void track(HttpSession session) {
		if (BSConfig.getPropertyBoolean("valvatia.syndication.session.skip.tracking")) {
			return;
		}
		
		if (debug) {
			System.out.println("*** tracking " + session.getId() + " - sessions.size = " + instance.sessions.size());			
		}
		
		// Strictly greater: with the default 10, a call finding 11 sessions cleans up, one finding
		// 10 does not.
		if (instance.sessions.size() > MAX_POOL_SIZE) instance.cleanup();
		instance.add(session);
	}
	
	public static SessionManager getInstance() {
		return instance;
	}
	
	public void add(HttpSession session) {
		synchronized(sessions) {
			try {
				sessions.add(session);
				// Failures are ignored; a session added before setAttribute fails stays tracked
				// until cleanup drops it.
				session.setAttribute(TRACKING_ATTRIBUTE, listener);
			} catch(Exception e) {
			}
		}
	}
	
	public void cleanup() {
		long now = System.currentTimeMillis();
		HttpSession session;
		if (debug) {
			System.out.println("*** cleaning up - now = " + now);	
		}
		synchronized(sessions) {
			Set candidates = new HashSet();
			// Iterating a copy lets the loop, and unbindSession triggered by invalidate, remove
			// entries safely.
			candidates.addAll(sessions);
			for (Iterator iterator = candidates.iterator(); iterator.hasNext();) {
				session = (HttpSession) iterator.next();
				try {
					if (debug) {
						System.out.println(">>> " + session.getId() + " - hasValvatia? " + hasValvatia(session) + " - is old? " + ((now - session.getLastAccessedTime()) > MAX_SESSION_AGE));
					}
					if (hasValvatia(session)) {
						// stop tracking, but don't invalidate sessions holding valvatia data
						sessions.remove(session);
						continue;
					} 
					if ((now - session.getLastAccessedTime()) > MAX_SESSION_AGE) {
						// Is an old session...deal with it
						sessions.remove(session);
						session.invalidate();
					}
				} catch(Exception e) {
					// Any failure, such as reading an invalidated session, just stops tracking it.
					sessions.remove(session);
				}
			}
		}	
	}	
	
	public void unbindSession(HttpSession session) {
		synchronized(sessions) {
			if (debug) {
				System.out.println("!!! session invalidating: " + session.getId());	
			}
			sessions.remove(session);
		}
	}
	
	/**
	 * Tells whether the session has any attribute whose name starts with "valvatia.".
	 */
	private boolean hasValvatia(HttpSession session) {
		
		Enumeration names = session.getAttributeNames();
		while( names.hasMoreElements()) {
			if (((String)names.nextElement()).startsWith("valvatia.")) {
				return true;
			}
		}
		return false;
	}



}

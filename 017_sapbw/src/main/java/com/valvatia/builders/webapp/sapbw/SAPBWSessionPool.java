/*
 * Hands out session wrappers per URL, either borrowed from one shared commons-pool keyed pool or
 * made fresh by the factory, and takes them back. Settings are read from server configuration when
 * the class loads, and the shared pool is built lazily and only when pooling is enabled. A caller
 * gets a wrapper from getSession and later passes it to returnSession. Borrowed wrappers are
 * flagged as pooled so they are returned or invalidated, while the rest go to the factory's
 * destroyObject.
 */
package com.valvatia.builders.webapp.sapbw;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.net.URL;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class SAPBWSessionPool extends GenericKeyedObjectPool {
	
	public static final  boolean isPoolEnabled = BSConfig.getPropertyBoolean("valvatia.sapbw.session.pool.enabled");
	
	static final int maxActive = BSConfig.getPropertyInt("valvatia.sapbw.session.pool.maxActiveSessions", 8);
	static final int maxIdle = BSConfig.getPropertyInt("valvatia.sapbw.session.pool.maxIdleSessions", 8);
	/**
	 * A negative wait, such as the default -1, lets a blocked borrow wait with no time limit.
	 */
	static final long maxWait = BSConfig.getPropertyInt("valvatia.sapbw.session.pool.maxWait", -1);
	static final boolean testOnBorrow = BSConfig.getPropertyBoolean("valvatia.sapbw.session.pool.testOnBorrow");
	static final boolean testOnReturn = BSConfig.getPropertyBoolean("valvatia.sapbw.session.pool.testOnReturn");
	/**
	 * Seconds are converted to milliseconds, so the default of 1800 seconds gives 1,800,000 ms of
	 * idleness before eviction.
	 */
	static final long minEvictableIdleTimeMillis = BSConfig.getPropertyInt("valvatia.sapbw.session.pool.maxIdleTimeSeconds", 60*30) * 1000;
	static final long timeBetweenEvictionRunsMillis = BSConfig.getPropertyInt("valvatia.sapbw.session.pool.idleSessionSweepSeconds", 30) * 1000;
	/**
	 * Minutes are converted to milliseconds, so the default of -1 gives -60000, which the positive
	 * check in returnSession treats as no age limit.
	 */
	static final long maxAgeBeforeEvictionMillis = BSConfig.getPropertyInt("valvatia.sapbw.session.pool.maxAgeMinutes", -1) * 60 * 1000;
	
	static final int numTestsPerEvictionRun = maxIdle;
	
	static final boolean testWhileIdle = false;
	
	/**
	 * Stays null while pooling is disabled, so getInstance then returns null.
	 */
	static SAPBWSessionPool pool = null;
	
	static final KeyedPoolableObjectFactory sessionFactory = new SAPBWSessionFactory( );
	
	private static int siebelSessionPoolBorrows;
	private static int siebelSessionPoolReturns;
	
	public SAPBWSessionPool(KeyedPoolableObjectFactory factory, int maxActive, byte whenExhaustedAction, long maxWait, int maxIdle, boolean testOnBorrow, boolean testOnReturn, long timeBetweenEvictionRunsMillis, int numTestsPerEvictionRun, long minEvictableIdleTimeMillis, boolean testWhileIdle) {
		super(factory, maxActive, whenExhaustedAction, maxWait, maxIdle, testOnBorrow, testOnReturn, timeBetweenEvictionRunsMillis, numTestsPerEvictionRun, minEvictableIdleTimeMillis, testWhileIdle);
	}
	
	static synchronized void initialize() {
		
		// The method is synchronized, so concurrent first callers build only one pool.
		if ( pool != null ) return;
		
		if( isPoolEnabled ) {
			// The byte 1 argument selects commons-pool's block-when-exhausted action, so when
			// maxActive sessions for a key are out, borrowers wait up to maxWait.
			pool = new SAPBWSessionPool( sessionFactory,
										 maxActive,
								  		 (byte) 1, // block when exhausted
                                         maxWait,
                                         maxIdle,
                                         testOnBorrow,
                                         testOnReturn,
                                         timeBetweenEvictionRunsMillis,
                                         numTestsPerEvictionRun,
                                         minEvictableIdleTimeMillis,
                                         testWhileIdle );
           	siebelSessionPoolBorrows = ServerStats.addServerStatsEvent("SAPBWSessionPoolBorrows");
        	siebelSessionPoolReturns = ServerStats.addServerStatsEvent("SAPBWSessionPoolReturns");
        }
	}
	
	static synchronized SAPBWSessionPool getInstance() {
		if ( pool == null ) initialize();
		return pool;
	}

	static SAPBWSessionWrapper getSession( URL url, boolean usePool ) {
		try {          
			// Both the global switch and the caller's flag must be set; otherwise a fresh,
			// unpooled wrapper is made, for example when usePool is false.
			if ( isPoolEnabled && usePool ) {
				long start = System.currentTimeMillis();

				//  Borrow an object from the pool.  If all connections are "busy", it will wait till one is available
				SAPBWSessionKey siebelSessionKey = getKey( url );
                LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionPool.getSession: borrowObject..");
				// The new key equals any earlier key for the same URL, so the pool can find that
				// URL's idle sessions.
				SAPBWSessionWrapper siebelServiceInfo = (SAPBWSessionWrapper) getInstance().borrowObject( siebelSessionKey );
				// Marking the wrapper as pooled routes it back to the pool in returnSession
				// instead of to destroyObject.
				siebelServiceInfo.setIsPooled(true);
				
				//	update the ServerStats now that we have a remote object...
				long duration = System.currentTimeMillis() - start;	               
                // The logged duration includes any time spent blocked on an exhausted pool, and is
                // recorded with the URL and the session's number.
                ServerStats.logTimedEvent( siebelSessionPoolBorrows, duration, url.toString() , siebelServiceInfo.getSession().toString() );
		                        
                return siebelServiceInfo;
			} else {
                LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SiebelSessionPool.getSession: makeObject..");
				return ((SAPBWSessionWrapper) sessionFactory.makeObject( getKey( url ) ));
			}
		} catch ( Exception e ) {
			// The engine's own runtime exceptions pass through unchanged; all other failures are
			// wrapped once.
			if ( e instanceof WebAppRuntimeException ) throw (WebAppRuntimeException)e;
			throw new WebAppRuntimeException( e );
		}
	}

	static void returnSession( SAPBWSessionWrapper sessionWrapper ) {
		try {
			// Wrappers made outside the pool fail this test even when pooling is enabled, so they
			// go to the factory instead.
			if ( isPoolEnabled &&  sessionWrapper.isPooled() ) {
		        ServerStats.logEvent( siebelSessionPoolReturns );
                
                SAPBWSessionKey siebelSessionKey = sessionWrapper.getKey();
                
                // Example: with maxAgeMinutes set to 10 the limit is 600000 ms, so a wrapper
                // created eleven minutes ago is invalidated rather than returned.
                long currentTimeInMillis = System.currentTimeMillis();
                
                // Exceeded maximum time to be in the pool, so invalidate it instead of just return it
                if ( maxAgeBeforeEvictionMillis > 0 &&
                		currentTimeInMillis - sessionWrapper.getTimeStamp() > maxAgeBeforeEvictionMillis ) {
    				LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionPool.returnSession: invalidateObject..");
    				getInstance().invalidateObject( siebelSessionKey, sessionWrapper );
                } else {
                    LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionPool.returnSession: returnObject..");
                    getInstance().returnObject( siebelSessionKey, sessionWrapper );
                }
			} else {
				LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionPool.returnSession: destroyObject..");
				// The factory's destroyObject only writes a log entry, so nothing else is released
				// on this path.
				sessionFactory.destroyObject( null , sessionWrapper );
			}                      
		} catch ( Exception e ) {
			throw new WebAppRuntimeException( e );
		}
	}
	
	/**
	 * Makes a new key on each call; pooling relies on keys comparing equal by URL.
	 */
	static SAPBWSessionKey getKey( URL url ) {
		return new SAPBWSessionKey( url );
	}	
}

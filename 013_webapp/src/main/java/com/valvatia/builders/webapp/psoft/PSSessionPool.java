package com.valvatia.builders.webapp.psoft;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Keyed pool of PeopleSoft sessions with one sub-pool per server, user and password. It is
 * configured from BSConfig when the class loads.
 */
public class PSSessionPool extends GenericKeyedObjectPool
{
		public final static boolean isPoolEnabled = BSConfig.getPropertyBoolean("valvatia.peoplesoft.session.pool.enabled"); //$NON-NLS-1$
		static final int maxActive = BSConfig.getPropertyInt("valvatia.peoplesoft.session.pool.maxActiveSessions", 8);	//$NON-NLS-1$
		static final int maxIdle = BSConfig.getPropertyInt("valvatia.peoplesoft.session.pool.maxIdleSessions", 8);	//$NON-NLS-1$
		
		// Can be configured in BSConfig, defaults to -1.
		static final long maxWait = BSConfig.getPropertyInt("valvatia.peoplesoft.session.pool.maxWait", -1);	//$NON-NLS-1$
		
		static final boolean testOnBorrow = BSConfig.getPropertyBoolean("valvatia.peoplesoft.session.pool.testOnBorrow"); //$NON-NLS-1$
		static final boolean testOnReturn = BSConfig.getPropertyBoolean("valvatia.peoplesoft.session.pool.testOnReturn"); //$NON-NLS-1$
		/**
		 * Converts seconds to milliseconds: the default of 30*60 seconds gives 1,800,000 ms.
		 */
		static final long minEvictableIdleTimeMillis = BSConfig.getPropertyInt("valvatia.peoplesoft.session.pool.maxIdleTimeSeconds", 30*60)*1000;	//$NON-NLS-1$
		/**
		 * The default of 30 seconds gives 30,000 ms between evictor runs.
		 */
		static final long timeBetweenEvictionRunsMillis = BSConfig.getPropertyInt("valvatia.peoplesoft.session.pool.idleSessionSweepSeconds", 30)*1000;	//$NON-NLS-1$
		/**
		 * The default of -1 minutes gives -60,000 ms, which returnSession treats as no age limit.
		 */
		static final long maxAgeBeforeEvictionMillis = BSConfig.getPropertyInt("valvatia.peoplesoft.session.pool.maxAgeMinutes", -1)*60*1000;	//$NON-NLS-1$
		
		/**
		 * Each evictor run examines as many sessions as may sit idle per key.
		 */
		static final int numTestsPerEvictionRun = maxIdle;
		static final boolean testWhileIdle = false;
 
		static volatile PSSessionPool pool = null;
		final static KeyedPoolableObjectFactory sessionFactory = new PSSessionFactory();
	    private static int peopleSoftSessionPoolBorrows;
	    private static int peopleSoftSessionPoolReturns;

		/**
	     * Create a new <code>GenericKeyedObjectPool</code> using the specified values.
	     * @param factory the <code>KeyedPoolableObjectFactory</code> used to create new objects
	     * @param maxActive the maximum number of active objects per key
	     * @param whenExhaustedAction the action to take when the pool is exhausted
	     * @param maxWait the maximum amount of time to wait for an idle object
	     *  when the pool is exhausted and when
	     *  <code>whenExhaustedAction</code> is
	     *  {@link #WHEN_EXHAUSTED_BLOCK}
	     *  (otherwise ignored)
	     * @param maxIdle the maximum number of idle objects in each pool
	     * @param testOnBorrow whether or not to validate objects before they are returned by the {@link #borrowObject}
	     * method
	     * @param testOnReturn whether or not to validate objects when they are returned to the pool
	     * @param timeBetweenEvictionRunsMillis Time in milliseconds to sleep between evictor runs
	     * @param numTestsPerEvictionRun number of objects to validate with each evictor run
	     * @param minEvictableIdleTimeMillis the minimum amount of time an object may sit idle before it is
	     *                                   eligible for eviction
	     * @param testWhileIdle whether or not idle objects are validated by the evictor
	     */
	    public PSSessionPool(KeyedPoolableObjectFactory factory, int maxActive, byte whenExhaustedAction, long maxWait, int maxIdle, boolean testOnBorrow, boolean testOnReturn, long timeBetweenEvictionRunsMillis, int numTestsPerEvictionRun, long minEvictableIdleTimeMillis, boolean testWhileIdle) {
	    	super(factory, maxActive, whenExhaustedAction, maxWait, maxIdle, testOnBorrow, testOnReturn, timeBetweenEvictionRunsMillis, numTestsPerEvictionRun, minEvictableIdleTimeMillis, testWhileIdle);
	    }
			
		/**
		 * Synchronized so concurrent first callers build only one pool. When pooling is disabled,
		 * pool stays null.
		 */
		static synchronized void initialize() {
			if (pool != null) return;
			if (isPoolEnabled) {
		    	peopleSoftSessionPoolBorrows = ServerStats.addServerStatsEvent("PeopleSoftSessionPoolBorrows"); //$NON-NLS-1$
		    	peopleSoftSessionPoolReturns = ServerStats.addServerStatsEvent("PeopleSoftSessionPoolReturns"); //$NON-NLS-1$
		    	pool = new PSSessionPool(sessionFactory, maxActive, GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait, maxIdle, testOnBorrow, testOnReturn, timeBetweenEvictionRunsMillis, numTestsPerEvictionRun, minEvictableIdleTimeMillis, testWhileIdle );
			}
		}
		
		/**
		 * Returns null when pooling is disabled; getSession and returnSession call it only when
		 * isPoolEnabled is true.
		 */
		static PSSessionPool getInstance() {
			if (pool == null) initialize();
			return pool;
		}
		
		/**
		 * Borrows from the pool when pooling is enabled and poolable is true. Otherwise it opens
		 * an unpooled session, which returnSession later destroys.
		 */
		static PSSessionWrapper getSession(String serverName, String userName, String password, boolean poolable) {
			try {
				if (isPoolEnabled && poolable) {
					long t0 = System.currentTimeMillis();
					
					PSSessionKey sessionKey = getKey(serverName, userName, password);
					PSSessionWrapper session = (PSSessionWrapper)getInstance().borrowObject(sessionKey);
					// Marks the session so returnSession sends it back to the pool rather than
					// disconnecting it.
					session.setIsPooled(true);
		
					long t1 = System.currentTimeMillis() - t0;
					ServerStats.logTimedEvent(peopleSoftSessionPoolBorrows, t1, serverName, userName);
					
					return session;
				}
				else {
					return (PSSessionWrapper)sessionFactory.makeObject(getKey(serverName, userName, password));
				}
			}
			catch (Exception e) {
				// A WebAppRuntimeException passes through unchanged; any other failure is wrapped
				// once.
				if (e instanceof WebAppRuntimeException)
					throw (WebAppRuntimeException)e;
				throw new WebAppRuntimeException(e);
			}
		}
		
		static void returnSession(PSSessionWrapper session) {
		  try {
		  	// Clears session messages so the next borrower does not see them. The session is then
		  	// returned, invalidated or destroyed.
		  	try {
		  		session.getSession().getPSMessages().deleteAll();
		  	} catch (Exception e) {
		  		if (isPoolEnabled && session.isPooled())
		  			getInstance().invalidateObject(session.getKey(), session);
		  		else
		  			sessionFactory.destroyObject(null, session);
		  		throw e;
		  	}
			if (isPoolEnabled && session.isPooled()) {			
		  		ServerStats.logEvent(peopleSoftSessionPoolReturns);
		  		PSSessionKey sessionKey = session.getKey();
		  		long now = System.currentTimeMillis();
		  		// Sessions older than the configured maximum age are dropped instead of pooled again
		  		if (maxAgeBeforeEvictionMillis > 0 && (now - session.getTimeStamp()) > maxAgeBeforeEvictionMillis) {
		  			getInstance().invalidateObject(sessionKey, session);
		  		}
		  		else {
		  			getInstance().returnObject(sessionKey, session);
		  		}
		  	}	
			else {
			  	// Unpooled sessions, and all sessions when pooling is off, are disconnected here;
			  	// destroyObject ignores the key, so null is accepted.
			  	sessionFactory.destroyObject(null, session);
		  	}
		  } catch (Exception e) {
			  throw new WebAppRuntimeException(e);
		  }
		}
		
		static PSSessionKey getKey(String server, String user, String password) {
			return new PSSessionKey(server, user, password);
		}
	}

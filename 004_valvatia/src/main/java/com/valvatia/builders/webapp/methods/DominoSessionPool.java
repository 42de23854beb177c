/*
 * Hands out Domino sessions, either borrowed from one shared keyed pool or opened fresh, and takes
 * them back. All settings are read from BSConfig once, when the class loads. The credential form
 * of getSession borrows under a server/user/password key when pooling is enabled and the caller
 * allows it, and marks the wrapper pooled. returnSession uses that mark to return the session, to
 * invalidate it once it is past the maximum age, or else to destroy it through the shared factory.
 * The token form of getSession opens a session directly, with a null key.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Keyed pool of Domino sessions, with one sub-pool per server, user and password key. It is
 * created lazily by initialize, and only when valvatia.domino.session.pool.enabled is set.
 */
public class DominoSessionPool extends GenericKeyedObjectPool
{
	public static boolean							isPoolEnabled					= BSConfig.getPropertyBoolean("valvatia.domino.session.pool.enabled");

	static int										maxActive						= BSConfig.getPropertyInt("valvatia.domino.session.pool.maxActiveSessions", 8);

	static int										maxIdle							= BSConfig.getPropertyInt("valvatia.domino.session.pool.maxIdleSessions", 8);

	/**
	 * With the default of -1 and the blocking exhausted action, a borrower waits with no time
	 * limit for a free session.
	 */
	static long										maxWait							= BSConfig.getPropertyInt("valvatia.domino.session.pool.maxWait", -1);

	static boolean									testOnBorrow					= BSConfig.getPropertyBoolean("valvatia.domino.session.pool.testOnBorrow");

	static boolean									testOnReturn					= BSConfig.getPropertyBoolean("valvatia.domino.session.pool.testOnReturn");

	/**
	 * The seconds setting is converted to milliseconds, so the default 1800 becomes 1,800,000 ms.
	 */
	static long										minEvictableIdleTimeMillis		= BSConfig.getPropertyInt("valvatia.domino.session.pool.maxIdleTimeSeconds", 1800) * 1000;	// keep sessions around for 30 minutes max

	static long										timeBetweenEvictionRunsMillis	= BSConfig.getPropertyInt("valvatia.domino.session.pool.idleSessionSweepSeconds", 30) * 1000;		// Sweep the evictor thread every 30 seconds

	/**
	 * The default -1 becomes -60,000 ms. That is not greater than zero, so returnSession skips the
	 * age check.
	 */
	static long										maxAgeBeforeEvictionMillis		= BSConfig.getPropertyInt("valvatia.domino.session.pool.maxAgeMinutes", -1) * 60 * 1000;		// Default: don't pre-emptively close sessions

	/**
	 * Copied from maxIdle when the class loads. With the default of 8, each evictor sweep examines
	 * up to 8 idle sessions.
	 */
	static int										numTestsPerEvictionRun			= maxIdle;

	static boolean									testWhileIdle					= false;

	/**
	 * It is volatile so that the unsynchronized null check in getInstance sees a pool that
	 * initialize has already published.
	 */
	static volatile DominoSessionPool						pool							= null;

	/**
	 * The pool and the unpooled paths share this one factory, so sessions are created and
	 * destroyed the same way in both.
	 */
	static KeyedPoolableObjectFactory				sessionFactory					= new DominoSessionFactory();

	/**
	 * Set only when initialize builds the pool, which is the only time the pooled paths that log
	 * to these indices can run.
	 */
	private static int								serverStatsIndex;

	private static int								serverStatsIndex2;

	static boolean									isSSLEnabled					= BSConfig.getPropertyBoolean("valvatia.domino.session.enableSSL");

	public static String[]							sslArgs							= { "-ORBEnableSSLSecurity", "-HTTPEnableSSLSecurity" };

	public DominoSessionPool(org.apache.commons.pool.KeyedPoolableObjectFactory factory, int maxActive, byte whenExhaustedAction, long maxWait,
			int maxIdle, boolean testOnBorrow, boolean testOnReturn, long timeBetweenEvictionRunsMillis, int numTestsPerEvictionRun,
			long minEvictableIdleTimeMillis, boolean testWhileIdle)
	{
		super(factory, maxActive, whenExhaustedAction, maxWait, maxIdle, testOnBorrow, testOnReturn, timeBetweenEvictionRunsMillis, numTestsPerEvictionRun,
				minEvictableIdleTimeMillis, testWhileIdle);
	}

	/**
	 * Creates the shared pool once, if pooling is enabled.
	 */
	static synchronized void initialize()
	{
		if (pool != null)
		{
			return;
		}
		if (isPoolEnabled)
		{
			// WHEN_EXHAUSTED_BLOCK makes borrowObject wait once maxActive sessions for a key are
			// checked out.
			pool = new DominoSessionPool(sessionFactory, maxActive, GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait, maxIdle, testOnBorrow,
					testOnReturn, timeBetweenEvictionRunsMillis, numTestsPerEvictionRun, minEvictableIdleTimeMillis, testWhileIdle);

			serverStatsIndex = ServerStats.addServerStatsEvent("DominoSessionPoolBorrows");
			serverStatsIndex2 = ServerStats.addServerStatsEvent("DominoSessionPoolReturns");
		}
	}

	/**
	 * When pooling is disabled this returns null. Callers reach it only after checking
	 * isPoolEnabled.
	 */
	static DominoSessionPool getInstance()
	{
		if (pool == null)
			initialize();
		return pool;
	}

	static DominoSession getSession(String serverName, String userName, String password, boolean poolable) throws NotesException
	{
		try
		{
			// Pooling applies only when it is enabled globally and this caller also allows it.
			// Otherwise a fresh session is opened and is not marked pooled.
			if (isPoolEnabled && poolable)
			{
				long tm1 = System.currentTimeMillis();

				// Keys compare server and user without regard to case and the password exactly, so
				// "SRV"/"Bob" and "srv"/"bob" share one sub-pool.
				DominoSessionKey key = getKey(serverName, userName, password);
				DominoSession ds = (DominoSession) getInstance().borrowObject(key);
				// returnSession relies on this mark to send the session back to the pool rather
				// than destroy it.
				ds.setIsPooled(true);
				long tm2 = System.currentTimeMillis() - tm1;
				// Logs the borrow time, including any wait while the pool was exhausted.
				ServerStats.logTimedEvent(serverStatsIndex, tm2, serverName, userName);
				return ds;
			}
			else
			{
				return (DominoSession) (sessionFactory.makeObject(getKey(serverName, userName, password)));
			}
		}
		catch (Exception e)
		{
			// Rethrows the factory's own WebAppRuntimeException unchanged so it is not wrapped
			// twice.
			if (e instanceof WebAppRuntimeException)
				throw (WebAppRuntimeException) e;
			throw new WebAppRuntimeException(e);
		}
	}

	static DominoSession getSession(String serverName, String ltpaToken) throws NotesException
	{
		Session session;

		if (isSSLEnabled)
			session = NotesFactory.createSession(serverName, sslArgs, ltpaToken);
		else
			session = NotesFactory.createSession(serverName, ltpaToken);

		// The null key means this session is never placed in the pool.
		DominoSession ds = new DominoSession(session, null);
		return (ds);
	}

	static void returnSession(DominoSession sessionWrapper)
	{
		try
		{
			if (isPoolEnabled && sessionWrapper.getIsPooled())
			{
				ServerStats.logEvent(serverStatsIndex2);
				DominoSessionKey key = sessionWrapper.getKey();
				// For example, with maxAgeMinutes at 60 the limit is 3,600,000 ms. A session whose
				// timestamp is older than that is invalidated instead of returned.
				if (maxAgeBeforeEvictionMillis > 0 && System.currentTimeMillis() - sessionWrapper.getTimeStamp() > maxAgeBeforeEvictionMillis)
				{
					// invalidateObject removes the session from the pool and destroys it through
					// the factory.
					getInstance().invalidateObject(key, sessionWrapper);
				}
				else
				{
					getInstance().returnObject(key, sessionWrapper);
				}
			}
			else
			{
				// The key can be null here because the factory's destroyObject uses only the
				// wrapper.
				sessionFactory.destroyObject(null, sessionWrapper);
			}
		}
		catch (Exception e)
		{
			throw new WebAppRuntimeException(e);
		}
	}

	static DominoSessionKey getKey(String server, String user, String password)
	{
		return new DominoSessionKey(server, user, password);
	}

	public static boolean isSSLEnabled()
	{
		return isSSLEnabled;
	}
}

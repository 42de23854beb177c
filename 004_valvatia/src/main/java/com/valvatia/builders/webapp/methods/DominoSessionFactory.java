/*
 * Creates and tears down Domino sessions for a commons-pool keyed pool. makeObject opens a session
 * from the key's server, user and password, adding the pool's SSL arguments when SSL is enabled,
 * and wraps it with its key. destroyObject unwraps the session and hands it to a new thread to be
 * recycled.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.engine.WebAppRuntimeException;

import lotus.domino.Base;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

public class DominoSessionFactory implements KeyedPoolableObjectFactory
{
	public void activateObject(Object key, Object session)
	{
	}

	public void destroyObject(Object key, Object val)
	{
		DominoSession sessionWrapper = (DominoSession) val;
		Session session = ((DominoSession) val).getSession();
		recycleSession(session);
	}

	public Object makeObject(Object key)
	{
		// The key must be a DominoSessionKey; any other type fails the cast.
		DominoSessionKey dsk = (DominoSessionKey) key;
		DominoSession ds = null;
		try
		{
			Session s;
			// This reads the SSL switch that DominoSessionPool loads from configuration, so pooled
			// and unpooled sessions are opened the same way.
			if (DominoSessionPool.isSSLEnabled())
				s = NotesFactory.createSession(dsk.getServer(), DominoSessionPool.sslArgs, dsk.getUser(), dsk.getPassword());
			else
				s = NotesFactory.createSession(dsk.getServer(), dsk.getUser(), dsk.getPassword());

			ds = new DominoSession(s, dsk);
		}
		catch (NotesException ne)
		{
			// makeObject declares no checked exception, so a failed login or connect reaches the
			// caller as a WebAppRuntimeException.
			throw new WebAppRuntimeException(ne);
		}
		return ds;
	}

	public void passivateObject(Object key, Object session)
	{
	}

	public boolean validateObject(Object key, Object session)
	{
		return true;
	}

	static private void recycleSession(Session session)
	{
		// recycle the session on a separate thread
		final Session s = session;
		// Each call starts its own thread, so the pool or caller does not wait for the recycle to
		// finish.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				doRecycle(s);
			}
		};
		new Thread(runnable).start();
	}

	private static void doRecycle(Session session)
	{
		try
		{
			((Base) session).recycle();
		}
		catch (NotesException e)
		{
			// A recycle failure is only printed. It runs on the background thread, so nothing
			// reaches the code that asked to destroy the session.
			e.printStackTrace();
		}
	}
}

package com.valvatia.util;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.engine.ServiceClassLoader;

import java.util.HashMap;

/**
 *  Factory for instantiating new object instances according to the Exemplar pattern.
 *
 *  A class that implements IExemplar is instantiated once and kept as an exemplar;
 *  further instances are obtained by calling its newInstance() method, for example:
 *  <code>
 *  public Object newInstance()
 *  {
 *  	return new MyClass();
 *  }
 *  </code>
 *
 *  Usage:
 *
 *  <code>
 *  MyClass oneInstance = ExemplarManager.getClassInstance ("com.classdepot.MyClass");
 *  </code>
 */
public class ExemplarManager
{
	/**
	 * Swapped wholesale by putExemplar and never changed after publication, so get is called
	 * without locking.
	 */
	private static volatile HashMap exemplars = null;

	/**
	 *  Returns a new instance of the named class.  If an exemplar for the class is
	 *  registered, its newInstance() method is used; otherwise the class is loaded and
	 *  instantiated, and registered as an exemplar if it implements IExemplar.
	 *
	 *  @param className the name of the class that we want an instance of
	 *
	 *  @return an instance of <code>className</code>, or null if it could not be created
	 */
	public static Object getClassInstance(String className)
	{
		// The synchronized initializer checks again, so only one map is ever installed.
		if (exemplars == null)
		{
			initializeExemplars ();
		}

		Object sample = exemplars.get (className);

		//  In this section, sample is either the result of an earlier put
		//  or null

		if (sample != null)
		{
			Object newObject = ((IExemplar) sample).newInstance ();

			// An exemplar must produce exactly its own class; a subclass or any other class causes
			// ClassCastException.
			if (!newObject.getClass ().equals (sample.getClass ()))
			{
				String msg =
					StringUtil.printf (
						Messages.getString("ExemplarManager.0"),
						sample.getClass (),
						newObject.getClass ());

				throw new ClassCastException (msg);
			}
			sample = newObject;
		}
		else
		{
			// A null or empty name is logged and null is returned.
			if ((className == null) || (className.length () == 0))
			{
				LogEvent.writeLogEntry (
					2,
					4,
					StringUtil.printf (Messages.getString("ExemplarManager.1"), className));
			}
			else
			{
				try
				{
					Class theClass = Class.forName (className);
					sample = theClass.newInstance ();

					// The first instance becomes the stored exemplar and is never handed out;
					// callers get a fresh object from its newInstance.
					if (sample instanceof IExemplar)
					{
						putExemplar (className, sample);
						sample = ((IExemplar) sample).newInstance ();
						if (sample == null)
						{
							LogEvent.writeLogEntry (
								2,
								4,
								StringUtil.printf (Messages.getString("ExemplarManager.1"), className));
						}
					}
					else
					{
						if (sample == null)
						{
							LogEvent.writeLogEntry (
								2,
								4,
								StringUtil.printf (Messages.getString("ExemplarManager.1"), className));
						}
					}
				}

				//  If Class.forName does not find the class
				//  try to find and load the class
				//  from the dynamic service class loader and
				//  instantiate it
				catch (ClassNotFoundException e)
				{
					// Classes found only through ServiceClassLoader are never registered as
					// exemplars, so every call loads and instantiates them again.
					try
					{
						ClassLoader cl = ServiceClassLoader.getInstance();
						Class c = cl.loadClass (className);
						sample = c.newInstance ();

					}
					catch (Exception ex)
					{
						String msg = StringUtil.printf(
							Messages.getString("ExemplarManager.3"),
							className, ex.toString());
						
						LogEvent.writeLogEntryMsgWithThrowable(
							2,
	 						4,
	 						msg, ex);
					}

					if (sample == null)
					{
						String msg = StringUtil.printf(
							Messages.getString("ExemplarManager.3"),
							className, e.toString());
					
						LogEvent.writeLogEntry (
							2,
	 						4,
	 						msg);
					}
				}
				catch (Exception ex)
				{
					String msg = StringUtil.printf(
						Messages.getString("ExemplarManager.3"),
						className, ex.toString());
					
						LogEvent.writeLogEntryMsgWithThrowable(
							2,
	 						4,
	 						msg, ex);
				}
			}
		}

		return sample;
	}
	
	/**
	 *  Creates the exemplar map on first use.
	 */
	private synchronized static void initializeExemplars ()
	{
		if (exemplars == null)
		{
			exemplars = new HashMap ();
		}
	}

	// Registers an exemplar by replacing the map with an updated copy, so readers never see a map being modified.
	private synchronized static void putExemplar (String name, Object exemplar)
	{
		// The first registration wins; a racing second put for the same name changes nothing.
		if (!exemplars.containsKey (name))
		{
			HashMap newExemplar = new HashMap ();
			newExemplar.putAll (exemplars);

			newExemplar.put (name, exemplar);
			exemplars = newExemplar;
		}
	}

}

/*
 * Runs a daemon thread that repeatedly sleeps for the interval, then calls periodicCall() on the
 * given Periodical, so the first call comes one interval after construction.
 */
package com.valvatia.appserver.utils;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

public class Periodic extends Thread 
{


public Periodic(Periodical m, String name, int interval)
{
	super(name);
	
	if (m == null)
		throw new NullPointerException();

	m_manager = m;
	setInterval(interval);		
	setDaemon(true);
	// Started last, so run() already sees m_manager and m_delay set.
	start();
}

// seconds
public void setInterval(int interval)
{ 
	// Values under 5, including zero or negative ones, become 5000 ms; for example 3 gives 5000
	// and 10 gives 10000.
	if (interval >= 5) 
		m_delay = (interval*1000);
	else
		m_delay = 5000; // minimum of 5 seconds
}


/**
	Called by Java. Overriden from Thread.
*/
public void run()
{
	try {
		while (true)
		{
			Thread.sleep(m_delay);
			synchronized (this)
			{
				// A RuntimeException from the callback is logged and the loop goes on, while an
				// interrupt during sleep ends the thread.
				try {
					m_manager.periodicCall();
				}
				catch (RuntimeException e)
				{
					LogEvent.writeLogEntryMsgWithThrowable( Severity.ERROR, 
							Component.SERVER,
							"Error during Periodic Thread run():", e );
				}
			}
	}
	}		
	catch (InterruptedException e)
	{
		// no error condition, just thread death
	}
	catch (Exception e)
	{
		LogEvent.writeLogEntryMsgWithThrowable( Severity.ERROR, 
				Component.SERVER,
				"Error during Periodic Thread run():", e );
	}
	
}

/** Private constructor to avoid un-initialized Objects */
private Periodic() {}

private Periodical m_manager;
private int m_delay; // in milliseconds
}

/*
 * Meant to run on its own thread, it adds 4 units of work to a progress monitor every interval
 * milliseconds. It stops when the monitor is cancelled, when done() is called or when sleep
 * throws; with a null monitor it ends at once.
 */
package com.valvatia.designer.eclipse.wizards;

import org.eclipse.core.runtime.IProgressMonitor;

public class MonitorTicker implements Runnable
{
	private IProgressMonitor monitor;
	private volatile boolean done = false;
	int interval = 5000;
	
	public MonitorTicker(IProgressMonitor monitor, int interval)
	{
		this.monitor = monitor;
		this.interval = interval;
	}
	
	public void run()
	{
		while (monitor != null && !monitor.isCanceled() && !done)
			try
			{
				monitor.worked(4);
				Thread.currentThread().sleep(interval);
			}
			catch (Exception e)
			{
				return;
			}
		;
	}
	
	public void done()
	{
		done = true;
	}
}

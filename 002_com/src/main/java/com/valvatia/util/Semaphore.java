package com.valvatia.util;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpSession;

/**
 * Class Semaphore.java
 * <p>
 * Session concurrency control.  A caller takes the semaphore with obtain
 * and gives it up with release; a thread that already owns the semaphore
 * passes straight through.
 */
public class Semaphore {
    long waitMillis;
    int lockCount = 0;
    int waiting = 0;
    private Thread ownerThread = null;
    //////////////////////////////////////////////////////////////////////////
    // constructors:
    //////////////////////////////////////////////////////////////////////////
    public Semaphore() {
        waitMillis = 300000L; // 5 minutes
    }
    public Semaphore(long _waitMillis) {
        // Don't allow for 0, use that to indicate infinite waits
        // Don't allow for anything under 10 seconds
        if (_waitMillis != 0 && _waitMillis < 10000) {
            _waitMillis = 10000; // Minimum of 10 seconds
        }
        waitMillis = _waitMillis;
    }
    ////////////////////////////////////////////////////
    // methods:
    ////////////////////////////////////////////////////

	static int waitExceptionTally = 0;
	private static final int WAIT_STAT = ServerStats.addServerStatsEvent("SemaphoreWait"); //$NON-NLS-1$

	private static final String anonTimeoutFormat = "Session semaphore timed-out waiting for model {0}"; //$NON-NLS-1$
	private static final String timeoutFormat = "Session {0} semaphore timed-out waiting for model {1}"; //$NON-NLS-1$

	public synchronized void obtain(WebAppAccess webAppAccess) {
		if (ownerThread != null && ownerThread.equals(Thread.currentThread()))
			return; //  The owning thread may obtain again without blocking
		int f = changeFlag(true);
		if (f != 0) {
			// if f is not 0, then someones got it...:
			long startTime = System.currentTimeMillis();
			try {
				synchronized (this) {
					wait(waitMillis);
				}
			} catch (IllegalMonitorStateException e) {
				waitExceptionTally++;
			} catch (InterruptedException e) {
				waitExceptionTally += 100;
			}
			long waited = System.currentTimeMillis() - startTime + 1;
			ServerStats.logTimedEvent(WAIT_STAT, waited);
			if (waitMillis != 0 && waited >= waitMillis) {
				changeFlag(false);
				ServerStats.logEvent(ServerStats.STAT_SemaphoreTimeouts);
				
				HttpSession session = 
					webAppAccess.getHttpServletRequest().getSession(false);
				String modelName = webAppAccess.getWebApp().getModelName();
				LogEvent.writeLogEntry(
					Severity.WARNING, 
					Component.SERVER,
					session != null ? 
							StringUtil.printf(
								timeoutFormat,
								session.getId(),
								modelName):
							StringUtil.printf(anonTimeoutFormat, modelName));
			}
		}
		ownerThread = Thread.currentThread();
	}
    public synchronized void release() {
        changeFlag(false);
        ownerThread = null;
        doNotify();
    }
    ////////////////////////////////////////////////////
    // helpers:
    ////////////////////////////////////////////////////
    private synchronized void doNotify() {
        notify();
    }
    private synchronized int changeFlag(boolean takeIt) {
        if (takeIt)
            return lockCount++;
        else {
            if (--lockCount < 0) lockCount = 0;
            return lockCount;
        }
    }
}

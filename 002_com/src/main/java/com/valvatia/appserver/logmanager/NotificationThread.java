package com.valvatia.appserver.logmanager;

import com.valvatia.util.ObservableProperties;

/**
 *
 * Thread that handles the notification event queue.
 * 
 * 
 **/

public class NotificationThread extends DriverThread    {

    private LogHandle defaultHandle;


    public NotificationThread( LogManager logManager,  ObservableProperties policy) {
		super(logManager,policy,3);

		setName("Admin Notifier Thread");


        try {
 	  // If this fails, defaultHandle stays null. The error is printed and also logged.
 	  defaultHandle = new LogHandle(logManager,policy,"logging.notification.system");
        }
        catch (LoggerException le) {
           System.out.println(le.toString());
           le.printStackTrace();
           LogEvent.writeLogEntry(Severity.ERROR,Component.ADMIN,le);
        }


    }

    /**
     * Get proper handle of the event to be fired.
     *
     * @param strID id in the event resource bundle from which the detail string is retrieved.
     * @param args optional arguments to be passed to the formatter for formatting the event detail.
     *
     * @return the default handle of this thread.
     *
     **/

    public LogHandle getHandle(int severity, String provider, int component, String strID, Object[] args) {
 	  // Every event gets the same handle; the arguments never select a destination.
 	  return defaultHandle;
    }

	public void run() {
		while (keepAlive)
        {
			try
			{
				synchronized (lock)
				{
					// keepAlive is checked after each wake-up while the lock is still held. flush
					// runs outside the block.
					lock.wait();

					if (!keepAlive)
						break;
				}
					flush();
			}
			catch(InterruptedException ex)
			{
			}
			catch ( Throwable thr) {
				System.err.println("Received the following error in the event thread: " + thr);
				thr.printStackTrace();
			  LogEvent.writeLogEntry(Severity.ERROR,Component.ADMIN,thr);
			}
		}
		if (isDebug) System.out.println("event thread ended");
	}


	/**
	 * Snapshot and clear under the lock, then dispatch outside it so writers are not blocked. The
	 * loop repeats until a snapshot is empty, picking up entries queued during dispatch.
	 */
	public void flush()
	{
           Object[] queueClone = null;
           do {
           synchronized(lock) {
              queueClone = logQueue.toArray();
              logQueue.clear();
           }

           for (int i = 0; i < queueClone.length ; i++)
           {
             defaultHandle.dispatch(queueClone[i]);
           }
           } while (queueClone.length != 0);
	}


    /**
     * After keepAlive is cleared, the remaining entries are dispatched on the calling thread.
     */
    public void cleanUp() {
		keepAlive = false;
		interrupt();
		flush();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("----------- NotificationThread ---------------\n");
        sb.append(super.toString());
        return sb.toString();
    }    


	protected void debug(String msg) {
		System.out.println("NotificationThread: "+ msg);
    }	

}

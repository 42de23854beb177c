package com.valvatia.appserver.logmanager;

import com.valvatia.util.ObservableProperties;

/**
* The access log thread of the logging subsystem.
* @see LogManager
* @see DriverThread
*/
public class AccessThread extends DriverThread {

    private LogHandle defaultHandle;

    /**
     * Constructor.
     * @param logManager The manager who invokes this constructor.
     * @param policy The log policy that has been used to config the appserver.
     */
    public AccessThread(LogManager logManager, ObservableProperties policy) {
        super(logManager, policy, Category.ACCESS);

        setName("Access Thread");

        try {
            // If the default access handle cannot be built, the whole process exits with status
            // 13.
            defaultHandle = new LogHandle(logManager, policy, "logging.access.default");
        } catch (LoggerException le) {
            System.out.println(le.toString());
            le.printStackTrace();
            System.exit(13);
        }

        // Runs after the handle exists, because the driver order comes from it.
        addDefaultDriverToList(defaultHandle);
    }

    /**
     * The drivers of the default handle are moved to the front of the driver list.
     * @param defaultHandle the default access log handle
     */
    private void addDefaultDriverToList(LogHandle defaultHandle) {
        String[] defaultDriverNames = defaultHandle.getDriverNames();

        // Walking backwards and inserting at index 0 keeps the default drivers in their original
        // order. A default name already in the list is moved, not duplicated. Example: defaults
        // [a,b] with list [c,b] gives [a,b,c].
        for (int i = defaultDriverNames.length - 1; i >= 0; i--) {
            if (driverNames.contains(defaultDriverNames[i])) {
                driverNames.remove(defaultDriverNames[i]);
            }
            driverNames.add(0, defaultDriverNames[i]);
        }
    }


    /**
     * Queue a log entry to be dispatched.
     *
     * @param log com.valvatia.appserver.logmanager.AccessLog
     */
    public void writeLogEntry(AccessLog log) {
        synchronized (lock) {
            logQueue.add(log);
            // in threshold mode the thread only wakes up on new entries
            if (isLogByThreshold) {
                lock.notify();
            }
        }
    }


    /**
     * The main loop of the access log thread.
     * The access log thread stops if the flag keepAlive has been set to false.
     * It waits either for the interval or, in threshold mode, for new entries,
     * and then flushes the queued entries to the drivers.
     *
     */
    public void run() {
        while (keepAlive) {
            try {
                synchronized (lock) {
                    if (!keepAlive) return;
                    if (!isLogByThreshold) {
                        lock.wait(interval);
                        // After a wake, keepAlive is checked before flushing, so a stopped thread
                        // returns without flushing. cleanUp has already flushed by then.
                        if (!keepAlive) return;
                    } else {
                        lock.wait();
                        if (!keepAlive) return;
                        // In threshold mode, the thread goes back to waiting until the queue
                        // reaches thresholdSize, unless the default handle asks for immediate
                        // flushing.
                        if (!defaultHandle.getIsFlushImmediately()
                                && logQueue.size() < thresholdSize) continue;
                    }
                }
                flush();
            } catch (InterruptedException ex) {
                System.out.println("access thread has been interrupted...");
            } catch (Throwable thr) {
                System.err.println("Received the following error in the "
                        + "access thread: "
                        + thr);
                thr.printStackTrace();
            }
        }
    }


    /**
     * Empty the queue and dispatch the logs to the log drivers.
     */
    public void flush() {
        Object[] queueClone = null;
        // Entries are taken under the lock and dispatched outside it, so writers are not blocked
        // while drivers run.
        synchronized (lock) {
            queueClone = logQueue.toArray();
            logQueue.clear();
        }
        for (int i = 0; i < queueClone.length; i++) {
            defaultHandle.dispatch((AccessLog)queueClone[i]);
        }
        // Drivers are flushed only when something was dispatched.
        if (queueClone.length != 0) flushDrivers();
    }


    /**
     * Stop threads and clean up.
     * Once called, the run method will return as the keepAlive flag has been set to false.
     *
     */
    public void cleanUp() {
        // Cleared before the final flush, so the run loop returns on its next wake instead of
        // flushing again.
        synchronized (lock) {
            keepAlive = false;
            lock.notify();
        }
        flush(); //dispatch residual elements
    }


    /**
     * convert the status of this thread to string .
     * @return String the status of this thread.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("----------- Server Status Thread ---------------\n");
        sb.append(super.toString());
        sb.append(defaultHandle.toString());
        return sb.toString();
    }

}

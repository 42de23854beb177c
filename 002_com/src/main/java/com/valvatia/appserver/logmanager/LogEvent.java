/*
 * Routes log requests from callers to the event thread's queue. Each write asks the event thread
 * for a LogHandle for the severity, provider and component. A null handle means the entry is
 * filtered out and the call returns. Otherwise the call builds a Log carrying that handle, adds it
 * to the shared queue and notifies the queue's lock. The thread, queue and lock are static: they
 * are fetched from LogManager when the class loads and swapped together by update when the manager
 * reinitialises. Instances only hold flags and a message for the instance write methods; long
 * flags are split into severity and component by LogObject.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.ServerStats;
import com.valvatia.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**********************************************************************************
*                         LogEvent Class                                          *
 *
 *    Description:                                                                 *
 *    ------------                                                                 *
 *      The LogEvent class is used to write a single event to the log.  Events    *
 *      are queued on the event thread obtained from the LogManager.              *
 *                                                                                *
 **********************************************************************************/
public class LogEvent
{

    /**
     * The queue and its lock belong to the event thread; every static write path reads them, so
     * all callers share one queue.
     */
    static private EventThread eventThread = null;
    static private ArrayList   logQueue = null;
    static private Object lock = null;
    /**
     * Runs on first use of LogEvent, so that first use may create the LogManager singleton and
     * start its threads.
     */
    static // gets references from log manager
    {
        try {
            eventThread = LogManager.getHandle().getEventThread();
            logQueue = eventThread.getLogQueue();
            lock = eventThread.getLock();
        }
        catch (Exception e) {
            // The fields are assigned in order, so the first one still null shows which step
            // threw.
            if (eventThread == null) {
                System.err.println("\nERROR in com.valvatia.appserver.logmanager.LogEvent static initializer - unable to get Event Thread");
                System.err.println("- Confirm that config dir in {valvatia.rootDirectory} (defined in plugin " +
                                   "com.valvatia.designer.core_<version> preferences.ini) is accessible." +
                                   " Exception follows:\n");
            }
            else if (logQueue == null) {
                System.err.println("\nERROR in com.valvatia.appserver.logmanager.LogEvent static initializer - unable to get logQueue." +
                                   " Exception follows:\n");
            }
            else {
                System.err.println("\nERROR in com.valvatia.appserver.logmanager.LogEvent static initializer - unable to get lock." +
                                   " Exception follows:\n");
            }
            System.err.println(e.toString());
        }
    }

    /**
     * Replaces only the thread reference; queue and lock keep their current values.
     */
    static protected void setEventThread(EventThread th) {
        eventThread = th;
    }

    static protected void setLogQueue(ArrayList queue) {
        logQueue = queue;
    }

    /**
     * A static synchronized method locks LogEvent.class, the same monitor enqueue reads under, so
     * a reader sees either the old triple or the new one, never a mix.
     */
    static protected synchronized void update(EventThread newEventThread, ArrayList newLogQueue, Object newLock) {
        eventThread = newEventThread;
        logQueue = newLogQueue;
        lock = newLock;
    }

    /**
     * Works in two steps: it copies the lock and queue under the class monitor, then releases it
     * before taking the queue lock, so a reinitialisation is not blocked while an entry is added.
     */
    private static void enqueue(Log log) {
        Object l;
        ArrayList q;
        synchronized (LogEvent.class) {
            l = lock;
            q = logQueue;
        }
        // Adding and notifying under the same lock the event thread waits on is required, since
        // notify throws unless the caller owns that monitor; it wakes one waiting thread.
        synchronized (l) {
            q.add(log);
            l.notify();
        }
    }

    protected String m_strMessage = "";
    protected long LOG_FLAGS = 0;
    /**
     * Creation time in milliseconds; updateTimestamp resets it.
     */
    protected long m_timestamp = System.currentTimeMillis();

    public LogEvent() {

    }

    /**
     * Only a filter check on the decoded flags: no stats are counted and nothing is queued.
     */
    public static boolean okToWrite(long flags) {
        return okToWrite(LogObject.getSeverity(flags), LogObject.getComponent(flags) );
    }

    public void setLogFlags(long FLAGS) {
        LOG_FLAGS = FLAGS;
    }

    public void setLogMessage(String str) {
        m_strMessage = str;
    }

    public void updateTimestamp() {
        m_timestamp = System.currentTimeMillis();
    }

    /**
     * Uses the stored flags and message, so setLogFlags and setLogMessage must be called first for
     * non-default values.
     */
    public void writeLogEntry() {
        writeLogEntry(LOG_FLAGS, m_strMessage);
    }

    public static void writeLogEntry(long FLAGS, String strMessage) {
        writeLogEntry(LogObject.getSeverity(FLAGS), LogObject.getComponent(FLAGS), strMessage);
    }

    /**
     * With bStackTrace false only String.valueOf(thr) is logged, which is "null" for a null
     * throwable; with true the full stack trace is written.
     */
    public static void writeLogEntry(long FLAGS, Throwable thr, boolean bStackTrace) {
        if (bStackTrace)
            writeLogEntry(FLAGS, thr);
        else
            writeLogEntry(FLAGS, String.valueOf(thr));
    }

    public static void writeLogEntry(long FLAGS, Throwable thr) {
        writeLogEntry( LogObject.getSeverity(FLAGS), LogObject.getComponent(FLAGS), thr);
    }

    public static void writeLogFormatted(long FLAGS, String strID, Object[] args) {
        writeLogFormatted(LogObject.getSeverity(FLAGS), LogObject.getComponent(FLAGS), strID, args);
    }

    /**
     * Same as the static form, with this instance's LOG_FLAGS.
     */
    public void writeLogFormatted(String strID, Object[] args) {
        writeLogFormatted(LOG_FLAGS, strID, args);
    }


    /******************************************************************************
     *                                                                             *
     *      writeLogFormatted(int severity, int component, String strID)           *
     *                                                                             *
     *******************************************************************************/
    public static void writeLogFormatted(int severity, int component, String strID) {

        // Stats are counted before filtering, so, for example, an ERROR that getHandle drops still
        // increments STAT_ErrorsLogged.
        updateServerStats(severity);

        // Formatted entries pass false with the catalog id and args; plain-message paths pass true
        // with the text.
        LogHandle handle = eventThread.getHandle(severity, "valvatia", component, false, strID, null);

        // A null handle means the filter dropped the entry; nothing is queued.
        if (handle == null)
            return;
        // The handle travels with the Log so the event thread can dispatch it without another
        // lookup.
        Log log = new Log(severity,component,false,strID, null,handle);
        enqueue(log);

    }

    /**
     * Log an event represented by a message catalog ID and any arguments for formatting of the corresponding
     * message.
     *
     **/

    public static void writeLogFormatted(int severity, int component, String strID, Object[] args) {

        // Counted before filtering, as in the three-argument form.
        updateServerStats(severity);

        LogHandle handle = eventThread.getHandle(severity, "valvatia", component, false, strID, args);

        if (handle == null)
            return;
        Log log = new Log(severity,component,false,strID, args,handle);
        enqueue(log);
    }

    /**
     * Log an event represented by a message catalog ID and any arguments for formatting of the corresponding
     * message.
     *
     * Additionally pass in optional parameters representing a Logging Producer and a flag
     * whether or not the thread name should be recorded
     *
     **/

    public static void writeLogFormatted(int severity, String provider, int component, String strID, Object[] args, Object logProducer, boolean isThreadNameRecorded) {

        // Counted before filtering, as in the other formatted writes.
        updateServerStats(severity);

        // provider replaces the fixed "valvatia" both in the filter lookup and in the queued Log.
        LogHandle handle = eventThread.getHandle(severity, provider, component, false, strID, args);

        if (handle == null)
            return;
        // The producer object and the thread-name flag are stored on the Log; the filter lookup
        // above ignores them.
        Log log = new Log(severity,provider, component,false,strID, args,handle,logProducer,isThreadNameRecorded);
        enqueue(log);
      }




    /******************************************************************************
     *                                                                             *
     *      writeLogEntry(int severity,int component, String msg)                  *
     *                                                                             *
     *******************************************************************************/
    public static void writeLogEntry(int severity,int component, String msg) {


        // Any Throwable is caught so a logging failure never reaches the caller; it is reported on
        // stderr with the message, severity and component instead.
        try {

            /******************************************************************************
             *      Check if the log destination filters this message before putting       *
             *      it in the eventThread's queue                                          *
             *******************************************************************************/

            updateServerStats(severity);

            // The message text itself is handed to the filter lookup.
            LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true, msg, null);
            if (handle == null)
                return;
            // Message entries use the Log constructor without a catalog id or args.
            Log log = new Log(severity,component, msg,handle);
            enqueue(log);
        }
        catch (Throwable t) {
            System.err.println("Exception caught in writeLogEntry:" + t.toString());
            t.printStackTrace();
            System.err.println("whilst attempting to log message:" + msg +
                               "\nseverity=" + severity + "\ncomponent=" + component);
        }

    }

    /******************************************************************************
     *                                                                             *
     *      writeLogEntry(int severity,int component, Throwable thr)               *
     *                                                                             *
     *******************************************************************************/
    public static void writeLogEntry(int severity,int component, Throwable thr) {

        // Filters first so a dropped throwable costs no stack-trace rendering. Stats are counted
        // here only on the drop path; when it passes, the delegated string write counts it, so
        // each call is counted once.
        LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true,null,null);
        if (handle == null) {
            // may want to change to update a specific stat.
            updateServerStats(severity);
            return;
        }
        // The stack trace is rendered into a string buffer; closing the PrintWriter flushes it
        // before toString.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thr.printStackTrace(pw);
        pw.close();
        // The delegate runs the filter lookup again on the rendered text before queueing.
        writeLogEntry(severity,component, sw.toString());

    }



    /**
     * Log a caught Throwable with a message providing contextual information.
     * @param severity Severity level.
     * @param component component for which the event is being logged.
     * @param msg message describing context of the error or other condition.
     * @param thr the Throwable containing the error.
     */

    public static void writeLogEntryMsgWithThrowable(int severity,int component, String msg, Throwable thr) {

        // Same filter-first order and single stats count as the plain throwable form.
        LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true,null,null);
        if (handle == null) {
            // may want to change to update a specific stat.
            updateServerStats(severity);
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thr.printStackTrace(pw);
        pw.close();
        // Output is the context message, a newline and tab, then the stack trace inserted into the
        // catalog pattern LogEvent.1.
        writeLogEntry(severity,component, msg + "\n\t" + StringUtil.printf(Messages.getString("LogEvent.1") , sw.toString()) );

    }
    


    /**
     * Log a Throwable together with the message found under the given resource id.
     */

    public static void writeLogEntryResourceWithThrowable(int severity,int component, String resourceId, Throwable thr) {

        // Same filter-first order and single stats count as the plain throwable form.
        LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true,null,null);
        if (handle == null) {
            // may want to change to update a specific stat.
            updateServerStats(severity);
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thr.printStackTrace(pw);
        pw.close();
        // The context text comes from the message catalog under resourceId rather than from the
        // caller.
        String resourceMsg = Messages.getString(resourceId);
        writeLogEntry(severity,component, resourceMsg + "\n\t" + StringUtil.printf(Messages.getString("LogEvent.1") , sw.toString()) );

    }    
    

    public static void writeLogEntry(String str) {

        // Uses the fixed numeric severity and component shown, through the same filtered path as
        // other message writes.
        writeLogEntry(4, 0, str);

    }

    /******************************************************************************
     *                                                                             *
     *      okToWrite(int severity, int component)                                 *
     *                                                                             *
     *******************************************************************************/
    public static boolean okToWrite(int severity, int component) {

        // True exactly when a handle exists; the check uses the fixed provider "valvatia" and does
        // not count stats.
        LogHandle handle = eventThread.getHandle(severity, "valvatia",component, true,null,null);
        return(handle == null) ? false : true;
    }



    /**********************************************************************************/
    /*              WriteLogFormatted convenience wrapper functions                     */
    /**********************************************************************************/
    public static void writeLogFormatted(int severity, int component, String strID, Object arg1) {

        // Each wrapper packs its arguments, in order, into an array and delegates to the array
        // form, which counts stats and filters.
        Object[] args = new Object[1];

        args[0] = arg1;
        writeLogFormatted(severity,component,strID,args);
    }

    public static void writeLogFormatted(int severity, int component, String strID, Object arg1, Object arg2) {

        Object[] args = new Object[2];

        args[0] = arg1;
        args[1] = arg2;
        writeLogFormatted(severity,component,strID,args);
    }

    public static void writeLogFormatted(int severity, int component, String strID, Object arg1, Object arg2, Object arg3) {

        Object[] args = new Object[3];

        args[0] = arg1;
        args[1] = arg2;
        args[2] = arg3;
        writeLogFormatted(severity,component,strID,args);
    }


    public static void writeLogFormatted(int severity, int component, String strID, Object arg1, Object arg2, Object arg3, Object arg4) {

        Object[] args = new Object[4];

        args[0] = arg1;
        args[1] = arg2;
        args[2] = arg3;
        args[3] = arg4;
        writeLogFormatted(severity,component,strID,args);
    }

    public static void writeLogFormatted(int severity, int component, String strID, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {

        Object[] args = new Object[5];

        args[0] = arg1;
        args[1] = arg2;
        args[2] = arg3;
        args[3] = arg4;
        args[4] = arg5;
        writeLogFormatted(severity,component,strID,args);
    }


    /**
     * Update log by updating an internal serverstats value.
     *
     * @param severity
     **/

    private static void updateServerStats(int severity) {

        // Only SEVERE, ERROR and WARNING increment a counter; every other severity is ignored.
        switch (severity) {
            case Severity.SEVERE:
                ServerStats.logEvent(ServerStats.STAT_SevereErrorsLogged);
                break;
            case Severity.ERROR:
                ServerStats.logEvent(ServerStats.STAT_ErrorsLogged);
                break;
            case Severity.WARNING:
                ServerStats.logEvent(ServerStats.STAT_WarningsLogged);
                break;
            default:
                break;
        }

    }

}

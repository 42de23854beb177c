package com.valvatia.util;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogNotification;
import com.valvatia.services.base.ActionStatus;

/** A simple timer that allows logging of profiles of actions.  The
 *  class provides a static interface to a single timer object that stores
 *  a list of action statuses.  There are three public methods of interest:
 *      PTimer.enable               -- enables maintenance of profile data
 *      PTimer.addActionStatus      -- records an action status
 *      PTimer.dump                 -- dumps all accumulated events
 *
 *  PTimer.dump is usually used at the end of some large task, to dump the
 *  captured trace of events that the developer wishes to profile.
 *
 */

public class PTimer
{

/* - <!--[BEGINPROLOG]---------------------------------------------------> */
/* - Constants                                                               */
/* - <!--[ENDPROLOG]-----------------------------------------------------> */

    /** If true then profiling data is stored, default is false */
    public static boolean enabled = false;

    /**
     * When true action statuses are written to the log immediately, instead
     * of collecting them and writing out a dump at the end.
     */
    private static boolean traceMode = false;

    /**
     * The static instance of the timer object.
     */
    private static PTimer timerInstance = null;

    /* Maximum number of collected profile entries */
    private static final int MAX_LOG = 500;

/* - <!--[BEGINPROLOG]---------------------------------------------------> */
/* - Methods                                                                 */
/* - <!--[ENDPROLOG]-----------------------------------------------------> */

   /**
    * Enable/disable logging
    * @param bEnable boolean - true means start logging profiling events
    * @return nothing
    */
    public static synchronized void enable(boolean bEnable)
    {
        if (bEnable)
        {
            LogNotification.writeLogFormatted(4,
                "valvatia", 1, 5,
                "LOG_SERVER_1042");
            // Enabling keeps an existing instance, so events already collected survive.
            if (timerInstance == null) timerInstance = new PTimer();
        }
        else
        {
            // Disabling drops the instance and every collected event.
            timerInstance = null;
            LogNotification.writeLogFormatted(4,
                "valvatia", 1, 4,
                "LOG_SERVER_1043");
        }
        // addActionStatus and dump check timerInstance, not this flag.
        enabled = bEnable;
    }

    public static synchronized void enableTrace(boolean bEnable)
    {
        if (bEnable)
        {
            LogNotification.writeLogFormatted(4,
                "valvatia", 1, 5,
                "LOG_SERVER_1042");
            // Trace mode prints each status as it arrives instead of storing it.
            traceMode = true;
            if (timerInstance == null) timerInstance = new PTimer();
            System.out.println("======================== " +
                "Starting execution tracing ====================");
            System.out.println("Action\tTotal\tAction Calls");

        }
        else
        {
            traceMode = false;
            timerInstance = null;
            LogNotification.writeLogFormatted(4,
                "valvatia", 1, 4,
                "LOG_SERVER_1043");
        }
        enabled = bEnable;
    }

    /**
     * Returns whether timing is enabled.
     */
    public static boolean getTraceState()
    {
        // Reports the enabled flag only, not whether trace mode is on.
        return enabled;
    }

   /**
    * Does nothing.
    * @param algText String - ignored
    * @return nothing
    */
    public static synchronized void log(String algText)
    {
        return;
    }

   /**
    * Add an event.  This only does something if PTimer is enabled.
    * Each event added is stored until the system is dumped.
    * @param actionStatus ActionStatus - current status
    * @return nothing
    */
    public static synchronized void addActionStatus(ActionStatus actionStatus)
    {
        // With no instance, neither enable nor enableTrace is on and the event is dropped.
        if (timerInstance == null) return;
        // Otherwise if in trace mode write this log entry immediately
        if (traceMode)
        {
            String statusString = actionStatus.toString();
            System.out.println(statusString);
            LogEvent.writeLogEntry(16777218L, statusString);
        }
        else if (timerInstance.nEvents < MAX_LOG)
        {
            // Once MAX_LOG (500) events are stored, further ones are dropped until showTimes
            // resets the count.
            timerInstance.timerData[timerInstance.nEvents] = actionStatus;
            timerInstance.nEvents++;
        }
    }

    /**
     * Return the number of events that are in the table
     */
    public static synchronized int getEventCount()
    {
        if (timerInstance == null) return 0;
        return timerInstance.nEvents;
    }

    /**
     * Return the event as a string.
     * @param n index of event to return (0-based).
     */
    public static synchronized String getEventText(int n)
    {
        if (timerInstance == null) return "error";
        // Indexes at or above the stored count return "error" instead of throwing.
        if (n >= timerInstance.nEvents) return "error";
        return timerInstance.timerData[n].toString();
    }

   /**
    * Dump the system to the log and the system output.  (Really bad idea
    * to do this from generating servlets, which run multithreaded!)
    * @return nothing
    */
    public static synchronized void dump()
    {
        if (timerInstance != null) timerInstance.showTimes();
    }

    /**
     * Fixed capacity of MAX_LOG; nEvents counts the filled slots from index 0.
     */
    private ActionStatus[] timerData = new ActionStatus[MAX_LOG];
    private int nEvents;

    public void showTimes()
    {
        LogEvent.writeLogEntry(16777218L,
            "======================== Timer output ====================");
        LogEvent.writeLogEntry(16777218L, "Action\tTotal\tAction Calls");
        System.out.println(
            "======================== Timer output ====================");
        System.out.println("Action\tTotal\tAction Calls");
        for (int i = 0; i < nEvents; i++)
        {
            LogEvent.writeLogEntry(16777218L, timerData[i].toString());
            System.out.println(timerData[i].toString());
        }
        LogEvent.writeLogEntry(16777218L,
            "======================== End Timer output ================");
        System.out.println(
            "======================== End Timer output ================");
        // Resetting the count restarts collection; old entries are overwritten in place.
        nEvents = 0;
    }
}

/*
 * Queues log records for a notification thread taken from LogManager when the class loads. Each
 * write method first asks that thread for a LogHandle from the severity, provider, component and
 * text, and drops the record when none comes back. Otherwise it builds a Log, adds it to the
 * thread's shared queue while holding the thread's lock, and notifies one waiter. The convenience
 * overloads pack loose arguments into an array, writeException turns a stack trace into text for
 * writeLog, and update swaps in a new thread, queue and lock.
 */
package com.valvatia.appserver.logmanager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class LogNotification {
  public final static String VALVATIA = "valvatia";  //provider name for log objects from Valvatia infrastructure
  /**
   * Set to true only in the static block when a notification thread exists, and the write methods
   * that check it return without logging while it is false.
   */
  private static boolean initialized = false;
  
  private static NotificationThread notificationThread = LogManager.getHandle().getNotificationThread();
  /**
   * Runs after notificationThread gets its value above, because static initializers run in textual
   * order.
   */
  static
  {
      if (notificationThread!=null)
      {
        initialized = true;
        logQueue = notificationThread.getLogQueue();
        lock = notificationThread.getLock();
      }
  }
  /**
   * These have no initializer, and giving them one would overwrite the values the static block
   * above has already assigned.
   */
  private static ArrayList logQueue;
  private static Object lock;

  protected static void setLogQueue( ArrayList queue )
  {
    logQueue = queue;
  }

  protected static void update( NotificationThread nThread, ArrayList queue, Object newLock )
  {
    notificationThread = nThread;
    logQueue = queue;
    lock = newLock;
  }


  public static void writeLogFormatted(int severity, String provider, int component, int eventType, String strID )
  {
    if (!initialized) 
      return;
    LogHandle handle = notificationThread.getHandle(severity, provider, component, strID, null );
    if (handle==null)
      return;
    Log log = new Log(severity, provider, component, EventType.getName(eventType), false, strID, null, handle, null);
    // Adding to the queue and notifying must both happen inside this block, because notify outside
    // it throws IllegalMonitorStateException.
    synchronized(lock)
    {
      logQueue.add(log);
      lock.notify();
    }
  }


  public static void writeLogFormatted( int severity, String provider, int component, int eventType, String strID, Object[] args)
  {
    if (!initialized) 
      return;
    LogHandle handle = notificationThread.getHandle(severity, provider, component, strID, args );
    if (handle==null)
      return;
    // This overload builds the Log with provider and event type.
    Log log = new Log(severity, provider, component, EventType.getName(eventType), false, strID, args, handle, null);
    synchronized(lock)
    {
      logQueue.add(log);
      lock.notify();
    }
  }


  public static void writeLogFormatted( int severity, String provider, int component, int eventType, String strID, Object[] args, Object logProducer )
  {
    if (!initialized) 
      return;
    LogHandle handle = notificationThread.getHandle(severity, provider, component, strID, null );
    if (handle==null)
      return;
    Log log = new Log(severity, provider, component, EventType.getName(eventType), false, strID, args, handle, logProducer);
    synchronized(lock)
    {
      logQueue.add(log);
      lock.notify();
    }
  }


  public static void writeLogFormatted( int severity, String provider, int component, int eventType, String strID, Object arg1, Object arg2)
  {
    // Hands off to the array overload, which does the initialized check.
    Object [] args = {arg1, arg2};
    writeLogFormatted( severity, provider, component, eventType, strID, args );
  }


  public static void writeLogFormatted( int severity, String provider, int component, int eventType, String strID, Object arg1, Object arg2, Object arg3)
  {
    if (!initialized) 
      return;
    Object [] args = {arg1, arg2, arg3};
    writeLogFormatted( severity, provider, component, eventType, strID, args );
  }


  public static void writeLog( int severity, String provider, int component, int eventType, String msg, Object logProducer )
  {
    if (!initialized) 
      return;
    LogHandle handle = notificationThread.getHandle(severity, provider, component, msg, null );
    if (handle==null)
      return;
    // The raw message goes in with the flag set to true, whereas the formatted variants pass false
    // and a string id.
    Log log = new Log(severity, provider, component, EventType.getName(eventType), true, msg, null, handle, logProducer);
    synchronized(lock)
    {
      logQueue.add(log);
      lock.notify();
    }
  }


  public static void writeException(int severity, String provider, int component, int eventType, String msg, Throwable thr)
  {
    if (notificationThread == null)
      return;
    LogHandle handle = notificationThread.getHandle(severity, null, component, null, null );
    if (handle==null)
      return;
    // Any message text is written directly before the stack trace, and thr must not be null
    // because printStackTrace is called on it.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter( sw );
    if (msg != null)
      pw.write(msg);
    thr.printStackTrace(pw);
    pw.close();
    writeLog(severity, provider, component, eventType, sw.toString(), null);
  }


  public static boolean okToWrite(int severity, String provider, int component, int eventType)
  {
    if (notificationThread == null)
      return false;
    // Uses the same handle lookup that the write methods use as their filter, so true means a
    // record with these settings would pass that check.
    LogHandle handle = notificationThread.getHandle(severity, provider, component, null, null );
    if (handle==null)
      return false;
    else
      return true;
  }

}

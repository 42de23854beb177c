package com.valvatia.appserver.utils;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/** Periodic execution on a single background thread shared by all
  * Periodical clients. The thread starts when the class is loaded and
  * runs until terminate() is called.
  */
public class PeriodicExecution extends Thread
{
  /**
    * Keep one and only one instance
    */
  private static PeriodicExecution instance = new PeriodicExecution();

  /**
    * Every registered client, kept in a queue sorted by due date.
    *  This list is synchronized on, so synchronize() methods are not used.
    */
 private static Vector executionQueue = new Vector();
 private boolean stopExecution = false;
  /**
    * Overdue entries taken out of the queue during a pass; guarded by executionQueue.
    */
 private final Vector heldEntries = new Vector();

  /**
    * Private constructor, instaniated ONCE from static variable above,
    *  starts the thread
    */
  private PeriodicExecution()
  {
    start();
  }

  /**
    * Return the one and only instance of the periodic execution thread
    */
  public static PeriodicExecution getInstance()
  {
    return instance;
  }

  /**
    * Add a callback to the execution queue for execution based on the
    *  interval parameter
    * @param seconds Execution interval in seconds (i.e. every 60 seconds,
    *  every 1500 seconds, etc.)
    */
  public void addEntry( int seconds, Periodical callback )
    throws IllegalArgumentException
  {
    // Multiplied as long so large intervals do not overflow int: 3,000,000 seconds gives
    // 3,000,000,000 ms.
    long millis = seconds * 1000L;

    if( callback == null )
      throw new IllegalArgumentException( "Periodical callback can not be null" );

    ExecutionEntry s = new ExecutionEntry( millis, callback );
    requeue( s );

    notifyExecutioner();
  }

  public boolean removeEntry( int seconds, Periodical callback )
  {
    long millis = seconds * 1000L;

    boolean removed = false;

    synchronized( executionQueue )
    {
      for( Iterator i = executionQueue.iterator(); i.hasNext(); )
      {
        ExecutionEntry e = (ExecutionEntry)i.next();
        // Both the interval and the same callback instance must match; every matching duplicate is
        // removed.
        if( e.intervalMillis == millis && e.periodical == callback )
        {
          i.remove();
          removed = true;
        }
      }
      for( Iterator i = heldEntries.iterator(); i.hasNext(); )
      {
        ExecutionEntry e = (ExecutionEntry)i.next();
        if( e.intervalMillis == millis && e.periodical == callback )
        {
          i.remove();
          removed = true;
        }
      }
    }
    return removed;
  }

  public void terminate()
  {
    stopExecution = true;
    // Wakes the thread so it sees the flag now rather than at the next due date.
    notifyExecutioner();
  }

  public void run()
  {
    while( !stopExecution )
    {
      try
      {
        processExpiredCallbacks();

        try
        {
          synchronized( executionQueue )
          {
            long delay = calcDelay();
            executionQueue.wait( delay );
          }
        } catch( InterruptedException i )
        {
          // woken early; the loop re-checks the queue
        }
      } catch( Exception e )
      {
        LogEvent.writeLogEntry( Severity.ERROR, Component.ALL,
          new StringBuffer("Error in periodic execution: ").append(e.getMessage()).toString());
      }
    }
  }

  private void notifyExecutioner()
  {
    synchronized( executionQueue )
    {
      executionQueue.notify();
    }
  }

  // 0 means wait until notified
  private long calcDelay()
  {
    long delay = 0;
    long current = System.currentTimeMillis();

    // An empty queue returns 0, which makes wait() block until addEntry or terminate notifies.
    if( executionQueue.size() == 0 )
    {
      delay = 0;
    }
    else
    {
      delay = ((ExecutionEntry)executionQueue.get(0)).dueDate - current;
      // An entry already due waits 1000 ms instead of 0, because a wait of 0 would block until
      // notified.
      if( delay <= 0 ) delay = 1000;
    }

    return delay;
  }

  private void processExpiredCallbacks()
  {
    ExecutionEntry entry = null;
    Vector hold = heldEntries;

    do
    {
      // An overdue entry is held out of the queue until the whole pass ends, so a short-interval
      // client cannot be picked up again in the same pass.
      entry = getOverdueEntry();
      if( entry != null )
      {
        // The next due date is set before the callback runs, so the interval runs from the start
        // of the call, not its end.
        reschedule( entry );
        try
        {
          // A failing callback is logged and the pass goes on with the next overdue entry.
          entry.periodical.periodicCall();
        } catch( Exception e )
        {
          LogEvent.writeLogEntry( Severity.ERROR, Component.ALL,
            new StringBuffer("Error performing periodic task: ").append(e.getMessage()).toString());
        }
      }
    } while( entry != null );

    if( hold.size() > 0 )
    {
      synchronized( executionQueue )
      {
        for( int i = 0; i < hold.size(); i++ )
        {
          entry = (ExecutionEntry)hold.get( i );
          requeue( entry );
        }
        hold.clear();
      }
    }
  }

  private ExecutionEntry getOverdueEntry()
  {
    ExecutionEntry entry = null;
    synchronized( executionQueue )
    {
      if( executionQueue.size() > 0 )
      {
        entry = (ExecutionEntry)executionQueue.get(0);
        if( entry.dueDate <= System.currentTimeMillis() )
        {
          executionQueue.remove(entry);
          heldEntries.add(entry);
        } else
        {
          entry = null;
        }
      }
    }

    return entry;
  }

  private void reschedule( ExecutionEntry entry )
  {
    entry.dueDate = System.currentTimeMillis() + entry.intervalMillis;
  }

  private void requeue( ExecutionEntry entry )
  {
    int insertionPoint = 0;
    synchronized( executionQueue )
    {
      //binary search to find the position in the execution queue that keeps
      //it sorted by due date, and add the new entry there.
      insertionPoint = Collections.binarySearch( executionQueue, entry, entry );
      // A negative result encodes the insertion point as -(point) - 1: -3 means insert at index 2.
      if( insertionPoint < 0 ) insertionPoint = (-insertionPoint) - 1;
      executionQueue.add( insertionPoint, entry );
    }
  }

  /**
   * Ordering and equality look only at dueDate, so two entries due at the same millisecond compare
   * equal.
   */
  private class ExecutionEntry implements Comparator
  {
    long dueDate;
    long intervalMillis;
    Periodical periodical;
    public ExecutionEntry( long interval, Periodical callback )
    {
      dueDate = System.currentTimeMillis() + interval;
      intervalMillis = interval;
      periodical = callback;
    }

    public int compare( Object obj1, Object obj2 )
    {
      Long date1;
      Long date2;

      if( obj1 instanceof Long )
      {
        date1 = (Long)obj1;
      } else
      {
        date1 = new Long( ((ExecutionEntry)obj1).dueDate );
      }

      if( obj2 instanceof Long )
      {
        date2 = (Long)obj2;
      } else
      {
        date2 = new Long( ((ExecutionEntry)obj2).dueDate );
      }

      int diff = date1.compareTo( date2 );

      return diff;
    }

    public boolean equals( Object obj )
    {
      boolean same;
      if( obj instanceof Long )
      {
        same = (((Long)obj).longValue() == dueDate);
      } else
      {
        same = (dueDate == ((ExecutionEntry)obj).dueDate);
      }
      return same;
    }
  }
}

/*
 * Runs a background thread that takes a server statistics snapshot at a fixed interval, writes
 * each one to a default log, and writes extra warnings when a snapshot meets configured criteria.
 * initMatrix reads the criteria from BSConfig into parallel arrays that matrixLock guards.
 * dispatch compares each snapshot against every criterion and sends a ServerStatsWarningLog to
 * that criterion's own handle when it matches. The run loop waits on the inherited lock for the
 * poll interval and queues a snapshot only after setIsServerReady(true). flush then drains the
 * queue outside the lock, and cleanUp stops the loop and flushes what is left.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.Product;
import com.valvatia.ServerVersion;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

import java.util.StringTokenizer;

public class ServerStatsThread extends DriverThread
{
    private LogHandle defaultHandle;

    /**
     * items, comparators, thresholds, msgs and handles are parallel arrays of length criteriaSize:
     * index i holds one accepted criterion's statistic key, comparator code, limit, message text
     * and target log.
     */
    private int[] items;
   
    private int [] comparators;
 
    private float[] thresholds;
  
    private String[] msgs;
 
    private LogHandle[] handles;
   
    /**
     * Number of criteria initMatrix accepted; zero means only the default log is written and the
     * arrays are not built.
     */
    private int criteriaSize;

    /**
     * Milliseconds between snapshots; initPollInterval replaces this default from configuration.
     */
    private int pollInterval = 60000;

    /**
     * Static, so one setIsServerReady call affects every instance; until it is true the run loop
     * keeps waiting without taking snapshots.
     */
    private static boolean isServerReady = false;
    private static final String EOL = System.getProperty("line.separator", "\n"); 
    /**
     * Header written once to the default log when run starts.
     */
    private static final String SERVER_STATISTICS_PREAMBLE = 
    	"Server Statistics Log Started"+EOL+
    	Product.getProductName()+" version: "+ServerVersion.getCurrentVersion()+EOL+ EOL;
    

    public static void setIsServerReady(boolean isReady)
    {
	isServerReady = isReady;
    }

    /**
     * Guards the criteria arrays so that a rebuild in initMatrix and a comparison in dispatch
     * never interleave.
     */
    private Object matrixLock = new Object();

    public ServerStatsThread(LogManager logManager, ObservableProperties policy) 
    {
	super(logManager, policy, 1);
	setName(Messages.getString("ServerStatsThread.2")); //$NON-NLS-1$
	initPollInterval();
	try 
	{
	    // On failure defaultHandle stays null; dispatch and run both skip a null handle, so the
	    // thread still runs.
	    defaultHandle = new LogHandle(logManager, policy, "logging.serverStats.default");
	} catch (LoggerException le)
	{
	    System.out.println(le.toString());
	    le.printStackTrace();
	}
	initMatrix();
    }

    private void initPollInterval()
    {
	try
	{
	    // The setting is in seconds, so 30 gives 30000 ms; a missing or non-numeric value throws
	    // and falls back to 60000 below.
	    pollInterval = Integer.parseInt(BSConfig.getProperty("logging.serverStats.snapshotInterval"))*1000;
	} catch (Exception e)
	{
	    String extStrPattern = Messages.getString("ServerStatsThread.0"); //$NON-NLS-1$
	    String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty("logging.serverStats.snapshotInterval"));
	    System.out.println(extStrMessage);
	    pollInterval = 60000;
	}
    }


    public void initMatrix()
    {
	// criteria is a comma-separated list of names such as "cpu,mem"; each name prefixes its own
	// enabled, item, comparator, threshold and message keys.
	String criteriaValue = BSConfig.getProperty("logging.serverStats.criteria", "");
	StringTokenizer criteriaST = new StringTokenizer(criteriaValue, ",");
	synchronized(matrixLock)
	{
	    // The first pass only counts usable criteria so the arrays can be sized exactly; the
	    // second pass must apply the same tests in the same order to fill them.
	    criteriaSize = 0;
	    while (criteriaST.hasMoreTokens())
	    {
		String criterionName = criteriaST.nextToken();
		String criterionEnabled = BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".enabled", "true");
		// enabled defaults to true, so a criterion without that key is included; any other value,
		// ignoring case and surrounding spaces, skips it.
		if (!criterionEnabled.trim().equalsIgnoreCase("true"))
		    continue;
		int item = ServerStats.getKeyIntValue(BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".item", "").trim());
		// -1 means getKeyIntValue did not recognise the item name.
		if (item == -1)
		    continue;
		try {
		    // only validates the threshold; the value is read again below
		    Float.parseFloat(BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".threshold"));
		    // Counted only once both the item and the threshold pass.
		    criteriaSize++;
		} catch (Exception e)
		{
		    String extStrPattern = Messages.getString("ServerStatsThread.1"); //$NON-NLS-1$
		    String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".threshold"));
		    System.out.println(extStrMessage);
		}
	    }
	    // No arrays are allocated when nothing qualifies, and dispatch checks criteriaSize before
	    // it touches them.
	    if (criteriaSize == 0)
		return;
	    items = new int [criteriaSize];
	    comparators = new int [criteriaSize];
	    thresholds = new float [criteriaSize];
	    handles = new LogHandle[criteriaSize];
	    msgs = new String[criteriaSize];
	    // The first tokenizer is exhausted, so a fresh one walks the same list again.
	    criteriaST = new StringTokenizer(criteriaValue, ",");
	    // i advances only when a slot is filled, so skipped names leave no gaps: with a,b,c where
	    // b is disabled, a fills slot 0 and c fills slot 1.
	    for (int i = 0; criteriaST.hasMoreTokens(); )
	    {
		String criterionName = criteriaST.nextToken();
		String criterionEnabled = BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".enabled", "true");
		if (!criterionEnabled.trim().equalsIgnoreCase("true"))
		    continue;
		String keyString = BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".item", "").trim();
		int item = ServerStats.getKeyIntValue(keyString);
		
		// Written after the -1 check, so a rejected item never takes a slot.
		if (item == -1)
		    continue;
		items[i] = item;
		String comparator = BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".comparator", "").trim();
		// The code chooses the test in walkThroughCriteria: 0 is >=, 1 is >, 2 is ==, 3 is <, 4 is
		// <=; any other code never produces a warning.
		comparators[i] = Comparator.getValue(comparator);
		try
		{
		    thresholds[i] = Float.parseFloat(BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".threshold", ""));
		} catch (Exception e)
		{
		    String extStrPattern = Messages.getString("ServerStatsThread.1"); //$NON-NLS-1$
		    String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".threshold"));
		    System.out.println(extStrMessage);
		    continue;
		}
		msgs[i] = BSConfig.getProperty("logging.serverStats.criterion."+criterionName+".message");
		try {
		    // If the handle cannot be created the slot keeps a null handle, and dispatch drops
		    // that criterion's warnings.
		    handles[i] = new LogHandle(logManager, policy, 1, criterionName);
		} catch (LoggerException le)
		{
		    System.out.println(le.toString());
		    le.printStackTrace();
		}
		i++;
	    }
	}
    }

    /**
     * Writes the snapshot to the default log first, then checks it against the criteria while
     * holding matrixLock.
     */
    void dispatch(ServerStatsLog log)
    {
    	
        dispatch(defaultHandle, log);
        if (criteriaSize == 0)
            return;
        synchronized(matrixLock)
        {
            walkThroughCriteria(log);
        }
    }

    /**
     * Null handles, left by a failed LogHandle construction, are skipped.
     */
    private void dispatch(LogHandle handle, Object log)
    {
        if (handle != null)
            handle.dispatch(log);
    }

    public void run() 
    {
        if (defaultHandle != null)
            defaultHandle.dispatch(SERVER_STATISTICS_PREAMBLE);

        for (int waited = 0; keepAlive; ) 
        {
            try
            {
                synchronized (lock) 
                {
                    // Returns when the timeout expires or the thread is notified; keepAlive is
                    // checked after every wake so cleanUp ends the loop.
                    lock.wait(pollInterval);
                    if (!keepAlive)
                    break;
                    if (!isServerReady)
                    continue;
                    
                    waited += pollInterval;
                    
                    ServerStatsLog log = ServerStats.getServerStatsLog(true);
                    
                    // The snapshot is only queued under lock; flush dispatches it after the lock
                    // is released.
                    logQueue.add(log);
                }
		// Once waited the pollInterval, flush the queue
                // and reset the wait period to zero
                
                flush();
                
                waited = 0;
            } 
            catch (InterruptedException ie) 
            {
                // okay.  It happens all the time.
            } 
            catch (Throwable thr) 
            {
                // Any other failure is printed and the loop continues, so one bad snapshot does
                // not end the thread.
                System.err.println(Messages.getString("ServerStatsThread.3"));
                thr.printStackTrace();
            }
        }
        if (isDebug)
            System.out.println("ServerStats Threaded ended");

    }

    private void flush()
    {
        Object [] queueClone = null;
        synchronized (lock)
        {
            // Copies and clears the queue under lock, then dispatches the copy without it; entries
            // added in the meantime wait for the next flush.
            queueClone = logQueue.toArray();
            logQueue.clear();
        }

        for( int i = 0; i < queueClone.length; i++)
        {
            dispatch((ServerStatsLog)queueClone[i]);
        }
    }
    
    /**
     * Runs every criterion against the snapshot; a match sends a warning carrying that criterion's
     * details to its own handle, separate from the default log.
     */
    private void walkThroughCriteria(ServerStatsLog log)
    {
        for (int i = 0; i < handles.length; i++)
        {
	    // With comparator 1 and threshold 80, a value of 85 sends a warning and exactly 80 does
	    // not; comparator 0 would warn on both.
	    if (comparators[i] == 0)
	    {
		if (log.getValue(items[i]) >= thresholds[i])
		{
                    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i]));
		}
            } else if (comparators[i] == 1)
	    {
		if (log.getValue(items[i]) > thresholds[i])
		{
                    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i]));
		}
            } else if (comparators[i] == 2)
	    {

		if (log.getValue(items[i]) == thresholds[i])
		{
                    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i]));
		}
            } else if (comparators[i] == 3)
	    {
		if (log.getValue(items[i]) < thresholds[i])
		{
                    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i]));
		}
            } else if (comparators[i] == 4)
	    {
		if (log.getValue(items[i]) <= thresholds[i])
		{
                    dispatch(handles[i], new ServerStatsWarningLog(items[i], comparators[i], thresholds[i], msgs[i]));
		}
	    }
        }
    }
    
    public void cleanUp()
    {
        // Stops the loop, interrupts any wait, and flushes the queued snapshots on the calling
        // thread.
        keepAlive = false;
        interrupt();
        flush();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("----------- Server Status Thread ---------------\n");
        sb.append("---default Drivers---\n");
        sb.append(defaultHandle);
        // handles is null until initMatrix accepts at least one criterion.
        if (handles != null)
        {
            sb.append("there are "+handles.length+" criteria\n");
            for (int i = 0; i < handles.length; i++)
            {
                sb.append("i: "+i);
                sb.append("\t items: ").append(" "+items[i]);
		sb.append("\t comparators: "+Comparator.getName(comparators[i]));
                sb.append("\t thresholds: "+thresholds[i]);
                sb.append("\t messages: "+msgs[i]);
                sb.append("\t handles: "+handles[i]);
                sb.append("\n");
            }
        }
        return sb.toString();
    }

}

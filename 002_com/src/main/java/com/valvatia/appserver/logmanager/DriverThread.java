package com.valvatia.appserver.logmanager;

import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic drivers thread for logManager drivers.
 */
public abstract class DriverThread extends Thread {

	/**
	 * boolean flag that keeps the thread running;
	 * cleared when the thread is shut down.
	 */
	volatile boolean keepAlive  =  false;

	/**
	 * Contains properties
	 */
	protected ObservableProperties policy = null;

	public final static int SECONDS_TO_MILLIS = 1000;

	/**
 	 * Running queue
     */
    protected ArrayList logQueue = new ArrayList(1000);
	/**
 	 * Object used for locking
     */
	protected Object lock = new Object();

	LogManager logManager;

	/**
	 * Names of the drivers flushed by this thread, in flush order.
	 */
	protected List driverNames = new ArrayList();

	/**
	 * Milliseconds between flushes, from logging.<category>.flush.interval (seconds, default 60).
	 */
	protected int interval;

	/**
	 * Queue size that triggers a flush, from logging.<category>.flush.threshold. A positive
	 * value switches the thread to threshold mode.
	 */
	protected int thresholdSize;
	protected boolean isLogByThreshold;

	/**
	 * this indicator is used to track LogManager
	 * life cycle, debug messages should be printed at
	 * System.out using this flag.
	 */
	final static boolean isDebug  =
		new Boolean(System.getProperty("isDebug", "false")).booleanValue();

	public DriverThread(LogManager logManager, ObservableProperties policy, int categoryIntValue){
		this.logManager = logManager;
		this.policy =  policy;

		String prefix = "logging." + Category.getCamelName(categoryIntValue) + ".flush.";
		interval = StringUtil.safeParseInt(policy.getProperty(prefix + "interval"), 60) * SECONDS_TO_MILLIS;
		thresholdSize = StringUtil.safeParseInt(policy.getProperty(prefix + "threshold"), 0);
		isLogByThreshold = thresholdSize > 0;
		// Set before start so the subclass run loop is entered. Clearing it ends that loop.
		keepAlive = true;
	    // A daemon thread does not keep the JVM alive. This must be called before start(),
	    // otherwise Thread throws IllegalThreadStateException.
	    setDaemon(true);
	}

	/**
	 * Renders queue available for locking
	 */
	public ArrayList getLogQueue(){
		// The list is a plain ArrayList. Anyone touching it must hold getLock(), the same monitor
		// flush uses to copy and clear it.
		return logQueue;
	}

	/**
	 * Flushes every driver of this thread that the log manager holds.
	 */
	protected void flushDrivers(){
		for (int i = 0; i < driverNames.size(); i++) {
			ILogDriver driver = logManager.getDriver((String)driverNames.get(i));
			if (driver != null) driver.flush();
		}
	}

	public Object getLock(){
		return lock;	
	}

	/**
	 * This is typically used when log driver is shut down
	 */
	public void close(){

	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("keepAlive=" + keepAlive);
		sb.append(System.getProperty("line.separator"));
		return sb.toString();
	}

}

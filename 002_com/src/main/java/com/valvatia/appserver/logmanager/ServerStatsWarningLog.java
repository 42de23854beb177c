/*
 * Holds one criterion hit with its statistic key, comparator code, threshold and message, and
 * renders it as text for a log handle.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.ServerStats;

public class ServerStatsWarningLog
{
    private int item;
    private int comparator;
    private float threshold;
    private String msg;
    private static final String EOL = System.getProperty("line.separator", "\n");

    public ServerStatsWarningLog(int item, int comparator, float threshold, String msg)
    {
	this.item = item;
	this.comparator = comparator;
	this.threshold = threshold;
	this.msg = msg;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	// Name, comparator and threshold are appended back to back with no separators, followed by the
	// message on its own line.
	sb.append(ServerStats.getName(item));
	sb.append(Comparator.getName(comparator));
	sb.append(threshold);
	sb.append(EOL);
	sb.append(msg).append(EOL);
	return sb.toString();
    }

} //~ServerStatsWarningLog

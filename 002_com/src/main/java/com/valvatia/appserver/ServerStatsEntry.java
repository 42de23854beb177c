package com.valvatia.appserver;

import java.util.HashMap;

/**
 * This is information about a single server stats counter
 * If requested, there is also latency information (ie. there were a number of requests and they took on average 233ms)
 * and this entry also allows for the definition of subcategory events (eg Web Service Requests broken down by method name or model name)
 */
public class ServerStatsEntry {

    public String name;
    /**
     * These fields are volatile so that reads made outside synchronized code, such as getCount and
     * the snapshot writes, see current values.
     */
    public volatile long count;
    public volatile long totalElapsed;
    public volatile long maxLatency;

    /**
     * Null until the first child is added. ServerStats replaces this map rather than adding to it.
     */
    public HashMap namedEntries;

    ServerStatsEntry(String name) {
        this.name = name;
    }

    public ServerStatsEntry(String name, long count, long totalElapsed, long maxLatency, HashMap namedEntries) {
        this.name = name;
        this.count = count;
        this.totalElapsed = totalElapsed;
        this.maxLatency = maxLatency;
        this.namedEntries = namedEntries;
    }

    /**
     * increments the count on this entry
     */
    public synchronized void incrementCount() {
        count++;
    }

    /**
     * increments the count and the total elapsed time
     */
    public synchronized void incrementCountAndTotalElapsed(long elapsedTime) {
        count++;
        totalElapsed += elapsedTime;

        // maxLatency holds the largest single elapsed time since the last reset.
        if (elapsedTime > maxLatency) {
            maxLatency = elapsedTime;
        }
    }
}

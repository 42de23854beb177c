/*
 * Holds a snapshot of server statistics entries and renders them as text. The array constructor
 * copies each entry and clones any named sub-entry map, so later changes to the source do not
 * alter the snapshot. toString prints each entry not marked run-model-only, and recurses into
 * named sub-entries under slash-joined prefixes.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.ServerStatsEntry;

import java.util.HashMap;

/******************************************************************************
*                ServerStatsLog Class                                         *
*******************************************************************************/
public class ServerStatsLog 
{

	/**
	 * Only the array constructor fills this; getValue and toString need it non-null.
	 */
	private ServerStatsEntry entries[] = null;
	private static final String EOL = System.getProperty("line.separator", "\n");

	protected long timeStamp = System.currentTimeMillis();

	public ServerStatsLog() {

	}
	public ServerStatsLog(ServerStatsEntry[] e) {
		entries = new ServerStatsEntry[e.length];

		for (int i=0; i<e.length;i++) {
			if (e[i].namedEntries == null) {
				entries[i] = new ServerStatsEntry(
						e[i].name, e[i].count,
						e[i].totalElapsed, e[i].maxLatency, null);
			}
			else {
				entries[i] = new ServerStatsEntry(
						e[i].name, e[i].count,
						e[i].totalElapsed, e[i].maxLatency, (HashMap) e[i].namedEntries.clone());
			}
		}

	}


	/**
	 * key is an index into the snapshot array, so an out-of-range key throws.
	 */
	public long getValue(int key) {
		return entries[key].count;
	}
	
	/**
	 * Static, so it is shared by all instances; it only grows, tracking the longest output seen,
	 * to presize later buffers.
	 */
	private static int curMaxStrLen = 500;

	/**
	 * Returns a string representation of a whole ServerStatsEntry array.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(curMaxStrLen);

	   for (int i = 0; i < entries.length; i++) {
		      if ( ! ServerStats.isRunModelOnly(i)) {
				addEntryToOutput(entries[i], buf, null);
		      }
	   }

		String retval = buf.toString();

		// Store max string size to help size future buffers
		if (retval.length() > curMaxStrLen) {
			curMaxStrLen = retval.length();
		}

		return retval;
	}
	            

	/**
	 * Outputs a ServerStatsEntry to a buffer, adding in latency statistics.
	 */
	private static void addEntryToOutput(ServerStatsEntry entry, StringBuffer buf, String baseName) {
        
        if ( baseName != null) {
       		buf.append(baseName).append("/");
        }
		buf.append(entry.name).append(": ").append(entry.count);

        /* Looks a little ugly, but we don't want any divide by 0 errors. */
        if ((entry.count > 0) && (entry.totalElapsed != 0)) {
            buf.append(" Latency: ");
            long avg = entry.totalElapsed / entry.count;
            buf.append(avg);
            buf.append(" Max: ").append(entry.maxLatency);
        }

        buf.append(EOL);

        if (entry.namedEntries != null) {
            // Builds the path prefix; entry "db" with child "query" prints "db/query: ...", and
            // deeper levels keep appending.
            baseName = (baseName == null) ? entry.name : baseName + "/" + entry.name;
			Object[] values = entry.namedEntries.values().toArray();
			if (values != null ) {
				for(int i=0; i<values.length; i++) {
					Object o = values[i];
					addEntryToOutput( (ServerStatsEntry) o, buf, baseName);
				}
			}
                
        }
	}
}

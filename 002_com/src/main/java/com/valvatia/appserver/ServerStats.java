package com.valvatia.appserver;

import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.appserver.logmanager.ServerStatsLog;
import com.valvatia.appserver.logmanager.ServerStatsThread;
import com.valvatia.common.TemplateCache;
import com.valvatia.factory.model.implementation.ModelIxmlCache;
import com.valvatia.xml.schema.SchemaCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * this is basically just a look up table
 */
public class ServerStats {
    // these values can be expanded as necessary.
    public static final int STAT_Sessions = 0;
    /**
     * Each constant is an index into both names and entries. Its position must match the name at
     * the same position in names.
     */
    public static final int STAT_RestoredSessions = 1;
    public static final int STAT_ModelCacheEntries = 2;
    public static final int STAT_ModelCacheRegenEntries = 3;
    public static final int STAT_EngineRequests = 4;
    public static final int STAT_ModelsInstantiated = 5;
    public static final int STAT_Regens = 6;
    public static final int STAT_RegensFromCache = 7;
    public static final int STAT_FullRegens = 8;
    public static final int STAT_OutputCacheHits = 9;
    public static final int STAT_OutputCacheMisses = 10;
    public static final int STAT_MemTotal = 11;
    public static final int STAT_MemFree = 12;
    public static final int STAT_MemInUse = 13;
    public static final int STAT_MethodCacheEntries = 14;
    public static final int STAT_ModelsInSessions = 15;
    public static final int STAT_ErrorsLogged = 16;
    public static final int STAT_SevereErrorsLogged = 17;
    public static final int STAT_WarningsLogged = 18;
    public static final int STAT_PeakSessions = 19;
    public static final int STAT_ActiveSessions = 20;
    public static final int STAT_ParallelModelRequests = 21;
    public static final int STAT_WebAppsInSessions = 22;
    public static final int STAT_WebAppRequests = 23;
    public static final int STAT_WebAppSOAPRequests = 24;
    public static final int STAT_WebAppMethodClassWritten = 25;
    public static final int STAT_WebAppJSPSourceWritten = 26;
    public static final int STAT_WebAppsInstantiated = 27;
    public static final int STAT_SchemaCacheHits = 28;
    public static final int STAT_SchemaCacheMisses = 29;
    public static final int STAT_SchemaCacheEntries = 30;
    public static final int STAT_ProfileCacheHits = 31;
    public static final int STAT_ProfileCacheMisses = 32;
    public static final int STAT_ProfileSetCacheHits = 33;
    public static final int STAT_ProfileSetCacheMisses = 34;
    public static final int STAT_ModelXmlCacheEntries = 35;
    public static final int STAT_SemaphoreTimeouts = 36;

    /**
     * Starts at the length of names and grows by one for each new name added by
     * addServerStatsEvent.
     */
    public static int statCount = 37;

    private static HashSet obsolete = new HashSet();

    /**
     * The match ignores case and returns -1 when there is none. A null key throws
     * NullPointerException.
     */
    public static int getKeyIntValue(String key) {
        for (int i = 0; i < names.length; i++)
            if (key.equalsIgnoreCase(names[i])) {
                return i;
            }
        // if not found simply return -1
        return -1;
    }

    /**
     * There is no bounds check. An id outside 0..statCount-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getName(int id) {
        return names[id];
    }

    static {
        // stats that are no longer collected; they are left out of the current stats map
        obsolete.add(new Integer(STAT_ModelCacheEntries));
        obsolete.add(new Integer(STAT_EngineRequests));
        obsolete.add(new Integer(STAT_ModelsInstantiated));
        obsolete.add(new Integer(STAT_MethodCacheEntries));
        obsolete.add(new Integer(STAT_ModelsInSessions));
        obsolete.add(new Integer(STAT_WebAppsInSessions));
        obsolete.add(new Integer(STAT_ActiveSessions));
    }

    /**
     * Logs a named time-based event that has a child named event
     */
    public static void logTimedEvent(int event, long elapsedTime, String firstLevelName, String secondLevelName) {
        // All three levels receive the same elapsed time. Example: (X, 50, "m", "p") adds one call
        // and 50 to X, to X's child "m", and to m's child "p".
        ServerStatsEntry parent = entries[event];
        parent.incrementCountAndTotalElapsed(elapsedTime);

        ServerStatsEntry param = logSubEntry(parent, elapsedTime, firstLevelName);

        if (secondLevelName != null) {
            logSubEntry(param, elapsedTime, secondLevelName);
        }
    }

    /**
     * Returns the child named subName, creating it on first use, after counting this call on it.
     */
    private static ServerStatsEntry logSubEntry(ServerStatsEntry baseEntry, long elapsedTime, String subName) {
        ServerStatsEntry rtn = null;

        if (baseEntry.namedEntries == null) {
            // lazy init of the map
            createNamedEntryMap(baseEntry, subName);
        }

        rtn = (ServerStatsEntry) baseEntry.namedEntries.get(subName);

        if (rtn == null) {
            // the map exists but has no entry for this name yet
            createNamedEntryMap(baseEntry, subName);
            rtn = (ServerStatsEntry) baseEntry.namedEntries.get(subName);
        }

        // now increment the call count and elapsed time for this param
        rtn.incrementCountAndTotalElapsed(elapsedTime);

        return rtn;
    }

    /**
     * Copy-on-write. A new map is built and then swapped in, so unsynchronized get calls never see
     * a map while it is being changed. The condition is re-checked under the lock because two
     * threads can both find the child missing.
     */
    private synchronized static void createNamedEntryMap(ServerStatsEntry baseEntry, String function) {
        // check to see if someone else has done the initialization for this function.
        if (baseEntry.namedEntries == null || baseEntry.namedEntries.get(function) == null) {
            HashMap newMap = null;

            if (baseEntry.namedEntries != null) {
                // The clone keeps the children already present, so their counters carry over.
                newMap = (HashMap) baseEntry.namedEntries.clone();
            } else {
                newMap = new HashMap(23);
            }

            ServerStatsEntry param = new ServerStatsEntry(function);
            newMap.put(function, param);
            baseEntry.namedEntries = newMap;
        }
    }

    /**
     * The order must match the STAT_ constants above.
     */
    private static String[] names = {"Sessions", "RestoredSessions", "ModelCacheEntries", "ModelCacheRegenEntries",
        "EngineRequests", "ModelsInstantiated", "Regens", "RegensFromCache",
        "FullRegens", "OutputCacheHits", "OutputCacheMisses", "MemTotal",
        "MemFree", "MemInUse", "MethodCacheEntries", "ModelsInSessions",
        "ErrorsLogged", "SevereErrorsLogged", "WarningsLogged", "PeakSessions",
        "ActiveSessions", "ParallelModelRequests", "WebAppsInSessions", "WebAppRequests",
        "WebAppSOAPRequests", "WebAppMethodClassWritten", "WebAppJSPSourceWritten", "WebAppsInstantiated",
        "SchemaCacheHits", "SchemaCacheMisses", "SchemaCacheEntries", "ProfileCacheHits",
        "ProfileCacheMisses", "ProfileSetCacheHits", "ProfileSetCacheMisses", "ModelXmlCacheEntries",
        "SemaphoreTimeouts"
    };

    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    private static ServerStatsEntry[] entries;


    static {
        // Static initializers run in textual order, so names must stay declared above this block,
        // or this block reads null.
        entries = new ServerStatsEntry[statCount];

        for (int i = 0; i < statCount; i++)
            entries[i] = new ServerStatsEntry(names[i]);

    }


    /**
     * Stats listed in obsolete are skipped by getCurrentStats.
     */
    public static boolean isRunModelOnly(int id) {
        return obsolete.contains(new Integer(id));
    }


    /** sets a particular entry */
    public static void setEntry(int item, long value) {
        // Overwrites only count. totalElapsed, maxLatency and the children are left as they are.
        entries[item].count = value;
    }

    /** logs an event that has no associated elapsed time */
    public static void logEvent(int type) {
        entries[type].incrementCount();
    }

    /** logs an event and the time it took to do it */
    public static void logTimedEvent(int item, long timeElapsed) {
        entries[item].incrementCountAndTotalElapsed(timeElapsed);
    }

    /**
     * gets a particular entries count
     */
    public static long getCount(int item) {
        return entries[item].count;
    }

    /**
     * Unlike getKeyIntValue, this lookup is case-sensitive. An existing name returns its index. A
     * new name is appended at index statCount, which is returned.
     */
    public synchronized static int addServerStatsEvent(String statName) {
        int i;

        // first see if the event already exists.
        for (i = 0; i < statCount; i++) {
            if (entries[i].name.equals(statName)) {
                // event already exists, return it
                return i;
            }
        }

        // if it doesnt exist, make a new one
        // resize all the arrays by 1
        ServerStatsEntry[] newEntries = new ServerStatsEntry[statCount + 1];

        // Existing entry objects are carried over, so their counters continue.
        System.arraycopy(entries, 0, newEntries, 0, statCount);

        newEntries[statCount] = new ServerStatsEntry(statName);
        newEntries[statCount].name = statName;

        String[] newNames = new String[statCount + 1];

        System.arraycopy(names, 0, newNames, 0, statCount);

        newNames[statCount] = statName;

        names = newNames;

        entries = newEntries;

        // now increment our static total event count
        statCount++;

        // update the stats thread with the new matrix info
        ServerStatsThread ssThread = LogManager.getHandle().getServerStatsThread();

        // The stats thread may not exist yet. In that case there is no matrix to rebuild.
        if (ssThread != null)
            ssThread.initMatrix();

        return statCount - 1;
    }

    /**
     * A TreeMap keeps keys sorted, and all values are strings, including SnapshotTime.
     */
    public static Map getCurrentStats(boolean resetCounters) {
        // first update the variables that need updating
        getSnapshotValues(resetCounters);

        // populate map with the name and string value
        TreeMap map = new TreeMap();

        // add snapshot time to the Map
        map.put("SnapshotTime", dateFormat.format(new Date()));

        // now populate with the static stats
        for (int i = 0; i < statCount; i++) {
            if (isRunModelOnly(i))
                continue;

            addEntryToMap(entries[i], map, null);
        }

        return map;
    }

    /**
     * builds the map containing the count and latency values of the entry and its named subelements.
     */
    private static void addEntryToMap(ServerStatsEntry entry, Map map, String prefix) {
        // Child keys are the parent key plus '_' plus the child name, for example X_m and then
        // X_m_p.
        String key = entry.name;

        if (prefix != null) {
            key = prefix + key;
        }

        String keyValue = Long.toString(entry.count);

        map.put(key, keyValue);

        // now if there is latency information calc it here
        if (entry.count > 0 && entry.totalElapsed != 0) {
            String keyLatency = key + "_Latency";
            // divide the total elapsed time by the count
            long latencyValue = entry.totalElapsed / entry.count;
            map.put(keyLatency, Long.toString(latencyValue));
        }

        // now if there are some named entries, put them into the map too.
        if (entry.namedEntries != null) {
            Object[] pEntries = entry.namedEntries.values().toArray();

            if (pEntries != null) {
                for (int j = 0; j < pEntries.length; j++) {
                    addEntryToMap((ServerStatsEntry) pEntries[j], map, key + '_');
                }
            }
        }
    }

    /**
     * The log is built before the counters and children are reset. PeakSessions is zeroed here as
     * well.
     */
    public static ServerStatsLog getServerStatsLog(boolean resetCounters) {
        // first update the variables that need updating
        getSnapshotValues(resetCounters);

        // copy entries into statslog
        ServerStatsLog log = new ServerStatsLog(entries);

        // need to now reset all entries...
        if (resetCounters) {
            for (int i = 0; i < statCount; i++) {
                // reset all system variables
                ServerStatsEntry entry = entries[i];
                entry.count = 0;
                entry.maxLatency = 0;
                entry.totalElapsed = 0;

                // now for the sub members
                if (entry.namedEntries != null) {
                    synchronized (ServerStats.class) {
                        entry.namedEntries = new HashMap(23);
                    }
                }
            }
        }

        return log;
    }


    /**
     * sets the snapshot values for the entries that need to be determined (ie. not incremental)
     * this method should be called before taking a server stats snapshot
     */
    private static void getSnapshotValues(boolean resetCounters) {
        getHostedSessionSnapshotValues(resetCounters);

        TemplateCache cache = TemplateCache.getTemplateCache();
        entries[STAT_ModelCacheEntries].count = cache.getCacheEntryCount();
        entries[STAT_ModelCacheRegenEntries].count = cache.getCacheRunmodelCount();
        // Always reported as 0.
        entries[STAT_MethodCacheEntries].count = 0;

        entries[STAT_SchemaCacheEntries].count = SchemaCache.getInstance().getCachedEntriesCount();
        entries[STAT_ModelXmlCacheEntries].count = ModelIxmlCache.getInstance().getCachedEntriesCount();

        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
        entries[STAT_MemTotal].count = total;
        entries[STAT_MemFree].count = free;
        // Example: a total of 512 MB with 200 MB free gives 312 MB in use.
        entries[STAT_MemInUse].count = total - free;
    }

    private static void getHostedSessionSnapshotValues(boolean resetCounters) {
        BowHttpSessionBindingListener bindListener = BowHttpSessionBindingListener.getInstance();

        if (bindListener != null) {
            int sessions = bindListener.getNumSessions();
            entries[STAT_Sessions].count = sessions;

            // The peak only rises here, so it holds the highest session count seen since the last
            // reset.
            if (entries[STAT_Sessions].count > entries[STAT_PeakSessions].count) {
                entries[STAT_PeakSessions].count = entries[STAT_Sessions].count;
            }
        }
    }

    /**
     * Returns the internal array itself. Adding a stat replaces the array rather than changing it,
     * so a caller keeps the names as they were when it called.
     */
    public static String[] getStatsAttributes() {
        return names;
    }
}

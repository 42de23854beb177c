/*
 * Stores values under string keys, each wrapped in a CacheEntry that records its creation and
 * expiry times. Whether an entry is still valid is decided by the ICachePolicy passed to the
 * constructor. get, put, isExpired and getCacheStatistics all look entries up through
 * getCacheEntry, which logs one server-wide hit or miss per lookup, so those counts measure
 * lookups rather than useful reads. Nothing here removes an expired entry; it stays in the map
 * until put overwrites it or clear empties the map.
 */
package com.valvatia.util.cache;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.ServeUtils;
import com.valvatia.services.base.TaggedData;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a basic object cache. It is not triggered, and does 
 * not flush cache entries. It just holds object data, and can 
 * determine if a cache entry is expired.
 */
public class ObjectCache {

    /**
     * Maps each key to its CacheEntry. Hashtable rejects null keys, so a null key throws on lookup
     * or insert.
     */
    private Map dataCache = new Hashtable();

    private ICachePolicy cachePolicy;

    /**
     * The hit and miss counters are registered once per class in ServerStats, so every ObjectCache
     * instance adds to the same two totals.
     */
    private static int serverStatsIndexHits = 
        ServerStats.addServerStatsEvent("OutputCacheHits");
    
    private static int serverStatsIndexMisses = 
        ServerStats.addServerStatsEvent("OutputCacheMisses");

    public ObjectCache(ICachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public Object get(String strKey) {
    
        // try to get the key for the cached data
        CacheEntry cachedOutput = getCacheEntry(strKey);

        // if not expired, return cached data
        if (cachePolicy.isExpired(cachedOutput)) 
            return null;
        
        // Reached only when the policy finds the entry unexpired; DefaultCachePolicy treats a null
        // entry as expired, so with it cachedOutput is not null here.
        return cachedOutput.getData();
    }
    
    /**
     * Expiry is stored as an absolute time: a put at time 1000 with a length of 3600000 sets
     * expiresTime to 3601000. An existing key's CacheEntry is updated in place, so anything else
     * it holds is kept; a new key gets a fresh entry.
     */
    public void put(String strKey, Object data, long cacheExpirationLength) {

        CacheEntry entry = getCacheEntry(strKey);
        long time = System.currentTimeMillis();
        if (entry != null) {
            entry.setExpiresTime(
                time + cacheExpirationLength);
            entry.setCreatedTime(time);
            entry.setData(data);
        }
        else {
            entry = new CacheEntry();
            entry.setExpiresTime(
                time + cacheExpirationLength);
            entry.setCreatedTime(time);
            entry.setData(data);
            dataCache.put(strKey, entry);
        }
    }
    
    
    public boolean isExpired(String strKey) {
        CacheEntry cachedOutput = getCacheEntry(strKey);
        return cachePolicy.isExpired(cachedOutput);
    }
    
    public void clear() {
        dataCache.clear();
    }

    /**
     * Returns the shared ServerStats miss count, which getCacheEntry raises for each lookup of an
     * absent key in any instance.
     */
    public static long getTotalMisses(boolean resetCounters) {
        return ServerStats.getCount(serverStatsIndexMisses);
    }

    public static long getTotalHits(boolean resetCounters) {
        return ServerStats.getCount(serverStatsIndexHits);
    }

    
    /**
     * Adds one Entry element per key with its name, hit and miss counts, and creation and expiry
     * dates as text. Each lookup here goes through getCacheEntry, so building the report also
     * raises the shared hit counter.
     */
    public void getCacheStatistics(TaggedData tdStats, boolean resetCounters) {
        
        TaggedData tdActions = tdStats.addElement("ObjectCache");
        
        Iterator iterator = dataCache.keySet().iterator();
        while (iterator.hasNext()) {
            
            TaggedData tdAction = tdActions.addElement("Entry");

            String strKey = (String) iterator.next();
            tdAction.addElementWithText("Name", strKey);
            
            CacheEntry cachedOutput = getCacheEntry(strKey);
            tdAction.addElementWithText(
                "Hits", String.valueOf(cachedOutput.getHits(resetCounters)));
            tdAction.addElementWithText(
                "Misses", String.valueOf(cachedOutput.getMisses(resetCounters)));
            tdAction.addElementWithText(
                "Created", ServeUtils.toDateString(new Date(cachedOutput.getCreatedTime())));
            tdAction.addElementWithText(
                "Expires", ServeUtils.toDateString(new Date(cachedOutput.getExpiresTime())));
            CacheEntry.getTotalHits(resetCounters);
            CacheEntry.getTotalMisses(resetCounters);
        }
    }
    
    /**
     * Every call logs exactly one ServerStats event, a hit if the key is present and a miss
     * otherwise, whether or not the entry has expired.
     */
    public CacheEntry getCacheEntry(String strKey) {
        
        // try to get the key for the cached data
        CacheEntry cachedOutput = (CacheEntry) dataCache.get(strKey);
        
        // record a hit or a miss
        if (cachedOutput != null) 
            ServerStats.logEvent(serverStatsIndexHits);
        else
            ServerStats.logEvent(serverStatsIndexMisses);
        
        return cachedOutput;
    }
    
    public Set getCacheKeySet() { 
        return dataCache.keySet();
    }

    public int getCacheSize() {
        return dataCache.size();
    }
}

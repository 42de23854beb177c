// Stand-in for the application server's distributed object cache factory (not served; comes with the host).
package com.ibm.wsspi.cache;

import com.ibm.websphere.cache.DistributedObjectCache;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Hands out the named caches of this server, kept in memory.
 */
public class DistributedObjectCacheFactory {

    /**
     * Caches live only in this static map of one JVM, so nothing is shared with other servers,
     * unlike the server's distributed cache, which can replicate entries across cluster members.
     */
    private static final Map<String, DistributedObjectCache> maps = new HashMap<String, DistributedObjectCache>();

    /**
     * Returns the cache of the given name, making it with the given configuration the first time.
     * "com.ibm.ws.cache.CacheConfig.cacheSize" bounds the number of entries; the eldest entry goes
     * first.
     */
    public static synchronized DistributedObjectCache getMap(String name, Properties properties) {
        DistributedObjectCache cache = maps.get(name);
        if (cache == null) {
            // Every property but the cache size is ignored here, while the server also reads
            // further CacheConfig settings from the same Properties.
            String size = properties == null ? null : properties.getProperty("com.ibm.ws.cache.CacheConfig.cacheSize");
            cache = new MemoryCache(size == null ? 0 : Integer.parseInt(size));
            maps.put(name, cache);
        }
        return cache;
    }

    static class MemoryCache extends AbstractMap implements DistributedObjectCache {
        private final int maxSize;
        private long timeToLiveMillis;
        private final LinkedHashMap<Object, Object[]> entries;

        MemoryCache(final int maxSize) {
            this.maxSize = maxSize;
            this.entries = new LinkedHashMap<Object, Object[]>() {
                private static final long serialVersionUID = 1L;
                protected boolean removeEldestEntry(Map.Entry<Object, Object[]> eldest) {
                    return MemoryCache.this.maxSize > 0 && size() > MemoryCache.this.maxSize;
                }
            };
        }

        public synchronized void setTimeToLive(int timeToLive) {
            timeToLiveMillis = timeToLive * 1000L;
        }

        public synchronized Object get(Object key) {
            Object[] entry = entries.get(key);
            if (entry == null)
                return null;
            if (isExpired(entry)) {
                entries.remove(key);
                return null;
            }
            return entry[0];
        }

        public synchronized Object put(Object key, Object value) {
            Object[] old = entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis()) });
            return old == null || isExpired(old) ? null : old[0];
        }

        public synchronized Object remove(Object key) {
            Object[] old = entries.remove(key);
            return old == null || isExpired(old) ? null : old[0];
        }

        public synchronized void clear() {
            entries.clear();
        }

        public synchronized int size() {
            removeExpired();
            return entries.size();
        }

        public synchronized Set entrySet() {
            removeExpired();
            Set result = new HashSet();
            for (Iterator<Map.Entry<Object, Object[]>> i = entries.entrySet().iterator(); i.hasNext();) {
                Map.Entry<Object, Object[]> e = i.next();
                result.add(new AbstractMap.SimpleEntry(e.getKey(), e.getValue()[0]));
            }
            return result;
        }

        private boolean isExpired(Object[] entry) {
            return timeToLiveMillis > 0 && System.currentTimeMillis() - ((Long) entry[1]).longValue() > timeToLiveMillis;
        }

        private void removeExpired() {
            for (Iterator<Object[]> i = entries.values().iterator(); i.hasNext();) {
                if (isExpired(i.next()))
                    i.remove();
            }
        }
    }
}

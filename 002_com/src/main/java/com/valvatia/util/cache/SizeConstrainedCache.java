package com.valvatia.util.cache;

import com.valvatia.BSConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This cache holds up to a configurable number of entries. 
 * When it is full, it removes an entry based on which entry 
 * was least recently used by Get or Put.
 */
public class SizeConstrainedCache {

	public interface CacheEvictionCallback {
		public void handleEviction(CacheEntry cacheEntry);
	}
	
    /**
     * A limit of 1 or less is ignored, and the default of 50 is kept.
     */
    private static final long MIN_MAX_ENTRIES = 1;
    private static final long DEFAULT_MAX_ENTRIES = 50;
    
    private CacheEvictionCallback callback;
    
    /**
     * The maximum number of objects that can be stored
     */
    long _maxEntries = DEFAULT_MAX_ENTRIES;
    
    /**
     * The _cache is a hash of data objects.
     */
    HashMap _cache = null;
    
    /**
     * Construct cache using property for capacity, with a default value
     * 
     * @param propertyName
     */
    public SizeConstrainedCache(String propertyName) {
        // A property value of 1 or less leaves the limit at 50.
        long maxEntries = BSConfig.getPropertyLong(propertyName, DEFAULT_MAX_ENTRIES);
        if(maxEntries > MIN_MAX_ENTRIES)
            _maxEntries = maxEntries;
        _cache = new HashMap();
    }
    
    /**
     * Construct cache with specified capacity
     * 
     * @param maxEntries
     */
    public SizeConstrainedCache(long maxEntries) {
        if(maxEntries > MIN_MAX_ENTRIES)
            _maxEntries = maxEntries;
        _cache = new HashMap();
    }
	
	public synchronized void setEvictionCallback(CacheEvictionCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Callback exceptions are swallowed so that eviction and clearing always finish. The callback
	 * runs before the data is dropped, so it still sees the data.
	 */
	private void invokeCallback(CacheEntry cacheEntry) {
		if (callback == null || cacheEntry == null) return;
		try {
			callback.handleEviction(cacheEntry);
		} catch (Throwable ignore) {}
	}
	
    /**
     * Get the number of entries currently in the cache.
     * 
     * @return size
     */
    public synchronized int getSize() {
        return _cache.size();
    }
    
	/**
	 * Touches a key value in the cache, making it the most recently used entry
	 * @param key The key to touch
	 * @return True if the value was touched, false if the value wasn't in the cache to be touched 
	 */
	public synchronized boolean touchValue(Object key) {
		CacheEntry c = (CacheEntry)_cache.get(key);
		if (c != null) {
			c.setLastUsedTime(System.currentTimeMillis());
		}
		return (c != null);
	}    
    
	/**
	 * Inserts data into the cache identified by the given key
	 * @param key - The key to identify the cache entry
	 * @param data - The data to store in the cache entry
	 */
	public synchronized void put(Object key, Object data) {
		
		// An existing entry is reused, so its created time is kept.
		CacheEntry c = (CacheEntry)_cache.get(key);

		// save this reply in cache
		long now = System.currentTimeMillis();
		if (c == null) {
			c = new CacheEntry();
			c.setCreatedTime(now);
		}
		c.setData(data);
		c.setLastUsedTime(now);
		
		// cull existing cache if too full
		if(!_cache.containsKey(key) && _cache.size() >= _maxEntries)
			removeAnEntry();
		
		// store the new one - allowing duplicate keys to be replaced
		_cache.put(key, c);
	}
	    
    /**
     * Remove all entries from the cache
     */
	public synchronized void clear() {

		// Without a callback the map is simply cleared, and entries keep their data.
		if (callback != null) {
			Collection values = _cache.values();
			if (values != null && values.size() > 0) {
				Iterator i = values.iterator();
				while (i.hasNext()) {
					CacheEntry cacheEntry = (CacheEntry) i.next();
					invokeCallback(cacheEntry);
					cacheEntry.setData(null); // drop
					i.remove();
				}
			}
		}
		_cache.clear();
	}
	
	/**
	 * Used internally to remove an entry to make room for a new one
	 *
	 */
	private void removeAnEntry() {
        Object lruKey = null;
        Object firstKey = null;
		
		// Starting at now with a strict less-than skips entries never used (0) and entries touched
		// in this same millisecond.
		long LRU = System.currentTimeMillis(); // Set least recently used to now
		
        // Inspect every entry in cache 
        for (Iterator iter = _cache.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            if(firstKey == null)
            	firstKey = key;
            CacheEntry c = (CacheEntry)_cache.get(key);
            long lastUsed = c.getLastUsedTime();
            if(lastUsed != 0 && lastUsed < LRU)
            {
                LRU = lastUsed;
                lruKey = key;
            }
        }
		
        // if LRU is empty, then no one used ever, so just 
        // take first one so cache doesn't stay full
        if(lruKey == null)
            lruKey = firstKey;

        // try to dispose of data object when removing cache entry
        CacheEntry c = (CacheEntry)_cache.get(lruKey);
        invokeCallback(c);
        c.setData(null);
        
        // now remove the entry itself, gc will do the rest
        _cache.remove(lruKey);
    }

    /**
     * Remove a specific entry from the cache
     * 
     * @param key
     */
    public synchronized void remove(Object  key){
        CacheEntry c = (CacheEntry)_cache.remove(key);
        if (c != null) {
        	invokeCallback(c);
        	c.setData(null); // drop
        }
    }

	/**
	 * Gets an entry with the given key from the cache
	 * @param key - The key to identify the desired cache entry
	 * @return Object - The cached data, or null if not found
	 */	
	public synchronized Object get(Object key) {
		
		CacheEntry c = (CacheEntry)_cache.get(key);
		if (c != null) {
			c.setLastUsedTime(System.currentTimeMillis());
			return(c.getData());
		}
		return null;
	}
}

package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

/**
 * This is the base class for caches of objects in variable scope.
 */
public abstract class VariableCache {
	private String cacheName;
	/**
	 * Only stored and reported here.
	 */
	private int size;
	private int hits;
	private int misses;
	
	/**
	 * Initializes the cache with its name and the maximum size given by the parameter, size. 
	 */
	public void initialize(WebApp webApp, String cacheName, int size) {
		this.cacheName = cacheName;
		this.size = size;
	}
	
	/**
	 * Returns a cached object with the given key for the current instance. 
	 * 
	 * @param key The key.
	 * @return the object or null
	 */
	public abstract Object get(WebAppAccess webAppAccess, String key);

	/**
	 * Caches a new object in the cache. 
	 * @param key The key associated with the cache.
	 * @param value to cache
	 */
	public abstract void put(WebAppAccess webAppAccess, String key, Object value);

	/**
	 * Returns the number of objects currently stored in the cache.
	 */
	public abstract int getNumCacheEntries();
	
	/**
	 * Clears all entries from the cache.
	 */
	public abstract void clear();
	
	/**
	 * This returns the number of times objects were retrieved successfully from the cache.
	 */
	public int getHits() {
		return hits;
	}
	
	/**
	 * This returns the number of times that objects were attempted to be retrieved from the cache but wasn't in the cache.
	 */
	public int getMisses() {
		return misses;
	}
	
	/**
	 * This returns the maximum number of objects allowed in the cache.
	 */
	public int getMaximumSize() {
		return size;
	}
	
	/**
	 * This returns the name of the cache.
	 */
	public String getCacheName() {
		return cacheName;
	}
	
	/**
	 * Callers pass true to count a hit and false to count a miss.
	 */
	public void incrementCounters(boolean bHit) {
		if (bHit) {
			hits++;
		} else {
			misses++;
		}
	}
	
	public String makeInstanceKey(WebAppAccess webAppAccess, String variableName) {
		// Prefixing the instance ID keeps the same variable name separate per instance, for
		// example "inst1/myVar".
		String key = StringUtil.strcat(webAppAccess.getInstanceID(), "/", variableName);
		return key;
	}
}

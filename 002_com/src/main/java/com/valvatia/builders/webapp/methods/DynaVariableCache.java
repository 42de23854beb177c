/*
 * Keeps discardable variable values in a named distributed object cache. initialize must run
 * first: it builds a name that prefixes the cache name with the configured home directory and
 * obtains the cache map, which get, put, getNumCacheEntries and clear then use. Entries are keyed
 * by makeInstanceKey from the access and the variable name.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.ibm.websphere.cache.DistributedObjectCache;
import com.ibm.wsspi.cache.DistributedObjectCacheFactory;

import java.util.Properties;

public class DynaVariableCache extends VariableCache
{
	public static final String VARIABLECACHE_TIMETOLIVE_PROPERTY = "valvatia.discardableVariable.dynacacheTimeToLive";
	/**
	 * Time to live used when the property below is not configured.
	 */
	private static int DEFAULT_TIME_TO_LIVE = 1800; 
    
	private String dynaCacheName;
    
    private DistributedObjectCache cache;

    public void initialize(WebApp webApp, String cacheName, int maxSize)
    {
    	super.initialize(webApp, cacheName, maxSize);
    	
    	// The home-directory prefix keeps caches that share a cache name apart when the home
    	// directories differ.
    	this.dynaCacheName = StringUtil.strcat(BSConfig.getHomedir(), ":", cacheName);
    	this.cache = createCache(dynaCacheName, maxSize);
    }
    
	public Object get(WebAppAccess webAppAccess, String variableName)
    {
		String key = makeInstanceKey(webAppAccess, variableName);
		return cache.get(key);
    }
	
	public void put(WebAppAccess webAppAccess, String variableName, Object value) 
    {
		String key = makeInstanceKey(webAppAccess, variableName);
		cache.put(key, value);
    }

	public int getNumCacheEntries() 
	{
		return cache.size();
	}
	
	public void clear()
	{
		cache.clear();
	}
	
    private DistributedObjectCache createCache(String cacheName, int maxSize)
    {
		Properties props = new Properties(); 
		// Only the size comes from the caller; every other setting here is a fixed value,
		// switching off disk offload, flushing on stop, listener context, replication and NIO
		// support.
		props.setProperty("com.ibm.ws.cache.CacheConfig.cacheSize", Integer.toString(maxSize));
		props.setProperty("com.ibm.ws.cache.CacheConfig.enableDiskOffload", "false");
		props.setProperty("com.ibm.ws.cache.CacheConfig.flushToDiskOnStop", "false");
		props.setProperty("com.ibm.ws.cache.CacheConfig.useListenerContext", "false");
		props.setProperty("com.ibm.ws.cache.CacheConfig.enableCacheReplication", "false");
		props.setProperty("com.ibm.ws.cache.CacheConfig.enableNioSupport", "false");
		props.setProperty("com.ibm.ws.cache.CacheConfig.disableDependencyId", "true");
		
		DistributedObjectCache cache = DistributedObjectCacheFactory.getMap(cacheName, props); 
		
		// The time to live applies to the whole map and is read from configuration each time a
		// cache is created.
		int timeToLive = BSConfig.getPropertyInt(VARIABLECACHE_TIMETOLIVE_PROPERTY, DEFAULT_TIME_TO_LIVE);
		cache.setTimeToLive(timeToLive); 
		
		return cache;
    }
}

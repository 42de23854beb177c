package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the manager for all the variable caches in a web application.  This class is a singleton and the global instance
 * is retrieved by calling VariableCacheManager.getInstance();
 */
public class VariableCacheManager {

	public static final String VARIABLE_CACHE_IMPLEMENTATION_PROPERTY = "valvatia.discardableVariable.cacheImplementationClass";
	private static VariableCacheManager mgrInstance = new VariableCacheManager();
	private Map cacheMap = new HashMap();
	private static boolean isDynaCacheAvailable;
	private static boolean dynaCacheChecked = false;
	
	private VariableCacheManager() {
		super();

	}

	
	/**
	 * Gets the global instance of the variable cache manager.
	 */
	public static VariableCacheManager getInstance()
	{
		return mgrInstance;
	}
	
	
	/**
	 * Gets a variable cache with the given cache name and size.  If no cache by that name exists, it will create one with that name
	 * and the given size, it will place the cache in the cache manager and return it.
	 */
	public synchronized VariableCache getVariableCache(WebAppAccess webAppAccess, String cacheName, int size) {
		// The first caller's size wins. Later calls with the same name get the existing cache,
		// whatever size they pass. Synchronization prevents two caches being created under one
		// name.
		VariableCache variableCache = (VariableCache) cacheMap.get(cacheName);

		if (variableCache != null)
			return variableCache;
		
		// create a new variable cache and stick it in our map
		variableCache = createCache(cacheName);
		variableCache.initialize(webAppAccess.getWebApp(), cacheName, size);
		cacheMap.put(cacheName,variableCache);
		
		return variableCache;
	}
	
	/**
	 * Clears out all the caches.
	 */
	public synchronized void clearCaches() {
		// Empties each cache but keeps it registered in the map.
		Iterator iter = cacheMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			VariableCache variableCache = (VariableCache) cacheMap.get(key);
			variableCache.clear();
		}

	}
	/**
	 * Gets the statistics for all the caches.  This returns a string in CSV format (Comma separated values)
	 *  Each cache is on a separate line and the values are separated by commas.  So it looks like the following:
	 *  Cachename,Size,Hits,Misses
	 *  CacheName1,1000,22100,2222
	 */
	public synchronized String getCacheStatistics() {
		StringBuffer sb = new StringBuffer();
		sb.append("Cachename,Size,Hits,Misses\n");
		Iterator iter = cacheMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			VariableCache variableCache = (VariableCache) cacheMap.get(key);
			sb.append(variableCache.getCacheName());
			sb.append(",");
			// This column is the current entry count, not the maximum size.
			sb.append(variableCache.getNumCacheEntries());
			sb.append(",");
			sb.append(variableCache.getHits());
			sb.append(",");
			sb.append(variableCache.getMisses());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * The property names the implementation class. If it is unset, DynaVariableCache is used when
	 * the WebSphere DistributedObjectCache class loads, else SimpleVariableCache. Any failure,
	 * including a null instance, is rethrown as WrappedException.
	 */
	private VariableCache createCache(String cacheName) {
		// Determine the implementation from the properties.
		String variableCacheClassName = BSConfig.getProperty (VARIABLE_CACHE_IMPLEMENTATION_PROPERTY);
		if (StringUtil.isEmpty(variableCacheClassName)) {
			if (isDynaCacheAvailable()) {
				variableCacheClassName = DynaVariableCache.class.getName();
			} else {
				// no dyna cache being used, use the simpler one.
				variableCacheClassName = SimpleVariableCache.class.getName();
			}
		}
	
		try 
		{
			VariableCache variableCache = (VariableCache) DynamicClassLoader.getClassInstance(variableCacheClassName);
	
			if (variableCache == null)
			{
				throw new ClassNotFoundException(variableCacheClassName);
			}
			return variableCache;
		}
		catch (Throwable t)
		{
			throw new WrappedException(t);
		}
	}		
	
	/**
	 * Reached only through the synchronized getVariableCache on the single instance, so the class
	 * lookup runs once and its result is then reused.
	 */
	private boolean isDynaCacheAvailable() {
		if (dynaCacheChecked)
			return isDynaCacheAvailable;
		try 
		{
			// Throwable is caught because a missing class can surface as an Error as well as a
			// ClassNotFoundException.
			Class.forName("com.ibm.websphere.cache.DistributedObjectCache");
			isDynaCacheAvailable = true;
		}
		catch (Throwable t)
		{
			isDynaCacheAvailable = false;			
		}
		dynaCacheChecked = true;
		return isDynaCacheAvailable;
	}

}

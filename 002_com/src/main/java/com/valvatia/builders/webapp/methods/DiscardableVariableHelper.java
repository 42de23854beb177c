package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

/**
 * This VariableHelper keeps the value of a variable in a named cache when caching is enabled.
 * If the value is no longer to be found in the cache, it is refetched by calling the configured
 * reloading method.
 */
public class DiscardableVariableHelper extends BuilderHelper
{
	private static final String DEFAULT_CACHE_SIZE_PROPERTY = "valvatia.discardableVariable.defaultCacheSize";

    // The default implementation class name for using this helper
    public static final String DISCARDABLE_VARIABLE_HELPER_PROP =
            "valvatia.discardableVariable.helperName";
    
    // Set once onVariableChange() has received a non-null value
    private boolean valueInitialized = false;
    
    private static int DEFAULT_CACHE_SIZE = 100;
    
    // Server stats
    private static int serverStatsIndexHits = 
    	ServerStats.addServerStatsEvent("DiscardableVariableCacheHits");
    private static int serverStatsIndexMisses = 
    	ServerStats.addServerStatsEvent("DiscardableVariableCacheMisses");
    private static int serverStatsIndexRefetches =
    	ServerStats.addServerStatsEvent("DiscardableVariableRefetches");
	/**
	 * When true, counters for the particular cache are registered on the first call to
	 * getVariableValue.
	 */
	private static boolean logDetailedServerStats = BSConfig.getPropertyBoolean("valvatia.variableCache.detailedServerStats", false);
	/**
	 * Zero until the per-cache counters are registered. getCacheData logs the per-cache events
	 * only when the index is non-zero.
	 */
	private int serverStatsDetailIndexHits;
	private int serverStatsDetailIndexMisses;
	private int serverStatsDetailIndexRefetches;
	    
	/**
	 * Gets the value of the cacheable variable.
	 */
	public Object getVariableValue(WebAppAccess webAppAccess)
	{
		String variableName = (String)getProperty(webAppAccess, "VariableName");
		String cacheName = getCacheName(webAppAccess);
                
		boolean isAutoFetch = "true".equals(getProperty(webAppAccess, "AutoFetch"));
		// Without a set value and without AutoFetch, neither the cache nor the reloading method is
		// consulted.
		if (!valueInitialized && !isAutoFetch)
		{
			// No value has been set yet and the variable is not configured to be AutoFetched,
			// so just return null.
			return null;
		}
		
		// Registration happens once per helper instance, guarded by the hits index still being
		// zero.
		if (logDetailedServerStats && serverStatsDetailIndexHits == 0)
		{
			// Cache counters for a particular cache
			serverStatsDetailIndexHits = 		ServerStats.addServerStatsEvent(StringUtil.strcat("DiscardableVariableCacheHits/", cacheName));
			serverStatsDetailIndexMisses = 		ServerStats.addServerStatsEvent(StringUtil.strcat("DiscardableVariableCacheMisses/", cacheName));
			serverStatsDetailIndexRefetches =	ServerStats.addServerStatsEvent(StringUtil.strcat("DiscardableVariableRefetches/", cacheName));
		}

		// Look up the value in the cache
		Object value = getCacheData(webAppAccess, cacheName, variableName);
		
		// A disabled cache, a miss and a stored null all arrive here as null.
		if (value == null)
		{
			// Value is not to be found in the cache
			String reloadingMethod = (String)getProperty(webAppAccess, "ReloadingMethod");
			if (reloadingMethod == null)
			{
				return null;
			}
			
			// The refetch is counted before the method runs, even if the method returns nothing.
			ServerStats.logEvent(serverStatsIndexRefetches);
			if (logDetailedServerStats) { ServerStats.logEvent(serverStatsDetailIndexRefetches); }

			// Call the reloading method to get the new value
			value = webAppAccess.callMethod(reloadingMethod);
			// The value obtained here is not written back into the cache.
			if (value == null)
			{
				// The reloading method might not return a value,
				// so use the variable's internal value
				Variable var = webAppAccess.getVariables().getVariable(variableName);
				value = var.getInternalValue();
			}
		}
		
		return value;
	}
	
	/**
	 * Called with the newly set value when the variable's value is changed.
	 */
	public void onVariableChange(WebAppAccess webAppAccess, String name, Object value)
	{
		// Indicate that a value has been set
		this.valueInitialized = (value != null);
		
		// The variable name passed in is used as the key inside the named cache.
		String cacheName = getCacheName(webAppAccess);
		
		// Store in cache the newly set value
		putCacheData(webAppAccess, cacheName, name, value);
	}
	
	private void putCacheData(WebAppAccess webAppAccess, String name, String variableName, Object value)
	{
		// Checked on every call. Unless the property is "true", nothing is stored and getCacheData
		// always returns null.
		boolean enableCaching = "true".equals(getProperty(webAppAccess, "EnableCaching"));		
		if (!enableCaching)
		{
			return;
		}
		
		VariableCache namedCache = VariableCacheManager.getInstance().getVariableCache(webAppAccess, name, getCacheSize(webAppAccess));
		// Locks the cache instance returned by the manager, so put, get and counter updates on it
		// do not interleave.
		synchronized (namedCache) 
		{
			namedCache.put(webAppAccess, variableName, value);
		}
	}

	private Object getCacheData(WebAppAccess webAppAccess, String name, String variableName)
	{
		boolean enableCaching = "true".equals(getProperty(webAppAccess, "EnableCaching"));		
		if (!enableCaching)
		{
			return null;
		}
		
		Object value = null;
		
		VariableCache namedCache = VariableCacheManager.getInstance().getVariableCache(webAppAccess, name, getCacheSize(webAppAccess));
		synchronized (namedCache) 
		{
			value = namedCache.get(webAppAccess, variableName);
			if (value != null) 
			{
				ServerStats.logEvent(serverStatsIndexHits);
				if (serverStatsDetailIndexHits != 0) { ServerStats.logEvent(serverStatsDetailIndexHits); }
			} 
			else 
			{
				ServerStats.logEvent(serverStatsIndexMisses);
				if (serverStatsDetailIndexMisses != 0) { ServerStats.logEvent(serverStatsDetailIndexMisses);	}
			}
			// Counters are updated under the same lock as the lookup.
			namedCache.incrementCounters(value != null);
		}

		return value;
	}

	private String getCacheName(WebAppAccess webAppAccess)
	{
		// See if there is an explicit cache name specified
		String cacheName = (String)getProperty(webAppAccess, "CacheName");
		if (StringUtil.isEmpty(cacheName))
		{
			// No explicit name specified
			String variableName = (String)getProperty(webAppAccess, "VariableName");
			// Default name is the model name, a slash and the variable name, e.g.
			// "orders/customerList".
			cacheName = webAppAccess.getModelName()+"/"+variableName;
		}
		
		return cacheName;
	}
	
	private int getCacheSize(WebAppAccess webAppAccess)
	{
		// See if there is an explicit cache size specified
		String cacheSize = (String)getProperty(webAppAccess, "CacheSize");
		int size;
		if (StringUtil.isEmpty(cacheSize))
		{
			// No explicit size specified
			size = BSConfig.getPropertyInt(DEFAULT_CACHE_SIZE_PROPERTY, DEFAULT_CACHE_SIZE);
		}
		else
		{
			// A non-numeric CacheSize throws NumberFormatException.
			size = Integer.parseInt(cacheSize); 
		}
		
		return size;
	}
}

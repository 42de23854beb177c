/*
 * Caches variable values in a SizeConstrainedCache, under the key that makeInstanceKey builds from
 * the access and the variable name. initialize creates the cache with the given size, so it must
 * run before get, put, getNumCacheEntries or clear. The count and clear refer to this cache alone.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.cache.SizeConstrainedCache;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

public class SimpleVariableCache extends VariableCache
{
    private SizeConstrainedCache cache;

    public void initialize(WebApp webApp, String cacheName, int size)
    {
        super.initialize(webApp, cacheName, size);
        cache = new SizeConstrainedCache(size);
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
        return cache.getSize();
    }

    public void clear()
    {
        cache.clear();
    }
}

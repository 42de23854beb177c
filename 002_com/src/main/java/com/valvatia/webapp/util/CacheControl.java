package com.valvatia.webapp.util;

import java.io.Serializable;

/**
 * How the output of one action is cached: for how long (in milliseconds, 0 for not at all),
 * whether per browser, and the method that builds the cache key.
 */
public class CacheControl implements Serializable
{
    private long timeLimit;
    private boolean browserDependent;
    private String cacheKeyMethod = null;

    public CacheControl(long timeLimit, boolean browserDependent)
    {
        this.timeLimit = timeLimit;
        this.browserDependent = browserDependent;
    }

    public long getTimeLimit()
    {
        return timeLimit;
    }

    public boolean getBrowserDependent()
    {
        return browserDependent;
    }

    /** The method of the model that returns the cache key, or null to build it from the arguments. */
    public String getCacheKeyMethod()
    {
        return cacheKeyMethod;
    }

    public void setCacheKeyMethod(String cacheKeyMethod)
    {
        this.cacheKeyMethod = cacheKeyMethod;
    }
}

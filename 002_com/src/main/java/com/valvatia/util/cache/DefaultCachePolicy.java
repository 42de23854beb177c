package com.valvatia.util.cache;

/**
 * Default cache policy checks if objects are expired.
 */
public class DefaultCachePolicy implements ICachePolicy {

    /**
     * Positive expiry times are absolute milliseconds, compared with the system clock. -1 and 0
     * are special values.
     */
    public boolean isExpired(CacheEntry cacheEntry) {
        
        // a missing entry counts as expired
        if (cacheEntry == null) 
            return true;

        long entryExpireTime = cacheEntry.getExpiresTime();
        
        // negative one value means just never expires
        if (entryExpireTime == -1) 
            return false;
        
        // value of zero means expire always
        if (entryExpireTime == 0) 
            return true;
        
        // positive value really does mean expires...check if not expired
        if (System.currentTimeMillis() > entryExpireTime) 
            return true;
        
        // all checks passed, don't expire
        return false;
    }
}

package com.valvatia.util.cache;

import com.valvatia.BSConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Will cache the key,vaule pairs passed in for the time passed in the
 * constructor. Once this time has elapsed for an entry the callback is asked
 * whether the entry is still valid when a request is made, and the data is
 * reloaded if it is not.
 */
public class TimeBasedCache
{
  private ICacheCallBack cacheCallBack = null;
  private Hashtable objectCache = new Hashtable();
  /**
   * This default is always replaced, because every constructor assigns waitTime.
   */
  private long waitTime = 60*1000;
  private int maxSize;
  private long maxAge;

  public TimeBasedCache(ICacheCallBack cacheCallBack, 
                        String strWaitTimeProperty)
  {
    // The property is in seconds and is converted to milliseconds, so the default of 60 becomes
    // 60000.
    this(cacheCallBack, 
         BSConfig.getPropertyInt(strWaitTimeProperty, 60) * 1000);
  }

  public TimeBasedCache(ICacheCallBack cacheCallBack, long waitTime)
  {
      // A value of -1 for maxSize and maxAge disables size trimming.
      this(cacheCallBack, waitTime, -1, -1);
  }
  
  /**
   * @param waitTime How old to allow an entry before checking the callback to
   *                 determine validity
   * @param maxSize  Max number of items that can be in the cache at any time
   * @param maxAge   Max age in minutes of items that are left in the cache
   *                 when the cache grows beyond maxSize
   */
  public TimeBasedCache(ICacheCallBack cacheCallBack, 
                        long waitTime, int maxSize, int maxAge)
  {
    this.cacheCallBack = cacheCallBack;
    this.waitTime = waitTime;
    this.maxSize = maxSize;
    // Minutes are converted in int arithmetic before widening, so 10 becomes 600000, -1 becomes
    // -60000 (trimming off), and values above 35791 wrap.
    this.maxAge = maxAge * 60 * 1000;
  }

  public void removeCachedObject(String strCacheKey)
  {
    objectCache.remove(strCacheKey);
  }


  public void clearCache()
  {
    if(objectCache != null)
    {
      objectCache.clear();
    }
  }


  public Iterator getCacheKeys()
  {
    // A copy, taken under the table's lock, so a concurrent put cannot break the caller's walk.
    return new ArrayList(objectCache.keySet()).iterator();
  }


  /**
   * Will return the cached data from the cache if it has not expired or is
   * still valid as defined by the CacheCallback.  If it has expired this method
   * will call getData on the callback object passed into the constructor.
   * The cache is synchronized so two concurrent request should not call
   * getData on the callback method.
   */
  public Object getData(String strCacheKey)
  {
    Object data = null;

    CacheExpireEntry cacheEntry = (CacheExpireEntry)
                                                 objectCache.get(strCacheKey);
    if (cacheEntry == null)
    {
      // If the cache entry is null then the entry is not in the cache
      cacheCallBack.incrementCacheMiss();
      // A miss calls the callback without holding a lock, so concurrent misses on one key may each
      // load. addToCache keeps only the first non-null result.
      data = cacheCallBack.getData(strCacheKey);
      addToCache(strCacheKey, data);
    }
    else
    {
      long currentTime = System.currentTimeMillis();

      // The entry is in the cache - check we should wait until checking
      // if the entry is still valid. Synchronize to prevent
      // hasEntryExpired() and updateCache() being executed by two different
      // threads simultaneously.
      synchronized(cacheEntry)
      {
        // Locking per entry lets different keys reload in parallel. Note that the expiry check can
        // call isDataValid and extend the expire time as a side effect.
        if (hasEntryExpired(strCacheKey, cacheEntry, currentTime))
        {
          cacheCallBack.incrementCacheMiss();
          data = cacheCallBack.getData(strCacheKey);
          // updateCache checks again and asks isDataValid a second time before replacing the data.
          updateCache(strCacheKey, cacheEntry, data, currentTime);
        }
        else
        {
          data = cacheEntry.getData();
          cacheEntry.setLastUsedTimeStamp(currentTime);
          cacheEntry.incrementUseCount();
          cacheCallBack.incrementCacheHit();
        }
      }
    }
    return data;
  }


  public boolean hasDataChanged(String strCacheKey, long lastCheckedTime)
  {
    CacheExpireEntry cacheEntry = (CacheExpireEntry)
                                               objectCache.get(strCacheKey);

    if(cacheEntry == null)
    {
      // If the cache entry is null then the entry is not in the cache so
      // data has changed.
      return true;
    }
    else
    {
      // This may invoke the callback and push back the expire time, just as getData does.
      if (hasEntryExpired(strCacheKey, cacheEntry, System.currentTimeMillis()))
      {
        // Data expired so
        return true;
      }

      if (cacheEntry.getLastCachedTime() > lastCheckedTime)
      {
        // Entry was cached after the last checked time time, so data changed.
        return true;
      }
    }

    // It is not time to expire the entry, or the data has not expired, so
    // it has not changed.
    return false;
  }


  /**
   * Will return true if the passed in object is in the cache that was passed
   * in.  This method will not cause any cache callbacks and is basically a
   * reference = of the passed in object with the cached object.
   */
  public boolean isObjectInCache(String cacheKey, Object object)
  {
    CacheExpireEntry cacheEntry = (CacheExpireEntry)
        objectCache.get(cacheKey);

    if(cacheEntry != null)
    {
      Object cachedObject =  cacheEntry.getData();
      // This compares references, not equals(), so an equal but distinct object reports false.
      if(object == cachedObject)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }


  /**
   * Will return the object that is kept in the cache for the passed in key.
   * No callbacks will be made it the entry is expired or objects the cache
   * for the key yet.
   */
  public Object getRawData(String cacheKey)
  {
    CacheExpireEntry cacheEntry = (CacheExpireEntry)
        objectCache.get(cacheKey);

    if(cacheEntry != null)
    {
      return cacheEntry.getData();
    }
    else
    {
      return null;
    }
  }


  private boolean hasEntryExpired(String strCacheKey,
                                  CacheExpireEntry cacheEntry, long currentTime)
  {
    // The comparison is strict. When data is still valid, the next check is pushed to now +
    // waitTime; for example, with t = 1000 and waitTime = 60000 the next check is after 61000.
    if(currentTime > cacheEntry.getExpireTime())
    {
      // It is time to expire entry - see if data is still valid
      if(!cacheCallBack.isDataValid(strCacheKey, cacheEntry))
      {
        // Data has expired
        return true;
      }

      // Set the new expire time for the entry so that we do not check for
      // expiration for the wait time.
      cacheEntry.setExpireTime(currentTime + waitTime);
    }
    return false;
  }


  private synchronized void addToCache(String strCacheKey, Object data)
  {
    CacheExpireEntry cacheEntry = (CacheExpireEntry) 
    											objectCache.get(strCacheKey);
    if(cacheEntry != null)
	{
      // Data already cached
      return;
	}
    
    // A null result is never cached, so the next request for that key misses again.
    if(data != null) 
    {
		objectCache.put(strCacheKey, new CacheExpireEntry(data, waitTime));
                // The size is tested after the insert, so trimming starts once the cache holds
                // maxSize + 1 entries.
                if (maxSize != -1)
                {
                  if (objectCache.size() > maxSize)
                  {
                    synchronized(objectCache)
                    {
                      removeOldEntries();
                    }
                  }
                }
    }
  }
  private void removeOldEntries()
  {
    // With a negative maxAge (the -1 default), the cache grows past maxSize without any trimming.
    if (maxAge < 0)
    {
      return;
    }
    // Halve the allowed age until at least one entry has been removed
    long maxAgeTemp = maxAge;
    // The threshold is halved until something is removed. For example, 600000 ms, then 300000, and
    // so on down to 0, which removes anything not used in the current millisecond. Every entry
    // over the threshold goes, not just one.
    boolean removed = removeOldEntries(maxAge);
    while (!removed && maxAgeTemp > 0)
    {
        maxAgeTemp = maxAgeTemp >> 1;
        removed = removeOldEntries(maxAgeTemp);
    }
  }
  private boolean removeOldEntries(long maxAge)
  {
                boolean removed = false;
		long currentTime = System.currentTimeMillis();
		for(Iterator entries = objectCache.entrySet().iterator(); 
                  entries.hasNext();) 
                {
                    Map.Entry entry = 
                      (Map.Entry)entries.next();
                    CacheExpireEntry cacheEntry = 
                      (CacheExpireEntry)entry.getValue();
                    long lastUsed = cacheEntry.getLastUsedTimeStamp();
                    long age = currentTime - cacheEntry.getLastUsedTimeStamp();
                    // Age is measured from last use, not from creation, so frequently read entries
                    // survive.
                    if (age > maxAge )
                    {
                        entries.remove();
                        removed = true;
                    }
                }
                return removed;
    }

  private synchronized void updateCache(String strCacheKey,
                                        CacheExpireEntry cacheEntry,
                                        Object data, long currentTime)
  {

    if(!hasEntryExpired(strCacheKey, cacheEntry, currentTime))
    {
      // Somebody has beat us to update the cache
      return;
    }

    // When the reload returns null, the old data and expire time are kept, so the next request
    // reloads again.
    if(data != null)
    {
      cacheEntry.setData(data);
      cacheEntry.setLastCachedTime(currentTime);
      cacheEntry.setExpireTime(currentTime + waitTime);
      cacheEntry.setLastUsedTimeStamp(currentTime);
      cacheEntry.incrementUseCount();
    }
  }
}

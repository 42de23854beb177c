package com.valvatia.util.cache;

/**
 * The owner of a TimeBasedCache: loads the data of a key, says whether cached data is still
 * valid, and counts hits and misses.
 */
public interface ICacheCallBack
{
	/**
	 * @return the data for the key, or null if there is none
	 */
	public Object getData(String strKey);

	/**
	 * @return whether the data of the entry may still be used
	 */
	public boolean isDataValid(String strKey, CacheExpireEntry cacheEntry);

	public void incrementCacheHit();

	public void incrementCacheMiss();
}

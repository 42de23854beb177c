package com.valvatia.util.cache;

/**
 * Decides whether an ObjectCache entry has expired.
 */
public interface ICachePolicy
{
	/**
	 * @param cacheEntry the entry, or null when the key is not cached
	 */
	public boolean isExpired(CacheEntry cacheEntry);
}

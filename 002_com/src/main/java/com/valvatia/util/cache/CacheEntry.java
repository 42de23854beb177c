package com.valvatia.util.cache;

/**
 * An entry of an ObjectCache or SizeConstrainedCache: the data with its creation, expiry and
 * last use times. Each read of the data through getData counts as a hit of the entry; each
 * replacement of data already set counts as a miss (the cached data had to be made again).
 * The totals over all entries are kept as well.
 */
public class CacheEntry
{
	private static long totalHits = 0;
	private static long totalMisses = 0;

	private Object data;
	private boolean dataSet = false;
	private long createdTime;
	private long expiresTime;
	private long lastUsedTime;
	private long hits;
	private long misses;

	public Object getData()
	{
		synchronized (this)
		{
			hits++;
		}
		synchronized (CacheEntry.class)
		{
			totalHits++;
		}
		return data;
	}

	/**
	 * @return the data, without counting a hit
	 */
	public Object getDataNoHit()
	{
		return data;
	}

	public void setData(Object data)
	{
		if (dataSet)
		{
			synchronized (this)
			{
				misses++;
			}
			synchronized (CacheEntry.class)
			{
				totalMisses++;
			}
		}
		this.data = data;
		dataSet = true;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(long createdTime)
	{
		this.createdTime = createdTime;
	}

	/**
	 * @return the time the entry expires; -1 never, 0 always
	 */
	public long getExpiresTime()
	{
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime)
	{
		this.expiresTime = expiresTime;
	}

	public long getLastUsedTime()
	{
		return lastUsedTime;
	}

	public void setLastUsedTime(long lastUsedTime)
	{
		this.lastUsedTime = lastUsedTime;
	}

	public synchronized long getHits(boolean reset)
	{
		long result = hits;
		if (reset)
			hits = 0;
		return result;
	}

	public synchronized long getMisses(boolean reset)
	{
		long result = misses;
		if (reset)
			misses = 0;
		return result;
	}

	public static synchronized long getTotalHits(boolean reset)
	{
		long result = totalHits;
		if (reset)
			totalHits = 0;
		return result;
	}

	public static synchronized long getTotalMisses(boolean reset)
	{
		long result = totalMisses;
		if (reset)
			totalMisses = 0;
		return result;
	}
}

package com.valvatia.util.cache;

/**
 * An entry of a TimeBasedCache: the data with the time after which it must be checked again,
 * when it was cached and last used, and how often it was used.
 */
public class CacheExpireEntry
{
	private Object data;
	private long expireTime;
	private long lastCachedTime;
	private long lastUsedTimeStamp;
	private int useCount;

	/**
	 * @param waitTime milliseconds from now until the entry is next checked
	 */
	public CacheExpireEntry(Object data, long waitTime)
	{
		long now = System.currentTimeMillis();
		this.data = data;
		this.expireTime = now + waitTime;
		this.lastCachedTime = now;
		this.lastUsedTimeStamp = now;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public long getExpireTime()
	{
		return expireTime;
	}

	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public long getLastCachedTime()
	{
		return lastCachedTime;
	}

	public void setLastCachedTime(long lastCachedTime)
	{
		this.lastCachedTime = lastCachedTime;
	}

	public long getLastUsedTimeStamp()
	{
		return lastUsedTimeStamp;
	}

	public void setLastUsedTimeStamp(long lastUsedTimeStamp)
	{
		this.lastUsedTimeStamp = lastUsedTimeStamp;
	}

	public synchronized void incrementUseCount()
	{
		useCount++;
	}

	public int getUseCount()
	{
		return useCount;
	}
}

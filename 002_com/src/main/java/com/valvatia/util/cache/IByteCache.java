package com.valvatia.util.cache;

/**
 * A cache of the byte form of frequently written string tokens.
 */
public interface IByteCache
{
	/**
	 * @return the bytes of the token, cached if it is a cached token
	 */
	public byte[] get(String token);

	/**
	 * Adds a token to the cache.
	 */
	public void put(String token);

	public int getCacheSize();

	public void resetCache();
}

package com.valvatia.util;

/**
 * A string map key that computes its hash code once.
 */
public class HashKey
{
	private final String key;
	private final int hash;

	public HashKey(String key)
	{
		this.key = key;
		this.hash = key.hashCode();
	}

	public int hashCode()
	{
		return hash;
	}

	public boolean equals(Object o)
	{
		return o instanceof HashKey && ((HashKey) o).hash == hash && ((HashKey) o).key.equals(key);
	}

	public String toString()
	{
		return key;
	}
}

package com.valvatia.util;

/**
 * What an Observable object tells its observers when its key (name) changes: the old key and
 * the new one.
 */
public class KeyChange
{
	private final Object oldKey;
	private final Object newKey;

	public KeyChange(Object oldKey, Object newKey)
	{
		this.oldKey = oldKey;
		this.newKey = newKey;
	}

	public Object getOldKey()
	{
		return oldKey;
	}

	public Object getNewKey()
	{
		return newKey;
	}
}

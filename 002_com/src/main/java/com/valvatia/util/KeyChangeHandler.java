package com.valvatia.util;

/**
 * Told when the key (name) of an object it holds changes, so it can file the object under the
 * new key.
 */
public interface KeyChangeHandler
{
	public void keyChanged(Object oldKey, Object newKey);
}

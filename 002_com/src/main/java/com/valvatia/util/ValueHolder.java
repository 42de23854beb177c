package com.valvatia.util;

/**
 * Wraps a value that is stored in another form (for example, to be serializable); getValue
 * gives back the value itself.
 */
public interface ValueHolder
{
	public Object getValue();
}

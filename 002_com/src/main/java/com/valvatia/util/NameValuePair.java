package com.valvatia.util;

/**
 * A name with a value.
 */
public interface NameValuePair
{
	public String getName();

	public Object getValue();
}

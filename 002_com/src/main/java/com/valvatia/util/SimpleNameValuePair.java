/*
 * Holds a name and any value exactly as given; the setters can replace either one.
 */
package com.valvatia.util;

import java.io.Serializable;

/**
 * A NameValuePair that holds its name and value as given.
 */
public class SimpleNameValuePair implements NameValuePair, Serializable
{
	private String name;
	private Object value;

	public SimpleNameValuePair(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String toString()
	{
		// For example, name "size" with value 3 gives "size=3", and a null value gives
		// "size=null".
		return name + "=" + value;
	}
}

/*
 * Declares typed reads and writes of named values. Each type has a get and set pair that work
 * under the same name, from int through IXml to plain objects, and getIterator walks the names of
 * the values.
 */
package com.valvatia.util;

import java.util.Iterator;

/**
 * Typed access to named values (variables, inputs).
 */
public interface IDataAccess
{
	public int getInt(String name);

	public void setInt(String name, int value);

	public long getLong(String name);

	public void setLong(String name, long value);

	public double getDouble(String name);

	public void setDouble(String name, double value);

	public float getFloat(String name);

	public void setFloat(String name, float value);

	public boolean getBoolean(String name);

	public void setBoolean(String name, boolean value);

	public String getString(String name);

	public void setString(String name, String value);

	public IXml getXml(String name);

	public void setXml(String name, IXml value);

	public Object getObject(String name);

	public void setObject(String name, Object value);

	/**
	 * @return an iterator over the names of the values
	 */
	public Iterator getIterator();
}

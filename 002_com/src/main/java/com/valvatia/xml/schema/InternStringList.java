package com.valvatia.xml.schema;

import java.util.ArrayList;

/**
 * A list of strings that keeps each string interned, so that the many equal paths of large
 * schemas share one copy.
 */
public class InternStringList extends ArrayList<String>
{
	public boolean add(String s)
	{
		return super.add(s == null ? null : s.intern());
	}

	public void add(int index, String s)
	{
		super.add(index, s == null ? null : s.intern());
	}

	public String set(int index, String s)
	{
		return super.set(index, s == null ? null : s.intern());
	}
}

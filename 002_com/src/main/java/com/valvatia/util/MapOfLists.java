package com.valvatia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from a key to a list of values, kept in the order they were put.
 */
public class MapOfLists
{
	private final Map<Object, List<Object>> map = new LinkedHashMap<Object, List<Object>>();

	/**
	 * Adds value to the list of key.
	 */
	public synchronized void put(Object key, Object value)
	{
		List<Object> list = map.get(key);
		if (list == null)
		{
			list = new ArrayList<Object>();
			map.put(key, list);
		}
		list.add(value);
	}

	/**
	 * @return an iterator over the values of key; empty if key has none
	 */
	public synchronized Iterator get(Object key)
	{
		List<Object> list = map.get(key);
		if (list == null)
			return Collections.emptyList().iterator();
		return new ArrayList<Object>(list).iterator();
	}

	/**
	 * @return an iterator over the keys
	 */
	public synchronized Iterator getKeys()
	{
		return new ArrayList<Object>(map.keySet()).iterator();
	}

	public synchronized boolean contains(Object key)
	{
		return map.containsKey(key);
	}

	public synchronized boolean contains(Object key, Object value)
	{
		List<Object> list = map.get(key);
		return list != null && list.contains(value);
	}
}

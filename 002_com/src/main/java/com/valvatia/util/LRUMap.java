package com.valvatia.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Bounded map that evicts the key put least recently; get does not refresh the order.
 */
public class LRUMap extends HashMap 
implements Map {

	private static final int DEFAULT_MAX_SIZE = 32;
	
	int maximumSize = DEFAULT_MAX_SIZE;
	
	List lru = new LinkedList();

	public LRUMap()
	{
		super(DEFAULT_MAX_SIZE);
	}
	
	public LRUMap(int maximumSize)
	{
		super(maximumSize);
		this.maximumSize = maximumSize;
	}
	
	/**
	 * The limit is twice the size of the source map, or the default limit if the source map is empty.
	 */
	public LRUMap(Map m)
	{
		super(m.size()*2);
		maximumSize = m.isEmpty() ? DEFAULT_MAX_SIZE : m.size() * 2;
		putAll(m);
	}
	
	@Override
	public Object put(Object key, Object value)
	{
		// Putting an existing key moves it to the newest position and evicts nothing. lru.remove
		// is a linear search.
		if (super.containsKey(key)) {
			lru.remove(key);
		}
		else if (this.size() >= maximumSize) {
			// evict the least recently inserted key
			Object rem = lru.remove(0);
			super.remove(rem);
		}
		lru.add(key);
		return super.put(key, value);
	}
	
	@Override
	public void putAll(Map m)
	{
		for (Iterator i = m.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			put(e.getKey(),e.getValue());
		}
	}
	
	@Override
	public void clear()
	{
		lru.clear();
		super.clear();
	}
	
	@Override
	public Object remove(Object key)
	{
		if (super.containsKey(key)) {
			lru.remove(key);
			return super.remove(key);
		}
		return null;
	}
}

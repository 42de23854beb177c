package com.valvatia.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * HashMap that records each key's insertion ordinal so its values can be listed in insertion
 * order. It observes Observable values so it can follow KeyChange renames.
 */
public class OrdinalHashMap extends HashMap implements Observer
{
	private static final boolean INSERT_ORDER = false;

	private int ordinal=0;
	private HashMap ordinalMap = new HashMap();
	private transient List insertOrderList = null;
	private transient List keyOrderList = null;
	
	public OrdinalHashMap()
	{
		super();
	}
	public void clear()
	{
		super.clear();
		insertOrderList = null;
		keyOrderList = null;
	}
	
	public Object put(Object key, Object object)
	{
		// The counter only grows. Putting an existing key again gives it a new ordinal: after put
		// a, b, a the ordinals are a=2 and b=1, so the list is b, a.
		ordinalMap.put(key, new Integer(ordinal++));
		insertOrderList = null; // invalidate list for sorted by insertion order
		keyOrderList = null; // invalidate list for sorted by key order

		if (object instanceof Observable)
		{
			Observable o1 = (Observable)object;
			// Observable ignores a repeated registration of the same observer.
			o1.addObserver(this);
		}
		
		return super.put(key,object);
	}
	public void putAll(Map map)
	{
		// Each entry goes through put, so that it gets its ordinal.
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			put(entry.getKey(), entry.getValue());
		}
	}
	public Object putIfAbsent(Object key, Object object)
	{
		Object old = get(key);
		return old == null ? put(key, object) : old;
	}
	public Object merge(Object key, Object object, BiFunction remapping)
	{
		boolean added = !containsKey(key);
		return putAdded(added, key, super.merge(key, object, remapping));
	}
	public Object computeIfAbsent(Object key, Function mapping)
	{
		boolean added = !containsKey(key);
		return putAdded(added, key, super.computeIfAbsent(key, mapping));
	}
	public Object compute(Object key, BiFunction remapping)
	{
		boolean added = !containsKey(key);
		return putAdded(added, key, super.compute(key, remapping));
	}
	// A key that merge, compute or computeIfAbsent has added is put again, so that it gets its ordinal.
	private Object putAdded(boolean added, Object key, Object value)
	{
		if (added && value != null)
			put(key, value);
		return value;
	}
	public Object remove(Object key)
	{
		if (ordinalMap.remove(key) != null)
		{
			insertOrderList = null; // invalidate list for sorted by insertion order
			keyOrderList = null; // invalidate list for sorted by key order
		}
		
		// TODO: have to somehow remove this as an observer when removed
		// from this map
		return super.remove(key);
	}
	
	public List asSortedList() 
	{
		return asSortedList(false);
	}

	public List asSortedList(boolean keyOrder)
	{
		if (keyOrder) 
		{
			if (keyOrderList == null) 
			{
				// Key order means the HashMap's key iteration order, and this list holds keys
				// rather than values.
				Vector newList = new Vector();
				Iterator iter = keySet().iterator();
				while (iter.hasNext()) 
				{
					newList.add(iter.next());
				}
				keyOrderList = Collections.unmodifiableList(newList);			
			}
			return keyOrderList;
		} 
		else 
		{
			if (insertOrderList == null) 
			{
				// Slots are indexed by ordinal. Slots left null by removed or re-put keys, and
				// null values, are dropped below. For example, ordinals 0 to 3 with key 1 removed
				// give 4 slots and 3 values.
				Vector newList = new Vector(ordinal);
				if (ordinal != 0)
				{
					newList.setSize(ordinal);
					Set keys = keySet();
				
					Iterator iter = keys.iterator();			
					while (iter.hasNext())
					{
						Object key = iter.next();
						Integer i = (Integer)ordinalMap.get(key);
						newList.setElementAt(get(key), i.intValue());
					}
					// Walks backwards so that removing a slot does not shift indices not yet
					// visited.
					for(int i= ordinal-1; i >= 0; i--)
					{
						if (newList.get(i) == null)
						{
							newList.removeElementAt(i);
						}
					}
				}
				insertOrderList = Collections.unmodifiableList(newList);
			}
			return insertOrderList;
		}
	}
	public Iterator iterator()
	{
		return values().iterator();
	}

	public void update(Observable target, Object change)
	{
		if (change instanceof KeyChange)
		{
			KeyChange kc = (KeyChange)change;
			// Renames only if the target is still the value stored under the old key. The re-put
			// gives it a fresh ordinal, so it moves to the end of the insertion order.
			if (get(kc.getOldKey()) == target)
			{
				remove(kc.getOldKey());
				put(kc.getNewKey(),target);
				
				// TODO: update insert order list. 
				// does a new key get the ordinal number of the old key(insert Order??)
				keyOrderList = null;
				
			}
		}
	}
}

package com.valvatia.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A map from a key to a collection of values. The collections are made from the class given,
 * such as IdentityHashSet or ArrayList.
 */
public class CollectionMap<K, V>
{
	private final Map<K, Collection<V>> map = new HashMap<K, Collection<V>>();
	private final Class collectionClass;

	/**
	 * @param collectionClass a Collection class with a public no-argument constructor
	 */
	public CollectionMap(Class collectionClass)
	{
		this.collectionClass = collectionClass;
	}

	/**
	 * Adds value to the collection of key.
	 */
	public void put(K key, V value)
	{
		Collection<V> values = map.get(key);
		if (values == null)
		{
			try
			{
				values = (Collection<V>) collectionClass.getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new WrappedException(e);
			}
			map.put(key, values);
		}
		values.add(value);
	}

	/**
	 * @return the collection of key, or null if nothing was put under it
	 */
	public Collection<V> get(K key)
	{
		return map.get(key);
	}

	/** The keys that hold a collection. */
	public java.util.Set<K> keySet()
	{
		return map.keySet();
	}
}

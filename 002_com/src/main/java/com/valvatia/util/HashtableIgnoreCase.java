/*
 * A Hashtable whose String keys match without regard to case. Every String key passes through
 * getRealKey, which maps its lowercase form to the first spelling seen, and that spelling is the
 * key actually stored. The Object overloads send String keys to the String overloads, and putAll
 * goes through put, so no String access skips the folding. Other keys behave as in a plain
 * Hashtable.
 */
package com.valvatia.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class HashtableIgnoreCase extends Hashtable {
	/**
	 * Maps each lowercase form to its stored spelling. getRealKey creates it on first use, clear
	 * empties it, and remove drops one key from it.
	 */
	protected Hashtable<String, String> realKeys;

	public HashtableIgnoreCase(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public HashtableIgnoreCase(int initialCapacity) {
		super(initialCapacity);
	}

	public HashtableIgnoreCase(Map t) {
		super(t);
	}

	public HashtableIgnoreCase() {
		super();
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		if (key instanceof String) {
			return this.containsKey((String) key);
		}
		return super.containsKey(key);
	}

	public synchronized boolean containsKey(String key) {
		return super.containsKey(getRealKey(key));
	}

	@Override
	public synchronized Object get(Object key) {
		if (key instanceof String) {
			return this.get((String) key);
		}
		return super.get(key);
	}

	public synchronized Object get(String key) {
		return super.get(getRealKey(key));
	}

	/**
	 * Looks up the len characters starting at offset, so get("xxNamexx", 2, 4) finds the entry
	 * whose lowercase key is "name".
	 */
	public synchronized Object get(String key, int offset, int len) {
		return super.get(getRealKey(key.substring(offset, offset + len)));
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		if (key instanceof String) {
			return this.put((String) key, value);
		}
		return super.put(key, value);
	}

	public synchronized Object put(String key, Object value) {
		return super.put(getRealKey(key), value);
	}

	@Override
	public synchronized void putAll(Map t) {
		Iterator i = t.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public synchronized Object remove(Object key) {
		if (key instanceof String) {
			return this.remove((String) key);
		}
		return super.remove(key);
	}

	public synchronized Object remove(String key) {
		Object rv = super.remove(getRealKey(key));
		if (realKeys != null) {
			realKeys.remove(key.toLowerCase());
		}
		return rv;
	}

	@Override
	public synchronized void clear() {
		if (realKeys != null) {
			realKeys.clear();
		}
		super.clear();
	}

	/**
	 * Any lookup records a spelling, even a miss: after get("Foo") on an empty table, put("FOO",
	 * v) stores v under "Foo".
	 */
	protected synchronized String getRealKey(String key) {
		if (realKeys == null) {
			realKeys = new Hashtable<String, String>();
		}
		String kk = key.toLowerCase();
		String realKey = realKeys.get(kk);
		if (realKey != null) {
			return realKey;
		}
		realKeys.put(kk, key);
		return key;
	}
}

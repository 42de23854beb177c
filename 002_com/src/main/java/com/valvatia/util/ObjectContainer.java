/*
 * Stores key/value pairs as a Map in one Object array whose first half holds keys and whose second
 * half holds the matching values, so the key in slot i has its value in slot i+size. Lookups scan
 * the key half linearly, and String keys can be compared case-insensitively. put appends at
 * currentIndex and doubles both halves through resize when full, while remove nulls only the key
 * slot, leaving a hole that lookups and iteration skip. The key and entry views read the
 * container's array through iterators that walk non-null key slots, each view reusing one
 * iterator.
 */
package com.valvatia.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ObjectContainer implements Map, Cloneable, Serializable {

	/**
	 * Keys sit at indexes 0..size-1 and values at size..2*size-1; a null key marks a slot that is
	 * unused or removed.
	 */
	private Object[] keysAndValues;
	/**
	 * Number of live keys, which size() reports; remove lowers it but not currentIndex, since
	 * removed slots are not refilled by put.
	 */
	private int count;
	private boolean ignorecase;
	private transient Set entrySet = null;
    private transient Set keySet = null;
	/**
	 * Capacity of each half, not the entry count; it is also the offset from a key slot to its
	 * value slot.
	 */
	private int size;
	/**
	 * Next slot put fills; only clear resets it, and putAll copies it when adopting another
	 * container.
	 */
	private int currentIndex;

    /**
     * Shared iterator over an empty Vector, returned for every empty container or view so nothing
     * is allocated.
     */
    private static final Iterator emptyIterator = new Vector().iterator();

    public ObjectContainer() {
        this(10,false);
    }

	public ObjectContainer( int size ) {
        this(size,false);
	}

	public ObjectContainer( int size, boolean ignorecase ) {
		this.size = size;
        // Example: size 10 gives 20 slots, and a key in slot 3 has its value in slot 13.
        keysAndValues = new Object[size*2]; // storage size twice the container size
		this.ignorecase = ignorecase;
        this.count = 0;
        this.currentIndex = 0;
    }

	/**
	 * Affects only later comparisons; keys already stored are not rechecked for duplicates that
	 * differ only in case.
	 */
	public void setCase(boolean ignorecase) {
		this.ignorecase = ignorecase;
	}

    public int size() {
        return count;
    }
    
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Goes through get, so a key stored with a null value reports false.
     */
    public boolean containsKey( Object key ) {
        if ( get(key) == null )
            return false;
        return true;
    }

    /**
     * Null values never match, because the scanned value must be non-null before equals is called.
     */
    public boolean containsValue( Object value ) {
        int index = getValueIndex(value);
        if ( index == -1 )
            return false;
        return true;
    }

    public Object getKey( int index ) {
        if ( index > size ) { // invalid index
            return null;
        } else {
            return keysAndValues[index];
        }
    }

    /**
     * Takes a key-half index, such as one from getFirstIndex or getNextIndex, and adds size to
     * reach its value.
     */
    public Object getValue( int index ) {
        if ( (index+size) > keysAndValues.length ) { // invalid index
            return null;
        } else {
            return keysAndValues[index+size];
        }
    }

    public Object get( Object key ) {
        int index = getKeyIndex(key);
        if ( index == -1 )
            return null;
        else
            return keysAndValues[index+size];
    }

    /**
     * Looks up a key given as len characters of key starting at offset, so the caller need not
     * build a substring.
     */
    public final Object get( String key, int offset, int len ) {
        int index = getKeyIndex(key,offset,len);
        if ( index == -1 )
            return null;
        else
            return keysAndValues[index+size];
    }

    /**
     * With getNextIndex this forms a cursor: starting from -1 makes the first scan begin at slot
     * 0. Example: live keys in slots 0 and 2 give 0, then 2, then -1.
     */
    public int getFirstIndex() {
        if ( count == 0 )
            return -1;
        else {
            int iteratorIndex = -1;
            return getNextIndex( iteratorIndex );
        }
    }

    public int getNextIndex( int iteratorIndex ) {
        iteratorIndex++;
        for( ; iteratorIndex < size; iteratorIndex++ ) {
            if ( keysAndValues[iteratorIndex] != null )
                return iteratorIndex;
        }
        return -1;
    }

    /**
     * With ignorecase set, both the stored key and the argument are cast to String, so that mode
     * needs String keys or the cast throws ClassCastException.
     */
    protected int getKeyIndex( Object key ) {
        if ( count == 0 )
            return -1;
        Object keyName;
        for ( int x = 0; x < size; x++ ) {
            keyName = keysAndValues[x];
            if ( keyName != null ) {
                if ( !ignorecase && keyName.equals(key) )
                    return x;
                else if (ignorecase && ((String)keyName).equalsIgnoreCase((String)key))
                    return x;
            }
        }
        return -1;
    }

    /**
     * regionMatches compares the stored key from its start against key[offset..offset+len),
     * passing ignorecase through.
     */
    protected int getKeyIndex( String key, int offset, int len ) {
        if ( count == 0 )
            return -1;
        for ( int x = 0; x < size; x++ ) {
            Object keyName = keysAndValues[x];
            if ( keyName != null &&
                 ((String)keyName).regionMatches(ignorecase,0,key,offset,len) )
                return x;
        }
        return -1;
    }

    /**
     * Returns an index in the value half (>= size); a value whose key slot is null is skipped,
     * which hides values left behind by remove.
     */
    protected int getValueIndex( Object value ) {
        if ( count == 0 )
            return -1;
        Object dataValue;
        int length = keysAndValues.length;
        for ( int x = size; x < length; x++ ) {
            dataValue = keysAndValues[x];
            if ( keysAndValues[x-size] != null && dataValue != null && dataValue.equals(value) )
                return x;
        }
        return -1;
    }

    /**
     * An existing key is overwritten in place and its old value returned; a new key is appended.
     * Example with size 2: after two puts currentIndex is 2, so the third put resizes to 4 and
     * stores its key in slot 2 and its value in slot 6.
     */
    public Object put( Object key, Object value ) {

		int index = getKeyIndex(key);
		if (index != -1) {
		    Object oldVlaue = keysAndValues[index+size];
			// Rewriting the key stores the caller's spelling, which differs from the old one when
			// ignorecase matched.
			keysAndValues[index] = key;
			keysAndValues[index+size] = value;
            return oldVlaue;
		}
		
		// must resize if we add too many elements
        if ( currentIndex >= size ) { 
			resize();
		}
		
		// save key name and value
		keysAndValues[ currentIndex ] = key;
		keysAndValues[ currentIndex+size ] = value;

        currentIndex++;
        count++;
        return null;
    }

    /**
     * Only the key slot is cleared; the value is then read from its slot and returned, and lookups
     * ignore it from now on.
     */
    public Object remove( Object key ) {

		int index = getKeyIndex(key);
		if (index == -1) {
			return null;
		}
		count--;
		keysAndValues[index] = null;
		return keysAndValues[index+size];
    }

    /**
     * An empty container adopts the other's counters and raw slots; otherwise each live key is put
     * again so matching keys overwrite. Example: this size 10, oc size 40: resize runs twice (20,
     * then 40) until the arrays match, then keys go to 0..39 and values to 40..79.
     */
    public void putAll( Map t ) {
        if ( t instanceof ObjectContainer ) {
            ObjectContainer oc = (ObjectContainer)t;
            if ( count == 0 ) { // special case that adopts t
                count = oc.count;
                currentIndex = oc.currentIndex;
                while (oc.keysAndValues.length > keysAndValues.length) {
                    resize();
                }
                // Keys and values are copied half by half, as resize does, since this size may be larger.
                System.arraycopy(oc.keysAndValues,0,keysAndValues,0,oc.size);
                System.arraycopy(oc.keysAndValues,oc.size,keysAndValues,size,oc.size);
            } else {
                // oc.size is both the number of key slots to scan and the offset to each value.
                int length = oc.size;
                Object key;
                for (int x=0; x<length; x++) {
                    key = oc.keysAndValues[x];
                    if (key!=null) {
                        put(key,oc.keysAndValues[x+length]);
                    }
                }
            }
        } else {
            // Only ObjectContainer sources are accepted.
            throw new UnsupportedOperationException("Method putAll() not implemented.");
        }
    }

    /**
     * Nulls every slot, including values left by remove, and resets currentIndex so slots are
     * filled again from 0; capacity is kept.
     */
    public void clear() {
		int length = keysAndValues.length;
		for (int x=0; x<length; x++) {
			keysAndValues[x] = null;
		}
		count = 0;
		currentIndex = 0;
    }

    /**
     * Created once and cached; the field is transient, so a deserialized container builds it again
     * on first use.
     */
    public Set keySet() {
        if (keySet == null) {
            keySet = new KeySet(this);
        }
        return keySet;
    }

    public Collection values() {
        throw new UnsupportedOperationException("Method values() not implemented.");
    }

    public Set entrySet() {
        if (entrySet == null) {
            entrySet = new EntrySet(this);
        }
        return entrySet;
    }

    public Iterator getKeyIterator() {
        if ( count == 0 ) {
            return emptyIterator;
        } else {
            // Its next returns each live key cast to String.
            return new KeySetIterator(this);
        }
    }

    /**
     * Two Maps are equal if they  represent the same mappings.
     */
    public boolean equals(Object o) {

        // trivial case
        if (o == this) {
            return true;
        }

        // class check
        if (!(o instanceof ObjectContainer)) {
            return false;
        }
        ObjectContainer t = (ObjectContainer)o;

         // size check
         if (t.size() != size()) {
            return false;
        }

        // empty case
        if (size()==0) {
            return true;
        }

        // value comparison
        int x;
        Object key, value;
        // Walks the live slots of this container; with sizes already equal, every key here must
        // map to an equal value in t.
        for (x=getFirstIndex(); x!=-1; x=getNextIndex(x)) {
            key = keysAndValues[x];
            value = keysAndValues[x+size];
            if (value == null) {
                // t.get returns null both for a missing key and for a key mapped to null, so
                // getKeyIndex tells them apart.
                if (t.get(key) != null || t.getKeyIndex(key) == -1) {
                    return false;
                }
            } else if (!value.equals(t.get(key))) {
                return false;
            }
        }

        // test completed
        return true;
	}

    /**
     * Sums only value hashes, matching Entry.hashCode, which also ignores the key.
     */
    public int hashCode() {
        int h = 0;
        for (int x=getFirstIndex(); x!=-1; x=getNextIndex(x)) {
            Object value = keysAndValues[x+size];
            h += (value==null ? 0 : value.hashCode());
        }
        return h;
    }

    /**
     * Make a shallow copy of this object container.
     * Keys and value are not cloned.
     */
    public Object clone() {
        ObjectContainer oc;

        // setup allocation of correct data size
        oc = new ObjectContainer(size, ignorecase);
        oc.count = count;
        oc.currentIndex = currentIndex;

        // copy data arrays
        System.arraycopy(keysAndValues,0,oc.keysAndValues,0,oc.keysAndValues.length);

        return oc;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        Object key;
        buf.append("{");
        // Entries print in slot order, which is insertion order with removed slots skipped.
        for (int x=0; x<size; x++) {
            key = keysAndValues[x];
            if (key!=null) {
                if (!first) {
                    buf.append(", ");
                } else {
                    first = false;
                }
                buf.append(key + "=" + keysAndValues[x+size]);
            }
        }
        buf.append("}");
        return buf.toString();
	}

    // Writes the count followed by each string key and value
    public void writeDataStrings( final DataOutput out) throws IOException {
        out.writeInt(count);
        String key;
        String value;
        for ( int x = 0; x < size; x++) {
            // Keys and values are cast to String; a null value is written as a two-byte zero, so
            // every key is followed by one value field.
            key = (String)keysAndValues[x];
            if (key!=null) {
                FastWrite.writeUTF(out, key);
                value = (String)keysAndValues[x+size];
                if (value!=null) {
                    FastWrite.writeUTF(out, value);
                } else {
                    out.writeShort(0);
                }
            }
        }
    }

    /**
     * Custom Iterator for EntrySet.  Note a new entry is not allocated
     * each time.  So the entry is valid only until the next call to
     * next.
     */
    private class EntrySetIterator implements Iterator {
        /**
         * One Entry is refilled on each next call instead of allocating a new one.
         */
        private Entry entry = new Entry();
        protected ObjectContainer oc;
        protected int index = 0;
        /**
         * Snapshot of oc.size, used as both the scan bound and the offset to each value.
         */
        protected int length;

        public EntrySetIterator(ObjectContainer oc){
            this.oc = oc;
            this.length = oc.size;
        }

        /**
         * Called by the view's iterator() so its single cached iterator starts again from slot 0;
         * two iterations over the same view therefore share one position.
         */
        public void reset() {
            index = 0;
            length = oc.size;
        }

        /**
         * Looks ahead for a live key without moving index; next repeats the same skip.
         */
        public boolean hasNext() {
            if (oc.count == 0) {
                return false;
            } else if (index>=length) {
                return false;
            } else {
                for (int x=index; x<length; x++) {
                    if (oc.keysAndValues[x]!=null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Skips removed slots, loads the key and its value into the shared entry, then steps past
         * that slot.
         */
        public Object next() {
            while (index < length && oc.keysAndValues[index] == null) index++;
            entry.setEntry(oc.keysAndValues[index],oc.keysAndValues[index+length]);
            index++;
            return entry;
        }

        public void remove() {
            throw new UnsupportedOperationException("remove()");
        }
    }

    /**
     * View of the mapping entries, returned by entrySet().
     */
    private class EntrySet implements Set {

        /**
         * Cached iterator, reused and reset by iterator() rather than allocated again.
         */
        protected EntrySetIterator iterator = null;
        protected ObjectContainer oc;

        public EntrySet(ObjectContainer oc) {
            this.oc = oc;
        }

        public Iterator iterator() {
            if (oc.size()==0) {
                return emptyIterator;
            } else if (iterator==null) {
                iterator = new EntrySetIterator(oc);
            } else {
                iterator.reset();
            }
            return iterator;
        }

        /**
         * Treats o as a key and checks the container for it.
         */
        public boolean contains(Object o) {
            return oc.containsKey(o);
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException("remove()");
        }

        public int size() {
            return oc.size();
        }

        public void clear() {
            oc.clear();
        }

        public boolean isEmpty() {
            return oc.isEmpty();
        }

        public boolean removeAll(Collection c) {
            throw new UnsupportedOperationException("removeAll()");
        }

        public boolean retainAll(Collection c) {
            throw new UnsupportedOperationException("retainAll()");
        }

        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException("addAll()");
        }

        public boolean containsAll(Collection c) {
            throw new UnsupportedOperationException("containsAll()");
        }

        public boolean add(Object o) {
            throw new UnsupportedOperationException("add()");
        }

        public Object[] toArray() {
            throw new UnsupportedOperationException("toArray()");
        }

        public Object[] toArray(Object[] a) {
            throw new UnsupportedOperationException("toArray()");
        }
    }

    /**
     * Also serves as the reusable holder filled by EntrySetIterator.
     */
    protected static class Entry implements Map.Entry {

        protected Object key;
        protected Object value;

        protected Entry(){}

        protected Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        protected Object clone() {
            return new Entry(key,value);
        }

        protected void setEntry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Changes only this Entry's field, not the container's array; null values are rejected.
         */
        public Object setValue(Object value) {

            if (value == null) {
                throw new NullPointerException();
            }

            Object oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry e = (Map.Entry)o;
            return (key==null   ? e.getKey()==null   : key.equals(e.getKey())) &&
                   (value==null ? e.getValue()==null : value.equals(e.getValue()));
        }

        /**
         * Uses only the value, consistent with the container's hashCode.
         */
        public int hashCode() {
            return (value==null ? 0 : value.hashCode());
        }

        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Custom Iterator for KeySet.
     */
    private class KeySetIterator extends EntrySetIterator {

        public KeySetIterator(ObjectContainer oc){
            super(oc);
        }

        /**
         * Uses the parent's skip and bounds but returns the key itself, cast to String.
         */
        public Object next() {
            while (index < length && oc.keysAndValues[index] == null) index++;
            String key = (String)oc.keysAndValues[index];
            index++;
            return key;
        }
    }

    /**
     * View of the mapping keys, returned by keySet().
     */
    private class KeySet extends EntrySet {

        public KeySet(ObjectContainer oc) {
            super(oc);
        }

        /**
         * Caches a KeySetIterator in the inherited field; the other methods are inherited, so
         * contains also tests keys.
         */
        public Iterator iterator() {
            if (oc.size()==0) {
                return emptyIterator;
            } else if (iterator==null) {
                iterator = new KeySetIterator(oc);
            } else {
                iterator.reset();
            }
            return iterator;
        }
    }

	/**
	 * Resize the storage space.
	 */
    private void resize() {

        // grow both halves by double
        int newSize = size*2;
        Object[] tempKeysAndValues = new Object[newSize*2];

        // note:  the data is just copied as is - no need to repack
        System.arraycopy(keysAndValues,0,tempKeysAndValues,0,size);
        System.arraycopy(keysAndValues,size,tempKeysAndValues,newSize,size);

        // assign out object elements
        keysAndValues = tempKeysAndValues;
        size = newSize;
    }
}

/*
 * Hands out IDs made of a fixed base string plus the smallest positive number not yet recorded.
 * use reserves numbers taken elsewhere, and getLast reports the highest.
 */
package com.valvatia.util;

import java.util.Iterator;
import java.util.TreeSet;

public class IDFactory {

	private TreeSet usedIDSet = new TreeSet();
	private String idBaseString;

	public IDFactory(String base_str) {
		idBaseString = base_str;
	}
	
	/**
	 * Tries 1, 2, 3 and so on, scanning the whole set for each. With {1, 2, 4} used and base
	 * "item", it returns "item3" and records 3.
	 */
	public String getFirstUnused() {
		String id_str = idBaseString;
		int index = 1;
		for (;;) {
			ComparableInteger number = new ComparableInteger(index);
			boolean isUsed = false;
			for(Iterator i = usedIDSet.iterator();i.hasNext();) {
				ComparableInteger used = (ComparableInteger)i.next();
				if(used.compareTo(number)==0) {
					isUsed = true;
					break;
				}
			}
			if (!isUsed) {
				usedIDSet.add(number);
				id_str = idBaseString+number.toString();
				return id_str;
			}

			++index;
		}
	}
	
	/**
	 * Gives the highest recorded number appended to the base. On an empty set, TreeSet.last throws
	 * NoSuchElementException.
	 */
	public String getLast() {
		ComparableInteger last = (ComparableInteger)usedIDSet.last();
		return idBaseString + last;
	}

	public void use(int number) {
	    usedIDSet.add(new ComparableInteger(number));
	    return;
    }

	public static class ComparableInteger
	implements Comparable {
		int value = 0;
		public ComparableInteger(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		@Override
		public String toString() {
			return ""+value;
		}
		public int compareTo(Object other) {
			ComparableInteger other_int = (ComparableInteger)other;
			return this.getValue() - other_int.getValue();
		}
	}
}

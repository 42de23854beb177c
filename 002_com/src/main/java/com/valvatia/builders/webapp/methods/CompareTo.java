package com.valvatia.builders.webapp.methods;

/**
 * A sort order for values of a custom sort type, registered under the type's name for the
 * Comparator.
 */
public interface CompareTo {
    /**
     * Negative, zero or positive as str1 sorts before, with or after str2.
     */
    public int compareTo(String str1, String str2);
}

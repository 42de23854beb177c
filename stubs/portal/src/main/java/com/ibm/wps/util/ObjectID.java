/*
 * Stand-in for the portal's datastore of portlet applications and portlets (not served; only the members the project calls).
 */
package com.ibm.wps.util;

/** The id of a datastore object. */
public class ObjectID {
    private final int value;

    public ObjectID(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectID && ((ObjectID) o).value == value;
    }

    public int hashCode() {
        return value;
    }
}

/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal;

/** Metadata of a portal resource, by name. */
public interface MetaData {
    Object getValue(String name);
}

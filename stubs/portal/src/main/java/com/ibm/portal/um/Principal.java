/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um;

/** A user or group of the portal's directory. */
public interface Principal {
    String getId();
}

/*
 * Stand-in for the portal's legacy user management API (not served; only the members the project calls).
 */
package com.ibm.wps.puma;

/** A user or group, known by its id, held in memory. */
public abstract class Principal {
    private final String id;
    private final String commonName;

    protected Principal(String id, String commonName) {
        this.id = id;
        this.commonName = commonName;
    }

    public String getId() {
        return id;
    }

    public String getCommonName() {
        return commonName;
    }
}

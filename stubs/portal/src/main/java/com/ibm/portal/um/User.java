/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um;

import java.util.HashMap;
import java.util.Map;

/** A user with its attributes ("uid", "cn", ...), kept in memory. */
public class User implements Principal {
    private final String id;
    private final Map attributes = new HashMap();

    public User(String id, Map attributes) {
        this.id = id;
        this.attributes.putAll(attributes);
    }

    public String getId() {
        return id;
    }

    Map getAttributes() {
        return attributes;
    }
}

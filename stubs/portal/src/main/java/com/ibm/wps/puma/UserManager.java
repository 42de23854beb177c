/*
 * Stand-in for the portal's legacy user management API (not served; only the members the project calls).
 */
package com.ibm.wps.puma;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The users of the portal, kept in memory by id. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private final Map byId = new LinkedHashMap();

    public static UserManager instance() {
        return INSTANCE;
    }

    public synchronized void add(User principal) {
        byId.put(principal.getId(), principal);
    }

    public synchronized User findById(String id) {
        return (User) byId.get(id);
    }

    public synchronized List findAll() {
        return new ArrayList(byId.values());
    }
}

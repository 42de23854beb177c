/*
 * Stand-in for the portal's legacy user management API (not served; only the members the project calls).
 */
package com.ibm.wps.puma;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The groups of the portal, kept in memory by id. */
public class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();
    private final Map byId = new LinkedHashMap();

    public static GroupManager instance() {
        return INSTANCE;
    }

    public synchronized void add(Group principal) {
        byId.put(principal.getId(), principal);
    }

    public synchronized Group findById(String id) {
        return (Group) byId.get(id);
    }

    public synchronized List findAll() {
        return new ArrayList(byId.values());
    }
}

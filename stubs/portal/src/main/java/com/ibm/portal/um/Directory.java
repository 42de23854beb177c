/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The in-memory directory behind PumaLocator and PumaProfile. */
public class Directory {
    private static final Map principals = new LinkedHashMap();

    public static synchronized void add(Principal principal) {
        principals.put(principal.getId(), principal);
    }

    static synchronized Principal find(String id) {
        return (Principal) principals.get(id);
    }

    static synchronized List all(Class type) {
        List result = new ArrayList();
        for (Object p : principals.values())
            if (type.isInstance(p))
                result.add(p);
        return result;
    }

    static Map attributes(Principal p) {
        return p instanceof User ? ((User) p).getAttributes() : ((Group) p).getAttributes();
    }
}

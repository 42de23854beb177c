/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The current user of a request (its remote user) and the attributes of principals. */
public class PumaProfile {
    private final String currentUserId;

    public PumaProfile(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public User getCurrentUser() {
        return currentUserId == null ? null : new PumaLocator().findUserByIdentifier(currentUserId);
    }

    public String getIdentifier(Principal principal) {
        return principal.getId();
    }

    public Map getAttributes(Principal principal, List names) {
        Map result = new HashMap();
        Map attributes = Directory.attributes(principal);
        for (Iterator i = names.iterator(); i.hasNext();) {
            Object name = i.next();
            if (attributes.containsKey(name))
                result.put(name, attributes.get(name));
        }
        return result;
    }

    public Set getDefinedUserAttributeNames() {
        Set names = new HashSet();
        for (Object u : Directory.all(User.class))
            names.addAll(((User) u).getAttributes().keySet());
        return names;
    }
}

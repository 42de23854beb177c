/*
 * Stand-in for the portal's legacy user management API (not served; only the members the project calls).
 */
package com.ibm.wps.puma;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class User extends Principal {
    private final Locale[] preferredLanguage;

    public User(String id, String commonName, Locale[] preferredLanguage) {
        super(id, commonName);
        this.preferredLanguage = preferredLanguage;
    }

    /** The groups that list this user as a direct member. */
    public List getGroups() {
        List result = new ArrayList();
        for (Object o : GroupManager.instance().findAll()) {
            if (((Group) o).getMembers().contains(this))
                result.add(o);
        }
        return result;
    }

    public Locale[] getPreferredLanguage() {
        return preferredLanguage;
    }
}

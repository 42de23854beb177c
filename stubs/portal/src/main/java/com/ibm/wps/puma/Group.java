/*
 * Stand-in for the portal's legacy user management API (not served; only the members the project calls).
 */
package com.ibm.wps.puma;

import java.util.ArrayList;
import java.util.List;

public class Group extends Principal {
    private final List members = new ArrayList();

    public Group(String id, String commonName) {
        super(id, commonName);
    }

    public void addMember(Principal member) {
        members.add(member);
    }

    public List getMembers() {
        return new ArrayList(members);
    }

    /** The members, and the members of member groups, each once. */
    public List getNestedMembers() {
        List result = new ArrayList();
        for (Object o : members) {
            if (!result.contains(o))
                result.add(o);
            if (o instanceof Group) {
                for (Object n : ((Group) o).getNestedMembers())
                    if (!result.contains(n))
                        result.add(n);
            }
        }
        return result;
    }
}

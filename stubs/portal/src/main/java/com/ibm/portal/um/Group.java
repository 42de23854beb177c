/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A group with its attributes and direct members, kept in memory. */
public class Group implements Principal {
    private final String id;
    private final Map attributes = new HashMap();
    private final List members = new ArrayList();

    public Group(String id, Map attributes) {
        this.id = id;
        this.attributes.putAll(attributes);
    }

    public String getId() {
        return id;
    }

    public void addMember(Principal member) {
        members.add(member);
    }

    Map getAttributes() {
        return attributes;
    }

    List getMembers() {
        return members;
    }
}

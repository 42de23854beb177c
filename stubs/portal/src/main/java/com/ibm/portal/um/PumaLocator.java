/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Finds users and groups in the in-memory Directory. */
public class PumaLocator {
    public User findUserByIdentifier(String id) {
        Principal p = Directory.find(id);
        return p instanceof User ? (User) p : null;
    }

    public Group findGroupByIdentifier(String id) {
        Principal p = Directory.find(id);
        return p instanceof Group ? (Group) p : null;
    }

    /** The groups that hold the principal; with nested, also the groups that hold those. */
    public List findGroupsByPrincipal(Principal principal, boolean nested) {
        List result = new ArrayList();
        for (Object g : Directory.all(Group.class)) {
            if (((Group) g).getMembers().contains(principal) && !result.contains(g)) {
                result.add(g);
                if (nested)
                    for (Object n : findGroupsByPrincipal((Group) g, true))
                        if (!result.contains(n))
                            result.add(n);
            }
        }
        return result;
    }

    public List findMembersByGroup(Group group, boolean nested) {
        List result = new ArrayList();
        for (Object m : group.getMembers()) {
            if (!result.contains(m))
                result.add(m);
            if (nested && m instanceof Group)
                for (Object n : findMembersByGroup((Group) m, true))
                    if (!result.contains(n))
                        result.add(n);
        }
        return result;
    }

    public List findUsersByAttribute(String name, String value) {
        return findByAttribute(User.class, name, value);
    }

    public List findGroupsByAttribute(String name, String value) {
        return findByAttribute(Group.class, name, value);
    }

    /** The value may hold '*' wildcards: "*" matches every principal that has the attribute. */
    private List findByAttribute(Class type, String name, String value) {
        Pattern pattern = Pattern.compile(Pattern.quote(value).replace("*", "\\E.*\\Q"));
        List result = new ArrayList();
        for (Object p : Directory.all(type)) {
            Object v = Directory.attributes((Principal) p).get(name);
            if (v != null && pattern.matcher(v.toString()).matches())
                result.add(p);
        }
        return result;
    }
}

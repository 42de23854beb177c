/*
 * Stand-in for the portal's single sign-on principals (not served; only the members the project calls).
 */
package com.ibm.wps.sso;

import java.security.Principal;

/** The user id of a portal user. */
public class UserIdPrincipal implements Principal {
    private final String name;

    public UserIdPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof UserIdPrincipal && name.equals(((UserIdPrincipal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}

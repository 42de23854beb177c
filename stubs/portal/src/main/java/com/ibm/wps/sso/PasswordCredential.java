/*
 * Stand-in for the portal's single sign-on principals (not served; only the members the project calls).
 */
package com.ibm.wps.sso;

import java.security.Principal;

/** The password of a portal user; getName gives it. */
public class PasswordCredential implements Principal {
    private final String name;

    public PasswordCredential(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof PasswordCredential && name.equals(((PasswordCredential) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}

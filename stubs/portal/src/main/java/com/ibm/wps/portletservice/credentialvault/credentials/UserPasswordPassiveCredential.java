/*
 * Stand-in for the portal's credential vault portlet service (not served; only the members the project calls).
 */
package com.ibm.wps.portletservice.credentialvault.credentials;

/** A user id and password kept in a slot. */
public class UserPasswordPassiveCredential {
    private final String userId;
    private final char[] password;

    public UserPasswordPassiveCredential(String userId, char[] password) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public char[] getPassword() {
        return password;
    }
}

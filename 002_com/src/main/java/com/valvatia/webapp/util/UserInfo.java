/*
 * Contract for reading a user's ID and named attributes by name.
 */
package com.valvatia.webapp.util;

import java.util.Iterator;

public interface UserInfo {
    public String USER_ID = "userid";

    String getUserID();
    Iterator<String> getKnownAttributeNames();
    Object getAttribute(String attname);
}

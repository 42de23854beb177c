/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import java.util.Enumeration;

/** The logged-in portal user. */
public interface User {
    String getUserID();

    String getID();

    String getFamilyName();

    String getFullName();

    String getGivenName();

    String getNickName();

    Object getAttribute(String name);

    Enumeration getAttributeNames();
}

/*
 * Exposes a user's id and the portlet user-info map found on the request under
 * "javax.portlet.userinfo", treating "User" as an attribute that holds the id. The map is read
 * once in the constructor. Without it, "User" is the only known name and every other key gives
 * null.
 */
package com.valvatia.portlet.util;

import com.valvatia.webapp.util.UserInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class PortalUserInfo implements UserInfo{

    public static String USER_ID = "User";
    protected String user = null;
    private HttpServletRequest request = null;
    private Map userAttributes = null;
    private String[] attributeNames = {USER_ID};

    public PortalUserInfo (String user, HttpServletRequest request) {
        this.user = user;
        this.request = request;
        userAttributes = (Map)request.getAttribute("javax.portlet.userinfo");
    }

    public String getUserID() {
        return user;
    }

    public Iterator getKnownAttributeNames() {
        if (userAttributes == null) {
            return (Arrays.asList(attributeNames).iterator());
        }
        else {
            Vector v = new Vector(userAttributes.keySet());
            // "User" is appended even when the map already has that key, so the name can appear
            // twice.
            v.addElement(attributeNames[0]);
            return v.iterator();
        }
    }

    public Object getAttribute(String key) {
        // "User" takes precedence over any map entry with the same name.
        if (USER_ID.equals(key)) {
            return user;
        }
        else if (userAttributes != null) {
            return userAttributes.get(key);
        }
        else {
            return(null);
        }
    }
}

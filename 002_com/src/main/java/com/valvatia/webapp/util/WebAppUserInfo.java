/*
 * Exposes the request's authenticated user as the single attribute "userid", caching the
 * container's remote user in the session so later lookups read it from there. setRequest must be
 * called first; until then getUserID returns null.
 */
package com.valvatia.webapp.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebAppUserInfo implements UserInfo {
    private HttpServletRequest request = null;
    private static final String[] supportedAttrs = { "userid" };
    private static final List<String> supportedAttrList = Arrays.asList(supportedAttrs);
    private static final String CACHED_USERNAME_KEY = "valvatia.cache.userid";

    /**
     * @return the user id, or null if none is known.
     */
    @Override
	public String getUserID() {
        String retval = null;
        if (request != null) {
            // getSession() creates a session if none exists yet.
            HttpSession session = request.getSession();
            retval = (String) session.getAttribute(CACHED_USERNAME_KEY);
            // Only a non-null remote user is cached, so anonymous requests check the container
            // each time.
            if (retval == null) {
                retval = request.getRemoteUser();
                if (retval != null)
                    session.setAttribute(CACHED_USERNAME_KEY, retval);
            }
        }
        return retval;
    }

    @Override
	public Iterator<String> getKnownAttributeNames() {
        return supportedAttrList.iterator();
    }

    @Override
	public Object getAttribute(String attributeName) {
        // Any other name yields null.
        return (attributeName.equals("userid") ? getUserID() : null);
    }

    public void setRequest(HttpServletRequest req) {
        request = req;
    }
}

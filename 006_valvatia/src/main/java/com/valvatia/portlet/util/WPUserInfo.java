/*
 * Exposes the current user's attributes from two sources: the portlet container's
 * "javax.portlet.userinfo" map on the request, and the PUMA profile of the current portal user.
 * The constructor captures both. If the profile lookup fails, the profile and user stay null and
 * only the request map and the id are used. getKnownAttributeNames merges the names from both
 * sources, and getAttribute tries them in a fixed order.
 */
package com.valvatia.portlet.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.util.UserInfo;
import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;
import com.ibm.portal.um.portletservice.PumaHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

public class WPUserInfo implements UserInfo{

    public static String USER_ID = "User";
    protected String user = null;
    private Map userAttributes = null;
    private PumaProfile pp = null;
    private User userObj = null;

    public WPUserInfo (String user, HttpServletRequest request) {
        this.user = user;
        // The portlet container's user-info map. It may be null, which leaves the profile and the
        // "User" id as the only sources.
        userAttributes = (Map)request.getAttribute("javax.portlet.userinfo");
        try {
            Context ctx = new InitialContext();
            PortletServiceHome psh = (PortletServiceHome)ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");
            if (psh != null) {
                PumaHome service = (PumaHome)psh.getPortletService(PumaHome.class);
                // The profile is bound to the portlet request stored on the HTTP request under
                // "valvatia.portlet.portletRequest". A failure is logged at debug level and leaves
                // pp and userObj null, and a null service home leaves them null without logging.
                pp = service.getProfile((PortletRequest)request.getAttribute("valvatia.portlet.portletRequest"));
                userObj = pp.getCurrentUser();
            }
        }
        catch(Exception e) {
            LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, e);
        }
    }

    public String getUserID() {
        return user;
    }

    /**
     * A name found in both sources appears twice, while "User" is added only when neither source
     * already has it.
     */
    public Iterator getKnownAttributeNames() {
        Vector names = new Vector();
        try {
            if (pp != null) {
                Iterator iterator = pp.getDefinedUserAttributeNames().iterator();
                while(iterator.hasNext()) {
                    String name = (String)iterator.next();
                    names.add(name);
                }
            }
        }
        catch (Exception pe) {
            LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, pe);
        }
        // add attributes from the http request
        if (userAttributes != null) {
            names.addAll(userAttributes.keySet());
        }
        // add User attribute
        if (!(names.contains(USER_ID))) {
            names.add(USER_ID);
        }
        return names.iterator();
    }

    public Object getAttribute(String key) {
        Object retval = null;
        try {
            // The order of sources is: "User" returns the id, "identifier" asks the profile for
            // the current user's identifier, then the user-info map is checked. Only if the result
            // is still null is the profile queried for that single attribute.
            if (USER_ID.equals(key)) {
                retval = user;
            }
            else if ("identifier".equals(key) && (userObj != null)) {
                retval = pp.getIdentifier(userObj);
            }
            else if (userAttributes != null) {
                retval = userAttributes.get(key);
            }
            if ((retval == null) && (pp != null)) {
                ArrayList l = new ArrayList(1);
                l.add(key);
                Map m = pp.getAttributes(userObj, l);
                retval = m.get(key);
            }
        }
        catch (Exception e) {
            // Any failure is logged at debug level and the method returns null.
            LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, e);
        }
        return retval;
    }
}

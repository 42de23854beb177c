/*
 * Answers the framework's user and group questions by querying the portal's PUMA user-management
 * service. The constructor looks up PumaHome through JNDI once. Each query then gets a locator and
 * a profile bound to the current portlet request, which it finds through the top WebAppAccess on
 * CurrentWebAppAccessStack. Results are wrapped in the framework's User, Group or Principal
 * objects, keyed by the id read reflectively from each portal principal and given a display name
 * cut from that id. Most query failures are rethrown as WrappedException, while getCurrentUserID
 * logs them and returns null.
 */
package com.valvatia.portlet.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.access.AccessDelegate;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;
import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.um.Group;
import com.ibm.portal.um.Principal;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;
import com.ibm.portal.um.portletservice.PumaHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.MethodUtils;

public class WPJSR168AccessDelegate implements AccessDelegate {

    /**
     * getGroups() and getUsers() search this attribute with the wildcard "*" to list every group
     * or user.
     */
    private static final String CN_ATTRIBUTE = "cn";

    /**
     * Set once by the constructor. The locator and profile for each request are fetched from it
     * anew on every call.
     */
    private PumaHome pumaHome = null;

    /**
     * Looks up the PumaHome portlet service.
     */
    public WPJSR168AccessDelegate() {
        // Any failure, including a lookup that returns null, surfaces as a WrappedException, so
        // the delegate cannot be constructed where the service is unavailable.
        try {
            Context ctx = new InitialContext();
            PortletServiceHome serviceHome = (PortletServiceHome) ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");
            if (serviceHome == null) {
                throw new RuntimeException();
            }
            pumaHome = (PumaHome) serviceHome.getPortletService(PumaHome.class);
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Returns null when the portal reports no current user or when anything fails. Failures are
     * logged rather than thrown.
     */
    public String getCurrentUserID() {
        String userID = null;
        try {
            PumaProfile pumaProfile = getPumaProfile();
            User user = pumaProfile.getCurrentUser();
            if (user != null) {
                userID = getPrincipalID(pumaProfile, user);
            }
        } catch (Throwable ex) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ex);
        }
        return userID;
    }

    public boolean isUserInGroup(String userName, String groupName) {
        // An empty user or group name returns false at once, without calling the portal.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(groupName)) {
            return false;
        }
        try {
            PumaLocator pumaLocator = getPumaLocator();
            PumaProfile pumaProfile = getPumaProfile();
            User user = pumaLocator.findUserByIdentifier(userName);
            if (user != null) {
                // Passes true, the same flag that getGroupMembers forwards as its nested argument.
                List groups = pumaLocator.findGroupsByPrincipal(user, true);
                for (Iterator iter = groups.iterator(); iter.hasNext();) {
                    Group group = (Group) iter.next();
                    String groupID = getPrincipalID(pumaProfile, group);
                    // groupName is compared with the full id from getPrincipalID, not with the
                    // display name. Case is ignored, in line with areNamesCaseSensitive, and a
                    // null id never matches.
                    if ((groupID != null) && (groupID.equalsIgnoreCase(groupName))) {
                        return true;
                    }
                }
            }
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
        return false;
    }


    /**
     * An empty name or an unknown user yields an empty list. Each group found is wrapped with its
     * id, the portal object and a display name cut from the id.
     */
    public List getGroups(String userName) {
        List usersGroups = new ArrayList();
        if (StringUtil.isEmpty(userName)) {
            return usersGroups;
        }
        try {
            PumaLocator pumaLocator = getPumaLocator();
            PumaProfile pumaProfile = getPumaProfile();
            User user = pumaLocator.findUserByIdentifier(userName);
            if (user != null) {
                List groups = pumaLocator.findGroupsByPrincipal(user, true);
                for (Iterator iter = groups.iterator(); iter.hasNext();) {
                    Group wpsGroup = (Group) iter.next();
                    String id = getPrincipalID(pumaProfile, wpsGroup);
                    String displayName = getDisplayName(id);
                    com.valvatia.util.access.impl.Group group = new com.valvatia.util.access.impl.Group(id, wpsGroup);
                    group.setDisplayName(displayName);
                    usersGroups.add(group);
                }
            }
            return usersGroups;
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * nested is passed straight to the portal's member search. An empty name or an unknown group
     * gives an empty list.
     */
    public List getGroupMembers(String groupName, boolean nested) {
        List groupMembers = new ArrayList();
        if (StringUtil.isEmpty(groupName)) {
            return groupMembers;
        }
        try {
            PumaLocator pumaLocator = getPumaLocator();
            PumaProfile pumaProfile = getPumaProfile();
            Group wpsGroup = pumaLocator.findGroupByIdentifier(groupName);
            if (wpsGroup != null) {
                List members = pumaLocator.findMembersByGroup(wpsGroup, nested);
                for (Iterator iter = members.iterator(); iter.hasNext();) {
                    Principal wpsPrincipal = (Principal) iter.next();
                    String id = getPrincipalID(pumaProfile, wpsPrincipal);
                    String displayName = getDisplayName(id);
                    com.valvatia.util.access.impl.Principal principal = null;
                    // The wrapper is chosen by runtime type: User first, then Group, otherwise a
                    // plain Principal.
                    if (wpsPrincipal instanceof User) {
                        principal = new com.valvatia.util.access.impl.User(id, wpsPrincipal);
                    } else {
                        if (wpsPrincipal instanceof Group) {
                            principal = new com.valvatia.util.access.impl.Group(id, wpsPrincipal);
                        } else {
                            principal = new com.valvatia.util.access.impl.Principal(id, wpsPrincipal);
                        }
                    }
                    principal.setDisplayName(displayName);
                    groupMembers.add(principal);
                }
            }
            return groupMembers;
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Returns every group whose cn matches the wildcard "*", built through findGroupsByAttribute.
     */
    public List getGroups() {
        return findGroupsByAttribute(CN_ATTRIBUTE, "*");
    }

    public List getUsers() {
        return findUsersByAttribute(CN_ATTRIBUTE, "*");
    }

    /**
     * The id is looked up again to attach the portal User object. This lookup sits outside any
     * try, so a failure there is not wrapped.
     */
    public com.valvatia.util.access.User getCurrentUser() {
        String userID = getCurrentUserID();
        if (userID == null) {
            return null;
        }
        return new com.valvatia.util.access.impl.User(userID, getPumaLocator().findUserByIdentifier(userID));
    }

    /**
     * The named attributes of the principal, read from the portal's profile of the principal
     * wrapped by p (or found by p's name).
     */
    public Map getAttributes(com.valvatia.util.access.Principal p, List attrList) {
        try {
            Object wpsPrincipal = p.getBackingObject();
            // A backing object that is not a portal Principal, null included, is replaced by a
            // user lookup on p's name. If that lookup finds nothing, an empty map is returned.
            if (!(wpsPrincipal instanceof Principal)) {
                wpsPrincipal = getPumaLocator().findUserByIdentifier(p.getName());
            }
            return wpsPrincipal == null ? new HashMap() : getPumaProfile().getAttributes((Principal) wpsPrincipal, attrList);
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    public List getUserAttributeNames() {
        try {
            // The defined names are copied into a new ArrayList.
            return new ArrayList(getPumaProfile().getDefinedUserAttributeNames());
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * The search arguments go straight to the portal locator. Each match becomes a framework Group
     * whose display name comes from its id.
     */
    public List findGroupsByAttribute(String attribute, String value) {
        List groups = new ArrayList();
        try {
            PumaProfile pumaProfile = getPumaProfile();
            for (Iterator iter = getPumaLocator().findGroupsByAttribute(attribute, value).iterator(); iter.hasNext();) {
                Group wpsGroup = (Group) iter.next();
                String id = getPrincipalID(pumaProfile, wpsGroup);
                com.valvatia.util.access.impl.Group group = new com.valvatia.util.access.impl.Group(id, wpsGroup);
                group.setDisplayName(getDisplayName(id));
                groups.add(group);
            }
            return groups;
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * The search arguments go straight to the portal locator. Each match becomes a framework User
     * whose display name comes from its id.
     */
    public List findUsersByAttribute(String attribute, String value) {
        List users = new ArrayList();
        try {
            PumaProfile pumaProfile = getPumaProfile();
            for (Iterator iter = getPumaLocator().findUsersByAttribute(attribute, value).iterator(); iter.hasNext();) {
                User wpsUser = (User) iter.next();
                String id = getPrincipalID(pumaProfile, wpsUser);
                com.valvatia.util.access.impl.User user = new com.valvatia.util.access.impl.User(id, wpsUser);
                user.setDisplayName(getDisplayName(id));
                users.add(user);
            }
            return users;
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * @see com.valvatia.util.access.AccessDelegate#areNamesCaseSensitive()
     */
    public boolean areNamesCaseSensitive() {
        // False matches the case-insensitive group comparison in isUserInGroup.
        return false;
    }

    /**
     * Null when no portlet request can be reached. The query methods then fail inside their try
     * blocks, and their catch decides whether the failure is logged or wrapped.
     */
    private PumaLocator getPumaLocator() {
        PumaLocator pumaLocator = null;
        PortletRequest portletRequest = getProtletRequest();
        if (portletRequest != null) {
            pumaLocator = pumaHome.getLocator(portletRequest);
        }
        return pumaLocator;
    }

    /**
     * Null under the same condition as getPumaLocator.
     */
    private PumaProfile getPumaProfile() {
        PumaProfile pumaProfile = null;
        PortletRequest portletRequest = getProtletRequest();
        if (portletRequest != null) {
            pumaProfile = pumaHome.getProfile(portletRequest);
        }
        return pumaProfile;
    }

    /**
     * The portlet request is taken from the "valvatia.portlet.portletRequest" attribute of the
     * HTTP request of the top WebAppAccess. The result is null when either is missing.
     */
    private PortletRequest getProtletRequest() {
        PortletRequest portletRequest = null;
        WebAppAccess webAppAccess = CurrentWebAppAccessStack.peek();
        if ((webAppAccess != null) && (pumaHome != null)) {
            HttpServletRequest request = webAppAccess.getHttpServletRequest();
            if (request != null) {
                portletRequest = (PortletRequest) request.getAttribute("valvatia.portlet.portletRequest");
            }
        }
        return portletRequest;
    }

    /**
     * Takes the text between the first '=' and the first ','. For example,
     * "cn=guest,ou=memberGroups,o=defaultWimFileBasedRealm" gives "guest" and "cn=guest" gives
     * "guest". A null id, or one without '=', is returned unchanged.
     */
    private String getDisplayName(String id) {
        String commonName = id;
        //"cn=guest,ou=memberGroups,o=defaultWimFileBasedRealm"
        int begin = (id == null) ? -1 : id.indexOf("=");
        if (begin != -1) {
            int end = id.indexOf(",");
            if (end == -1) {
                end = id.length();
            }
            commonName = id.substring(begin + 1, end);
        }
        return commonName;
    }

    /**
     * The id is whatever getId returns when called reflectively on the principal.
     */
    private String getPrincipalID(PumaProfile pumaProfile, Principal principal) {
        String principalID = null;
        principalID = invokeMethod(principal, "getId");
        return principalID;
    }

    /**
     * Calls a public no-argument method by name through commons-beanutils. If the call fails or
     * the result is not a String, the error is logged and null is returned.
     */
    private String invokeMethod(Principal principal, String methodName) {
        String result = null;
        try {
            result = (String) MethodUtils.invokeMethod(principal, methodName, new Object[0]);
        } catch (Throwable ex) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ex);
        }
        return result;
    }
}

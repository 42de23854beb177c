/*
 * Adapts the portal's user-management API (UserManager, GroupManager, User, Group, Principal) to
 * the AccessDelegate interface, handing callers com.valvatia.util.access.impl wrappers that keep
 * the portal object as their backing object. Portal lookups are invoked by name through
 * MethodUtils.invokeMethod, and any Throwable they raise is rethrown as WrappedException. The
 * current user is read from the top of CurrentWebAppAccessStack. Attribute queries know only "uid"
 * and "cn", built by principalAttributes, and the find-by-attribute methods scan the full lists
 * returned by getGroups() and getUsers().
 */
package com.valvatia.ibmportal.util;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.access.AccessDelegate;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;
import com.ibm.wps.puma.Group;
import com.ibm.wps.puma.GroupManager;
import com.ibm.wps.puma.Principal;
import com.ibm.wps.puma.User;
import com.ibm.wps.puma.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;

public class WPAccessDelegate implements AccessDelegate {

    /**
     * Fetched once in the constructor and reused for findById; getGroupMembers, getGroups() and
     * getUsers() call instance() on each call instead.
     */
    private UserManager userMngr = null;

    public WPAccessDelegate() {
        userMngr = UserManager.instance();
    }
    
    public String getCurrentUserID() {
        String userID = null;
        
        // When peek yields null there is no user information to read, and the method returns null.
        WebAppAccess wAccess = CurrentWebAppAccessStack.peek();
        
        if (wAccess != null) {
            // The "InternalID" user-info attribute wins; the plain user ID is used only when that
            // attribute is absent.
            userID = (String)wAccess.getUserInfo().getAttribute("InternalID");

            if (userID == null) {
                userID = wAccess.getUserInfo().getUserID();
            }
        }
        
        return userID;
    }

    /**
     * Only the user's direct groups from getGroups are checked, with ids compared ignoring case. An
     * unknown user yields false.
     */
    public boolean isUserInGroup(String userID, String groupID) {
        
        try {
            User user = (User)MethodUtils.invokeMethod(userMngr, "findById", new Object[]{userID});
            
            if(user != null) {            
                List groups = (List)MethodUtils.invokeMethod(user, "getGroups", new Object[0]);
                
                Iterator iter = groups.iterator();
                while(iter.hasNext()) {
                    Group g = (Group)iter.next();
                    
                    // equalsIgnoreCase agrees with areNamesCaseSensitive returning false; a null
                    // groupID never matches, so the method returns false.
                    if(g.getId().equalsIgnoreCase(groupID)) {
                        return true;
                    }
                }
            }
        
            return false;
        }catch(Throwable t) {
            throw new WrappedException(t);
        }
    }

    public List getGroups(String userID) {
        List wrappedGroups = new ArrayList();

        // A null or empty id returns an empty list without calling the user manager.
        if (StringUtil.isEmpty(userID)) {
            return wrappedGroups;
        }

        try{
            User user = (User)MethodUtils.invokeMethod(userMngr, "findById", new Object[]{userID});
            
            if(user != null) {            
                List groups = (List)MethodUtils.invokeMethod(user, "getGroups", new Object[0]);
                
                Iterator iter = groups.iterator();
                while(iter.hasNext()) {
                    Group g = (Group)iter.next();
                    
                    // The wrapper takes the portal group id as its id and keeps the portal Group
                    // as backing object, which getAttributes and findGroupsByAttribute later cast
                    // back to Principal.
                    com.valvatia.util.access.impl.Group wrappedGroup = new com.valvatia.util.access.impl.Group(g.getId(), g);
                    wrappedGroup.setDisplayName(g.getCommonName());
                    wrappedGroups.add(wrappedGroup);
                }
            }
        }catch(Throwable t){
            throw new WrappedException(t);
        }
            
        return wrappedGroups;
    }

    public List getGroupMembers(String groupID, boolean allMembers) {
        List wrappedUsers = new ArrayList();
        
        if (StringUtil.isEmpty(groupID)) {
            return wrappedUsers;
        }
        
        try {
            Group group = (Group)MethodUtils.invokeMethod(GroupManager.instance(), "findById", new Object[]{groupID});
            
            if(group != null) {
                String method = "getMembers";
                
                // allMembers selects getNestedMembers instead of getMembers; both are invoked by
                // name with no arguments.
                if(allMembers){
                    method = "getNestedMembers";
                }
                
                List principals = (List)MethodUtils.invokeMethod(group, method, new Object[0]);
                
                Iterator iter = principals.iterator();
                while(iter.hasNext()) {
                    Principal p = (Principal)iter.next();
                    
                    Object wrappedPrincipal = null;
                    
                    // The wrapper type follows each member's runtime type, checked as User, then
                    // Group, otherwise the generic Principal wrapper; the display name is then set
                    // through the impl Principal cast.
                    if(p instanceof User){
                        wrappedPrincipal = new com.valvatia.util.access.impl.User(p.getId(), p);
                    } else if(p instanceof Group){
                        wrappedPrincipal = new com.valvatia.util.access.impl.Group(p.getId(), p);
                    } else {
                        wrappedPrincipal = new com.valvatia.util.access.impl.Principal(p.getId(), p);    
                    }
                
                    ((com.valvatia.util.access.impl.Principal)wrappedPrincipal).setDisplayName(p.getCommonName());
                    wrappedUsers.add(wrappedPrincipal);
                }
            }
        }catch(Throwable t) {
            throw new WrappedException(t);
        }
        
        return wrappedUsers;
    }
    
    public List getGroups() {
        List wrappedGroups = new ArrayList();

        try {
            // No user filter here: every group returned by findAll is wrapped, and
            // findGroupsByAttribute scans this whole list.
            List groups = (List)MethodUtils.invokeMethod(GroupManager.instance(), "findAll", new Object[0]);
            
            Iterator iter = groups.iterator();
            while(iter.hasNext()) {
                Group g = (Group)iter.next();
                
                com.valvatia.util.access.impl.Group wrappedGroup = new com.valvatia.util.access.impl.Group(g.getId(), g);
                wrappedGroup.setDisplayName(g.getCommonName());
                wrappedGroups.add(wrappedGroup);
            }
        }catch(Throwable t) {
            throw new WrappedException(t);
        }

        return wrappedGroups;
    }
    
    public List getUsers() {
        List wrappedUsers = new ArrayList();

        try {
            List users = (List)MethodUtils.invokeMethod(UserManager.instance(), "findAll", new Object[0]);
            
            Iterator iter = users.iterator();
            while(iter.hasNext()) {
                User u = (User)iter.next();
                
                com.valvatia.util.access.impl.User wrappedUser = new com.valvatia.util.access.impl.User(u.getId(), u);
                wrappedUser.setDisplayName(u.getCommonName());
                wrappedUsers.add(wrappedUser);
            }
        }catch(Throwable t) {
            throw new WrappedException(t);
        }

        return wrappedUsers;
    }    

    public com.valvatia.util.access.User getCurrentUser() {
        // Without a current user id the method returns null rather than looking anything up.
        String userID = getCurrentUserID();
        if (userID == null) {
            return null;
        }
        try {
            // The wrapper keeps the id from getCurrentUserID even when findById returns null, in
            // which case its backing object is null.
            return new com.valvatia.util.access.impl.User(userID, MethodUtils.invokeMethod(userMngr, "findById", new Object[]{userID}));
        }catch(Throwable t) {
            throw new WrappedException(t);
        }
    }

    /**
     * The portal users and groups of this API hold an id ("uid") and a common name ("cn").
     */
    public Map getAttributes(com.valvatia.util.access.Principal p, List attrList) {
        Map attributes = new HashMap();
        // A backing object that is not a portal Principal, including null, yields an empty map.
        // Names other than "uid" and "cn" are dropped: attrList ["cn", "mail"] gives a map holding
        // only "cn".
        Object backing = p.getBackingObject();
        if (backing instanceof Principal) {
            Map known = principalAttributes((Principal) backing);
            for (Iterator iter = attrList.iterator(); iter.hasNext();) {
                Object name = iter.next();
                if (known.containsKey(name)) {
                    attributes.put(name, known.get(name));
                }
            }
        }
        return attributes;
    }

    public List getUserAttributeNames() {
        // A new mutable list is built on each call, so a caller changing it does not affect later
        // results.
        return new ArrayList(Arrays.asList(new String[] {"uid", "cn"}));
    }

    public List findGroupsByAttribute(String attribute, String value) {
        List matches = new ArrayList();
        for (Iterator iter = getGroups().iterator(); iter.hasNext();) {
            com.valvatia.util.access.impl.Group group = (com.valvatia.util.access.impl.Group) iter.next();
            // A null value never matches, and the comparison uses equals, so it is case-sensitive
            // unlike isUserInGroup. For example attribute "uid" with value "Admins" matches only a
            // group whose id is exactly "Admins"; an unknown attribute name gives null from the
            // map and matches nothing.
            if (value != null && value.equals(principalAttributes((Principal) group.getBackingObject()).get(attribute))) {
                matches.add(group);
            }
        }
        return matches;
    }

    public List findUsersByAttribute(String attribute, String value) {
        List matches = new ArrayList();
        for (Iterator iter = getUsers().iterator(); iter.hasNext();) {
            com.valvatia.util.access.impl.User user = (com.valvatia.util.access.impl.User) iter.next();
            // Same rule as findGroupsByAttribute, applied to every user returned by getUsers, so
            // each call lists all portal users.
            if (value != null && value.equals(principalAttributes((Principal) user.getBackingObject()).get(attribute))) {
                matches.add(user);
            }
        }
        return matches;
    }

    private Map principalAttributes(Principal principal) {
        Map known = new HashMap();
        known.put("uid", principal.getId());
        known.put("cn", principal.getCommonName());
        return known;
    }

    public boolean areNamesCaseSensitive() {
        // false tells callers that ids compare without regard to case, consistent with the
        // equalsIgnoreCase check in isUserInGroup.
        return false;
    }
}

package com.valvatia.ibmportal.util;

import com.valvatia.util.WrappedException;
import com.valvatia.util.access.AccessDelegate;
import com.ibm.wps.puma.Group;
import com.ibm.wps.puma.GroupManager;
import com.ibm.wps.puma.User;
import com.ibm.wps.puma.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Access Delegate for WebSphere Portal.  Will make use of UserManager 
 * to determine group membership for a user.  The portal methods are 
 * called by reflection.
 *
 */
public class WPAccessDelegate implements AccessDelegate {

    private UserManager userMngr = null;
    
    /**
     * Constructor for WPAccessDelegate.
     */
    public WPAccessDelegate() {
        super();
        // The UserManager is fetched once, here. getUsers fetches its own instance on each call.
        userMngr = UserManager.instance();
    }

    /* Called to determine if a user belongs to a specific group
     * @see com.valvatia.util.access.AccessDelegate#isUserInGroup(java.lang.String, java.lang.String)
     */
    public boolean isUserInGroup(String userId, String groupId) {
        try
        {
            // check to see if we can get a user using the current UserManager instance.
            User user = (User) MethodUtils.invokeMethod(userMngr, "findById", new String[] {userId});
            if (user != null) 		
            {
                // We found a user so get all of his groups
                List groups = (List) MethodUtils.invokeMethod(user, "getGroups", new Object[] {});
                // for each group check for equality of id
                Iterator groupIt = groups.iterator();
                while (groupIt.hasNext())
                {
                    Group group = (Group) groupIt.next();
                    
                    // if IDs match then return true as we belong to the correct group
                    if (group.getId().equalsIgnoreCase(groupId)) 
                    {
                        return true;
                    }
                }
            }
                
        }
        catch (Throwable t)
        {
            throw new WrappedException(t);
        }
        
        return false;
    }

    /* Gets a List of all Group docs that a user belongs to
     * @see com.valvatia.util.access.AccessDelegate#getGroups(java.lang.String)
     */
    public List getGroups(String userId) {
        List returnVal = new ArrayList();
        
        try
        {
            // Check to see if we can get a user using the current UserManager instance
            User user = (User) MethodUtils.invokeMethod(userMngr, "findById", new String[] {userId});
            
            if (user != null) 	{
                // get all of the users groups.
                List groups = (List) MethodUtils.invokeMethod(user, "getGroups", new Object[] {});
                Iterator groupIt = groups.iterator();
            
                while (groupIt.hasNext())
                {
                    Group group = (Group) groupIt.next();
                    
                    com.valvatia.util.access.impl.Group wpGroup = 
                        new com.valvatia.util.access.impl.Group(group.getId());
                    wpGroup.setDisplayName(group.getCommonName());
                    returnVal.add(wpGroup);
                }
                
            }
        }
        catch (Throwable t)
        {
            throw new WrappedException(t);

        } 
        return returnVal;
    }

    /* Gets a List of all Group docs       
     * @see com.valvatia.util.access.AccessDelegate#getGroups()
     */
    public List getGroups() {
        List returnVal = new ArrayList();
        
        try
        {  
            // The empty array makes this a call to findAll with no arguments.
            List groups = (List) MethodUtils.invokeMethod(GroupManager.instance(), "findAll", new String[] {});
            
            Iterator groupIt = groups.iterator();
            
            while (groupIt.hasNext())
            {
                Group group = (Group) groupIt.next();
                
                com.valvatia.util.access.impl.Group wpGroup = 
                    new com.valvatia.util.access.impl.Group(group.getId());
                wpGroup.setDisplayName(group.getCommonName());
                returnVal.add(wpGroup);
            }
                
            
        }
        catch (Throwable t)
        {
            throw new WrappedException(t);

        } 
        return returnVal;
    }
    
    /* Gets a list of all User docs
     * @see com.valvatia.util.access.AccessDelegate#getUsers()
     */
    public List getUsers() {
        List returnVal = new ArrayList();
        
        try
        {  
            List users = (List) MethodUtils.invokeMethod(UserManager.instance(), "findAll", new Object[] {});
            
            Iterator userIt = users.iterator();
            
            while (userIt.hasNext())
            {
                User user = (User) userIt.next();
                
                com.valvatia.util.access.impl.User param = 
                    new com.valvatia.util.access.impl.User(user.getId());
                param.setDisplayName(user.getCommonName());
                returnVal.add(param);
            }
        }
        catch (Throwable t)
        {
            throw new WrappedException(t);

        } 
        return returnVal;
    }
    
    /**
     * Callers are told to compare user and group names ignoring case.
     */
    public boolean areNamesCaseSensitive()
    {
    	return false;
    }

}

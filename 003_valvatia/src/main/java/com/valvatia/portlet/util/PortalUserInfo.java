package com.valvatia.portlet.util;

import com.valvatia.webapp.util.UserInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Implements UserInfo for the PortletWebAppEngine.  The User ID is the
 * user passed to the constructor.  Extra attributes about the user can be made
 * available through the javax.portlet.userinfo request attribute.  If this
 * attribute is set, it should be an object implementing Map whose keys
 * represent the known attribute names and value the values of the attributes.
 */
public class PortalUserInfo implements UserInfo
{    
    /**
     * This is also the key getAttribute answers from the constructor's user, before the portal map
     * is consulted.
     */
    public static String USER_ID = "User"; //$NON-NLS-1$

    protected String user = null;

	private HttpServletRequest request = null;
    private Map userAttributes = null;
    
    private String[] attributeNames = { USER_ID };

    /**
     * Constructor
     */
    public PortalUserInfo(String user, HttpServletRequest request)
    {
        this.user = user;
		this.request = request;
        // The attribute is looked up only here, so replacing it on the request later is not seen.
        // A value that is not a Map fails this cast.
        userAttributes = (Map) ((ServletRequest) this.request).getAttribute("javax.portlet.userinfo"); //$NON-NLS-1$
    }

    /**
     * Returns the UserID of the user.
     */
    public String getUserID()
    {
        return user;
    }

    /**
     * Returns the names of attributes associated with the user.
     * @returns an Iterator over the attribute names, including the User ID name.
     */
    public Iterator getKnownAttributeNames()
    {
        if (userAttributes == null)
        {
            return Arrays.asList(attributeNames).iterator();
        }
        
        // The portal keys are copied and USER_ID is appended last. If the portal map also has a
        // "User" key, that name appears twice.
        Vector v = new Vector(userAttributes.keySet());
        v.addElement(attributeNames[0]);
        return v.iterator();
    }

    /**
     * Returns an object which represents the value of the attribute
     * named by name.
     */
    public Object getAttribute(String key)
    {
        // USER_ID always wins over a "User" entry in the portal map.
        if(USER_ID.equals(key)) {
            return user;
        }

        if(userAttributes != null) {
            return userAttributes.get(key);
        } else {
            return null;
        }
    }
}

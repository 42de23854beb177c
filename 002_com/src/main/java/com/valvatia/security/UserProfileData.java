package com.valvatia.security;

import com.valvatia.BSConfig;
import com.valvatia.engine.IRequestContext;
import com.valvatia.engine.session.IInfrequentlyChanging;
import com.valvatia.services.base.ServiceRequestContext;
import com.valvatia.services.base.TaggedData;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class UserProfileData implements Serializable, IInfrequentlyChanging {

    /**
     * Starts dirty, so a new object counts as changed until markClean is called.
     */
    private boolean isDirty = true;
    
    // v1userProfile is reset when any change to Profile data. Cached/
    // optimization.
    // It is built when get v1 profile 
    private transient TaggedData v1userProfile = null;
    /**
     * Both cache fields are transient: after deserialization v1userProfile is null, and that null
     * check alone makes getV1UserProfile rebuild it.
     */
    private transient boolean v1userProfileStale = true;
    
    private TaggedData userAttrs = null;
    private TaggedData  memberList = null;
    private TaggedData  containers = null;
    private Vector      roles      = null;
    
    /**
     * Read once when the class loads, so later property changes have no effect.
     */
    static final boolean inThirdPartyContainer =
                BSConfig.getPropertyBoolean("runtime.container.hosted");
    
    public UserProfileData() { }
    
    /**
     * Every mutator sets both flags before changing data, so the session sees a change and the
     * cached v1 view is rebuilt on its next read.
     */
    public void addUserAttribute(String name, String value)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (userAttrs == null) {
            userAttrs = new TaggedData("UserAttributes");
        }
        userAttrs.addElementWithText(name, value);
    }

    public String getUserAttribute(String name)
    {
        if (userAttrs == null) {
            return null;
        }
        return userAttrs.getChildText(name);
    }
    
    public void addUserAttribute(TaggedData userAttribute)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (userAttrs == null) {
            userAttrs = new TaggedData("UserAttributes");
        }
        userAttrs.addElement(userAttribute);
    }
    
    public void addMembership   (String name, String value)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (memberList == null) {
            memberList = new TaggedData(UserProfile.strMemberList);
        }
        memberList.addElementWithText(name, value);
    }
    
    public void addMembership(TaggedData membership)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (memberList == null) {
            memberList = new TaggedData(UserProfile.strMemberList);
        }
        memberList.addElement(membership);
    }
    
    /**
     * Keeps a reference to the caller's Vector, so the caller's later edits to it do not set
     * either flag. Passing null clears the roles.
     */
    public void setRoles(Vector roles)
    {
    	isDirty=true;
    	v1userProfileStale = true;
    	this.roles = roles;
    }
    
    public void addRole(String name)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (roles == null) {
            roles = new Vector();
        }
        roles.add(name);
    }

    public Iterator getRoleIterator()
    {
    	// Returns null rather than an empty iterator when no roles were ever added.
    	if (roles == null) return null;
    	
    	return roles.iterator();
    }
    
    
    /**
     * Cover method for old signature which passes in ServiceRequestContext 
     * instead of IRequestContext.  Converts to IRequestContext and calls new
     * version of method.
     * @param roleName
     * @param ctx the ServiceRequestContext, may be null
     */
    public boolean isUserInRole(String roleName, ServiceRequestContext ctx) {
        IRequestContext irc = null;
        if ( ctx != null ) {
            irc = ctx.getRequestContext();
        }
        return isUserInRole( roleName, irc);
    }    	

    /**
     * isUserInRole will return true if the role is in the list of known roles
     * or, when hosted in a third-party container, if the container reports
     * the user in that role.
     * @param roleName
     * @param irc the IRequestContext
     */
    public boolean isUserInRole(String roleName, IRequestContext irc)
    {
    	boolean retval = false;
    	// A missing list becomes an empty Vector here without setting either flag.
    	if (roles == null) {
    		roles = new Vector();
    	} else {
    		retval = roles.contains(roleName);
    	}
        
    	// if running in a J2EE container and role is NOT known to 
    	// valvatia apps, ask container if they have that role.
        if (inThirdPartyContainer && !retval && irc != null) {
            HttpServletRequest httpReq = irc.getHttpServletRequest();
            retval = httpReq.isUserInRole(roleName);
            if (retval) {
            	addRole(roleName);  // this sets dirty and marks v1userProfile as stale.
            }
        }
        
        return retval;
    }
    
    public void addContainer(String name, String value)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (containers == null) {
            containers = new TaggedData(UserProfile.strContainerList);
        }
        containers.addElementWithText(name, value);
    }
    
    public void addContainer(TaggedData container)
    {
    	isDirty=true;
    	v1userProfileStale = true;
        if (containers == null) {
            containers = new TaggedData(UserProfile.strContainerList);
        }
        containers.addElement(container);
    }
    
    public TaggedData getV1UserProfile() {
    	// Rebuilt when never built or changed since the last build. After addRole("x"), the next
    	// call builds a new profile; a second call with no change returns the same object.
    	if (v1userProfile == null || v1userProfileStale) {
    		v1userProfile= new TaggedData(UserProfile.strProfileKey);
    		if (userAttrs != null) {
    			v1userProfile.addTaggedDataChildren(userAttrs);
    		}
    		if (memberList != null) {
    			v1userProfile.addElement(memberList);
    		}
    		if (containers != null) {
    			v1userProfile.addElement(containers);
    		}
    		if (roles != null) {
    		    TaggedData tdRoles = v1userProfile.addElement(UserProfile.strRoles);
    	        Enumeration e = roles.elements();
    	        while (e.hasMoreElements()) {
    	            // setRoles accepts any Vector, but each element must be a String or this cast
    	            // throws ClassCastException. Roles ["a","b"] give two
    	            // dsml:bowstuniqueidentifier elements under Roles.
    	            String s = (String)e.nextElement();
                    tdRoles.addElementWithText("dsml:bowstuniqueidentifier", s);
    	        }
    		}
    		
    		v1userProfileStale = false;
    	}
    	
    	// Returns the cached object itself, so a caller's changes to it persist until the next
    	// rebuild.
    	return v1userProfile;
    }

    public boolean isDirty() { return isDirty; }
    
    /**
     * Clears only the dirty flag; the v1 cache is unaffected.
     */
    public void markClean() { isDirty = false; }
}

/*
 * Declares the user, group and attribute lookups that AccessManager forwards all of its static
 * calls to. AccessManager chooses one implementation when it loads, and its nested DefaultAccess
 * is the fallback.
 */
package com.valvatia.util.access;

import java.util.List;
import java.util.Map;

public interface AccessDelegate {

	public User getCurrentUser();
	
	public Map getAttributes(Principal p, List attrList);
	
	public List getUserAttributeNames();
	
	public String getCurrentUserID();
	
	public boolean isUserInGroup(String user, String group);
	
	public List findGroupsByAttribute(String attribute, String value);
	
	public List getGroups();
	
	public List getGroupMembers(String group, boolean getSubGroups);
	
	public List getGroups(String user);
	
	public List findUsersByAttribute(String attribute, String value);
	
	public List getUsers();
	
	public boolean areNamesCaseSensitive();

}

/*
 * Routes every static user, group and attribute lookup to one AccessDelegate instance chosen when
 * the class loads. The class name comes from the valvatia.access.handler.class configuration
 * property, or else the built-in default. If the default name cannot be loaded, instantiated or
 * used, a second built-in name is tried. Any other failure leaves the nested DefaultAccess in
 * place; it only knows the current user ID from the web-app access stack and answers every other
 * query with false, null or an empty collection.
 */
package com.valvatia.util.access;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AccessManager {
	
	private static final String DEFAULT_DELEGATE_CLASS = "com.valvatia.ibmportal.util.WPAccessDelegate";
	
	private static final String SECONDARY_DELEGATE_CLASS = "com.valvatia.portlet.util.WPJSR168AccessDelegate";
	
	private final static String VALVATIA_ACCESS_HANDLER_CLASS = "valvatia.access.handler.class";

	/**
	 * The initializer runs initialize during class initialization, while the field still holds
	 * null, so the null check inside it goes on to load a class on this first call.
	 */
	static private AccessDelegate accessDelegate = initialize(DEFAULT_DELEGATE_CLASS);
	
	static public User getCurrentUser(){ return accessDelegate.getCurrentUser(); }
	
	static public Map getAttributes(Principal p, List attrList){ return accessDelegate.getAttributes(p, attrList); }
	
	static public List getUserAttributeNames(){ return accessDelegate.getUserAttributeNames(); }

	static public String getCurrentUserID(){ return accessDelegate.getCurrentUserID(); }
	
	static public boolean isUserInGroup(String user, String group){ return accessDelegate.isUserInGroup(user, group); }
		
	static public List findUsersByAttribute(String attribute, String value){ return accessDelegate.findUsersByAttribute(attribute, value); }
	
	static public List getGroups(){ return accessDelegate.getGroups(); }
	
	static public List getGroupMembers(String groupName, boolean getSubGroups){ return accessDelegate.getGroupMembers(groupName, getSubGroups); }
	
	static public List getGroups(String userName){ return accessDelegate.getGroups(userName); }

	static public List findGroupsByAttribute(String attribute, String value){ return accessDelegate.findGroupsByAttribute(attribute, value); }

	static public List getUsers(){ return accessDelegate.getUsers(); }
	
	static public boolean areNamesCaseSensitive(){ return accessDelegate.areNamesCaseSensitive(); }

	/**
	 * Check to see if there is already an AccessDelegate class initialized. If so return this one.
	 * If not then look for the CMA property "valvatia.access.handler.class", falling back to the
	 * given default class name, and instantiate that class. If the WPAccessDelegate class cannot be
	 * loaded, the WPJSR168AccessDelegate class is tried; any other failure is logged and a
	 * DefaultAccess instance is used.
	 */
	private synchronized static AccessDelegate initialize(String defaultClass) {
		if(accessDelegate == null){
			// defaultClass applies only when the property is unset, so a configured class name
			// takes precedence over both built-in names.
			String className = BSConfig.getProperty(VALVATIA_ACCESS_HANDLER_CLASS, defaultClass);
			try {
			   Class theClass = Class.forName(className);
			   accessDelegate = ((AccessDelegate)theClass.newInstance());
			   // Calling a method right after construction makes a delegate that loads but throws
			   // on first use count as a failure here, so the fallback is picked at startup rather
			   // than on a later call.
			   accessDelegate.areNamesCaseSensitive();
		    } catch (Throwable ex) {
		    	// Resetting to null lets the recursive call pass its null check and try again,
		    	// instead of returning the half-initialized delegate.
		    	accessDelegate = null;
		    	// Only a failure of the primary built-in name leads to the retry with the
		    	// secondary name. The retry's result is returned directly, so the first failure is
		    	// not logged.
		    	if(className.equals(DEFAULT_DELEGATE_CLASS)){
		    		return initialize(SECONDARY_DELEGATE_CLASS);
		    	}
		    	// A failing configured or secondary class is logged as a warning and replaced by
		    	// DefaultAccess, so the delegate is not left null after initialization.
		    	LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, ex);
	    		accessDelegate = new DefaultAccess();
		    }
		}
		return accessDelegate;
	}
	
	/**
	 * Fallback delegate: it has no group or attribute data, so membership checks return false and
	 * list or map queries return the shared immutable empty collections.
	 */
	static class DefaultAccess implements AccessDelegate{

		public String getCurrentUserID(){
			String userID = null;
			// Takes the user ID from the top of the current web-app access stack; when nothing is
			// on the stack the result is null.
			WebAppAccess webAppAccess = CurrentWebAppAccessStack.peek();
			if (webAppAccess != null){
				userID = webAppAccess.getUserInfo().getUserID();
			}
			return userID;
		}

		public boolean isUserInGroup(String user, String group) {
			return false;
		}


		public List getGroups() {
			return Collections.EMPTY_LIST;
		}


		public List getGroups(String user) {
			return Collections.EMPTY_LIST;
		}


		public List getGroupMembers(String group,
				boolean getSubGroups) {
			return Collections.EMPTY_LIST;
		}


		public List getUsers() {
			return Collections.EMPTY_LIST;
		}


		public boolean areNamesCaseSensitive() { return false; }


		public Map getAttributes(Principal p, List attrList) {
			return Collections.EMPTY_MAP;
		}


		public User getCurrentUser() {
			User user = null;
			String userID = this.getCurrentUserID();
			// A User is created only when there is a current user ID; the ID is fetched again for
			// the constructor, and the User gets no backing object.
			if(userID != null){ user = new com.valvatia.util.access.impl.User(this.getCurrentUserID(), null); }
			return user;
		}


		public List getUserAttributeNames() {
			return Collections.EMPTY_LIST;
		}


		public List findGroupsByAttribute(String attribute, String value) {
			return Collections.EMPTY_LIST;
		}


		public List findUsersByAttribute(String attribute, String value) {
			return Collections.EMPTY_LIST;
		}
		
	}

}

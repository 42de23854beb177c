package com.valvatia.engine;

import com.valvatia.security.AuthenticationContext;
import com.valvatia.security.UserProfileData;
import com.valvatia.services.base.TaggedData;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A per-user session store with two scopes: per-service data read through getSessionInformation
 * and global data shared across servlets through the Global methods. Keyed session data has its
 * own get, set, remove and key-listing methods. A null AuthenticationContext means the user is not
 * logged in, so callers must check it before reading user details.
 */
public interface SessionState
{

    /**
     * Returns session information pertaining to the current servlet.
     *
     * @return TaggedData session information
     *
     * @see TaggedData
     */
    TaggedData getSessionInformation();

    /**
     * Sets session information for the current servlet.
     *
     * @param sessionData information about the current session
     *
     * @see TaggedData
     */
    public void setSessionInformation(TaggedData sessionData);

	/**
	 * Returns global session information shared across servlets
	 * 
	 * @return TaggedData global session object
	 * 
	 * @see TaggedData
	 */
	public TaggedData getGlobalSessionInformation();

    /**
     * Sets the global session information
     *
     * @param sessionInfo a TaggedData object with session information
     *
     * @see TaggedData
     */
    public void setGlobalSessionInformation(TaggedData sessionInfo);

    /**
     * Returns an arbitrary object corresponding to the key
     *
     * @param key an identifer for the information
     *
     * @return Object information corresponding to the key.
     */
    public Object getSessionInformation(String key);

    /**
     * Stores one keyed value in the per-service scope. The matching read is
     * getSessionInformation(String), not getSessionData, despite the similar names.
     */
    public void setServiceSessionInformation(String key, Object value);

    /**
     * Returns global session information shared across servlets
     *
     * @param key an identifer for the information
     *
     * @return Object object corresponding to the key (null if not found)
     */
    public Object getGlobalSessionInformation(String key);

    /**
     * sets information into the global session object
     *
     * @param key an identifer for the information
     *
     * @param val an arbitrary object to associate with the key
     */
    public void setGlobalSessionInformation(String key, Object val);

    /**
     * Set a model data object in the session state
    */
    public void setModelDataObject(String strHandle, Object obj);

    /**
     * Get a model data object from the session state
    */
    public Object getModelDataObject(String strHandle);

    /**
     * Get the hashtable of model data states.
    */
    public Hashtable getModelStates();

    /**
     * Gets the URL that launched the servlet
     *
     * @return String URL of the servlet.
     */
    public String getServletURL();

    /**
     * Gets the server URL
     */
    public String getServerURL();

    /**
     *  Obtains the name of the requested service.  Returns -null- if not in a
     * service context.
     *
     * @return String the name of the requested service.
     * @returns null if not within a service context.
     */
    public String getServiceId();

    /**
     * Gets the string representation of value corresponding to the key
     *
     * @param key an identifer for the information
     *
     * @return String value corresponding to the key else null
     */
    public String getSessionValue(String key);

    /**
     * Gets the object with the key passed in
     *
     * @param  key  a parameter identifer for the information
     *
     * @return  Object value corresponding to the key
     */
    public java.lang.Object getSessionData(String key);

    /**
     * Sets the Object with the key passed in
     *
     * @param  key  a parameter identifer for the session Data
     */
    public void setSessionData(String key, Object obj);

    /**
     * Removes the object with the key passed in
     *
     * @param  key   a parameter identifer for the session Data          
     */
    public void removeSessionData(String key);

    /**
     * Gets the names of the session data.
     *@return Enumeration of data names
     */
    public Enumeration getSessionDataKeys();

    /**
     * Gets an authentication context for the user, may be null if user 
     * not logged in - not Authenticated.
     *
     * @return AuthenticationContext 
     */
    public AuthenticationContext getAuthenticationContext();

    /**
     * Takes no arguments and returns nothing, so callers get no signal about what was cleared. The
     * ServiceSession implementation leaves all state unchanged.
     */
    public void logoutCleanupSession();

    /**
     * Get username from authentication context
     */
    public String getUserName();

    /**
     * Get user profile data
     */
    public UserProfileData getUserProfileData();

    /**
     * Returns a String containing the identifier assigned to this session.
     */
    public String getSessionID();
}

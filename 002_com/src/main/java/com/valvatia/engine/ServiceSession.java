package com.valvatia.engine;

import com.valvatia.engine.session.ISession;
import com.valvatia.security.AuthenticationContext;
import com.valvatia.security.UserProfileData;
import com.valvatia.services.base.TaggedData;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents the state of a user's session.
 */
public class ServiceSession implements SessionState
{


	/**
	 * Creates a default (uninitialized) session state.
	 */
	public ServiceSession(ISession session){
	}

	/**
	 * Creates a session state for the given service.
	 */
	public ServiceSession(ISession session, String serviceId)
	{
	}

	/**
	 * Returns null, not a new session; callers must check the result before use.
	 */
	public ServiceSession newServiceSession()
	{
		return null;
	}

	/**
	 * Sets the name of the Service currently executing in this context.
	 */
	void setServiceId(String sId)
	{
	}

	/**
	 * @return the name of the Service currently executing in this context.
	 */
	public String getServiceId()
	{
		return null;
	}

	public TaggedData getSessionInformation()
	{
		return null;
	}
	
	/**
	 * @OUT returns server parameter representing the URL which
	 *      launched the current service instance.
	 */
	public String getServletURL()
	{
		return null;
	}

	/**
	 * SessionState for URL of the server
	 * @OUT returns server parameter representing the host name
	 *      of web server that received the request
	 */
	public String getServerURL()
	{
		return null;
	}

	/**
	 * @param key input index to retrieve from session parameters 
	 * @OUT returns string for a given key in sesssion parameters 
	 * else returns null
	 */
	public String getSessionValue(String key)
	{
		return null;
	}

	/**
	 * Get the session-specific or global data object.
	 * @param key the caller-specified identifier for this data. 
	 * @return  an object representing the data.
	 */
	public final Object getSessionData(String key)
	{
		// Final, so subclasses cannot change the lookup. It returns null for every key, which
		// callers cannot tell apart from a missing entry.
		return null;
	}

	/**
	 * Set/replace a session-specific data object; if obj==null then
	 * the key is removed from the session/global session repository.
	 */
	public void setSessionData(String key, Object obj)
	{
	}
    
	public void setSessionInformation(TaggedData theSessionInfo)
	{
	}

	/**
	 * Set a model data object in the session state
	 */
	public void setModelDataObject(String strHandle, Object obj)
	{
	}
	
	/**
	 * Get a model data object from the session state
	 */
	public Object getModelDataObject(String strHandle)
	{
		return null;
	}
	
	/**
	 * Get the hashtable of model data states.
	 */
	public Hashtable getModelStates()
	{
		// Returns null, not an empty Hashtable; check before iterating.
		return null;
	}

	public Enumeration getSessionDataKeys()
	{
		// Returns null rather than an empty Enumeration, so loops over the keys need a null check.
		return null;
	}
	
	// ********************************************************************
	// These are session information maintained by the engine on behalf of
	// services
	//
	// Service Information is maintained as information unique to
	// a service instance.
	// ********************************************************************
	 
	public Object getSessionInformation(String strKey)
	{
		return null;
	}
	
	public void setServiceSessionInformation(String strKey, Object obj)
	{
	}

	//****************************************************************
	// These are storage primatives for global session state
	// They are maintained in the global session state storage
	//****************************************************************
	public TaggedData getGlobalSessionInformation()
	{
		return null;
	}

	public void setGlobalSessionInformation(TaggedData sessionInfo)
	{
	}
	
	/**
	 * Gets the object with the key passed in.  (non-transient)
	 */

	public Object getGlobalSessionInformation(String strKey)
	{
		return null;
	}
	
	/**
	 * Sets the TaggedDataObject with the key passed in. 
	 * (non-transiet) 
	 */
	
	public void setGlobalSessionInformation(String strKey,Object obj)
	{
	}

	/**
	 * removes global session information
	 */
	public void removeGlobalSessionInformation(String strKey)
	{
	}

	/**
	 * Removes the Object with the key passed in. 
	 */
	public void removeSessionData(String strKey)
	{
	}

	public void setAuthenticationContext(AuthenticationContext ac)
	{
	}

	/**
	 * Gets the authentication context for the user, may be null if user not logged in - not Authenticated.
	 */
	public AuthenticationContext getAuthenticationContext()
	{
		// A null result also means the user is not authenticated, so callers cannot tell this from
		// a logged-out session.
		return null;
	}
	
	// ********************************************************************
	// Utility methods
	// ********************************************************************

	Boolean checkIfSuperUser(String superFlag)
	{
		// Returns a null Boolean, not FALSE; unboxing it without a check throws
		// NullPointerException.
		return null;
	}
	
	/**
	 * Final; it reports false for every flag, so no session counts as a super user.
	 */
	public final boolean isSuperUser(String superFlag)
	{
		return false;
	}
    
    public void logoutCleanupSession()
    {
    }    
    
    protected void cleanupUserSession()
    {
    }    

    public String getUserName()
    {
        return null;
    }

    public UserProfileData getUserProfileData()
    {
        return null;
    }

    public String getSessionID()
    {
        return null;
    }

    // page counter methods

    public boolean isStalePageDetectionOn()
    {
        // Detection is reported off and isStalePage stays false, so no page is ever flagged as
        // stale.
        return (false);
    }

    public void startStalePageDetection()
    {
    }

    public long getPageCounter()
    {
        return (0L);
    }

    /**
     * Returns 0, the same as getPageCounter, so the counter never advances.
     */
    public long getNextPageCounter()
    {
        return (0L);
    }

    public Long getCurrentRequestPageValue()
    {
        return (null);
    }

    public void setCurrentRequestPageValue(Long curPage)
    {
    }

    public boolean isStalePage()
    {
        return (false);
    }

}

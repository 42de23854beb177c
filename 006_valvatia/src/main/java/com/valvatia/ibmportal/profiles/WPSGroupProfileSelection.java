/*
 * Picks a profile from a profile set using the names of the portal groups the current user belongs
 * to. The constructor resolves a PumaHome portlet service through JNDI once per instance.
 * getPumaProfile and getPumaLocator combine that service with the portlet request stored as a
 * request attribute to find the current user and that user's groups. getDisplayName shortens each
 * group ID to its first attribute value, and the resulting list feeds both getProfileBySegment and
 * isSegmentInProfile. Constructor failures are thrown wrapped in WrappedException, whereas lookup
 * failures during selection are only logged.
 */
package com.valvatia.ibmportal.profiles;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.SegmentList;
import com.valvatia.profiles.SelectionHandlerBase;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ModelInstanceCreator;
import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.um.Group;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;
import com.ibm.portal.um.portletservice.PumaHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.MethodUtils;

/**
 * This Selection class will find Profiles based on the user's
 * WebSphere Portal Group memberships.
 */
public class WPSGroupProfileSelection extends SelectionHandlerBase implements SegmentList
{
	private LogCategory logger =
		LogCategory.getInstance(
			"valvatia.profile.selectionHandler.WPSJSR168GroupProfileSelection");

	/**
	 * Set only by the constructor. If getPortletService returns null, both PUMA helpers return
	 * null, getCurrentUserID logs the resulting failure, and the user ends up with no groups.
	 */
	private PumaHome pumaHome = null;

	static Class pumaHomeClass = null;


	public WPSGroupProfileSelection()
	{
		// Any Throwable here, from class loading, JNDI or the service lookup, is wrapped in
		// WrappedException, so a handler is never built without a resolved service call.
		try
		{
			Class userClass = Class.forName("com.ibm.portal.um.User");

			if (userClass == null)
			{
				Throwable ex = new NoClassDefFoundError("com.ibm.portal.um.User");
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
				throw ex;
			}

			Context ctx = new InitialContext();
			PortletServiceHome serviceHome = (PortletServiceHome) ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");

			if (serviceHome == null)
			{
				Throwable ex = new NamingException("portletservice/com.ibm.portal.um.portletservice.PumaHome");
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
				throw ex;
			}

			// The PumaHome Class is loaded once into a static field shared by every instance, then
			// reused by later constructors.
			pumaHome = (PumaHome)serviceHome.getPortletService(pumaHomeClass == null ?
														(pumaHomeClass = loadClass("com.ibm.portal.um.portletservice.PumaHome")) :
														pumaHomeClass);

		}
		catch (Throwable ex)
		{
			throw new WrappedException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.SelectionHandlerBase#selectProfile(
	 * javax.servlet.http.HttpServletRequest, com.valvatia.profiles.ProfileSet,
	 * java.lang.String, java.lang.String,
	 * com.valvatia.webapp.ModelInstanceCreator)
	 */
	public String selectProfile(
		HttpServletRequest request,
		ProfileSet profileSet,
		String modelName,
		String explicitProfileName,
		ModelInstanceCreator modelInstanceCreator)
	{
		// An accepted explicit profile name returns before any PUMA call is made. Otherwise the
		// group names decide.
		if (logger.isDebugEnabled())
		{
			logSelectionRequest(
				logger,
				request.getRemoteUser(),
				profileSet,
				modelName,
				explicitProfileName);
		}
		// Check for explicit profile name specification
		if (validateExplicitProfile(
			request,
			explicitProfileName,
			profileSet,
			null))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(
					"Using Explicit Profile Name: " + explicitProfileName);
			}
			return explicitProfileName;
		}
		// Get profile based on segment membership
		String profileName = getProfileForUser(profileSet.getName(), request);
		if (logger.isDebugEnabled())
		{
			logger.debug("Selected Profile: " + profileName);
		}
		return profileName;
	}

	/* (non-Javadoc)
	 * @see
	 * com.valvatia.profiles.SegmentList#getSegments(com.valvatia.profiles.ProfileSet)
	 */
	public Iterator getSegments(ProfileSet profileSet)
	{
		// Always returns an empty iterator, whatever profileSet holds.
		List knownRoles = new ArrayList();
		return knownRoles.iterator();
	}

	public boolean isSegmentInProfile(
		HttpServletRequest request,
		Profile profile,
		Iterator segments)
	{
		// Recomputes the groups on every call and ignores the segments argument. Profile role
		// names are compared with group display names. For example, group ID
		// "cn=editors,o=example" becomes "editors" and so matches a profile role "editors".
		List groups = getUserGroups(request);

		Iterator roleIterator = profile.getRoles();
		while (roleIterator.hasNext())
		{
			String role = (String) roleIterator.next();
			if (groups.contains(role))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the Profile for the user.
	 * @return The Profile name to use for the user.
	 */
	protected String getProfileForUser(
		String profileSetName,
		HttpServletRequest request)
	{
		// Returned only for a null request. Otherwise getProfileBySegment picks the name from the
		// user's groups.
		String profileName = "Default";
		if (request != null)
		{
			Iterator segments = getUserSegments(request);
			profileName = getProfileBySegment(profileSetName, segments);
		}

		return profileName;
	}

	/**
	 *
	 * @return An iterator of Strings representing segments that this
	 * ProfileSet uses in choosing the correct Profile to display.
	 *
	 * @param request
	 *            The HTTP Servlet Request
	 */
	public Iterator getUserSegments(HttpServletRequest request)
	{
		return getUserGroups(request).iterator();
	}

	/**
	 *
	 * @return A List containing Strings which are the group names.
	 *
	 * @param request
	 *            The HTTP Servlet Request
	 */
	public List getUserGroups(HttpServletRequest request)
	{
		List segments = new ArrayList();
		if (request != null)
		{
			User user = getCurrentUserID(request);
			if (user != null)
			{
				// Failures while locating or reading groups are logged and swallowed. The list
				// keeps any groups added before the failure and may be empty, and callers never
				// see the exception.
				try
				{
					PumaLocator pumaLocator = getPumaLocator(request);
					List groups = pumaLocator.findGroupsByPrincipal(user, true);
                    Iterator iter = groups.iterator();
                    while (iter.hasNext())
                    {
                    	Group wpsGroup = (Group)iter.next();
                        // The ID is read reflectively by method name and cast to String. A failure
                        // here lands in the catch below.
                        String groupId = (String)MethodUtils.invokeMethod(wpsGroup,"getId",new Object[]{});
                        String groupName = getDisplayName(groupId);
                        segments.add(groupName);
                    }
				}
				catch (Throwable ex)
				{
					LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
					if (logger.isDebugEnabled())
					{
						logger.debug(ex.getMessage(), ex);
					}
				}
			}
		}
		if (logger.isDebugEnabled())
		{
			logRoles(
				logger,
				request.getRemoteUser(),
				"groups",
				segments);
		}
		return segments;
	}

	/**
	 * Returns null after logging when the profile is unavailable or any call fails. getUserGroups
	 * then skips the group lookup entirely.
	 */
	private User getCurrentUserID(HttpServletRequest request)
	{
		User user = null;
		try
		{
			PumaProfile pumaProfile = getPumaProfile(request);
			user = pumaProfile.getCurrentUser();
		}
		catch (Throwable ex)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
		}
		return user;
	}



	/**
	 * Returns null when the request is null, pumaHome is unset, or the portlet request attribute
	 * is missing.
	 */
	private PumaProfile getPumaProfile(HttpServletRequest request)
	{
		PumaProfile pumaProfile = null;
		if (request != null && pumaHome != null)
		{
			PortletRequest portletRequest = (PortletRequest) request.getAttribute("valvatia.portlet.portletRequest");

			if (portletRequest != null)
			{
				pumaProfile = pumaHome.getProfile(portletRequest);
			}
		}
		return pumaProfile;
	}

	/**
	 * Returns null under the same conditions as getPumaProfile. A null locator makes the group
	 * search in getUserGroups throw, and that throw is caught and logged there.
	 */
	private PumaLocator getPumaLocator(HttpServletRequest request)
	{
		PumaLocator pumaLocator = null;
		if (request != null && pumaHome != null)
		{
			PortletRequest portletRequest = (PortletRequest) request.getAttribute("valvatia.portlet.portletRequest");

			if (portletRequest != null)
			{
				pumaLocator = pumaHome.getLocator(portletRequest);
			}
		}
		return pumaLocator;
	}

	/**
	 * Returns the text between the first '=' and the first ','. For example,
	 * "cn=editors,o=example" gives "editors" and "cn=admins" gives "admins". An ID with no '='
	 * comes back unchanged.
	 */
	private String getDisplayName(String id){
        String commonName = id;
        // Take the value of the first attribute of a distinguished name
        int begin = id.indexOf("=");
        if (begin != -1)
        {
            int end = id.indexOf(",");
            if (end == -1)
            {
                end = id.length();
            }
            commonName = id.substring(begin+1,end);
        }
        return commonName;
	}


    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, keeping only the message. The
     * constructor's catch then wraps it in WrappedException.
     */
    static Class loadClass( String className )
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

}

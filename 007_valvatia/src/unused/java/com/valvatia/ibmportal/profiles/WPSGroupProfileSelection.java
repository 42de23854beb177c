package com.valvatia.ibmportal.profiles;

import com.valvatia.ibmportal.util.PortalUserInfo;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.SegmentList;
import com.valvatia.profiles.SelectionHandlerBase;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.ibm.wps.puma.Group;
import com.ibm.wps.puma.Principal;
import com.ibm.wps.puma.User;
import com.ibm.wps.puma.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the group profile selector class that works with WPS. Really, it just
 * translates the WPS groups principal into a segment, which is then matched to
 * the segment for a defined profile.
 */
public class WPSGroupProfileSelection extends SelectionHandlerBase implements SegmentList {
	/**
	 * Set lazily by callMethodByReflection and used as the parameter type for null arguments.
	 */
	static Class objectClass;

	/**
	 * Get the profile name for this request. Overrides method in
	 * SelectionHandlerBase. If explicitProfile is valid then that is returned.
	 * Otherwise, uses getProfileForUser() to dynamically get the profile.
	 * 
	 * @param req
	 *            The servlet request object (null if no servlet request).
	 * @param profileSet
	 *            The ProfileSet (model) that is being executed
	 * @param profileName
	 *            The profileName that was specified in the tag. This is usually
	 *            the empty string.
	 * @param explicitProfile
	 *            An explicit profile that was specified. This is usually null.
	 * @param modelFactory
	 *            An instance factory used for creating model instances.
	 * @return The profile name to use for this request.
	 */
	public String selectProfile(HttpServletRequest req, ProfileSet profileSet, String profileName,
			String explicitProfile, ModelInstanceCreator modelFactory) {
		// A valid explicit profile always wins. Otherwise the user's groups decide.
		if (validateExplicitProfile(req, explicitProfile, profileSet, null)) // if
																				// explicit
																				// profile
																				// is
																				// valid
			return explicitProfile;

		return getProfileForUser(profileSet.getName(), req);
	}

	/**
	 * Get the entire list of Segments that are supported by this service.
	 * @param profile
	 *            The target profile that we are representing.
	 * @return An empty iterator.
	 */
	public java.util.Iterator getSegments(ProfileSet profile) {
		// Always empty, because this handler offers no segments of its own.
		List ret = new ArrayList();
		return ret.iterator();
	}

	/**
	 * 
	 * Returns true if the segment should be included in the given profile. This
	 * will be called by profile get/set services.
	 * 
	 * @param request
	 *            The request being processed.
	 * @param profile
	 *            The profile being processed.
	 * @param segments
	 *            The segments that we are checking to see if it is included
	 *            with this profile
	 * @return Always <B>true</B>.
	 */
	public boolean isSegmentInProfile(javax.servlet.http.HttpServletRequest request, Profile profile,
			java.util.Iterator segments) {
		// Every profile accepts every segment.
		return true;
	}

	/*
	 * Get the WPS groups of the user through the PUMA API as segments, then
	 * return the name of the profile that matches them.
	 */
	protected String getProfileForUser(String profileSetName, HttpServletRequest req) {
		// With no request there are no groups to read, so "Default" is returned.
		String profileName = "Default";
		if (req != null) {
			java.util.Iterator userSegments = getUserSegments(req);
			profileName = getProfileBySegment(profileSetName, userSegments);
		}
		return profileName;
	}

	/**
	 * Get the segment names for this user as an iterator of Strings. The
	 * segment names are the common names of the user's WPS groups.
	 * @param request
	 *            The request used for identifying the segments.
	 */
	public java.util.Iterator getUserSegments(HttpServletRequest request) {
		List ret = new ArrayList();
		if (request != null) {
			// Groups are looked up by the portal's internal ID. Without that ID the returned
			// iterator is empty.
			String uid = (String) UserInfoHandlerFactory.getUserInfo(request).getAttribute(
					PortalUserInfo.USER_InternalID);
			if (uid != null) {
				// call PUMA methods through reflection
				User u = (User) callMethodByReflection(UserManager.instance(), "findById", new Object[] {uid});
				if (u != null) {
					// Each segment is the common name of one of the user's groups.
					for (Group group : (List<Group>) callMethodByReflection(u, "getGroups", new Object[] {}))
						ret.add(((Principal) group).getCommonName());
				}
			}
		}
		return ret.iterator();
	}
	
	/**
	 * Looks up a public method by the runtime classes of args, so a method declared with a
	 * supertype parameter is not found. For example, a String argument will not match m(Object). A
	 * null argument is looked up as Object. Any failure is rethrown as WrappedException.
	 */
	public static Object callMethodByReflection(Object bean, String methodName, Object[] args)
	{
		try {
			Class beanClass = bean.getClass();
			Class[] argClasses = new Class[args.length];
			for (int i = 0; i < argClasses.length; i++) {
				if (args[i] == null) {
					if (objectClass != null)
						argClasses[i] = objectClass;
					else {
						objectClass = classForName("java.lang.Object");
						argClasses[i] = objectClass;
					}
				} else
					argClasses[i] = args[i].getClass();
			}
			java.lang.reflect.Method method = beanClass.getMethod(methodName, argClasses);
			return method.invoke(bean, args);
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
	 * exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError err = new NoClassDefFoundError(e.getMessage());
			throw err;
		}
	}

}

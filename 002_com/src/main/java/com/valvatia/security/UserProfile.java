/*
 * Static helpers for user profiles as TaggedData, plus the element names used to build them. Each
 * method returns a fixed value: profile and profile-data getters return null, the boolean
 * addProfileToSession overloads return false and the void one returns at once, so callers must
 * handle null and false.
 */
package com.valvatia.security;

import com.valvatia.engine.SessionState;
import com.valvatia.engine.session.ISession;
import com.valvatia.services.base.TaggedData;

/**
 * <p>Title: UserProfile</p>
 * <p>Description: Utility object that resolves a user profile and returns it as
 *                 TaggedData</p>
 *
 */
public class UserProfile {

	/**
	 * Root tag of the profile that UserProfileData.getV1UserProfile builds; strMemberList,
	 * strContainerList and strRoles name its child lists.
	 */
	public static final String strProfileKey = "UserProfile";

	public static final String strMemberList = "MemberList";

	public static final String strContainerList = "ContainerList";

	public static final String strRoles = "Roles";

	/**
	 * For artifact backwards compatability - please use getUserProfile()
	 */
	public static TaggedData getProfile(String strUserName,
													SessionState session) throws SecurityHandlerException

	{
		return null;
	}

	public static TaggedData getUserProfile(String strUserName, SessionState session,
						 boolean saveToSession)
	{
		return null;
  	}

	public static void addProfileToSession(SessionState session)
	{
		return;
	}

	public static boolean addProfileToSession(String strUserName,
											  SessionState session)
	{
		return false;
	}

	public static boolean addProfileToSession(String strUserName,
											  ISession valvatiaSession)
	{
			return false;
	}

	public static TaggedData getProfileFromSession(SessionState session)
	{
		return null;
	}

	public static TaggedData getProfileFromSession(ISession valvatiaSession)
	{
		return null;
	}

	public static UserProfileData getUserProfileData(SessionState session)
	{
		return null;
	}
}

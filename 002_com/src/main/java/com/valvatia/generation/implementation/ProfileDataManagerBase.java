package com.valvatia.generation.implementation;

import com.valvatia.model.ModelRegenException;
import com.valvatia.model.ProfileSetCache;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Shared profile helpers: cache delegation, explicit-profile parsing, dynamic class loading and
 * the session-based profiles-in-use map.
 */
public class ProfileDataManagerBase
{
	private ProfileSetCache profileSetCache = null;
	public static final String PROFILES_IN_USE = "valvatia.profilesInUse";

	/**
	 * StringTokenizer treats each character as a delimiter, so either '!' or ':' splits a pair:
	 * "Region!East" and "Region:East" both give Region=East. getProfileInUse joins keys with the
	 * whole string "!:".
	 */
	protected String profileSeparator = "!:";
	/** An empty list for default value of some optional parameters. */
	protected static final List emptyList = new ArrayList();
		
	public ProfileDataManagerBase()
	{
		this.profileSetCache = ProfileSetCache.getProfileSetCache();
	}

	/** Removes a ProfileSet from the cache
	 * This method removes a ProfileSet from the cache. It delegates this task to
	 * the profile set cache class.
	 * 
	 * @param strProfileSetName Name of the profile set
	 * 
	 */	
	public void removeCachedProfileSet(String strProfileSetName) {
		profileSetCache.removeCachedProfileSet(strProfileSetName);
	}

	/** Retrieve a Profile instance from the cache
	 * This method delegates the retrieval of a profile instance to the profile
	 * set cache class.
	 * 
	 * @param strProfileSetName Name of the profile set
	 * @param strProfileName Name of the profile
	 * 
	 * @return the Profile in cache
	 */
	public Profile getProfile( String strProfileSetName, String strProfileName) {
		return profileSetCache.getProfile(strProfileSetName, strProfileName);
	}

	/** Retrieve a ProfileSet instance from the cache
	 * This method delegates the retrieval of a ProfileSet instance to the 
	 * profile set cache class.
	 * 
	 * @param strProfileSetName Name of the profile set
	 * 
	 * @return the ProfileSet in cache
	 */
	public ProfileSet getProfileSet(String strProfileSetName) {
		return profileSetCache.getProfileSet(strProfileSetName); 
	}
	
	/** Determines whether the ProfileSet has changed since a given time
	 * This method queries the profile set cache to determine if the given
	 * profile set has been updated since the given time.
	 * 
	 * @param strProfileSetName Name of the profile set
	 * @param lastCheckedTime the last time that the user checked for changes
	 * 
	 * @return true if the profile set has changed
	 */
	public boolean hasProfileSetChanged(String strProfileSetName, long lastCheckedTime) {
		return profileSetCache.hasProfileSetChanged(strProfileSetName, lastCheckedTime); 
	}
	
	/** Parses the string of explicit profiles
	 * This method parses the string containing a list of explicit profiles into a 
	 * map and returns the map. The profile and profile set are expected in
	 * every entry.
	 * 
	 * @param explicitProfiles string delimited by "," or "$" containing profile names to override
	 * 
	 * @return a Map containing the profiles and profile set names, or null if none were given
	 */
	protected Map /*<String,String>*/ getExplicitProfiles(String explicitProfiles) {
		// With an empty list the bare-name shortcut never applies, so every entry needs a set
		// name.
		return getExplicitProfiles( emptyList, explicitProfiles );
	}

	/** Parses the string of explicit profiles
	 * This method is similar to the one above except that a single entry without
	 * a profile set is assigned to the only referenced profile set.
	 * For the other explicit profile values, the expected format is
	 * [profile set name]&lt;separator&gt;[profile name].
	 * 
	 * @param profileSets the profile sets referenced by the flow view
	 * @param strExplicitProfiles string delimited by "," or "$" containing profile names 
	 * to override
	 * 
	 * @return a Map containing the profiles and profile set names, or null if none were given
	 */
	protected Map /*<String,String>*/ getExplicitProfiles( List profileSets, String strExplicitProfiles ) {
		// Null or empty input gives null, not an empty map.
		Map explicitProfileMap = null;

		// Were explicit profiles supplied by the caller?
		if(strExplicitProfiles != null && strExplicitProfiles.length() != 0) {
			// Yes. Parse the explicit profile string
			explicitProfileMap = new HashMap();
			// Entries are split on ',' or '$', and empty tokens are skipped. "Region!East$Lang:fr"
			// gives {Region=East, Lang=fr}. Spaces are kept as part of the names.
			StringTokenizer explicitProfiles = new StringTokenizer(strExplicitProfiles, ",$");
			
			// create a profile map of profile set names and associated profile names
			while(explicitProfiles.hasMoreTokens()) {
				String strProfileSet = null, strProfile = null;
				String strProfileSetPair = explicitProfiles.nextToken();
				
				StringTokenizer profile = new StringTokenizer(strProfileSetPair,
															  profileSeparator);
				// Tokens after the second are ignored, so "A!B!C" gives A=B. A later entry for the
				// same set overwrites an earlier one.
				if(profile.hasMoreTokens())
					strProfileSet = profile.nextToken();
				
				if(profile.hasMoreTokens())
					strProfile = profile.nextToken();
					
				// a single profile entry was supplied in the list without a profile set
				// entry and only one profile set is referenced in the view
				if ( strProfileSet != null && strProfile == null && profileSets.size() == 1 &&
					 explicitProfileMap.size() == 0 ) {					
					explicitProfileMap.put((String)profileSets.get(0), strProfileSet); 
				}
				else if ( strProfileSet == null || strProfile == null ) { // invalid format
					String msg = "Error in explicit profile" + strExplicitProfiles;
					throw new ModelRegenException(msg);
				}
				else			 // valid profile set/profile entry
					explicitProfileMap.put(strProfileSet, strProfile); 
			}
		}
			
		return explicitProfileMap;
	}
	
	/** Creates an instance of a class given the fully qualified class name
	 * This method creates an instance of a class given the fully qualified class
	 * name by delegating to 
	 * GenericClassFactory.loadDynamicClass.
	 * 
	 * @param className the fully qualified class name
	 * @return the class instance or null
	 */
	protected Object loadDynamicClass(String className) {

		Object newInstance = null;
		
		// Test for at least something in the class name string
		if(className != null && className.length() != 0)
			newInstance = GenericClassFactory.loadDynamicClass(className);
			
		return newInstance;
	}
			
	/** Retrieves the profile selection class instance
	 * This method is used to retrieve an instance of the profile selection class 
	 * associated with the given profile set. 
	 * 
	 * @param profileSet the profile set containing the selection class name
	 * 
	 * @return the profile selection class instance
	 */
	protected Object getProfileSelectionClass(ProfileSet profileSet) {
		Object profileSelection = null;
		
		// Unlike ProfileDataManager, there is no default handler here; a null or empty name yields
		// null.
		String strSelectionClass = profileSet.getProfileSelectionClass();
		profileSelection = loadDynamicClass(strSelectionClass);
		
		return profileSelection;
	}

	/** Retrieves the profile update value class instance
	 * This method retrieves the profile update class instance associated with 
	 * the given profile set.
	 * 
	 * @param profileSet the profile set containing the value class name
	 * 
	 * @return the profile update class instance if present
	 */
	protected Object getProfileUpdateValueClass(ProfileSet profileSet) {
		Object profileUpdateValue = null;
		
		String strClassName = profileSet.getValueClass();
		profileUpdateValue = loadDynamicClass(strClassName);
		
		return profileUpdateValue;
	}
		
	/**
	 * Obtains the Map of profiles that are used for session based profiles. An empty
	 * map is stored in the session if it is not already there, so the profiles are
	 * preserved across requests.
	 * 
	 * @param request the request
	 * 
	 * @return the map of profiles
	 */
	protected Map getProfilesInUse(HttpServletRequest request) {
		Map profilesInUse = null;
		
		if(request != null) {
			// getSession() creates a session when none exists. The map is stored once and changed
			// in place afterwards.
			synchronized(request.getSession()) {
				profilesInUse = (Map)request.getSession().getAttribute(PROFILES_IN_USE);
				if(profilesInUse == null) {
					profilesInUse = new HashMap();
					request.getSession().setAttribute(PROFILES_IN_USE, profilesInUse);
				}
			}
		}
		
		return profilesInUse;
	}
	
	/**
	 * Obtains the Profile stored in the map of profiles under the profile set name
	 * and profile name. If there is no such instance, the given profile is
	 * added to the profilesInUse map.
	 * @param profilesInUse the map of profiles
	 * @param profileSetName the profile set name
	 * @param profile the profile to save into the map if there is not already one there.
	 */
	protected Profile getProfileInUse(Map profilesInUse, String profileSetName, Profile profile) {
		if(profilesInUse != null) {
			// Keys look like "Region!:East". The first profile stored under a key is returned on
			// every later call instead of the one passed in.
			String profilesInUseKey = StringUtil.strcat(profileSetName, profileSeparator, profile.getName());
			synchronized(profilesInUse) {
				Profile profileFromSession = (Profile)profilesInUse.get(profilesInUseKey);
				
				if(profileFromSession != null)
					return profileFromSession;
				else
					profilesInUse.put(profilesInUseKey, profile);
			}
		}
		
		return profile;
	}

}

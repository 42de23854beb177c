package com.valvatia.profiles;

/**
 * This is an empty profile mapper it just returns null and the name passed in for
 * the profile name and names of the profileset and entries will be mapped.
 * 
 */
public class EmptyProfileMapper implements ProfileMapper {

	/**
	 * @see com.valvatia.profiles.ProfileMapper#getSelectedProfile(java.lang.String)
	 */
	public final String getSelectedProfile(String profileSetName) {
		// Null means that this mapper selects no profile.
		return null;
	}

	/**
	 * @see com.valvatia.profiles.ProfileMapper#getProfileSetName(java.lang.String)
	 */
	public final String getProfileSetName(String profileSetName) {
		// Names pass through unchanged.
		return profileSetName;
	}
	/**
	 * @see com.valvatia.profiles.ProfileMapper#getEntryName(java.lang.String)
	 */
	public final String getEntryName(String profileSetEntryName) {
		return profileSetEntryName;
	}

}

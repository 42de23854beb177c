/*
 * Keeps a set of named template profiles as child elements of one TaggedData node, finds them by
 * name, ID or user role, and rebuilds the "Default" profile from the Profile settings of a
 * template's features. Each non-default profile is wrapped in a TemplateProfile whose first
 * constructor argument is the Default profile. Default itself is wrapped with null there. The
 * field tdCurrentProfile is a shared cursor: getFirstProfile sets it and getNextProfile advances
 * it, so a walk must start with getFirstProfile. Starting another walk part-way through a loop
 * resets the cursor for the outer loop.
 */
package com.valvatia.services;

import com.valvatia.security.UserProfileData;
import com.valvatia.services.base.TaggedData;

import java.util.Iterator;
import java.util.StringTokenizer;

public class TemplateProfiles {

	/**
	 * Node whose element children are the individual profile entries; it stays null until set by a
	 * constructor or one of the create or add methods.
	 */
	public TaggedData profilesData = null;
	/**
	 * Cursor for getFirstProfile and getNextProfile; null before the first walk and after the last
	 * profile.
	 */
	private TaggedData tdCurrentProfile = null;
	private static final String TEMPLATE_PROFILE_PREFIX = "TemplateProfiles/TemplateProfile/[Name=";
	private static final int TEMPLATE_PROFILE_PREFIX_LEN = TEMPLATE_PROFILE_PREFIX.length();
	
	public TemplateProfiles(TaggedData profilesData) {
		this.profilesData = profilesData;
	}

	public TemplateProfiles() {
		profilesData = null;
	}

	/**
	 * Stores the template's Parameters/TemplateProfiles node, which may be null. Rebuilding
	 * Default then replaces any stored Default with one derived from the features.
	 */
	public void createTemplateProfilesFromTemplate(TaggedData tdTemplate) {
		// get TaggedData for Profiles...
		profilesData = tdTemplate.getExactElement("Parameters/TemplateProfiles");

		// Build the "Default" profile from the features' profile settings...
		getDefaultFromTemplate(tdTemplate);
	}


	/**
	 * Replaces the current profile root with a new empty child of tdParent and returns this object
	 * so calls can be chained.
	 */
	public TemplateProfiles createNewProfiles(TaggedData tdParent) {
		profilesData = tdParent.addElement("TemplateProfiles");
		return this;
	}
	

	/**
	 * An explicit name wins if it is found, or if there is no user profile to fall back on.
	 * Otherwise the first profile, in document order, that lists any of the user's role IDs is
	 * returned.
	 */
	public TemplateProfile getTemplateProfile(UserProfileData profile, String explicitProfileName) {
		TemplateProfile tpProfile = null;
		if(explicitProfileName != null) {
			tpProfile = getProfile(explicitProfileName);
			if((tpProfile != null) || (profile == null)) {
				return tpProfile;
			}
		}

		if(profile == null)
			return null;
		tpProfile = getFirstProfile();
		while(tpProfile != null) {
			TaggedData tdProfileData = tpProfile.getTaggedData();
			Iterator rolesIter = profile.getRoleIterator();
			// A missing role iterator ends the whole search, not just this profile.
			if(rolesIter == null)
				return null;
			while(rolesIter.hasNext()) {
				String strRoleUniqueID = (String)rolesIter.next();
				// The role matches when the profile node has a TemplateProfile/[ID=role] entry,
				// for example TemplateProfile/[ID=R7] for role R7.
				if(tdProfileData.getExactElement("TemplateProfile/[ID=" + strRoleUniqueID + "]") != null) {
					return tpProfile;
				}
			}
			tpProfile = getNextProfile();
		}
		return null;
	}

	/**
	 * Does the same role search as getTemplateProfile, but reads role IDs from the text of each
	 * child of profile's Roles element. The winning role ID is written into matchingRole, which is
	 * left untouched when nothing matches.
	 */
	public TemplateProfile getTemplateProfileAndMatchingRole(TaggedData profile, StringBuffer matchingRole) {
		TemplateProfile tpProfile = null;
		TaggedData tdRoleList = profile.getExactElement("Roles");
		if(tdRoleList == null) {
			return null;
		}
		tpProfile = getFirstProfile();
		while (tpProfile != null) {
			TaggedData tdProfileData = tpProfile.getTaggedData();
			TaggedData tdRole = tdRoleList.getFirstElementChild();
			while (tdRole != null) {
				String strRoleUniqueID = tdRole.getElementTextValue();
				if (tdProfileData.getExactElement("TemplateProfile/[ID=" + strRoleUniqueID + "]") != null) {
					// Clears the caller's buffer first so that it holds only the matching role ID.
					matchingRole.setLength(0);
					matchingRole.append(strRoleUniqueID);
					return tpProfile;
				}
				tdRole = tdRole.getNextElementSibling();
			}
			tpProfile = getNextProfile();
		}
		return null;
	}

	public TemplateProfile getDefaultProfile() {
		return getProfile("Default");
	}

	/**
	 * Needs profilesData to be non-null. Each wrapper gets the Default profile as its base;
	 * Default is looked up by name, so the cursor is not disturbed.
	 */
	public TemplateProfile getFirstProfile() {
		TemplateProfile tpProfile = null;
		tdCurrentProfile = profilesData.getFirstElementChild();
		if(tdCurrentProfile != null) {
			tpProfile = new TemplateProfile(getDefaultProfile(),null,tdCurrentProfile);
		}
		return tpProfile;
	}

	/**
	 * Must follow getFirstProfile, because tdCurrentProfile is dereferenced here without a null
	 * check.
	 */
	public TemplateProfile getNextProfile() {
		TemplateProfile tpProfile = null;
		tdCurrentProfile = tdCurrentProfile.getNextElementSibling();
		if(tdCurrentProfile != null) {
			tpProfile = new TemplateProfile(getDefaultProfile(),null,tdCurrentProfile);
		}
		return tpProfile;
	}

	// run through the profiles, removing the item controlled with the ID.
	public void deleteControlledID(String ControllID) {
		TemplateProfile tpProfile = null;
		tpProfile = getFirstProfile();
		while (tpProfile != null) {
			tpProfile.deleteControlledItem(ControllID);
			tpProfile = getNextProfile();
		}
	}

	/**
	 * Looks up by the Name element, ignoring case only for the special "Default" name, which gets
	 * no base profile.
	 */
	public TemplateProfile getProfile(String strProfileName) {
		TemplateProfile tpProfile = null;
		TaggedData tdProfile = getProfileTaggedData(strProfileName);
		if(tdProfile == null)
			return null;

		if(strProfileName.equalsIgnoreCase("Default")) {
			tpProfile = new TemplateProfile(null,null,tdProfile);
		}
		else {
			tpProfile = new TemplateProfile(getProfile("Default"),null,tdProfile);
		}
		return tpProfile;
	}

	/**
	 * The ID is checked against "Default" to decide whether a base profile is used, but the base
	 * itself is still found by name.
	 */
	public TemplateProfile getProfileById(String strID) {
		TemplateProfile tpProfile = null;
		TaggedData tdProfile = getProfileTaggedDataById(strID);
		if(tdProfile == null)
			return null;

		if(strID.equalsIgnoreCase("Default")) {
			tpProfile = new TemplateProfile(null,null,tdProfile);
		}
		else {
			tpProfile = new TemplateProfile(getProfile("Default"),null,tdProfile);
		}
		return tpProfile;
	}

	public TemplateProfile addProfile(String name) {
		return makeNewProfile(name, false);
	}

	/**
	 * Returns null when the profile has no tagged data or its name is already present.
	 */
	public TemplateProfile addProfile(TemplateProfile tpProfile) {
		TaggedData tdProfile = tpProfile.getTaggedData();
		if(tdProfile != null) {
			return addProfile(tdProfile);
		}
		return null;
	}
	
	/**
	 * Attaches the given node directly, without copying, and refuses a name that already exists by
	 * returning null.
	 */
	public TemplateProfile addProfile(TaggedData tdProfile) {
		TemplateProfile tpProfile = null;

		String strProfileName = tdProfile.getExactElementText("Name");
		TaggedData tdo = getProfileTaggedData(strProfileName);
		if(tdo != null)	{
			return null;
		}

		if(profilesData == null) {
			profilesData = new TaggedData("TemplateProfiles",true);
		}
		profilesData.addTaggedData(tdProfile);

		if(strProfileName.equalsIgnoreCase("Default")) {
			tpProfile = new TemplateProfile(null,null,tdProfile);
		}
		else {
			tpProfile = new TemplateProfile(getProfile("Default"),null,tdProfile);
		}
		return tpProfile;
	}

	public TemplateProfile makeTemporaryProfile(String name) {
		return makeNewProfile(name, true);
	}

	/**
	 * A temporary profile is a detached TemplateProfile node that is never added to profilesData
	 * and skips the duplicate-name check. A permanent profile is appended under profilesData, or
	 * null is returned if the name is taken. Both kinds start with an empty ControlledFeatures and
	 * ControlledParameters section.
	 */
	private TemplateProfile makeNewProfile(String name, boolean isTemporaryProfile) {
		TemplateProfile tpProfile = null;

		if(profilesData == null) {
			profilesData = new TaggedData();
		}
		TaggedData profileData = null;
		if(isTemporaryProfile)
			profileData = new TaggedData("TemplateProfile",true);
		else {
			TaggedData tdo = getProfileTaggedData(name);
			if(tdo != null)	{
				return null;
			}
			profileData = profilesData.addElement("TemplateProfiles/TemplateProfile");
		}
		profileData.addElementWithText("Name",name);
		profileData.addElement("ControlledFeatures");
		profileData.addElement("ControlledParameters");

		if(name.equalsIgnoreCase("Default")) {
			tpProfile = new TemplateProfile(null,null,profileData);
		}
		else {
			tpProfile = new TemplateProfile(getProfile("Default"),null,profileData);
		}
		return tpProfile;
	}

	/**
	 * Despite the parameter name, the lookup is by profile Name; nothing happens if no profile has
	 * that name.
	 */
	public void deleteProfile(String strID) {
		TemplateProfile tpProfile = null;
		TaggedData tdo = getProfileTaggedData(strID);
		if(tdo == null)
			return;

		TaggedData tdp = tdo.getParent();
		tdp.removeChild(tdo);
	}

	/**
	 * Builds a path such as TemplateProfiles/TemplateProfile/[Name=Default]. The buffer capacity
	 * equals the prefix length plus the name length plus one for the closing bracket. The path
	 * matches the Name entry, so its parent, the whole profile node, is returned.
	 */
	public TaggedData getProfileTaggedData(String strID) {
		TaggedData tdo = null;
		if(profilesData != null) {
			StringBuffer sb = new StringBuffer(TEMPLATE_PROFILE_PREFIX_LEN + 1 + strID.length());
			sb.append(TEMPLATE_PROFILE_PREFIX);
			sb.append(strID);
			sb.append("]");
			tdo = profilesData.getExactElement(new String(sb));
		}
		if(tdo == null)
			return null;
		
		return tdo.getParent();
	}

	private TaggedData getProfileTaggedDataById(String strID) {
		if(profilesData == null)
			return null;
		TaggedData tdo = profilesData.getExactElement("TemplateProfiles/TemplateProfile/[ID=" + strID + "]");
		if(tdo == null)
			return null;
		
		return tdo.getParent();
	}
	
	/**
	 * Features are read from Parameters/Features of the template.
	 */
	public TemplateProfile getDefaultFromTemplate(TaggedData tdTemplate) {
		TaggedData tdFeatures = tdTemplate.getExactElement("Parameters/Features");
		return getDefaultFromFeatures(tdFeatures);
	}

	/**
	 * Discards any existing Default and builds a new one, visiting each feature child in order. A
	 * feature without a Profile element contributes nothing.
	 */
	public TemplateProfile getDefaultFromFeatures(TaggedData tdFeatures) {
		deleteProfile("Default");
		TemplateProfile tpDefault = addProfile("Default");

		// run through the features, adding their controlled features and parameters to the Default profile
		TaggedData tdFeature = tdFeatures.getFirstElementChild();
		while(tdFeature != null) {
			TaggedData tdFeatureProfile = tdFeature.getExactElement("Profile");
			if(tdFeatureProfile == null) {
				// No controlled settings or allow
				tdFeature = tdFeature.getNextElementSibling();
				continue;
			}
			String strFeatureID = tdFeature.getElementTextValue();
			String strReadableName = tdFeature.getElementTextValue("readableName"); 
			String strAllow = tdFeatureProfile.getExactElementText("allow");
			// The feature is controlled only when allow is exactly "true". It is disabled unless
			// enabled is exactly "true", so a missing enabled element also disables it.
			if(strAllow != null && strAllow.equals("true")) {
				// add the feature to the controlled features of the profile
				boolean bDisabled;
				String strEnabled = tdFeatureProfile.getExactElementText("enabled");
				if(strEnabled == null) {
					bDisabled = true;
				}
				else {
					bDisabled = !strEnabled.equals("true");
				}
				String strControlledID = strFeatureID;
				String strPrompt = tdFeatureProfile.getExactElementText("enablePrompt");
				tpDefault.addControlledFeature(strControlledID, strFeatureID, strReadableName, strPrompt, bDisabled);
			}

			// Input settings are read even when allow is not "true", so parameters can be
			// controlled without the feature itself being controlled.
			TaggedData tdInputSettings = tdFeatureProfile.getExactElement("InputSettings");
			if(tdInputSettings == null) {
				tdFeature = tdFeature.getNextElementSibling();
				continue;
			}
			TaggedData tdSetting = tdInputSettings.getFirstElementChild();
			while(tdSetting != null) {
				String strSettings = tdSetting.getElementTextValue();
				if((strSettings == null) || strSettings.equals("")) {
					tdSetting = tdSetting.getNextElementSibling();
					continue;
				}
				// Setting text is split on '#': target ID, then a target path inside the feature,
				// then an optional prompt. For F1 with "p2#Params/Width#Enter width" the
				// controlled ID is F1-p2 and the prompt is "Enter width". Text without a second
				// token makes nextToken throw NoSuchElementException.
				StringTokenizer strtok = new StringTokenizer(strSettings,"#");
				String targetID = strtok.nextToken();
				String strControlledID = strFeatureID + "-" + targetID; 
				String strTarget = strtok.nextToken();
				String strTargetID = null;
				TaggedData tdTargetElement = tdFeature.getExactElement(strTarget);
				if(tdTargetElement != null) {
					strTargetID = tdTargetElement.getAttribute("ID");
				}
				String strPrompt;
				// With no third token the prompt comes from the setting's Prompt child, otherwise
				// it is empty.
				if(strtok.hasMoreTokens()) {
					strPrompt = strtok.nextToken();
				}
				else {
					TaggedData tdPrompt = tdSetting.getExactElement("Prompt");
					if(tdPrompt != null) {
						strPrompt = tdPrompt.getText();
					}
					else {
						strPrompt = "";
					}
				}
				// capture UIType & Extra Data
				TaggedData tdUIType = tdSetting.getElement("UIType");					
				TaggedData tdExtraData = tdSetting.getElement("ExtraData");
				String strUIType = (tdUIType != null) ? tdUIType.getText():"";
				String strExtraData = (tdExtraData != null) ? tdExtraData.getText(): "";

				if(targetID != null) {  
					tpDefault.addControlledParameter(strControlledID, strFeatureID, strReadableName,
							"", // no parameter ID
							strTarget, targetID, strPrompt, strUIType, strExtraData);
				}
				tdSetting = tdSetting.getNextElementSibling();
			}

			tdFeature = tdFeature.getNextElementSibling();
		}
		return tpDefault;
	}
}

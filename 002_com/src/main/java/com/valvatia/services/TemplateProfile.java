package com.valvatia.services;

import com.valvatia.generation.ProfileData;
import com.valvatia.model.IProfileData;
import com.valvatia.profiles.Profile;
import com.valvatia.security.UserProfileData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A profile's data lives in one TaggedData tree. A non-default profile stores only its own
 * overrides and reads target names, target IDs and any unset items from its default profile.
 */
public class TemplateProfile implements IProfileData, Serializable, ProfileData {
	private TaggedData profileData;
	/**
	 * Transient, so after deserialization this is null and the profile acts as its own default
	 * until setDefaultProfile is called again.
	 */
	transient private TemplateProfile defaultProfile;

	public TemplateProfile(TemplateProfile defaultProfile, TaggedData userProfile, TaggedData profileData) {
		this.profileData = profileData;
		String name = profileData.getElementTextValue("Name");
		// A profile named "Default" in any letter case is the root of the chain and never gets a
		// parent, whatever was passed in.
		if("Default".equalsIgnoreCase(name)) {
			this.defaultProfile = null;
		} else {
			this.defaultProfile = defaultProfile;
		}
	}


	public TemplateProfile() {
		profileData = new TaggedData("TemplateProfile", true);
		defaultProfile = null;
	}

	public void setDefaultProfile(TemplateProfile defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	/**
	 * Is the designated feature excluded by this profile.
	 * 
	 * @param strFeatureID
	 *            Id for the feature
	 * @param tdFeature
	 *            Descriptor for this feature
	 * @return Whether the feature is disabled
	 */
	public boolean isDisabled(String strFeatureID, TaggedData tdFeature) {
		// With no profile data nothing is disabled.
		if (profileData == null) {
			return false;
		}
		ControlledFeature cf = getControlledFeatureByFeature(strFeatureID);
		if (cf == null) {
			// No controlled entry for this feature means the feature's own Profile/enabled
			// decides, and only the text "false" in any case disables it.
			String strEnabled = tdFeature.getExactElementText("Profile/enabled");
			if (strEnabled != null && strEnabled.equalsIgnoreCase("false")) {
				return true;
			}
			return false;
		} else {
			return cf.isDisabled();
		}
	}

	/**
	 * Update the node descriptor to reflect the controlled items for this profile
	 */
	public TaggedData updateFeature(TaggedData tdFeature) {
		if (profileData == null) {
			return tdFeature;
		}
		String strFeatureID = tdFeature.getText();

		// We need to create a copy so as not to hide our modifications within the
		// profile data
		TaggedData profile = tdFeature.getChild("Profile");

		// The descriptor is copied only when it allows profiling or has InputSettings. Otherwise
		// the edits below land on the caller's object itself.
		if (profile != null) {
			boolean copy = false;
			String allow = profile.getChildText("allow");
			if (allow != null && allow.equals("true"))
				copy = true;
			if (profile.getChild("InputSettings") != null)
				copy = true;
			if (copy)
				tdFeature = tdFeature.clone(true);
		}

		String on = profile == null ? null : profile.getChildText("enabled");

		// The enabled flag is written only when it differs from the profile's verdict. A missing
		// flag counts as enabled.
		if (isDisabled(strFeatureID, tdFeature)) {
			if (on == null || on.equalsIgnoreCase("true")) {
				tdFeature.replaceTextValue("Profile/enabled", "false");
			}
		} else {
			if (on != null && on.equalsIgnoreCase("false")) {
				tdFeature.replaceTextValue("Profile/enabled", "true");
			}
		}

		List controlledList = getControlledParameterList(strFeatureID);
		Iterator iterator = controlledList.iterator();
		while (iterator.hasNext()) {
			ControlledParameter cp = (ControlledParameter) iterator.next();
			String strValue = cp.getSourceValue();
			// Parameters without a source value leave the descriptor untouched.
			if (strValue != null) {
				String strTagName = cp.getTargetName();
				if (strValue != null && strTagName != null) {
					String strTargetID = cp.getTargetID();
					if (strTargetID != null) {
						// A target ID narrows the path to one element, e.g. name "Input" with ID
						// "3" becomes "Input[@ID=3]". A missing element is added rather than
						// replaced.
						strTagName = strTagName + "[@ID=" + strTargetID + "]";
					}
					TaggedData tdTarget = tdFeature.getExactElement(strTagName);
					if (tdTarget == null) {
						tdFeature.addElementWithText(strTagName, strValue);
					} else {
						tdTarget.replaceTextValue(strValue);
					}
				}
			}
		}
		return tdFeature;
	}

	public boolean isFeatureEnabled(TaggedData tdFeature) {
		// Profile/enabled takes precedence over the "enabled" attribute. The attribute is compared
		// case-sensitively, so only exactly "false" disables.
		String enabled = tdFeature.getExactElementText("Profile/enabled");
		if (enabled == null) {
			String featureEnabled = tdFeature.getAttribute("enabled");
			return featureEnabled == null || !"false".equals(featureEnabled);
		}
		return !enabled.equalsIgnoreCase("false");
	}

	public ControlledParameter getControlledParameter(String strID) {
		ControlledParameter cp = null;

		TaggedData tdo = profileData.getExactElement("ControlledParameters/ControlledParameter/" + "[ControlledID="
				+ strID + "]");
		if (tdo != null) {
			// The match is on the ControlledID child, so its parent is the ControlledParameter
			// element itself.
			cp = new ControlledParameter(tdo.getParent());
		}
		if (cp != null) {
			setFromDefaults(cp);
		}
		return cp;
	}

	public void setFromDefaults(ControlledParameter cp) {
		// if we don't have a default, we are the default and accept all of the values.
		if (defaultProfile != null) {
			ControlledParameter defaultCp = null;

			defaultCp = defaultProfile.getControlledParameter(cp.getControlledID());
			if (defaultCp != null) {
				String strTargetName = defaultCp.getTargetName();
				if (strTargetName != null && !strTargetName.equals(cp.getTargetName())) {
					cp.setTargetName(defaultCp.getTargetName());
				}
				String strTargetID = defaultCp.getTargetID();
				if (strTargetID != null && !strTargetID.equals(cp.getTargetID())) {
					cp.setTargetID(defaultCp.getTargetID());
				}
			}
		}
	}

	public ControlledFeature getControlledFeature(String strID) {
		ControlledFeature cf = null;
		TaggedData tdo = profileData.getExactElement("ControlledFeatures/ControlledFeature/" + "[ControlledID="
				+ strID + "]");
		if (tdo != null) {
			cf = new ControlledFeature(tdo.getParent());
		}
		return cf;
	}

	public boolean deleteControlledItem(String strID) {
		// Controlled IDs come from one sequence spanning features and parameters, so features are
		// tried first and a parameter is deleted only if no feature has the ID.
		boolean deleted = deleteControlledFeature(strID);
		if (!deleted) {
			deleted = deleteControlledParameter(strID);
		}
		return deleted;
	}

	public ControlledParameter getControlledParameterByFeature(String strID) {
		ControlledParameter cp = null;

		TaggedData tdo = profileData.getExactElement("ControlledParameters/ControlledParameter" + "/[FeatureID="
				+ strID + "]");
		if (tdo != null) {
			cp = new ControlledParameter(tdo.getParent());
		}
		if (cp != null) {
			setFromDefaults(cp);
		}
		return cp;
	}

	public ControlledFeature getControlledFeatureByFeature(String strID) {
		ControlledFeature cf = null;
		TaggedData tdo = profileData.getExactElement("ControlledFeatures/ControlledFeature" + "/[FeatureID=" + strID
				+ "]");

		if (tdo != null) {
			cf = new ControlledFeature(tdo.getParent());
		}
		return cf;
	}

	/**
	 * Delete the select controlled feature from this profile.
	 * 
	 * @param strID
	 *            ID for the feature to be excluded.
	 */
	public boolean deleteControlledFeature(String strID) {
		ControlledFeature cf = getControlledFeature(strID);

		if (cf != null) {
			cf.deleteTaggedData();
			return true;
		}
		return false;
	}

	public boolean deleteControlledParameter(String strID) {
		ControlledParameter cp = getControlledParameter(strID);

		if (cp != null) {
			cp.deleteTaggedData();
			return true;
		}
		return false;
	}

	public ControlledParameter addControlledParameter(String strControlledID, String strFeatureID,
			String strReadableName, String strValue, String strTarget, String strTargetID, String strDescription,
			String strUIType, String strExtraData) {
		// Adding is idempotent. An existing entry with the same controlled ID, or with the same
		// feature and target ID, is returned with its values unchanged. The feature ID must be
		// non-null for that lookup, and a null target ID finds no entry there.
		ControlledParameter cp = getControlledParameter(strControlledID);

		if (cp != null) {
			return cp;
		}
		cp = getControlledParameter(strFeatureID, strTargetID);

		if (cp != null) {
			return cp;
		}
		// The ControlledParameters container is created on first use.
		TaggedData tdo = profileData.getElement("ControlledParameters");
		if (tdo == null) {
			tdo = profileData.addElement("ControlledParameters");
		}
		cp = new ControlledParameter(tdo, strControlledID, strFeatureID, strReadableName, strValue, strTarget,
				strTargetID, strDescription, strUIType, strExtraData);

		return cp;
	}

	public ControlledFeature addControlledFeature(String strControlledID, String strFeatureID, String strReadableName,
			String strDescription, boolean bDisabled) {
		ControlledFeature cf = getControlledFeature(strControlledID);

		if (cf != null) {
			return cf;
		}
		// At most one controlled feature per feature ID.
		cf = getControlledFeatureByFeature(strFeatureID);
		if (cf != null) {
			return cf;
		}
		TaggedData tdo = profileData.getElement("ControlledFeatures");
		if (tdo == null) {
			tdo = profileData.addElement("ControlledFeatures");
		}
		cf = new ControlledFeature(tdo, strControlledID, strFeatureID, strReadableName, strDescription, bDisabled);

		return cf;
	}

	public ControlledParameter updateControlledParameter(String strID, String strValue, String strTarget,
			String strTargetID, String strDescription, String strUIType, String strExtraData) {
		ControlledParameter cp = getControlledParameter(strID);

		// With no local entry, one is created from the default's entry, keeping the default's
		// name, target and description but taking the new value. Returns null when there is
		// neither a local nor a default entry.
		if (cp == null) {
			if (defaultProfile == null)
				return null;
			ControlledParameter defaultCP = defaultProfile.getControlledParameter(strID);
			if (defaultCP == null)
				return null;
			String strPrompt = defaultCP.getDescription();
			cp = addControlledParameter(defaultCP.getControlledID(), defaultCP.getFeatureID(), defaultCP
					.getReadableName(), strValue, defaultCP.getTargetName(), defaultCP.getTargetID(), strPrompt,
					strUIType, strExtraData);
			return cp;
		}

		// A null target means "use the default's target", and in the default profile itself the
		// item's own target. Without a default entry nothing is updated and null is returned.
		if (strTarget == null && defaultProfile != null) {
			ControlledParameter defaultCP = defaultProfile.getControlledParameter(strID);
			if (defaultCP == null) {
				return null;
			}
			strTarget = defaultCP.getTargetName();
			strTargetID = defaultCP.getTargetID();
		}
		cp.update(strID, strValue, strTarget, strTargetID);

		return cp;
	}

	public ControlledFeature updateControlledFeature(String strID, boolean bDisabled) {
		ControlledFeature cf = getControlledFeature(strID);

		// Same as for parameters: a missing local entry becomes an override copied from the
		// default's entry with the new disabled flag.
		if (cf == null) {
			if (defaultProfile == null) {
				return null;
			}
			ControlledFeature defaultCF = defaultProfile.getControlledFeature(strID);
			if (defaultCF == null) {
				return null;
			}
			String strPrompt = defaultCF.getDescription();
			cf = addControlledFeature(defaultCF.getControlledID(), defaultCF.getFeatureID(), defaultCF.getReadableName(),
					strPrompt, bDisabled);

			return cf;
		}
		cf.update(strID, bDisabled);

		return cf;
	}

	public TaggedData getControlledItems() {
		List list = getAbsoluteList();
		BaseControlled bc;
		TaggedData td = new TaggedData("ControlledItems", true);
		Iterator it = list.iterator();

		while (it.hasNext()) {
			bc = (BaseControlled) it.next();
			TaggedData tdResult = td.addElementWithText("ControlledItem", bc.getControlledID());
			String id = bc.getControlledID();
			if (bc instanceof ControlledFeature) {
				ControlledFeature cf = (ControlledFeature) bc;
				tdResult.addElementWithText("Name", cf.getDescription());
				tdResult.addElementWithText("ControlledID", id);
				// The Type and Value strings written here are the ones updateControlledItems reads
				// back. Features are "Feature", and any other type is treated as a parameter.
				if (cf.getDefault()) {
					tdResult.addElementWithText("Default", "True");
				} else {
					tdResult.addElementWithText("Default", "False");
				}
				if (cf.isDisabled())
					tdResult.addElementWithText("Value", "Disabled");
				else
					tdResult.addElementWithText("Value", "Enabled");
				tdResult.addElementWithText("Type", "Feature");

			} else if (bc instanceof ControlledParameter) {
				ControlledParameter cp = (ControlledParameter) bc;
				tdResult.addElementWithText("Name", cp.getDescription());
				tdResult.addElementWithText("ControlledID", id);
				// Parameters are always reported as non-default, in lower case unlike features.
				tdResult.addElementWithText("Default", "false");
				tdResult.addElementWithText("Value", cp.toString());
				tdResult.addElementWithText("Type", "FeatureInput");
			}
		}
		return td;
	}

	public void updateControlledItems(TaggedData controlledItems) {
		for (TaggedData controlledItem = controlledItems.getFirstElementChild(); controlledItem != null; controlledItem = controlledItem
				.getNextElementSibling()) {
			String type = controlledItem.getExactElementText("Type");
			String value = controlledItem.getExactElementText("Value");
			String id = controlledItem.getExactElementText("ControlledID");
			String uiType = controlledItem.getExactElementText("UIType");
			String extraData = controlledItem.getExactElementText("ExtraData");
			// Every item must carry a Type. A feature with no Value is enabled.
			if (type.equals("Feature")) {
				boolean disable = false;
				if (value != null) {
					disable = value.equalsIgnoreCase("Disabled");
				}
				updateControlledFeature(id, disable);
			} else {
				// Target is taken from the default profile
				updateControlledParameter(id, value, null, null, null, uiType, extraData);
			}
		}
	}

	public String getID() {
		String strID = profileData.getElementTextValue("ID");

		return strID;
	}

	public void addID(String strID) {
		profileData.addElementWithText("ID", strID);
	}

	public void removeID(String strID) {
		TaggedData tdID = profileData.getExactElement("[ID=" + strID + "]");

		if (tdID != null) {
			profileData.removeChild(tdID);
		}
	}

	public void addIDs(String[] strSelectUser) {
		// Replaces every ID child. A null array just clears them.
		TaggedData anID = profileData.getExactElement("ID");

		while (anID != null) {
			profileData.removeChild(anID);

			anID = profileData.getExactElement("ID");
		}
		if (strSelectUser != null) {
			int count = strSelectUser.length;

			for (int i = 0; i < count; i++) {
				addID(strSelectUser[i]);
			}
		}
	}

	public String getName() {
		String name = profileData.getElementTextValue("Name");
		if (name == null) {
			return "FIXME. I need a name";
		}
		return name;
	}

	public void setName(String val) {
		TaggedData name = profileData.getElement("Name");
		if (name == null) {
			profileData.addElementWithText("Name", val);
		} else {
			name.replaceTextValue(val);
		}
	}

	public String getUniqueKey() {
		String result;
		result = getName();
		// Commas become spaces, e.g. "Sales,East" gives "Sales East".
		result = result.replace(',', ' ');
		return result;
	}

	public String getNextControlledID() {
		BaseControlled bc;
		String strID;
		List lst = getAbsoluteList();
		int nControlID = 0;
		Iterator it = lst.iterator();

		while (it.hasNext()) {
			bc = (BaseControlled) it.next();
			strID = bc.getControlledID();
			// Every controlled ID must parse as an int, or this throws NumberFormatException.
			Integer Int = new Integer(strID);
			if (Int.intValue() > nControlID) {
				nControlID = Int.intValue();
			}
		}
		// One above the highest ID across features and parameters, e.g. IDs 3 and 7 give "8". An
		// empty profile gives "1".
		Integer InsID = new Integer(nControlID + 1);
		strID = new String(InsID.toString());

		return strID;
	}

	/**
	 * Return a list of BaseControlled.
	 * 
	 * @return List of BaseControlled
	 */
	public List getAbsoluteList() {
		return getAbsoluteList(null);
	}

	/**
	 * Filter list of BaseControlled objects based upon the list of enabled features.
	 * 
	 * @param tdFeatures
	 *            Document indicating the list of enabled features
	 * @return List of BaseControlled filtered by the enabled features
	 */
	public List getAbsoluteList(TaggedData tdFeatures) {
		// Features come first, then parameters. With a feature document, only items whose feature
		// ID appears under Features are kept.
		TaggedData child = null;
		Vector controlledList = new Vector();
		TaggedData tdo = profileData.getElement("ControlledFeatures");

		if (tdo != null) {
			for (child = tdo.getFirstElementChild(); child != null; child = child.getNextElementSibling()) {
				BaseControlled bc = new ControlledFeature(child);
				if (tdFeatures != null) {
					TaggedData feature = tdFeatures.getExactElement("Features/[Feature=" + bc.getFeatureID() + "]");
					if (feature != null) {
						controlledList.add(bc);
					}
				} else {
					controlledList.add(bc);
				}
			}
		}
		tdo = profileData.getElement("ControlledParameters");
		if (tdo != null) {
			for (child = tdo.getFirstElementChild(); child != null; child = child.getNextElementSibling()) {
				BaseControlled bc = new ControlledParameter(child);
				if (tdFeatures != null) {
					TaggedData feature = tdFeatures.getExactElement("Features/[Feature=" + bc.getFeatureID() + "]");
					if (feature != null) {
						controlledList.add(bc);
					}
				} else {
					controlledList.add(bc);
				}
			}
			return controlledList;
		}
		return controlledList;
	}

	/**
	 * Return a list of all controlled parameters in this profile
	 * 
	 * @return List of ControlledParameter
	 */
	public List getControlledParameterList() {
		TaggedData child = null;
		Vector controlledList = new Vector();
		TaggedData tdo = profileData.getExactElement("ControlledParameters");

		if (tdo != null) {
			for (child = tdo.getFirstElementChild(); child != null; child = child.getNextElementSibling()) {
				controlledList.add(new ControlledParameter(child));
			}
			return controlledList;
		} else {
			return controlledList;
		}
	}

	/**
	 * Return a list of controlled parameters for a specified feature id
	 * 
	 * @param strFeatureID
	 *            Feature ID
	 * @return List of BaseControlled
	 */
	public List getControlledParameterList(String strFeatureID) {
		TaggedData child = null;
		Vector controlledList = new Vector();
		TaggedData tdo = profileData.getExactElement("ControlledParameters");

		if (tdo != null) {
			for (child = tdo.getFirstElementChild(); child != null; child = child.getNextElementSibling()) {
				ControlledParameter cp = new ControlledParameter(child);
				// Feature IDs match case-insensitively, and target settings are taken from the
				// default profile.
				if (strFeatureID.equalsIgnoreCase(cp.getFeatureID())) {
					setFromDefaults(cp);
					controlledList.add(cp);
				}
			}
			return controlledList;
		} else {
			return controlledList;
		}
	}

	/**
	 * Find a controlled feature parameter based upon its feature and target IDs
	 * 
	 * @param strFeatureID
	 *            Feature ID
	 * @param strTargetID
	 *            Target node ID
	 * @return Controlled parameter
	 */
	public ControlledParameter getControlledParameter(String strFeatureID, String strTargetID) {
		TaggedData child = null;
		TaggedData tdo = profileData.getExactElement("ControlledParameters");
		if (tdo != null) {
			for (child = tdo.getFirstElementChild(); child != null; child = child.getNextElementSibling()) {
				ControlledParameter cp = new ControlledParameter(child);
				// The feature ID must be non-null, and a null target ID matches nothing. Matching is
				// case-insensitive.
				if (strFeatureID.equalsIgnoreCase(cp.getFeatureID()) && strTargetID != null && strTargetID.equalsIgnoreCase(cp.getTargetID())) {
					return cp;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Profiles can be virtual in that they do not have explict enables and disabled features, but rather these are
	 * merely overrides from the default profile. If the profile requested is virtual then we will interrogate its
	 * default for the complete listing to provide an accurate response.
	 * 
	 * @param tdFeatures
	 *            Document containing the list of enabled features
	 * @return List of BaseControlled objects
	 */
	public List getControlledList(TaggedData tdFeatures) {
		Vector controlledList = new Vector();
		profileData.getElement("ControlledFeatures");
		BaseControlled bc;

		// A profile without a default lists exactly what it stores.
		if (defaultProfile == null) {
			return getAbsoluteList(tdFeatures);
		}
		// Rather than go through and do everything ourselves, let our default
		// profile take a crack at this and then we just filter it.
		List lst = defaultProfile.getAbsoluteList(tdFeatures);
		Iterator it = lst.iterator();

		while (it.hasNext()) {
			bc = (BaseControlled) it.next();
			TaggedData feature = tdFeatures.getExactElement("Features/[Feature=" + bc.getFeatureID() + "]");
			if (feature != null) {
				if (bc instanceof ControlledFeature) {
					ControlledFeature cf = getControlledFeature(bc.getControlledID());
					// Go with the default because nothing has been set
					if (cf == null) {
						// Marked as default so callers can tell an inherited value from an
						// override.
						bc.SetDefault(true);
						controlledList.add(bc);
					} else {
						controlledList.add(cf);
					}
				} else if (bc instanceof ControlledParameter) {
					ControlledParameter cp = getControlledParameter(bc.getControlledID());
					// Go with the default because nothing has been set
					if (cp == null) {
						bc.SetDefault(true);
						controlledList.add(bc);
					} else {
						controlledList.add(cp);
					}
				}
			}
		}
		return controlledList;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof TemplateProfile)) {
			return false;
		}
		TemplateProfile other = (TemplateProfile) obj;
		if (other == this) {
			return true;
		}
		// Equality depends only on the profile data, never on the default profile.
		if (profileData == null ^ other.profileData == null) {
			return false;
		}
		if (profileData != null && !profileData.equals(other.profileData)) {
			return false;
		}
		return true;
	}

	public boolean equals(Object obj, MapOfLists entryData) {
		return equals(obj);
	}

	public List getIDs() {
		return profileData.getChildrenByName("ID");
	}

	public TaggedData getTaggedData() {
		return profileData;
	}

	public boolean rolesExist() {
		if (profileData.getExactElement("TemplateProfile/ID") != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param userProfile User to check against all profile roles
	 * @return Whether the user is within the profile
	 */
	public boolean userInProfileRole(UserProfileData userProfile) {
		//
		// See if any of the roles in this profile match a user role
		//
		Iterator roles = userProfile.getRoleIterator();

		// A user with no role iterator is in no role.
		if (roles == null) {
			return false;
		}

		while (roles.hasNext()) {
			String strRoleUniqueID = (String) roles.next();

			// True as soon as any of the user's role IDs appears among this profile's ID entries.
			if (profileData.getExactElement("TemplateProfile/[ID=" + strRoleUniqueID + "]") != null) {
				return true;
			}
		}
		return false;
	}

	public String getString(String entryName) {
		System.out.println("TemplateProfile.getString() was called!");
		return "It was a bug if you called this.  TemplateProfile.getString()";
	}

	public IXml getXml(String entryName) {
		IXml result = XmlUtil.create("Oops");
		result.setText("It was a bug if you called this.  TemplateProfile.getXml()");
		System.out.println("TemplateProfile.getXml() was called!");
		return result;
	}

	public String getExplicitProfiles() {
		return null;
	}

	public Profile getProfile(String profileSetName) {
		return null;
	}

	public String getMappedEntryName(String profileSetEntryName) {
		return profileSetEntryName;
	}

	/**
	 * The whole profile data, where getUniqueKey gives only the name.
	 */
	public String getVerboseProfileData() {
		return profileData.toString();
	}

}

package com.valvatia.methods.customizer;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSelectionHandlerManager;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.profiles.SegmentList;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.util.UserInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class for the profile customizer. It provides methods for previewing, saving, and maintaining
 * profile data for a model, and sets up variables so that the list which displays names and the flags
 * for the profile values can be generic.
 */
public class WebAppCustomizerBase {
	// Records whether we have gone through the init code since the last load.
	private boolean firstInit = true;
	/**
	 * Not final, so any code can reassign it; only this declaration is shown.
	 */
	public static String LJO_NAME = "WebAppCustomizerUtil";

	// Names of variables used by the customizer.
	public static final String SELECT_CONTROL_NAME = "SelectProfileControlName";
	public static final String PROFILE_SET_NAMES = "ProfileSetNames";
	public static final String PROFILE_NAMES = "ProfileNames";
	public static final String SELECTED_PROFILES = "SelectedProfiles";

	// Map from profile set name to active profile names.
	protected Map activeProfileNames = new Hashtable();
	// Map from profile set name to utility used to manage profiles.
	protected Map profileSetUtilMap = new Hashtable();

	// Used as an empty map when we need one.
	private static final Map emptyMap = new HashMap();

	/**
	 * Holds the Variables object stored by this instance's first-time initCustomizer call.
	 */
	private Variables variables;

	// Manager responsible for loading profile sets from storage.
	private ProfileSetStorageManager psStorageManager = new ProfileSetStorageManager("");

	/**
	 * This method sets up the initial state of this LJO. It only does its work the first time this LJO is used after it is loaded.
	 * Cache is never cleared by this code.
	 *
	 * @throws ProfileException
	 */
	public void initCustomizer(WebAppAccess waa) throws ProfileException {
		// If this isn't the first time we've been here, skip the initialization.
		if (!firstInit) {
			return;
		}

		// Mark that we are no longer on our first init.
		firstInit = false;
		// firstInit is cleared before any work, so an exception further down is not retried on the
		// next call.
		variables = waa.getVariables();

		// Make sure the selection variables exist.
		Variable selectedProfileSet = variables.getVariable("InitialSelectedProfileSet");
		// Each selection and role variable is created as a String only when absent, so values set
		// earlier are kept.
		if (selectedProfileSet == null) {
			selectedProfileSet = variables.addVariable("InitialSelectedProfileSet", "String");
		}

		Variable selectedProfileName = variables.getVariable("InitialSelectedProfileName");
		if (selectedProfileName == null) {
			selectedProfileName = variables.addVariable("InitialSelectedProfileName", "String");
		}

		// Make sure the role variables exist.
		Variable availableRoles = variables.getVariable("AvailableRoles");
		if (availableRoles == null) {
			availableRoles = variables.addVariable("AvailableRoles", "String");
		}

		Variable selectedRoles = variables.getVariable("SelectedRoles");
		if (selectedRoles == null) {
			selectedRoles = variables.addVariable("SelectedRoles", "String");
		}

		String uid = null;
		UserInfo userInfo = waa.getUserInfo();
		if (userInfo != null) {
			uid = userInfo.getUserID();
		}

		// Get variable containing the comma separated names of the profile sets.
		String strProfileSetNames = variables.getString(PROFILE_SET_NAMES);

		// A ProfileException is logged and initialization continues, so the selection and variable
		// updates below still run with whatever sets were loaded.
		try {
			// Load and calculate profile sets.
			if (strProfileSetNames != null) {
				// Names are split on commas without trimming, so "A, B" yields the set names "A"
				// and " B".
				StringTokenizer st = new StringTokenizer(strProfileSetNames, ",");
				boolean first = true;
				while (st.hasMoreTokens()) {
					String strProfileSetName = st.nextToken();

					// Add names for first profile.
					if (first) {
						// Only the first set fills the initial selection and ProfileNames;
						// getKnownRoles below reads InitialSelectedProfileSet, so it sees this
						// same first set.
						variables.setString("InitialSelectedProfileSet", strProfileSetName);
						getProfiles(strProfileSetName);
						first = false;
					}

					// Every listed set starts on its "Default" profile; InitialSelectedProfiles
					// below may replace that choice per set.
					ProfileSetUtil profileSetUtil = new ProfileSetUtil(uid, strProfileSetName);
					profileSetUtilMap.put(strProfileSetName, profileSetUtil);
					// Add to the map of current profile set names.
					activeProfileNames.put(strProfileSetName, "Default");
				}
				getKnownRoles();
			}
		} catch (ProfileException exception) {
			LogEvent.writeLogEntry(8, 2048, exception);
			waa.logError(exception.getMessage(), exception);
		}

		// User passed in list of profiles to be selected.
		String strActiveProfiles = variables.getString("InitialSelectedProfiles");

		// Set the active profiles
		setActiveProfiles(strActiveProfiles);

		// Set the active profile list in the variable.
		variables.setString(SELECTED_PROFILES, strActiveProfiles);

		// Build the variable holding the current profile selections.
		buildProfileSelectionVariable();

		// Update the profile variables.
		updateVariablesFromProfileData();
	}

	/**
	 * This method sets the active profiles from the request input named by the SelectProfileControlName variable.
	 */
	public void setActiveProfilesFromInput(WebAppAccess waa) {
		// The SelectProfileControlName variable holds the name of the request input, not the
		// selection itself.
		String strInputName = variables.getString(SELECT_CONTROL_NAME);
		String strActiveProfiles = waa.getRequestInputs().getInputValue(strInputName);

		// Set the active profile list in the variable.
		variables.setString(SELECTED_PROFILES, strActiveProfiles);

		// Set the active profiles
		setActiveProfiles(strActiveProfiles);

		// Update the profile variables.
		updateVariablesFromProfileData();
	}

	/**
	 * This method sets the active profiles state variable. It can be called by subclasses to initialize state.
	 * @param strActiveProfiles
	 */
	public void setActiveProfiles(String strActiveProfiles) {
		// Set the active profiles in the Map.
		if (strActiveProfiles != null && strActiveProfiles.length() > 0) {
			// Tokenize the name-value pairs in the list out.
			StringTokenizer st = new StringTokenizer(strActiveProfiles, "$");
			// The format is "set!profile" pairs joined by "$". For example, "A!East$B!North" maps
			// A to East and B to North. Each token must contain '!', since otherwise substring(0,
			// -1) throws. Sets not named keep their current profile.
			while (st.hasMoreTokens()) {
				String strToken = st.nextToken();
				int index = strToken.indexOf("!");
				String strProfileSetName = strToken.substring(0, index);
				String strProfileName = strToken.substring(index + 1);

				activeProfileNames.put(strProfileSetName, strProfileName);
			}
		}
	}

	/**
	 * This method sets a variable.
	 * @param strVariable
	 * @param strValue
	 */
	public void setVariable(String strVariable, String strValue) {
		variables.setString(strVariable, strValue);
	}

	/**
	 * This method returns the name of the model to be used for previews.
	 * @return
	 */
	public String getPreviewModelName() {
		return variables.getString("PreviewModelName");
	}

	/**
	 * This method builds the name used for getting data from an form.
	 * @param strProfileSetName
	 * @param strProfileEntryName
	 * @return
	 */
	protected String getInputName(String strProfileSetName, String strProfileEntryName) {
		// Only '.' in the set name is replaced; the entry name is appended as is. For example, set
		// "a.b.Set" and entry "Color" give "a_b_Set_Color".
		String strName = null;
		// . character is changed to _ in the input name.
		strName = strProfileSetName.replace('.', '_');
		strName = strName + "_" + strProfileEntryName;

		return strName;
	}

	/**
	 * This method builds the name used for getting data from an form.
	 * @param strProfileSetName
	 * @param strProfileEntryName
	 * @return
	 */
	protected String getVariableName(String strProfileSetName, String strProfileEntryName) {
		// The value, _FinalFlag and _InheritFlag variables all use this name, and
		// updateVariablesFromInputs builds flag names from getInputName, so both must agree.
		return getInputName(strProfileSetName, strProfileEntryName);
	}

	public void getKnownRoles() {
		String strProfileSetName = variables.getString("InitialSelectedProfileSet");
		ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilMap.get(strProfileSetName);
		ProfileSet profileSet = profileSetUtil.getCurrentProfileSet();
		String strHandler = profileSet.getProfileSelectionClass();
		IXml knownRoles = XmlUtil.create("AvailableRoles");

		// An absent selection handler or segment list still publishes an empty AvailableRoles
		// element, so the variable never keeps an older role list.
		if ((strHandler == null) || (strHandler.length() == 0) || (profileSet == null)) {
			variables.setXml("AvailableRoles", knownRoles);
			return;
		}

		ProfileSelectionHandlerManager pshm = new ProfileSelectionHandlerManager();
		SegmentList segmentList = pshm.loadSegmentListHandler(strHandler);

		if (segmentList == null) {
			variables.setXml("AvailableRoles", knownRoles);
			return;
		}

		Iterator roleIterator = segmentList.getSegments(profileSet);
	
		while (roleIterator.hasNext()) {
			knownRoles.addChildWithText("role", (String) roleIterator.next());
		}
	
		variables.setXml("AvailableRoles", knownRoles);
	}

	/**
	 * This method puts profile set data on the session so it can be used for preview. It also clears the preview model from cache to force the model to execute with the new profile data.
	 * @param waa
	 * @param previewProfileSets
	 */
	private void setPreviewDataOnSession(WebAppAccess waa, Map previewProfileSets) {
		// Clear the new session data.
		CacheManager cacheManager = waa.getOutputCacheManager();
		// Clearing the run-model cache and the stored model instance forces the preview model to
		// execute again with the new profile data.
		cacheManager.clearRunModelCache(getPreviewModelName());

		WebAppData webAppData = waa.getWebAppData();
		webAppData.remove("valvatia.webApp.Instance." + getPreviewModelName());
		// The old preview map is always removed and only a non-empty map is stored, so previews
		// built from emptyMap leave no preview data on the session.
		webAppData.remove("valvatia.profiles.preview.map");
		if (!previewProfileSets.isEmpty()) {
			webAppData.put("valvatia.profiles.preview.map", previewProfileSets);
		}
	}

	/**
	 * This method removes the profile sets from the cache.
	 */
	protected void removeFromCache() {
		Collection collection = profileSetUtilMap.values();
		Iterator profileSetUtilIterator = collection.iterator();
		while (profileSetUtilIterator.hasNext()) {
			ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilIterator.next();
			profileSetUtil.removeFromCache();
		}
	}

	/**
	 * This method sets the value of the PreviewURL variable to contain the preview URL for the model.
	 * @param strPreviewURL
	 */
	private void setPreviewVariable(String strPreviewURL) {
		// The value is emitted as a JavaScript statement. For example, "/m/Preview" becomes: var
		// url ="/m/Preview";
		strPreviewURL = new StringBuffer("var url =\"").append(strPreviewURL).append("\";").toString();
		variables.setString("PreviewURL", strPreviewURL);
	}

	/**
	 * This method sets the value of the PreviewActionURL variable to contain the preview action URL for the model.
	 * @param strPreviewActionURL
	 */
	private void setPreviewActionVariable(String strPreviewActionURL) {
		strPreviewActionURL = new StringBuffer("var action =\"").append(strPreviewActionURL).append("\";").toString();
		variables.setString("PreviewActionURL", strPreviewActionURL);
	}

	/**
	 * This method creates a preview for of the model based on the current data values in the request inputs. Use when you want to preview based on unsaved data values.
	 * @param waa
	 */
	public void previewFromMemory(WebAppAccess waa) {
		// The URL names the active profiles, and the session map set at the end supplies the
		// unsaved input values for those profiles.
		String strPreviewURL = createPreviewURL(waa, activeProfileNames);
		setPreviewVariable(strPreviewURL);
		// Determine the action URL for the Refresh button
		String strAction = variables.getString("PreviewRefreshAction");
		String strPreviewActionURL = createActionURL(waa, strAction);
		setPreviewActionVariable(strPreviewActionURL);

		Map map = new HashMap();
		// Iterate through profile sets.
		Collection collection = profileSetUtilMap.values();
		Iterator profileSetUtilIterator = collection.iterator();
		while (profileSetUtilIterator.hasNext()) {
			ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilIterator.next();
			// Input values are written into the clone, and that clone is what goes on the session.
			ProfileSet profileSet = (ProfileSet) profileSetUtil.getCurrentProfileSet().clone();
			// Use the cloned profile from here on.
			Iterator iterator = profileSet.getProfileDef().getEntries();
			String strPreviewProfileName = (String) activeProfileNames.get(profileSet.getName());
			if (strPreviewProfileName == null) {
				continue;
			}
			Profile profile = profileSet.getProfile(strPreviewProfileName);

			while (iterator.hasNext()) {
				ProfileDefEntry entry = (ProfileDefEntry) iterator.next();
				String inputName = getInputName(profileSet.getName(), entry.getName());
				if (inputName == null) {
					continue;
				}
				String strValue = waa.getRequestInputs().getInputValue(inputName);
				if (strValue != null) {
					ProfileValue value = profile.getValue(entry.getName());
					value.setData(strValue);
				}
			}
			map.put(profileSet.getName(), profileSet);
		}
		setPreviewDataOnSession(waa, map);
	}

	/**
	 * This method creates a URL to preview the model using the currently selected profiles from the profile banner.
	 * @param waa
	 */
	public void previewFromProfiles(WebAppAccess waa) {
		// Previews the saved profile data, so any earlier in-memory preview map is removed first.
		setPreviewDataOnSession(waa, emptyMap);

		String strPreviewURL = createPreviewURL(waa, activeProfileNames);
		setPreviewVariable(strPreviewURL);
		// Determine the action URL for the Refresh button
		String strAction = variables.getString("PreviewRefreshAction");
		String strPreviewActionURL = createActionURL(waa, strAction);
		setPreviewActionVariable(strPreviewActionURL);
	}

	/**
	 * This method previews a model without additional profile values.
	 * @param waa
	 */
	public void previewModel(WebAppAccess waa) {
		setPreviewDataOnSession(waa, emptyMap);

		// An empty map yields an empty explicit profile path, so no profile is named in the URL.
		String strPreviewURL = createPreviewURL(waa, emptyMap);
		setPreviewVariable(strPreviewURL);
		// Determine the action URL for the Refresh button
		String strAction = variables.getString("PreviewRefreshAction");
		String strPreviewActionURL = createActionURL(waa, strAction);
		setPreviewActionVariable(strPreviewActionURL);
	}

	public void saveProfileSets() throws ProfileException, ProfileSetChangedException {
		// The message is cleared first so that a message from an earlier conflict does not remain
		// after a successful save.
		Variable variable = variables.getVariable("SaveOverwriteErrorMessage");
		if (variable != null) {
			variable.setValue("");
		}

		try {
			// Don't overwrite any other changes.
			saveProfileSetsWithOverwrite(false);
		} catch (ProfileSetChangedException ex) {
			if (variable != null) {
				variable.setValue(ex.getMessage());
			}
			// The exception is rethrown after the message is recorded, so callers still see the
			// conflict.
			throw ex;
		}
	}

	/**
	 * With false, a set changed elsewhere raises ProfileSetChangedException instead of being
	 * overwritten. Sets saved before the failing one stay saved.
	 */
	public void saveProfileSetsWithOverwrite(boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException {
		// Save profile sets.
		Collection collection = profileSetUtilMap.values();
		Iterator profileSetUtilIterator = collection.iterator();
		while (profileSetUtilIterator.hasNext()) {
			ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilIterator.next();
			profileSetUtil.saveProfileSet(forceChangeOvewrite);
		}
	}

	public void saveProfileSetsWithOverwrite() throws ProfileException, ProfileSetChangedException {
		saveProfileSetsWithOverwrite(true);
	}

	/**
	 * This method updates the data in the variables from the XML profile set data.
	 */
	public void updateVariablesFromProfileData() {
		// Iterate over profile sets.
		if (activeProfileNames.size() > 0) {
			// Each key must also have an entry in profileSetUtilMap. Three variables are written
			// per entry, for example "A_Color", "A_Color_FinalFlag" and "A_Color_InheritFlag".
			Iterator iterator = activeProfileNames.keySet().iterator();
			while (iterator.hasNext()) {
				String strProfileSetName = (String) iterator.next();
				String strProfileName = (String) activeProfileNames.get(strProfileSetName);

				ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilMap.get(strProfileSetName);
				ProfileSet profileSet = profileSetUtil.getCurrentProfileSet();
				ProfileDef profileDef = profileSet.getProfileDef();

				Iterator entries = profileDef.getEntries();
				while (entries.hasNext()) {
					ProfileDefEntry entry = (ProfileDefEntry) entries.next();
					String strEntryName = entry.getName();

					String strData = profileSetUtil.getData(strProfileName, strEntryName);
					variables.setString(getVariableName(strProfileSetName, strEntryName), strData);

					strData = profileSetUtil.isValueFinal(strProfileName, strEntryName);
					variables.setString(getVariableName(strProfileSetName, strEntryName + "_FinalFlag"), strData);

					strData = profileSetUtil.isValueInherited(strProfileName, strEntryName);
					variables.setString(getVariableName(strProfileSetName, strEntryName + "_InheritFlag"), strData);
				}
			}
		}
	}

	/**
	 * This method updates the values of the profiles objects with the values from the entries data fields. It updates all profiles.
	 * @throws ProfileException
	 */
	public void updateProfileDataFromVariables() throws ProfileException {
		// Iterate over profile sets.
		if (activeProfileNames.size() > 0) {
			Iterator iterator = activeProfileNames.keySet().iterator();
			while (iterator.hasNext()) {
				String strProfileSetName = (String) iterator.next();
				String strProfileName = (String) activeProfileNames.get(strProfileSetName);

				ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilMap.get(strProfileSetName);
				ProfileSet profileSet = profileSetUtil.getCurrentProfileSet();
				ProfileDef profileDef = profileSet.getProfileDef();

				Iterator entries = profileDef.getEntries();
				while (entries.hasNext()) {
					ProfileDefEntry entry = (ProfileDefEntry) entries.next();
					String strEntryName = entry.getName();
					// Get the current value from the variable.
					Variable variable = variables.getVariable(getVariableName(strProfileSetName, strEntryName));
					if (variable != null) {
						Profile profile = profileSet.getProfile(strProfileName);
						ProfileValue profileValue = profile.getValue(strEntryName);

						Variable finalFlagVariable = variables.getVariable(getVariableName(strProfileSetName, strEntryName + "_FinalFlag"));
						if (finalFlagVariable != null) {
							String strFlag = (String) finalFlagVariable.getValue();
							if (strFlag.equalsIgnoreCase("true")) {
								profileValue.setFinal(true);
							} else {
								profileValue.setFinal(false);
							}
						}

						Variable inheritFlagVariable = variables.getVariable(getVariableName(strProfileSetName, strEntryName + "_InheritFlag"));
						if (inheritFlagVariable != null) {
							String strFlag = (String) inheritFlagVariable.getValue();
							// An inherit flag set on a non-Default profile that holds its own
							// value drops that value so the recalculation inherits it, and the
							// screen variable shows the parent's data.
							if (strFlag.equalsIgnoreCase("true") && !strProfileName.equalsIgnoreCase("Default") && !profileValue.getInherited()) {
								// Remove the current value so it will calculate it again.
								profile.removeValue(strEntryName);
								String parentProfileName = profile.getParent();
								// These checks skip only this entry, so later entries and sets
								// are still updated and calculateProfileValues still runs.
								if ((parentProfileName == null) || (parentProfileName.equals("")))
									continue;

								Profile parentProfile = profileSet.getProfile(parentProfileName);
								if (parentProfile == null)
									continue;

								ProfileValue parentValue = parentProfile.getValue(strEntryName);
								if (parentValue == null)
									continue;

								String strParentData = parentValue.getData();
								variables.setString(getVariableName(strProfileSetName, strEntryName), strParentData);
							} else if (strFlag.equalsIgnoreCase("false") || (profileValue.getInherited() && !profileValue.getData().equals(variable.getValue()))) {
								profileValue.setData((String) variable.getValue());
								profileValue.setInherited(false);
								profileValue.setInheritedFrom(null);
							}
						} else {
							// With no inherit-flag variable, inherited values are left untouched
							// so the screen copy does not turn them into own values.
							if (!profileValue.getInherited()) {
								// Update the value in the profile object from the screen.
								profileValue.setData((String) variable.getValue());
							}
						}
					}
				}
				// Runs once per set after all its entries are updated, so inherited values reflect
				// the new data.
				profileSet.calculateProfileValues(true);
			}
		}
	}

	public void updateVariablesFromInputs(WebAppAccess waa) {
		// Iterate through profile sets.
		Collection collection = profileSetUtilMap.values();
		Iterator profileSetUtilIterator = collection.iterator();
		while (profileSetUtilIterator.hasNext()) {
			ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilIterator.next();
			ProfileSet profileSet = profileSetUtil.getCurrentProfileSet();
			Iterator iterator = profileSet.getProfileDef().getEntries();
			String strPreviewProfileName = (String) activeProfileNames.get(profileSet.getName());
			if (strPreviewProfileName == null) {
				continue;
			}
			profileSet.getProfile(strPreviewProfileName);

			while (iterator.hasNext()) {
				ProfileDefEntry entry = (ProfileDefEntry) iterator.next();
				String inputName = getInputName(profileSet.getName(), entry.getName());
				if (inputName == null) {
					continue;
				}
				String strValue = waa.getRequestInputs().getInputValue(inputName);
				if (strValue != null) {
					Variable variable = variables.getVariable(getVariableName(profileSet.getName(), entry.getName()));
					if (variable != null) {
						variable.setValue(strValue);
					}
				}
				// Flag variables are looked up by input name here, but by getVariableName in
				// updateProfileDataFromVariables; the two match only while getVariableName returns
				// getInputName.
				String finalFlagName = inputName + "_FinalFlag";
				strValue = waa.getRequestInputs().getInputValue(finalFlagName);
				if (strValue != null) {
					Variable variable = variables.getVariable(finalFlagName);
					if (variable != null) {
						variable.setValue(strValue);
					}
				}
				String inheritFlagName = inputName + "_InheritFlag";
				strValue = waa.getRequestInputs().getInputValue(inheritFlagName);
				if (strValue != null) {
					Variable variable = variables.getVariable(inheritFlagName);
					if (variable != null) {
						variable.setValue(strValue);
					}
				}
			}
		}
	}

	/**
	 * The method gets the selected profile set and it's corresponding profile names from the form fields in the HTML page.
	 */
	public void getRemoveProfilesFromInput(WebAppAccess waa) throws ProfileException {
		getProfilesFromInput(waa, "removeProfileSetList");
	}

	public void getCreateProfilesFromInput(WebAppAccess waa) throws ProfileException {
		getProfilesFromInput(waa, "createProfileSetList");
	}

	/**
	 * The method gets the selected profile set and it's corresponding profile names from the form fields in the HTML page.
	 * @throws ProfileException
	 */
	public void getProfilesFromInput(WebAppAccess waa, String inputName) throws ProfileException {
		// If this is a new load, load the profile data into the LJO.
		if (firstInit) {
			// Load profiles into LJO.
			initCustomizer(waa);
		}

		// Get the profile set name of the current selection.
		String strProfileSetName = waa.getRequestInputs().getInputValue(inputName);
		if (strProfileSetName == null || strProfileSetName.equals("")) {
			return;
		}

		getProfiles(strProfileSetName);
	}

	public void getProfiles(String strProfileSetName) {
		// Load the profiles from persistant storage.
		ProfileSet profileSet = new ProfileSet();
		try {
			profileSet = psStorageManager.getProfileSet(strProfileSetName);
		} catch (ProfileException e) {
			// On a load failure, the error is logged and ProfileNames and
			// InitialSelectedProfileSet keep their previous values.
			LogEvent.writeLogEntry(8, 2048, e);
			return;
		}
		variables.setString("InitialSelectedProfileSet", strProfileSetName);

		if (profileSet != null) {
			Iterator profiles = profileSet.getProfiles();
			// "Default" is always listed first, even when the set holds no such profile. For
			// example, profiles West, Default and East give "Default,West,East".
			String profileNames = "Default";
			while (profiles.hasNext()) {
				Profile profile = (Profile) profiles.next();
				if (!profile.getName().equals("Default")) {
					profileNames += "," + profile.getName();
				}
			}
			variables.setString("ProfileNames", profileNames);
			variables.setString("InitialSelectedProfileName", "Default");
		}
	}

	public void addProfileFromInput(WebAppAccess waa) {
		String strProfileSetName = waa.getRequestInputs().getInputValue("createProfileSetList");
        String strParentProfileName = waa.getRequestInputs().getInputValue("parentProfileList");
        String strNewProfileName = waa.getRequestInputs().getInputValue("newProfileName");

        // Ignore blank names.
        if (strNewProfileName.trim().length() == 0) {
			return;
        }
        
        // Check for Forbidden characters.
        String badString = "!@#$%^&*()_-+={}|.<>,?/\\]`~';: ";

        for (int i = 0; i < badString.length(); i++) {
        	String curChar = badString.substring(i, i + 1);
			if (strNewProfileName.indexOf(curChar) > -1) {
				return;
			}
        }

		IXml roles = (IXml)variables.getVariable("SelectedRoles").getValue();
		if (roles == null) {
			roles = XmlUtil.create("SelectedRoles");
		}

		Vector vctrRolesList = new Vector();

		// for each Selected Role, put it in the vector.
		IXml oneRole = roles.getFirstChildElement();
		while (oneRole != null) {
			vctrRolesList.add(oneRole.getText());
			oneRole = oneRole.getNextSiblingElement();
		}

		// Roles are collected from the text of each child element of SelectedRoles; an absent
		// value gives an empty list.
		addProfileToProfileSet(waa, strProfileSetName, strNewProfileName, strParentProfileName, vctrRolesList);

		buildProfileSelectionVariable();
		variables.setString("NewProfileName", "");
		// The name and role inputs are cleared only after the profile is added.
		variables.setXml("SelectedRoles", null);
	}

	public void addProfileToProfileSet(WebAppAccess waa, String strProfileSetName, String strNewProfileName, String strParentProfileName) {
		// This overload passes null to setRoles.
		addProfileToProfileSet(waa, strProfileSetName, strNewProfileName, strParentProfileName, null);
	}

	public void addProfileToProfileSet(WebAppAccess waa, String strProfileSetName, String strNewProfileName, String strParentProfileName, Vector vctrRoleNames) {
		try {
			// Add the profile to the profile set
			ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilMap.get(strProfileSetName);
			if (profileSetUtil != null) {
				Profile newProfile = profileSetUtil.createProfile(strNewProfileName, strParentProfileName);
				newProfile.setRoles(vctrRoleNames);

				ProfileSet profileSet = profileSetUtil.getCurrentProfileSet();

				// Recalculate the inherited values of the profile set.
				profileSet.calculateProfileValues(false);
				// Saves every set, not just this one, without overwriting; a conflict is logged
				// and also recorded in SaveOverwriteErrorMessage.
				saveProfileSets();
				getProfiles(strProfileSetName);
				// Reselects the parent profile after getProfiles has reset the selection to
				// "Default".
				variables.setString("InitialSelectedProfileName", strParentProfileName);
			}
		} catch (ProfileException exception) {
			LogEvent.writeLogEntry(8, 2048, exception);
			waa.logError(exception.getMessage(), exception);
		} catch (ProfileSetChangedException exception) {
			LogEvent.writeLogEntry(8, 2048, exception);
			waa.logError(exception.getMessage(), exception);
		}
	}

	public void removeProfileFromInput(WebAppAccess waa) {
		String strProfileSetName = waa.getRequestInputs().getInputValue("removeProfileSetList");
		String strProfileName = waa.getRequestInputs().getInputValue("removeProfileList");

		// The "Default" profile is never removed.
		if ((strProfileName != null) && (strProfileSetName != null) && !strProfileName.equals("Default")) {
			String strSelectedProfile = (String) activeProfileNames.get(strProfileSetName);
			// Switching the set to "Default" before removal means updateVariablesFromProfileData
			// below does not read the removed profile.
			if (strSelectedProfile.equals(strProfileName)) {
				activeProfileNames.put(strProfileSetName, "Default");
			}
			removeProfileFromProfileSet(waa, strProfileSetName, strProfileName);
			updateVariablesFromProfileData();

			getProfiles(strProfileSetName);
			buildProfileSelectionVariable();
		}
	}

	public void removeProfileFromProfileSet(WebAppAccess waa, String strProfileSetName, String strProfileName) {
		try {
			ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilMap.get(strProfileSetName);
			if (profileSetUtil != null) {
				ProfileSet profileSet = profileSetUtil.getCurrentProfileSet();
				profileSet.removeProfile(strProfileName);

				// Recalculate the inherited values of the profile set.
				profileSet.calculateProfileValues(false);

				// Only this set is saved, and a concurrent change is logged rather than
				// overwritten.
				profileSetUtil.saveProfileSet(false);
			}
		} catch (ProfileException exception) {
			LogEvent.writeLogEntry(8, 2048, exception);
			waa.logError(exception.getMessage(), exception);
		} catch (ProfileSetChangedException exception) {
			LogEvent.writeLogEntry(8, 2048, exception);
			waa.logError(exception.getMessage(), exception);
		}
	}

	protected String createActionURL(WebAppAccess waa, String strAction) {
		return waa.getURLMapper().getURL(waa.getModelName(), strAction);
	}

	protected ProfileSet getProfileSet(String strProfileSetName) {
		ProfileSetUtil profileSetUtil = (ProfileSetUtil) profileSetUtilMap.get(strProfileSetName);
		if (profileSetUtil == null)
			return null;

		return profileSetUtil.getCurrentProfileSet();
	}

	/**
	 * This method creates a URL for previewing the model with the indicated profiles. The resulting URL includes profile names in the profile path.
	 * @param waa
	 * @param explicitProfileData - contains an entry for each profile set to be added to the URL. The key is the profile set name and the value is the profile name.
	 * @return
	 */
	protected String createPreviewURL(WebAppAccess waa, Map explicitProfileData) {
		// Build the qualified profile name.
		Object[] profileSetNames = explicitProfileData.keySet().toArray();

		String explicitProfileNames = "";
		for (int i = 0; i < profileSetNames.length; i++) {
			if (explicitProfileNames.length() > 0) {
				explicitProfileNames += "$";
			}
			// Produces the same "set!profile" pairs joined by "$" that setActiveProfiles parses.
			// For example, {A=East, B=North} gives "A!East$B!North", though the order follows the
			// map's key order.
			explicitProfileNames += (String) profileSetNames[i] + "!" + (String) explicitProfileData.get(profileSetNames[i]);
		}

		return waa.getURLMapper().getURL(getPreviewModelName(), null, explicitProfileNames, null);
	}

	/**
	 * This method tells the subclass where a description should be added to the entry in the selection map. The strings contain the complete hierarchy. The SetName string contains the profile set name followed by the profile name. The strName string contains just the profile names. The default implementation adds every entry regardless of inputs. This can be overridden to check to see which piece of data to add (e.g. to select only customer segments).
	 * @param strCurrentProfileSetNames
	 * @param strCurrentProfileNames
	 */
	protected boolean addToSelectionData(String strCurrentProfileSetNames, String strCurrentProfileNames) {
		return true;
	}

	/**
	 * This method builds the ProfileSelections variable listing the profile name combinations for the selected profile sets.
	 */
	public void buildProfileSelectionVariable() {
		Map selectionMap = new HashMap();

		Set profileSetKeys = profileSetUtilMap.keySet();
		// The array is sized by the loaded sets but filled from SelectedProfiles, so
		// SelectedProfiles must name no more sets than are loaded.
		String[] profileSetNames = new String[profileSetKeys.size()];

		// Only the profile sets in the SelectedProfiles variable are used for the selection drop-down.
		String strActiveProfiles = variables.getString("SelectedProfiles");
		int i = 0;
		if (strActiveProfiles != null && strActiveProfiles.length() > 0) {
			// Tokenize the name-value pairs in the list out.
			StringTokenizer st = new StringTokenizer(strActiveProfiles, "$");
			while (st.hasMoreTokens()) {
				String strToken = st.nextToken();
				int index = strToken.indexOf("!");
				String strProfileSetName = strToken.substring(0, index);

				profileSetNames[i] = strProfileSetName;

				i++;
			}
		}
		if (i < profileSetNames.length) {
			String[] usedNames = new String[i];
			System.arraycopy(profileSetNames, 0, usedNames, 0, i);
			profileSetNames = usedNames;
		}

		// Builds every combination of one profile from each selected set; keys are in
		// SelectedProfiles format, and values are the profile names alone.
		buildSelectionEntries(selectionMap, profileSetNames, "", "", 0);
		// Build XML representation of selection map.
		Variable variable = variables.getVariable("ProfileSelections");

		IXml selections = XmlUtil.create("selections");

		Set keySet = selectionMap.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			IXml selection = selections.addChildElement("selection");
			String strSelectionValue = (String) iterator.next();
			String strNameValue = (String) selectionMap.get(strSelectionValue);
			selection.addChildWithText("name", strNameValue);
			selection.addChildWithText("value", strSelectionValue);
		}

		if (variable == null) {
			variable = variables.addVariable("ProfileSelections", null);
		}
		variable.setValue(selections);
	}

	private void buildSelectionEntries(Map selections, String[] profileSetNames, String strOldProfileSetName, String strOldProfileName, int index) {
		if ((index > profileSetNames.length) || (profileSetNames.length == 0)) {
			return;
		}

		String strProfileSetName = profileSetNames[index];
		ProfileSet profileSet = getProfileSet(strProfileSetName);

		Iterator profiles = profileSet.getProfiles();

		while (profiles.hasNext()) {
			Profile profile = (Profile) profiles.next();

			// For example, sets A{p,q} and B{r} produce the keys "A!p$B!r" and "A!q$B!r", with the
			// values "p!r" and "q!r".
			String strCurrentProfileSetNames = (strOldProfileSetName.length() > 0) ? strOldProfileSetName + "$" + strProfileSetName + "!" + profile.getName() : strProfileSetName + "!" + profile.getName();
			String strCurrentProfileNames = (strOldProfileName.length() > 0) ? strOldProfileName + "!" + profile.getName() : profile.getName();

			// Only complete combinations, which reach the last set, are offered to
			// addToSelectionData and stored.
			if (index == (profileSetNames.length - 1)) {
				if (addToSelectionData(strCurrentProfileSetNames, strCurrentProfileNames)) {
					selections.put(strCurrentProfileSetNames, strCurrentProfileNames);
				}
			} else {
				// Recurse into the next profile set to build the combined entries.
				buildSelectionEntries(selections, profileSetNames, strCurrentProfileSetNames, strCurrentProfileNames, index + 1);
			}
		}
	}
}

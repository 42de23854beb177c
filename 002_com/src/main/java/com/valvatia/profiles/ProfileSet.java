package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The ProfileSet class provides access to the profile data for a given set.
 */
@SuppressWarnings("unchecked")
public class ProfileSet extends ProfileSetDescription implements IProfileDefines {

	// has a ProfileDef for available attributes on the Profile Set
	private transient String strProfileSelectionClass = null;
	private transient String strValueClass = null;
	private transient ProfileDef profileDef = new ProfileDef();
	private ProfileCollection profiles = new ProfileCollection();
	private transient List models = null;
	transient boolean calculatedProfileValues = false;
	private static Boolean useDepth = null;

	/**
	 * Transient fields are skipped by serialization and their initializers do not run on
	 * deserialization, so without this reset profileDef would be null. Only the profiles
	 * collection and the base-class fields come from the stream.
	 */
	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		inputStream.defaultReadObject();
		strProfileSelectionClass = null;
		strValueClass = null;
		profileDef = new ProfileDef();
		models = null;
		calculatedProfileValues = false;
	}

	/**
	 * Creates a ProfileSet with no name.
	 * 
	 */
	public ProfileSet() {
	}

	/**
	 * Creates a ProfileSet.
	 * <p>
	 * 
	 * @param strName
	 *            the name of the ProfileSet
	 * @param strDescription
	 *            the description of the ProfileSet
	 */
	public ProfileSet(String strName, String strDescription) {
		// last modified time is 0
		super(strName, strDescription, 0, "");
	}// end ProfileSet

	/**
	 * Returns the ProfileDef for this ProfileSet.
	 * 
	 * @return the ProfileDef
	 */
	public ProfileDef getProfileDef() {
		return this.profileDef;
	}

	public void setProfileDef(ProfileDef profileDef) {
		this.profileDef = profileDef;
	}

	/**
	 * @return Returns the strProfileSelectionClass.
	 */
	public String getProfileSelectionClass() {
		return strProfileSelectionClass;
	}

	/**
	 * @param name
	 *            The strProfileSelectionClass to set.
	 */
	public void setProfileSelectionClass(String name) {
		strProfileSelectionClass = name;
	}

	/**
	 * @return Returns the strValueClass.
	 */
	public String getValueClass() {
		return strValueClass;
	}

	/**
	 * @param className
	 *            The strValueClass to set.
	 */
	public void setValueClass(String className) {
		strValueClass = className;
	}

	/**
	 * Clone the existing ProfileSet.
	 * 
	 * 
	 * @return the object of the clone
	 */
	public Object clone() {
		ProfileSet profileSet = new ProfileSet();
		profileSet.update(this);
		return profileSet;
	}

	/**
	 * Clone the structure, without any Profile data.
	 * 
	 * 
	 * @return the object of the clone
	 */
	public ProfileSet cloneStructure() {
		ProfileSet profileSet = new ProfileSet();
		profileSet.update(this, false);
		return profileSet;
	}

	public void update(IXmlDataAccess item) {
		update(item, true);
	}

	/**
	 * Update method that takes a boolean to specify if the profile values are
	 * to be updated.
	 * 
	 * @param item
	 * @param updateProfiles
	 */
	void update(IXmlDataAccess item, boolean updateProfiles) {
		// Throws ClassCastException if item is not a ProfileSet. With updateProfiles false the
		// existing profiles are kept, which is how cloneStructure ends up with an empty
		// collection.
		super.update(item);
		ProfileSet profileSet = (ProfileSet) item;
		// deep copy
		this.strProfileSelectionClass = profileSet.strProfileSelectionClass;
		this.strValueClass = profileSet.strValueClass;
		if (updateProfiles) {
			this.profiles = (ProfileCollection) profileSet.profiles.clone();
		}
		this.profileDef = (ProfileDef) profileSet.profileDef.clone();
		if (profileSet.models != null) {
			// The model list is copied into a new Vector so the two sets do not share it.
			this.models = new Vector(profileSet.models);
		} else {
			this.models = null;
		}
		this.calculatedProfileValues = profileSet.calculatedProfileValues;
	}// end update

	/**
	 * Get all the Models
	 * 
	 * @return
	 */
	public Iterator getModels() {
		// With no list, a shared empty iterator is returned instead of null.
		if (models == null)
			return emptyIterator;
		return models.iterator();
	}

	/**
	 * Set the group models associated with this Profile Set.
	 * 
	 * @param models
	 */
	public void setModels(List models) {
		// Stores the caller's list itself, with no copy.
		this.models = models;
	}

	/**
	 * Add Model
	 * 
	 * @param modelName
	 */
	public void addModel(String modelName) {
		// Keeps model names unique and creates the list only on first add.
		if (!containsModel(modelName)) {
			if (models == null) {
				models = new Vector();
			}
			models.add(modelName);
		}
	}

	/**
	 * Remove a Model from the Profile set.
	 * 
	 * 
	 * @param modelName
	 */
	public void removeModel(String modelName) {
		if (models == null)
			return;
		models.remove(modelName);
	}

	/**
	 * Returns true if the model is in the ProfileSet.
	 * 
	 * @param modelName
	 * @return
	 */
	public boolean containsModel(String modelName) {
		if (models == null)
			return false;
		return models.contains(modelName);
	}

	/**
	 * Returns an iterator for all the profiles in this ProfileSet.
	 * 
	 * @return Iterator
	 */
	public Iterator getProfiles() {
		return profiles.iterator();
	}

	/**
	 * Gets a Profile for a given profile name.
	 * 
	 * @param profileName
	 * @return the Profile <code>profileName</code>
	 */
	public Profile getProfile(String profileName) {
		return (Profile) profiles.getItem(profileName);
	}

	/**
	 * Gets the default profile.
	 * 
	 * @return <code> the default Profile </code>
	 */
	public Profile getDefaultProfile() {
		return getProfile("Default");
	}

	/**
	 * Add a Profile to the ProfileSet.
	 * 
	 * @param profile
	 * @exception ProfileException
	 *                on error
	 */
	public void addProfile(Profile profile) throws ProfileException {
		String name = profile.getName();
		String parentName = profile.getParent();
		// Qualifies new names by their parent. Parent "Sales" and name "East" give "Sales.East".
		// Names that already contain '.', the Default profile, and direct children of Default are
		// left unchanged.
		if ((useQualifiedProfileNames()) && (!name.equals("Default")) && (name.indexOf('.') == -1) && (!parentName.equals("Default"))) {
			name = parentName + "." + name;
			profile.setName(name);
		}
		profiles.addItem(profile);
	}

	/**
	 * Modify a Profile in the ProfileSet.
	 * 
	 * @param profile
	 * @exception ProfileException
	 *                on error
	 */
	public void modifyProfile(Profile profile) throws ProfileException {
		if (!profiles.containsItem(profile.getName())) {
			addProfile(profile);
		} else {
			profiles.modifyItem(profile);
		}
	}

	/**
	 * Rename a Profile.
	 * 
	 * @param input_strOldName
	 * @param input_strNewName
	 * @exception ProfileException
	 *                if cannot rename - already a profile/group with same name
	 */
	public void renameProfile(String input_strOldName, String input_strNewName) throws ProfileException {
		// Renames that involve Default are silently ignored rather than reported.
		if (input_strOldName.equals("Default") || input_strNewName.equals("Default")) {
			return;
		}
		// The new name must be a short name. The parent prefix is added below, so "West" under
		// parent "Sales" becomes "Sales.West".
		if (input_strNewName.indexOf('.') != -1) {
			throw new ProfileException(StringUtil.printf(ProfileRes.getString("ProfileSet.0"), input_strNewName));
		}

		final String strOldName = input_strOldName;
		String strNewName = input_strNewName;

		Profile profile = getProfile(strOldName);
		if (profile == null) {
			throw new ProfileException(StringUtil.printf(ProfileRes.getString("ProfileSet.1"), strOldName));
		}
		String parentName = profile.getParent();
		if ((!parentName.equals("Default")) && (parentName.length() > 0) && (useQualifiedProfileNames())) {
			strNewName = StringUtil.strcat(parentName, ".", strNewName);
		}

		// The target name is checked after qualification, so the clash is tested against the full
		// name.
		Profile newprofile = getProfile(strNewName);
		if (newprofile != null) {
			throw new ProfileException(StringUtil.printf(ProfileRes.getString("ProfileSet.2"), strNewName));
		}
		renameProfileFixup(strOldName, strNewName);
	} // end renameProfile

	/**
	 * Rename the parent.
	 */
	public void renameParent(String strOldName, String strNewParentName) throws ProfileException {
		// Silently does nothing for Default, for a missing profile or parent, or for a move onto
		// itself or below itself. The short name is kept, so "Sales.East" moved under "Ops" becomes
		// "Ops.East".
		if (strOldName.equals("Default")) {
			return;
		}
		Profile profile = getProfile(strOldName);
		Profile newparent = getProfile(strNewParentName);
		if ((profile == null) || (newparent == null) || (newparent == profile) || isChild(strOldName, strNewParentName)) {
			return;
		}
		String strNewName = profile.getShortName();
		if ((useQualifiedProfileNames()) && (!strNewParentName.equals("Default"))) {
			strNewName = StringUtil.strcat(strNewParentName, ".", strNewName);
		}
		// The parent is set before the fixup, which only re-parents profiles whose parent starts
		// with the old name, not the moved profile itself.
		profile.setParent(strNewParentName);
		renameProfileFixup(strOldName, strNewName);
	} // end renameParent

	/**
	 * Renames an existing DefProfileEntry.
	 * 
	 * @param strOldName
	 *            the old DefProfileEntry name
	 * @param strNewName
	 *            the new DefProfileEntry name
	 * @exception ProfileException
	 *                if any error occurs
	 */
	public void renameDefEntry(String strOldName, String strNewName) throws ProfileException {
		// An empty or null new name makes a rename a no-op.
		if ((strNewName == null) || strNewName.length() == 0) {
			return;
		}
		editDefEntry(strOldName, strNewName, true);
	}// end renameDefEntry

	/**
	 * Removes an existing DefProfileEntry.
	 * <p>
	 * This method calls <code> editDefEntry </code> with rename = false.
	 * 
	 * @param strDefName
	 *            the DefProfileEntryName to be removed
	 * @exception ProfileException
	 *                if any error occurs
	 */
	public void removeDefEntry(String strDefName) throws ProfileException {
		editDefEntry(strDefName, null, false);
	}// end removeDefEntry

	/**
	 * An internal method that will handle both rename and remove of an existing
	 * DefProfileEntry.
	 * 
	 * @param strName
	 *            the DefProfileEntry name to be renamed or removed
	 * @param strNewName
	 *            the new name the DefProfileEntry is to be renamed to if <code>rename</code> is
	 *            true
	 * @param rename
	 *            if true DefProfileEntry is renamed, false if it is to be
	 *            removed
	 * @exception ProfileException
	 *                if any error or either if the task fails
	 */
	private void editDefEntry(String strName, String strNewName, boolean rename) throws ProfileException {

		if ((strName == null) || strName.length() == 0) {
			return;
		}
		ProfileDef profDef = getProfileDef();

		// The def entry is changed first and then every profile's value map, so def names and
		// value keys stay the same across the set.
		if (rename) {
			profDef.renameEntry(strName, strNewName);
		} else {
			profDef.removeEntry(strName);
		}

		// For a rename or delete, need to change the def entry name => entry
		// value map
		Iterator iProfiles = profiles.iterator();
		while (iProfiles.hasNext()) {
			Profile profile = (Profile) iProfiles.next();
			if (rename) {
				profile.renameValue(strName, strNewName);
			} else {
				profile.removeValue(strName);
			}

		} // end while
	}// end editDefEntry

	/**
	 * Return whether a Profile/Group is a child of another Profile/Group.
	 */
	public boolean isChild(String strParentName, String strChildName) throws ProfileException {
		Profile profile = getProfile(strChildName);
		while (profile != null) {
			String strTestParentName = profile.getParent();
			// Default counts as the root and ends the walk, so isChild("Default", x) is always
			// false.
			if ((strTestParentName == null) || strTestParentName.equals("Default")) {
				return false;
			}
			if (strTestParentName.equals(strParentName)) {
				return true;
			}
			profile = getProfile(strTestParentName);
		} // end while
		return false;
	} // end isChild

	/**
	 * Returns true if the <code>profile</code> is contained in the ProfileSet.
	 * 
	 * @param profile
	 * @return true|false
	 */
	public boolean containsProfile(Profile profile) {
		return profiles.containsItem(profile.getName());
	}

	/**
	 * Remove a Profile from the ProfileSet. If this a Group, then all children
	 * will be deleted too.
	 * <p>
	 * Children are collected in a queue and removed in turn.
	 * 
	 * @param input_strName
	 * @exception ProfileException
	 *                if the default profile is to be removed
	 */
	public void removeProfile(String input_strName) throws ProfileException {
		// Removes the profile and its whole subtree breadth-first. Children are both queued and
		// removed through the iterator, and the loop bound grows as they are queued.
		if (input_strName.equals("Default")) {
			throw new ProfileException(ProfileRes.res("YOU_CANNOT_DELETE_THE_DEFAULT"));
		}
		Vector deleteChildrenOf = new Vector();
		deleteChildrenOf.add(input_strName);
		for (int i = 0; i < deleteChildrenOf.size(); i++) {
			final String strName = (String) deleteChildrenOf.get(i);
			profiles.removeItem(strName);
			for (Iterator iProfiles = profiles.iterator(); iProfiles.hasNext();) {
				Profile profile = (Profile) iProfiles.next();
				String strParent = profile.getParent();
				if ((strParent != null) && strParent.equals(strName)) {
					// queue the child so its own children are removed too
					deleteChildrenOf.add(profile.getName());
					iProfiles.remove();
				}
			}
		}
	} // end removeProfile

	/**
	 * Calculates the values for a ProfileSet.
	 */
	public void calculateProfileValues() throws ProfileException {
		calculateProfileValues(false);
	}

	/**
	 * Calculates the values for a ProfileSet.
	 * 
	 * @param forceRecalc
	 *            - forces the recalculate of all values.
	 */
	public void calculateProfileValues(boolean forceRecalc) throws ProfileException {
		profiles.calculateProfileValues(forceRecalc, profileDef);
		calculatedProfileValues = true;
	} // end calculateProfileValues

	/**
	 * Returns the deepest profile matching one of the roles, or the default
	 * profile if none matches.
	 */
	public Profile getProfileByRole(Iterator roles) throws ProfileException {
		Profile profileReturn = null;
		// Profiles must be recalculated to support hierarchical profile roles.
		if (!calculatedProfileValues && getUseDepth()) {
			calculateProfileValues();
		}
		while ((roles != null) && (roles.hasNext())) {
			String strRoleName = (String) roles.next();
			Profile profile = profiles.getProfileByRole(strRoleName);
			if (profile != null) {
				if (profileReturn == null) {
					profileReturn = profile;
				} else {
					// The strictly deeper profile wins. On equal depth the match from the earlier
					// role is kept. Null or exhausted roles fall back to Default.
					if (profile.getDepth() > profileReturn.getDepth()) {
						profileReturn = profile;
					}
				}
			}
		}
		if (profileReturn != null) {
			return profileReturn;
		}
		return getDefaultProfile();
	} // end getProfileByRole

	/**
	 * Marks every profile that is new or differs from the one in the original
	 * profile set as changed.
	 */
	public void updateProfilesChanged(ProfileSet originalProfileSet) {
		for (Iterator iProfiles = profiles.iterator(); iProfiles.hasNext();) {
			Profile profile = (Profile) iProfiles.next();
			Profile originalProfile = null;
			// With no original set, every profile is marked changed. This only ever sets the flag
			// and never clears it.
			if (originalProfileSet != null) {
				originalProfile = originalProfileSet.getProfile(profile.getName());
			}
			if ((originalProfile != null) && (profile.equals(originalProfile))) {
				continue;
			}
			profile.setHasChanged(true);
		}
	} // end updateProfilesChanged

	/**
	 * Merge changed profiles from the <code>updatedProfileSet</code>.
	 * 
	 * @param updatedProfileSet
	 * @exception ProfileException
	 */
	public void mergeChangedProfiles(ProfileSet updatedProfileSet) throws ProfileException {
		long time = System.currentTimeMillis();
		// add or modify every profile that is new here or marked changed
		for (Iterator iProfiles = updatedProfileSet.getProfiles(); iProfiles.hasNext();) {
			Profile updatedProfile = (Profile) iProfiles.next();
			Profile profile = this.getProfile(updatedProfile.getName());
			// Profiles missing here are added even when not marked changed. All merged profiles
			// and the set share one timestamp, which is stamped onto the incoming profile objects
			// themselves.
			if ((profile != null) && (!updatedProfile.hasChanged())) {
				continue;
			}
			updatedProfile.setLastModified(time);
			modifyProfile(updatedProfile);
		}
		setLastTimeModified(time);
	}// end mergeChangedProfiles

	/**
	 * Merge Profiles Set Def with the <code>updatedProfileSet</code>. This
	 * will copy the definition data from the updated object into the local one.
	 * 
	 * @param updatedProfileSet
	 * @exception ProfileException
	 */
	public void mergeProfileDefData(ProfileSet updatedProfileSet) throws ProfileException {
		this.strProfileSelectionClass = updatedProfileSet.strProfileSelectionClass;
		this.strValueClass = updatedProfileSet.strValueClass;
		this.profileDef = (ProfileDef) updatedProfileSet.profileDef.clone();
		// fix up the profile set to have the description and associated models
		this.setDescription(updatedProfileSet.getDescription());
		this.models = (updatedProfileSet.models != null) ? new Vector(updatedProfileSet.models) : null;
		// and update the last modified time
		this.setLastTimeModified(updatedProfileSet.getLastTimeModified());
	} // end mergeProfileDefData

	/**
	 * Sets ProfileSet object data from an xml object <tt>IXml</tt>.
	 * 
	 * @param tdProfileSet
	 *            to get ProfileSet data from
	 * @exception ProfileException
	 *                on error
	 */
	public void setFromIXml(IXml tdProfileSet) throws ProfileException {
		// Read first because it also sets the qualified-name mode that later profile naming relies
		// on.
		setDescription(tdProfileSet);
		strProfileSelectionClass = tdProfileSet.getText("ProfileSelectionClass");
		strValueClass = tdProfileSet.getText("ValueClass");
		// Clears the previous models so they are replaced, not merged. Empty model names are
		// skipped and duplicates are dropped by addModel.
		models = null;
		IXml tdModels = tdProfileSet.findElement("Models");
		if (tdModels != null) {
			IXml tdModel = tdModels.getFirstChildElement();
			while (tdModel != null) {
				String strModelName = tdModel.getText();
				if ((strModelName != null) && (strModelName.length() > 0)) {
					addModel(strModelName);
				}
				tdModel = tdModel.getNextSiblingElement();
			}
		}

		IXml tdProfileDef = tdProfileSet.findElement("ProfileDef");
		profileDef.setFromIXml(tdProfileDef);
		// read in all the Profiles
		IXml tdProfiles = tdProfileSet.findElement("Profiles");
		profiles.setFromIXml(tdProfiles);
	}// end setFromIXml

	/**
	 * Returns the ProfileSet object data as an xml object <tt>IXml</tt>,
	 * including all profile values.
	 * 
	 * @return an xml element with ProfileSet data
	 * @exception ProfileException
	 *                on error
	 */
	public IXml getAsIXml() throws ProfileException {
		return getAsIXml(true);
	}// end getAsIXml

	/**
	 * Returns profileset as an IXml tree.
	 * 
	 * @param getAll
	 *            true to include profile values
	 * @return
	 * @exception ProfileException
	 *                on error
	 */
	public IXml getAsIXml(boolean getAll) throws ProfileException {
		IXml tdProfileSet = XmlUtil.create("ProfileSet");
		addDescription(tdProfileSet);
		if (strProfileSelectionClass != null) {
			tdProfileSet.addChildWithText("ProfileSelectionClass", strProfileSelectionClass);
		}
		if (strValueClass != null) {
			tdProfileSet.addChildWithText("ValueClass", strValueClass);
		}
		// The Models element is always written, even when empty. The class names are omitted when
		// null.
		IXml tdModels = tdProfileSet.addChildElement("Models");
		for (Iterator iModels = getModels(); iModels.hasNext();) {
			String strModel = (String) iModels.next();
			tdModels.addChildWithText("Model", strModel);
		}
		IXml tdProfileDef = profileDef.getAsIXml();
		tdProfileSet.addChildElement(tdProfileDef);
		// write all the Profiles
		profiles.addToIXml(tdProfileSet, getAll);

		return tdProfileSet;
	} // end getAsIXml

	/**
	 * Returns whether two ProfileSets are equivalent.
	 * 
	 * @param obj
	 *            - the object to compare to
	 * @return true if this ProfileSet == <code> obj </code>
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof ProfileSet) {
			ProfileSet profileSet = (ProfileSet) obj;
			// Only the profiles are compared. Name, description, def and models do not affect
			// equality.
			return profiles.equals(profileSet.profiles);
		} else {
			return false;
		}
	} // end equals

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\n\nProfileSet : " + super.toString());
		buffer.append("\nprofiles : " + profiles.toString());
		return buffer.toString();
	}// end toString

	/**
	 * Sets the last modified time of every profile that has none to the
	 * current time.
	 */
	public void setProfilesLastModified() throws ProfileException {
		final long time = System.currentTimeMillis();
		for (Iterator iProfiles = getProfiles(); iProfiles.hasNext();) {
			Profile profile = (Profile) iProfiles.next();
			// Zero means no time was ever set. Profiles that already have a time keep it.
			if (profile.getLastModified() == 0) {
				profile.setLastModified(time);
			}
		}
	}

	/**
	 * Renames the profile and re-parents its descendants. With qualified names, renaming "Sales"
	 * to "Revenue" turns parent "Sales.East" into "Revenue.East" and child "Sales.East.X" into
	 * "Revenue.East.X". The new names come from string prefixes, not lookups, so every level of
	 * the subtree is handled in one pass.
	 */
	private void renameProfileFixup(String strOldName, String strNewName) throws ProfileException {
		// rename the profile itself
		profiles.renameItem(strOldName, strNewName);
		// rename any children whose prefixes need to be changed
		Iterator iProfiles = profiles.iterator();
		Map remappedNames = new HashMap();
		while (iProfiles.hasNext()) {
			Profile profile = (Profile) iProfiles.next();
			String strParent = profile.getParent();
			if (strParent == null) {
				continue;
			}
			if (useQualifiedProfileNames()) {
				// The "." suffix keeps "SalesOps" from matching when "Sales" is renamed.
				if (strParent.equals(strOldName) || strParent.startsWith(strOldName + ".")) {
					String strNewParent = strNewName + strParent.substring(strOldName.length());
					profile.setParent(strNewParent);
					String strName = profile.getShortName();
					strName = StringUtil.strcat(strNewParent, ".", strName);

					remappedNames.put(profile.getName(), strName);
				}
			} else {
				// Unqualified names do not embed the parent path, so only direct children need
				// their parent pointer changed.
				if (strParent.equals(strOldName)) {
					profile.setParent(strNewName);
				}
			}
		}
		// Renames are collected and applied after the loop so the collection is not changed while
		// it is being iterated.
		Iterator i = remappedNames.keySet().iterator();
		while (i.hasNext()) {
			String strOldN = (String) i.next();
			String strNewN = (String) remappedNames.get(strOldN);
			profiles.renameItem(strOldN, strNewN);
		}
	}// end renameProfileFixup

	private static boolean getUseDepth() {
		if (useDepth == null) {
			setUseDepth();
		}
		return useDepth.booleanValue();
	} // end getUseDepth

	/**
	 * Synchronized with a recheck so the configuration is read once. Without the property the
	 * default is true.
	 */
	private static synchronized void setUseDepth() {
		if (useDepth == null) {
			useDepth = new Boolean(BSConfig.getPropertyBoolean("valvatia.profiles.roles.useDepth", true));
		}
	} // end setUseDepth

}// end ProfileSet

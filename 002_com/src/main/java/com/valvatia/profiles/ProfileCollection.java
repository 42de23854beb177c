package com.valvatia.profiles;

import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.util.Iterator;
import java.util.Map;

/**
 * Utility collection to provide indexed accessing and other common operations of
 * user profiles.
 * 
 * @see Profile
 */
public class ProfileCollection extends BaseItemCollection implements IProfileDefines {
    // Case-insensitive lookup of profiles by role name
    private transient Map roleToProfileMap = null;

    public ProfileCollection() {}

    /**
     * The clone gets its own role map, and the entries still refer to the same Profile objects.
     */
    public Object clone() {
        ProfileCollection clone = (ProfileCollection)super.clone();
        if (roleToProfileMap != null) {
            clone.roleToProfileMap = new HashtableIgnoreCase();
            clone.roleToProfileMap.putAll(roleToProfileMap);
        }
        return clone;
    }

    /**
     * Create a new object
     */
    protected IXmlDataAccess createNewObject(IXml tdElem) throws ProfileException {
        return new Profile(tdElem);
    }

    /**
     * Get the name of the collection
     */
    protected String getCollectionName() {
        return "Profiles";
    }

    /**
     * A null item is ignored. "Default" is always a container, and so is any parent already in the
     * collection. A parent added later is not updated here.
     */
    void addItem(String name, IXmlDataAccess item) throws ProfileException {
        if (item == null) {
        	return;
        }
        Profile p = (Profile) item;

        String profileName = p.getName();
        String parentName = p.getParent();
        if (profileName.equals("Default")) {
            p.setIsContainer(true);
        }
        // Make the parent of the new profile a container.
        if (parentName != null && parentName.length() > 0) {
            Profile parent = (Profile) getItem(parentName);
            if (parent != null) {
                parent.setIsContainer(true);
            }
        }
        super.addItem(name, p);

    }


    /**
     * Get the parent of the given profile or null otherwise.
     * Throws ProfileException - PARENT_PROFILE_DOES_NOT_EXIST if the named
     * parent is not in this collection.
     */
    protected Profile getParent(Profile profile) {
        // Returns null for a null profile or an empty parent name. Throws ProfileException when
        // the named parent is not in this collection, which stops any calculation in progress.
        if (profile == null) {
        	return null;
        }

        String strParent = profile.getParent();

        if ((strParent == null) || (strParent.length() == 0)) {
        	return null;
        }

        Profile parentProfile = (Profile) getItem(strParent);

        if (parentProfile == null) {
            String msg = Message.format(ProfileRes.res(), "PARENT_PROFILE_DOES_NOT_EXIST", strParent, profile.getName());
            throw new ProfileException(msg);
        }

        return parentProfile;
    }

    /**
     * This method was created for debugging. It returns a string representation
     * of this class.
     * 
     * @return here - string representation of the class
     */
    public String toString() {
        StringBuffer here = new StringBuffer();

        Iterator it = iterator();

        while (it.hasNext()) {
            Profile p = (Profile) it.next();
            here.append(p.getName() + " :\n" + p.toString() + "\n\n");
        }

        return here.toString();
    }

    /**
     * Get profile that matches a specific role. All Profiles should be loaded
     * before calling this.
     * 
     * @param role
     *            the role name
     * @return the profile with this role, or null
     */
    Profile getProfileByRole(String role) throws ProfileException {
        // Built on first use. Role names match without regard to case. When several profiles share
        // a role, the last one iterated wins.
        if (roleToProfileMap == null) {
            buildRoleToProfileMap();
        }

        // The map is still missing when the collection is empty
        if (roleToProfileMap == null) {
            return null;
        }

        return (Profile) roleToProfileMap.get(role);
    }

    void buildRoleToProfileMap() throws ProfileException {
        Profile p;
        Iterator it = iterator();

        while (it.hasNext()) {
            p = (Profile) it.next();
            addRolesToMap(p);
        }
    }

    /**
     * Traverse the Profiles and ensure that each entry exists from the child
     * up.
     */
    void calculateProfileValues(boolean recalculate, ProfileDef profileDef) throws ProfileException {
        // Recalculation first removes inherited values and clears the role map, so the loop below
        // rebuilds both.
        if (recalculate) {
        	clearForRecalculate();
        }

        Profile p;
        Iterator it = iterator();

        // For each profile, we calculate profile values, and add roles to the role map
        while (it.hasNext()) {
            p = (Profile) it.next();;

            // non-calculated profiles must be calculated
            // recalculate forces calculation of already calculated profiles
            if (!(p.isCalculated()) || recalculate) {
                calculateProfileValues(p, profileDef);
            }

            addRolesToMap(p);
        }
    }

    /**
     * Walks every ancestor, nearest first. A non-final value goes only into a slot that is still
     * empty, so the nearest ancestor wins. A final value overwrites what is there at any level,
     * even a value the profile set itself.
     */
    private void calculateProfileValues(Profile profile, ProfileDef definition) throws ProfileException {
        // if default calculate runtime and return
        if (profile.isDefault()) {
            // "Default" has no ancestors, so only its runtime flags are set.
            setIsRuntime(profile, definition);
            return;
        }

        ProfileValue pv;
        ProfileValue value;

        // Walk up the chain of parents towards the root
        Profile parent = getParent(profile);

        while (parent != null) {
            // E.g. a profile under a parent under "Default" ends at depth 2, given a reset
            // beforehand.
            profile.incrementDepth();

            Iterator it = parent.getValues();

            // For each of the parents values
            while (it.hasNext()) {
                pv = (ProfileValue)it.next();
                value = profile.getValue(pv.getName());

                // Marks the parent's value as one that affects a child.
                if (pv.getFinal()) {
                    // The pv cannot get over written by a child
                    pv.setEffectsChild(true);

                    value = new ProfileValue(pv.getName(), pv.getData());

                    // This is so it knows it didnt originate at the current level
                    value.setInherited(true);
                    value.setInheritedFrom(parent.getName());

                    // 2 marks a value forced by a final ancestor, 3 a value filled in from an
                    // ancestor, and 1 the profile's own value, as reset in clearForRecalculate.
                    value.setEditable(2);

                    profile.modifyValue(value);
                } else if (value == null) {
                    // no value already exists at this level
                    pv.setEffectsChild(true);

                    // Make a copy for this profile
                    value = new ProfileValue(pv.getName(), pv.getData());

                    value.setInherited(true);

                    // Keeps the level where the value was first defined, so values passed down
                    // through several levels name their origin rather than the direct parent.
                    if (!pv.getInherited()) {
                        value.setInheritedFrom(parent.getName());
                    } else {
                    	value.setInheritedFrom(pv.getInheritedFrom());
                    }

                    value.setEditable(3);

                    // Add the value
                    profile.addValue(value);
                }

                // Set the is runtime information
                value = profile.getValue(pv.getName());

                if (value != null) {
                    // Applies the definition's runtime flag to whatever value now has this name,
                    // including the profile's own value.
                    ProfileDefEntry entry = definition.getEntry(pv.getName());

                    if (entry != null) {
                        value.setIsRuntime(entry.isRuntime());
                    }
                }
            }

            // A non-Default profile with no parent never reaches this line, so it stays
            // uncalculated and is walked again on every call.
            profile.setCalculated(true);

            // Climb up the hierarchy
            parent = getParent(parent);
        }
    }

    private void clearForRecalculate() {
        Iterator it = iterator();

        if (roleToProfileMap != null) {
            roleToProfileMap.clear();
        }

        while (it.hasNext()) {
            clearForRecalculate((Profile)it.next());
        }
    }

    private void clearForRecalculate(Profile profile) {
        Iterator it = profile.getValues();

        // Reset the depth
        profile.resetDepth();

        while (it.hasNext()) {
            ProfileValue pv = (ProfileValue)it.next();

            // Inherited values are removed so the next calculation derives them again.
            if (pv.getInherited()) {
                // Delete the value
                it.remove();
            } else {
                // This is a user defined value, clear the effects of child
                // flag, and make editable
                pv.setEffectsChild(false);
                pv.setEditable(1);
            }
        }

    }

    /**
     * Set the is_runtime flags for the profile values based on the profile
     * definition.
     */
    private void setIsRuntime(Profile profile, ProfileDef definition) {
        Iterator it = definition.getEntries();

        while (it.hasNext()) {
            ProfileDefEntry e = (ProfileDefEntry) it.next();
            boolean isRuntime = e.isRuntime();
            ProfileValue pv = profile.getValue(e.getName());

            // Definition entries without a matching value in this profile are skipped.
            if (pv != null) {
                pv.setIsRuntime(isRuntime);
            }
        }
    }

    private void addRolesToMap(Profile p) throws ProfileException {
        // Create the map on first use
        if (roleToProfileMap == null) {
            roleToProfileMap = new HashtableIgnoreCase();
        }

        Iterator it = p.getRoles();

        while (it.hasNext()) {
            // A later profile with the same role replaces the earlier one in the map.
            roleToProfileMap.put(it.next(), p);
        }
    }
}

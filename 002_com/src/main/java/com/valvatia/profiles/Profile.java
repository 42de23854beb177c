package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A named set of profile values with an optional parent profile and a list of
 * roles. This class implements the ProfileDescription interface and can also
 * describe itself as an IXml element.
 * 
 * @see ProfileValue
 * @see ProfileDescription
 */
public class Profile extends NamedObject implements IProfileDefines, ProfileDescription, Serializable {

    // A collection of profile values
    private ValueCollection values = new ValueCollection();

    // Whether this profile can contain child profiles
    private boolean isContainer = true;

    // a short version of the name of this profile. This name has all of the
    // containing profiles removed. The shortName is never stored
    private transient String shortName = null;

    // The name of the parent profile. The parent is looked up by name rather
    // than held as a Profile object.
    private transient String parentName = "";

    // a list of roles this profile belongs to.
    private transient Vector roles = null;

    // Whether the profile values have been calculated or not
    private transient boolean isCalculated = false;

    // Depth of profile
    private transient int depth = 0;

    // Last modified time stamp
    private transient long lastModified;

    // Indicates that this Profile has been modified but not saved
    private transient boolean hasChanged = false;

    /**
     * Used only by clone(); every field is then filled in by update().
     */
    private Profile() {
    }

    public Profile(String name) {
        this(name, "Default");
    }

    /**
     * The "Default" profile never gets a parent; its parentName stays "".
     */
    public Profile(String name, String parent) {
        super(name);

        // This call fails on a null name, so a name is required here, unlike in isDefault().
        if (!(name.equals("Default"))) {
            parentName = parent;
        }
    }

    public Profile(IXml tdProfile) throws ProfileException {
        setFromIXml(tdProfile);
    }

    /**
     * Builds a new Profile and copies all state, including the transient fields, through update().
     * The roles Vector is a separate copy that holds the same role strings.
     */
    public Object clone() {
        Profile p = new Profile();
        p.update(this);
        return p;
    }

    /**
     * Set this name of this profile
     */
    public void setName(String name) {
        // The cached short name comes from the old name, so clear it to force getShortName() to
        // recompute it.
        super.setName(name);
        shortName = null;
    }

    /**
     * Get the short version of this profiles name.
     * 
     * @return the short name
     */
    public String getShortName() {
        if (shortName != null) {
            return shortName;
        }

        String name = super.getName();
        // Keeps the text after the last dot, e.g. "Default.sales.east" gives "east". A name with
        // no dot is returned whole.
        int nIndex = name.lastIndexOf('.');

        if (nIndex != -1) {
            name = name.substring(nIndex + 1);
        }

        shortName = name;
        return name;
    }

    /**
     * The item must be a Profile, or the cast below throws ClassCastException. Transient state
     * such as depth, the flags and the short name is copied too.
     */
    public void update(IXmlDataAccess item) {
        super.update(item);

        Profile p = (Profile) item;
        values = (ValueCollection) p.values.clone();
        parentName = p.parentName;

        // A null roles list stays null, so rolesExist() and compareRoles() see the copy exactly as
        // they see the source.
        if (p.roles == null) {
            roles = null;
        } else {
            roles = (Vector) p.roles.clone();
        }

        isCalculated = p.isCalculated;
        depth = p.depth;
        lastModified = p.lastModified;
        hasChanged = p.hasChanged;
        shortName = p.shortName;
        isContainer = p.isContainer;
    }

    /**
     * Get the name of this item's containing profile or the empty string if it
     * is at the root.
     * 
     * @return profile name
     */
    public String getParent() {
        return parentName;
    }

    /**
     * Set the Parent profile name
     * 
     * @param parent
     */
    public void setParent(String parent) {
        // As in the constructor, "Default" ignores any parent, so it stays the root.
        if (!(getName().equals("Default"))) {
            this.parentName = parent;
        }
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long value) {
        lastModified = value;
    }

    public boolean isDefault() {
        return (getName() != null && getName().equals("Default"));
    }

    /**
     * Get an iterator over the values of this profile.
     * 
     * @return - access to the object
     */
    public Iterator getValues() {
        return values.iterator();
    }

    /**
     * Get a profile value from this profile.
     * 
     * @param name
     *            the value name.
     * @return value the profile value.
     */
    public ProfileValue getValue(String name) {
        return (ProfileValue) values.getItem(name);
    }

    /**
     * Add a new profile value.
     */
    public void addValue(ProfileValue value) throws ProfileException {
        values.addItem(value);
    }

    public void modifyValue(ProfileValue value) throws ProfileException {
        values.modifyItem(value);
    }

    public boolean containsValue(String name) {
        return values.containsItem(name);
    }

    /**
     * Removed a profile value.
     */
    public void removeValue(String name) {
        values.removeItem(name);
    }

    public boolean isCalculated() {
        return isCalculated;
    }

    public void setCalculated(boolean calculated) {
        isCalculated = calculated;
    }

    public boolean rolesExist() {
        if (roles == null) {
            return false;
        }
        return (!roles.isEmpty());
    }

    /**
     * Get an iterator of the roles this profile belongs to.
     * 
     * @return roles.iterator the roles.
     */
    public Iterator getRoles() {
        if (roles == null) {
            // With no roles Vector yet, return the shared empty iterator instead of creating one.
            return emptyIterator;
        }
        return roles.iterator();
    }

    /**
     * Sets the roles this profile belongs to.
     */
    public void setRoles(Vector roles) {
        // Keeps the caller's Vector itself, so later addRole and removeRole calls change that
        // Vector. Duplicates are not filtered here, unlike in addRole. Null means no roles.
        this.roles = roles;
    }

    /**
     * Adds a role to this profile.
     * 
     * @param role
     *            - the role to add.
     */
    public void addRole(String role) {
        // Duplicate roles are ignored. The Vector is created on first use.
        if (!containsRole(role)) {
            if (roles == null) {
                roles = new Vector();
            }
            roles.add(role);
        }
    }

    /**
     * Removes all roles from this profile.
     */
    public void removeAllRoles() {
        if (roles == null) {
            return;
        }
        roles.clear();
    }

    /**
     * Remove a role from this profile.
     */
    public void removeRole(String role) {
        if (roles == null) {
            return;
        }
        roles.remove(role);
    }

    /**
     * Whether this profile belongs to the role.
     * 
     * @param role
     *            - the role to check
     * @return contains - does this profile belong to the role.
     */
    public boolean containsRole(String role) {
        if (roles == null) {
            return false;
        }
        return roles.contains(role);
    }

    /**
     * This method was created for debugging. It returns a string representation
     * of this class.
     * 
     * @return here - string representation of the class
     */
    public String toString() {
        StringBuffer here = new StringBuffer();
        here.append("Parent Profile : " + parentName + "\n");

        if (roles != null) {
            here.append("Roles : \n" + roles.toString() + "\n");
        }

        ProfileValue value;
        Iterator it = values.iterator();

        while (it.hasNext()) {
            value = (ProfileValue) it.next();
            here.append(value.getName() + " : " + value.getData().toString() + "\n");
        }

        return here.toString();
    }

    /**
     * Load the object from an IXml element
     * 
     * @exception ProfileException -
     *                if problem occurs
     */
    public void setFromIXml(IXml tdProfile) throws ProfileException {
        // Clear roles before loading, because addRole appends and roles from an earlier load would
        // otherwise remain.
        roles = null;

        setName(tdProfile);
        parentName = tdProfile.getAttribute("parent");

        String strLastModified = tdProfile.getAttribute("last_modified");

        // A missing or empty attribute leaves lastModified unchanged. A non-numeric value throws
        // NumberFormatException.
        if (strLastModified != null && strLastModified.length() > 0) {
            Long l = new Long(strLastModified);
            lastModified = l.longValue();
        }

        String isContainer = tdProfile.getAttribute("isContainer");
        // Only the exact text "true" makes this a container, so a missing attribute gives false
        // even though the field defaults to true.
        this.isContainer = "true".equals(isContainer);

        values.setFromIXml(tdProfile);

        IXml tdRoles = tdProfile.findElement("Roles");

        if (tdRoles != null) {
            IXml tdRole = tdRoles.getFirstChildElement();

            while (tdRole != null) {
                String strRoleName = tdRole.getText();

                // Empty role elements are skipped, and addRole drops repeated names.
                if (strRoleName != null && strRoleName.length() > 0) {
                    addRole(strRoleName);
                }

                tdRole = tdRole.getNextSiblingElement();
            }
        }
    }

    /**
     * Convert the object to an IXml element
     * 
     * @exception ProfileException
     *                if problem occurs
     */
    public IXml getAsIXml(boolean getAll) throws ProfileException {
        // Mirrors setFromIXml. last_modified and isContainer are always written, parent only when
        // not empty, and a Roles element is added even when there are no roles.
        IXml tdProfile = XmlUtil.create("Profile");

        addName(tdProfile);

        tdProfile.setAttribute("last_modified", String.valueOf(lastModified));
        tdProfile.setAttribute("isContainer", String.valueOf(isContainer));

        // Parent profile
        if ((parentName != null) && (parentName.length() > 0)) {
            tdProfile.setAttribute("parent", parentName);
        }

        // values
        values.addToIXml(tdProfile, getAll);

        // roles
        IXml tdRoles = tdProfile.addChildElement("Roles");
        Iterator it = getRoles();

        while (it.hasNext()) {
            Object obj = it.next();
            String strRole = (String) obj;

            tdRoles.addChildWithText("Role", strRole);
        }

        return tdProfile;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof Profile) {
            Profile p = (Profile) o;
            // Equality covers the parent, roles, values and container flag. The name, timestamps,
            // depth and change flags are not compared.
            return (parentName.equals(p.parentName) && compareRoles(roles, p.roles) && values.equals(p.values) && (isContainer == p.isContainer));
        } else {
            return false;
        }
    }

    /**
     * Compares roles without regard to order. Two null lists are equal, but a null list and an
     * empty list are not.
     */
    private final boolean compareRoles(List x, List y) {
        if ((x == null) && (y == null)) {
            return true;
        } else if ((x != null) && (y != null)) {
            if (x.size() != y.size()) {
                return false;
            }

            String value;
            Iterator it = x.iterator();

            while (it.hasNext()) {
                value = (String) it.next();

                if (!(y.contains(value))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public boolean hasChanged() {
        return hasChanged;
    }

    void setHasChanged(boolean value) {
        hasChanged = value;
    }

    /**
     * Returns false when no value has oldName, and then nothing changes.
     */
    boolean renameValue(String oldName, String newName) throws ProfileException {
        ProfileValue value = (ProfileValue) values.getItem(oldName);

        if (value == null) {
            return false;
        }

        value.setName(newName);
        // The value object has already been renamed. The collection entry is moved to the new key
        // after it.
        values.renameItem(oldName, newName);

        return true;
    }

    public final int getDepth() {
        return depth;
    }

    /**
     * Called once for each ancestor during calculation, so the depth counts the parent levels
     * above this profile.
     */
    final void incrementDepth() {
        depth++;
    }

    final void resetDepth() {
        depth = 0;
    }

    public boolean isContainer() {
        return isContainer;
    }

    public void setIsContainer(boolean isContainer) {
        this.isContainer = isContainer;
    }
}

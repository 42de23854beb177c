/*
 * Connects the designer to a ProfileSetStorageManager to load, list, create, save, rename and
 * delete stored profile sets, handing sets out wrapped in EditableProfileSet. The storage manager
 * is created lazily for the current OS user, after loading the JDBC driver classes named by the
 * jdbc.drivers property. Saving passes both the edited set and its baseline to the storage
 * manager. Most methods rethrow RuntimeExceptions as WrappedRuntimeException.
 */
package com.valvatia.designer.profiles;

import com.valvatia.BSConfig;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ProfileSetAccess
{
    /**
     * Static, so every ProfileSetAccess instance shares the manager created on first use.
     */
    private static ProfileSetStorageManager    profileStorage = null;

    /**
     * calculateProfileValues(true) runs before wrapping, so the baseline and the working copy both
     * hold the calculated values; getProfileSets does not do this.
     */
    public EditableProfileSet get(String profileName) throws DoesNotExistException, WrappedRuntimeException
    {
        EditableProfileSet es = null;
        try
        {
            ProfileSet ps = getProfileSetStorageManager().getProfileSet(profileName);
            ps.calculateProfileValues(true);
            es = new EditableProfileSet(ps);
            return es;
        } catch(RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    private boolean    primedJDBCDrivers = false;
    /**
     * The flag is set before any loading, so priming runs at most once per instance even if some
     * classes fail. Each failing class only prints a stack trace, and the remaining names are
     * still tried.
     */
    private void primeTheJDBCDriverManager()
    {
        if(primedJDBCDrivers)
            return;
        primedJDBCDrivers = true;

        // Load the driver classes listed in the jdbc.drivers system property
        // (colon separated) and print each loaded class to standard output.
        String s = System.getProperty("jdbc.drivers");
        if(s == null) return;
        StringTokenizer  st = new StringTokenizer(s,":");
        while(st.hasMoreTokens())
        {
            String name = st.nextToken();
            try {
                Class test = Class.forName(name);
                if(test != null)
                    System.out.println(test.toString());
            }
            catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }
    public ProfileSetStorageManager getProfileSetStorageManager()
    {
        if(profileStorage == null)
        {
            // Prime the JDBC driver manager
            primeTheJDBCDriverManager();
            // The manager is created for the user named by the user.name system property.
            profileStorage = new ProfileSetStorageManager(System.getProperty("user.name"));
        }
        return profileStorage;
    }

    /**
     * Orders names case-insensitively and breaks ties case-sensitively, so "abc" and "ABC" both
     * stay in a TreeSet instead of collapsing. Any exception during comparison yields 0, which a
     * TreeSet treats as a duplicate.
     */
    static class ProfileSetListItem implements Comparable
    {
        String    name;
        ProfileSetListItem(String name) { this.name = name; }
        public String toString() { return name; }
        public int compareTo(Object o)
        {
            try
            {
                int i = name.compareToIgnoreCase(((ProfileSetListItem)o).name);
                if(0 == i)
                    i = name.compareTo(((ProfileSetListItem)o).name);
                return i;
            }
            catch(Throwable t)
            {
                return 0;
            }
        }
    
    }

    /**
     * Names pass through a TreeSet to sort them, then each set is fetched by name in a separate
     * storage call and wrapped. Names that are exactly equal appear only once.
     */
    public List getProfileSets() throws WrappedRuntimeException
    {
        List            editablesets = new ArrayList();
        EditableProfileSet            es = null;
        ProfileSetDescription    desc = null;
        Iterator        it  = null;

        try
        {

            List    list    = getProfileSetStorageManager().getProfileSetDescriptions();
            TreeSet set    = new TreeSet();

            for(int i=0;i<list.size();i++)
            {
                desc = (ProfileSetDescription)list.get(i);
                set.add(new ProfileSetListItem(((NamedObject)desc).getName()));
            }

            for(it=set.iterator();it.hasNext();)
            {
                ProfileSetListItem item = (ProfileSetListItem)it.next();
                ProfileSet ps = getProfileSetStorageManager().getProfileSet(item.toString());
                es    = new EditableProfileSet(ps);
                editablesets.add(es);
            }

            return editablesets;
        } catch(RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    public long getLastModified(String name)
    {
        return getProfileSetStorageManager().lastModified(name);
    }

    public List getDescriptions() throws WrappedRuntimeException
    {
        List profileDescriptions = null;
        try
        {
            profileDescriptions = getProfileSetStorageManager().getProfileSetDescriptions();
            return profileDescriptions;
        } catch(RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Returns true whenever it returns, and failures arrive as exceptions. The
     * EditableProfileSet's baseline is not updated here, so a change check keeps reporting changes
     * until resetOriginalProfileSet is called.
     */
    public boolean save(EditableProfileSet eps, boolean forceChangeOvewrite) throws ProfileSetChangedException,
                WrappedRuntimeException
    {
        boolean retval = true;
        try
        {
            getProfileSetStorageManager().saveProfileSet(eps.getProfileSet(), eps.getOriginal(), forceChangeOvewrite);
            return retval;
        } catch(RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * The existence check throws before the set is renamed, and a null description keeps the
     * current one. The baseline passed on by save still carries the old name.
     */
    public boolean saveAs(EditableProfileSet eps, String name, String description, boolean forceChangeOverwrite)
            throws ProfileSetChangedException,
                WrappedRuntimeException, 
                ProfilesetExistsException
    {
        if(getProfileSetStorageManager().doesProfileSetExist(name))
            throw new ProfilesetExistsException(name);

        eps.setName(name);
        if(description != null)
            eps.setDescription(description);

        return save(eps, forceChangeOverwrite);
    }

    public boolean deleteProfileSet(String profileName) throws WrappedRuntimeException
    {
        boolean retval = true;
        try
        {
            // The storage manager's result is returned unchanged.
            retval = getProfileSetStorageManager().removeProfileSet(profileName);
            return retval;
        } catch(RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    public EditableProfileSet createProfileSet(String shortName, String desc, String psToClone) throws ProfileSetChangedException,
            WrappedRuntimeException,
            ProfilesetExistsException
    {
        // Same as the full form, with the new set saved immediately.
        return createProfileSet(shortName, desc, psToClone, true);
    }


    public EditableProfileSet createProfileSet(String profileSetName, String desc, String psToClone, boolean saveAfterCreate) throws ProfileSetChangedException,
                WrappedRuntimeException,
                ProfilesetExistsException
    {
        EditableProfileSet    es    = null;
        ProfileSet            psNewSet = null;

        try
        {
            // if the profilename already exists, throw an exception
            if(getProfileSetStorageManager().doesProfileSetExist(profileSetName))
                throw new ProfilesetExistsException(profileSetName);

            // if we are creating a profile set based on another profile set
            // then get the old one, clone it and set the name to the
            // desired name.
            if(psToClone != null && !psToClone.equals(""))
            {
                ProfileSet psOldSet = getProfileSetStorageManager().getProfileSet(psToClone);
                psNewSet = (ProfileSet)psOldSet.clone();
            }
                // If we are not going off of anything else, we have to create one from scratch
            else
            {
                psNewSet = new ProfileSet();
                Profile defaultProfile = new Profile("Default");
                psNewSet.addProfile(defaultProfile);

                // The default selection handler is read from the configuration,
                // falling back to the explicit handler.
                String defaultHandler = BSConfig.getProperty("valvatia.profiles.default.selection.handler");
                // An unset or empty configuration property falls back to "Explicit Handler".
                if(defaultHandler == null || defaultHandler.length() == 0)
                    defaultHandler = "Explicit Handler";

                psNewSet.setProfileSelectionClass(defaultHandler);
            }

            ((NamedObject)psNewSet).setName(profileSetName);
            ((ProfileSetDescription)psNewSet).setDescription(desc);

            // Save now with the defaults if requested
            if(saveAfterCreate)
                getProfileSetStorageManager().saveProfileSet(psNewSet, null, false);

            // The wrapper's baseline is the new set itself, so a freshly created set starts with
            // no changes.
            es    = new EditableProfileSet(psNewSet);
            return es;
        } catch(RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
    }


    public void renameProfile(
            String profileSetName,
            String profileName, 
            String newName) throws WrappedRuntimeException
    {
        try
        {
            // The rename goes straight to storage and does not touch any EditableProfileSet
            // already loaded.
            getProfileSetStorageManager().renameProfile(profileSetName, profileName, newName);
        } 
        catch(RuntimeException e)
        {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Returns false for null; otherwise changes are detected through ProfileSet.equals between the
     * working copy and the baseline.
     */
    public boolean profilesHaveChanged(EditableProfileSet eps)
    {
        if(eps == null) return false;

        return (!(eps.getProfileSet().equals(eps.getOriginal())));
    }

    public boolean doesProfileSetExist(String psName)
    {
        return getProfileSetStorageManager().doesProfileSetExist(psName);
    }
    
    /**
     * Checks the working copy, so entries that are added but not yet saved count as existing.
     */
    public boolean doesProfileEntryExist(EditableProfileSet eps, String entryName)
    {
        boolean exists = false;
        
        ProfileDefEntry entry = eps.getEntry(entryName);
        if (entry != null)
        {
            exists = true;
        }
        return exists;
    }
}

package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.util.GenericClassFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper class for objects implementing the IProfileSetStorage interface.
 * The wrapper is used in order to provide a facade for allowing a varying set
 * of similar method calls without having to worry whether any of the arguments
 * are non-existant, etc.
 * <p>
 * The class also provides a mechanism for getting an IProfileSetStorage
 * object, given the name of a handler.  This is accomplished using a AppProperties
 * object named 'valvatia.profiles.storage.handler'.
 */
public class ProfileSetStorageManager {
	
	/**
	 * Default AppProperties property name whose value names the storage handler class. The
	 * no-argument and one-argument constructors both fall back to it.
	 */
	public static final String STORAGE_HANDLER_PROPERTY_NAME = "valvatia.profiles.storage.handler";
	private static final String UNIQUEIDPREFIX = "valvatia.profiles.uniqueIDPrefix";
	private static final String PROFILESET = "profileset.";
	
	/**
	 * The current profile set storage implementation in use by this object
	 */
	protected IProfileSetStorage storageHandler = null;
	
	
	/**
	 * Builds a manager without a user name, so setUserName is never called on the handler.
	 */
	public ProfileSetStorageManager()
	{
		this(null);
	}

	/**
	 * This constructor takes the name of the current user.  If this is a 
	 * null value, it is ignored.
	 * 
	 * @param strUserName
	 */
	public ProfileSetStorageManager(String strUserName) 
	{
		this(strUserName, STORAGE_HANDLER_PROPERTY_NAME);
	}

	/**
	 * This constructor takes the name of the current user.  If this is a 
	 * null value, it is ignored.  It also takes the name of an AppProperties
	 * property, which defines the storage handler to be used.
	 * 
	 * @param strUserName
	 * @param strStorageHandlerPropertyName
	 */
	public ProfileSetStorageManager(String strUserName, String strStorageHandlerPropertyName) 
	{
		// Use a GenericClassFactory object to get the storage handler
        GenericClassFactory factory = new GenericClassFactory(strStorageHandlerPropertyName);
        // The factory result is cast without a check. A configured class that does not implement
        // IProfileSetStorage fails here with a ClassCastException.
        storageHandler = (IProfileSetStorage)factory.createHandler();
		// A null user name leaves the handler's user unset rather than clearing it.
		if (strUserName != null)
			storageHandler.setUserName(strUserName);
	
	}

	
	/**
	 * Returns a list of all ProfileSetDescription objects defined.  Each item
	 * in the returned list will be a ProfileSetDescription object.
	 *
	 * @return a list of all ProfileSetDescription objects defined
	 */
	public List getProfileSetDescriptions() throws ProfileException
	{
		return storageHandler.readProfileSetDescriptions();
	}

	/**
	 * Returns a given ProfileSetDescription object.
	 *
	 * @return the ProfileSetDescription object with a given name
	 */
	public ProfileSetDescription getProfileSetDescription(String strId) throws ProfileException
	{
		return storageHandler.readProfileSetDescription(strId);
	}
	
	
	/**
	 * Return a list of ProfileSetDescription objects that have been modified
	 * since a given date.  The date is represented as a long value, as per
	 * all files handled in Java.
	 *  
	 * @param lastModified the long representing the date since when objects should have been modified
	 * @return a list of modified ProfileSetDescription objects
	 */
	public List getProfileSetDescriptions(long lastModified) throws ProfileException
	{
		return storageHandler.readProfileSetDescriptions(lastModified);
	}


	/**
	 * Returns the full profile set given the name of a profile set
	 * @param profileSetName - the name of the profile set to return
	 * @return ProfileSet - read in and converted to ProfileSet object
	 */
	public ProfileSet getProfileSet(String profileSetName) throws ProfileException
    {
        return storageHandler.readProfileSet(profileSetName);
	}


	/**
	 * For the supplied profile set, return the child profile names of the
	 * 'parentProfile'.  The list of returned names is retrieved from the 
	 * underlying storage, rather than having to load all profiles, and then
	 * iterate through them.
	 * <p>
	 * The first parameter is the name of the ProfileSet in question.  The
	 * second parameter is the name of the parent profile for whom child
	 * profiles are required, and the third parameter is a boolean which 
	 * defines whether only container profiles are returned, or only intances.
	 * <p>
	 * The returned value is an iterator over the names of the child profiles
	 * matching the criteria.
	 */
	public Iterator getChildProfiles(String profileSetName, String parentProfile, boolean containers) throws ProfileException
	{
		return storageHandler.getChildProfiles(profileSetName, parentProfile, containers);
	}


	/**
	 * Returns a ProfileSet object identified by name and containing profiles identified by name
	 * <br><b>NOTE:</b> all valueNames must be contained in ProfileDef value array.
	 * @param profileSetName - the name of the ProfileSet
	 * @param profileNames - names of profiles that uniquely identifies the profiles to be returned
	 * @return ProfileSet - newly created ProfileSet object with profiles only and no values
	 */
	public ProfileSet getProfileSet(String profileSetName, Iterator profileNames) throws ProfileException
	{
		return storageHandler.readProfileSet(profileSetName, profileNames);
	}

	
	/**
	 * An overridden version of the base implementation on getProfileSet,
	 * but only returning the profile matching the ProfileSet and profile names.
	 */
	public ProfileSet getProfileSet(String profileSetName, String profileName) throws ProfileException
	{
		// Wraps the single name in a one-element list so the iterator overload does the read. For
		// example, ("Set1", "Gold") reads only the "Gold" profile of "Set1".
		List profileNames = new ArrayList();
		profileNames.add(profileName);
		return getProfileSet(profileSetName, profileNames.iterator());
	}

	
	/**
	 *	Rename a profile.
	 * @param profileSetName
	 * @param previousProfileName
	 * @param newName
	 * @throws ProfileException
	 */
    public void renameProfile(String profileSetName, String previousProfileName, String newName) throws ProfileException {
    	// The rename reaches storage before the cache is cleared, so a rename that throws leaves
    	// the cache as it was. Every cached profile is dropped, not only those of this set.
    	storageHandler.renameProfile(profileSetName, previousProfileName, newName);
		ProfileCache.getProfileCache().clearCachedProfiles();
    }
    /**
     *	Retrieves the last modified time for a profile from the store.
     * @param profileSetName
     * @param profileName
     * @return the last modified time of the profile
     * @throws ProfileException
     */
    public long getLastModified(String profileSetName, String profileName) throws ProfileException {
    	return storageHandler.getLastModified(profileSetName, profileName);
    }
    
    /**
     * Package-private. Reads one profile straight from storage without going through ProfileCache.
     */
    Profile getProfile(String profileSetName, String profileName) throws ProfileException {
    	return storageHandler.readProfile(profileSetName, profileName);  
    }
	
	/**
	 * Return an iterator over profile names matching the segments supplied
	 * @param profileSetName - the name of the profile set
	 * @param segmentNames - an Iterator of Strings, which are the names of the segments
	 * @return an iterator over profile names
	 */
	public Iterator getProfilesBySegment(String profileSetName, Iterator segmentNames) throws ProfileException
	{
		return storageHandler.getProfilesBySegment(profileSetName, segmentNames);
	}

	
	/**
	 * Returns all segments used and the set of profiles associated with each segment.
	 * @param profileSetName
	 * @return a list of the segments in use.
	 * @throws ProfileException
	 */
	public List getSegmentsInUse(String profileSetName) throws ProfileException
	{
		return storageHandler.getSegmentsInUse(profileSetName);
	}


	/**
	 * Returns true if a ProfileSet object with the given String name exists.
	 *
	 * @return true if the Profile Set exists
	 */
	public boolean doesProfileSetExist(String strName) 
	{
		return storageHandler.doesProfileSetExist(strName);
	}

	/**
	 * Write a new ProfileSet object out to our persistent store.  Includes profiles
	 * and values (including inheritance info)
	 * 
	 * @param profileSet - the object containing the new ProfileSet data
	 */
	public void saveProfileSet(ProfileSet profileSet, boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException
	{
		// Write the new ProfileSet object out to persistent store
		storageHandler.writeProfileSet(profileSet, forceChangeOvewrite);

		// Finally, tell the ProfileCache that the underlying data is different...
		ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
	}


	/**
	 * Writes profile data, then evicts from ProfileCache. A changed ProfileDef evicts the whole
	 * set, and an unchanged one evicts only the modified profiles. When originalProfileSet is
	 * null, the cache is not touched.
	 */
	public void saveProfileData(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException
	{
        storageHandler.writeProfileData(profileSet, originalProfileSet, forceChangeOvewrite);
		if (originalProfileSet != null) {
			// check if profileDef has changed
			ProfileDef profileDef = profileSet.getProfileDef();
			ProfileDef originalProfileDef = originalProfileSet.getProfileDef();
			// The definitions of the new and original sets are compared with equals, not by
			// reference.
			if (!profileDef.equals(originalProfileDef)) {
				// Tell the ProfileCache that the underlying data is different.
				ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
			} else {
				// tell the ProfileCache that the values have beed modified
				ProfileCache.getProfileCache().removeModifiedProfiles(profileSet);
			}
		}
	}

	/**
	 * Write a new ProfileSet object out to our persistent store.  Includes profiles
	 * and values (including inheritance info)
	 * 
	 * @param profileSet - the object containing the new ProfileSet data
	 */
	public void saveProfileSet(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException
	{
		// Storage is written first. A write that throws, including ProfileSetChangedException,
		// leaves the cache unchanged.
		storageHandler.writeProfileSet(profileSet, originalProfileSet, forceChangeOvewrite);
		if (originalProfileSet != null) {
			// check if profileDef has changed
			ProfileDef profileDef = profileSet.getProfileDef();
			ProfileDef originalProfileDef = originalProfileSet.getProfileDef();
			if (!profileDef.equals(originalProfileDef)) {
				// Tell the ProfileCache that the underlying data is different...
				ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
			} else {
				// tell the ProfileCache that the values have beed modified
				ProfileCache.getProfileCache().removeModifiedProfiles(profileSet);
			}
		}
		
	}

	/**
	 * Clear the supplied value in all profiles whose parent is the given parent profile,
	 * then write the modified profile data back to storage.
	 */
	public void clearChildValues(String strProfileSetId, String strParentProfile, String strValueName, boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException
	{
		// Reads from storage and clones before editing, so writeProfileData receives both the
		// untouched original and the edited set.
		ProfileSet profileSet = getProfileSet(strProfileSetId);
		ProfileSet originalProfileSet = (ProfileSet)profileSet.clone() ;
		
		for (Iterator profiles = profileSet.getProfiles(); profiles.hasNext(); )
		{
			Profile profile = (Profile)profiles.next();
			// Only direct children match; the comparison is exact and case-sensitive. A grandchild
			// whose parent is another child keeps its value.
			if (profile.getParent().equals(strParentProfile)) 
			{
				profile.removeValue(strValueName);
			}
		}
		
		saveProfileData(profileSet, originalProfileSet, forceChangeOvewrite);
	}

	/**
	 * Deletes a ProfileSet with the given case-sensitive string name.  Returns
	 * true if the delete was successful.
	 *
	 * @param strName the case-sensitive string name of the profile set
	 * @return true if the Profile Set was deleted
	 */
	public boolean removeProfileSet(String strName) throws ProfileException
	{
		// The set is loaded only so it can be evicted from the cache. A null result skips
		// eviction, and the delete still runs.
		ProfileSet profileSet = getProfileSet(strName);
		if (profileSet != null)
		{
			ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
		}
		// Eviction has already happened even if this returns false.
		return storageHandler.deleteProfileSet(strName);
	}
	
	
	/**
	 * Create a unique ID for the given profile, by lowercasing the given string,
	 * and only including chars which are letters, digits, and periods.
	 */
	public String makeProfileUniqueID(String profileSetName)
	{
		// Convert the supplied profile set name to lower case, and remove any
		// non alpha-numeric characters, except for periods.
		profileSetName = profileSetName.trim().toLowerCase();
		// Example: " My Set.v2! " becomes "myset.v2". With prefix "abc" configured, it becomes
		// "abcprofileset.myset.v2". A null name throws NullPointerException at trim(). A name with
		// no valid characters gives "" or only the prefix part.
		StringBuffer fileName = new StringBuffer();
		int count = profileSetName.length();
		for (int i=0; i<count; i++)
		{
			char ch;
			if (validChar(ch = profileSetName.charAt(i)))
			{
				fileName.append(ch);
			}
		}
		
		// The next step is to check if there is a configured prefix to insert.
		String strPrefix = BSConfig.getProperty(UNIQUEIDPREFIX);
		// An empty prefix property is treated the same as an unset one.
		if (strPrefix != null && strPrefix.length() > 0)
			fileName.insert(0, strPrefix + PROFILESET);
		
		return fileName.toString();
	}
	
	
	/**
	 * Returns true of this is a valid character
	 */
	private boolean validChar(char ch)
	{
		// isLetterOrDigit is Unicode-aware, so accented letters and non-Latin digits pass. Spaces,
		// hyphens and underscores are dropped.
		if (ch == '.' || Character.isLetterOrDigit(ch))
			return true;
		else
			return false;
	}

	/**
	 * Single-argument form: asks storage for the named set's modified time.
	 * getLastModified(String, String) gives one profile's time instead.
	 */
	public long lastModified(String strName) throws ProfileException
	{
		return storageHandler.getLastModified(strName);
	}
	
}

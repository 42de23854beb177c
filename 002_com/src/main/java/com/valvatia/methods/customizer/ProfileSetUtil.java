package com.valvatia.methods.customizer;

import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the profile set being edited together with a snapshot of it as it was loaded; saving hands
 * both to the storage manager so it can compare them.
 */
public class ProfileSetUtil 
{
	protected ProfileSetStorageManager psStorageManager = null;
	protected ProfileSet currentProfileSet = null;
	protected ProfileSet unmodifiedProfileSet = null;


	/**
	 * A null profileNames loads the whole profile set. A non-null iterator loads only the named
	 * profiles.
	 */
	public ProfileSetUtil(String uid, String profileSetName,  Iterator profileNames) 
	throws ProfileException
	{
		psStorageManager = new ProfileSetStorageManager(uid);
		getProfileSet(profileSetName,profileNames); 
	}


	public ProfileSetUtil(String uid, String profileSetName)
	throws ProfileException
	{
		// createNamesIterator(null) returns null, so this loads every profile in the set.
		this(uid, profileSetName,createNamesIterator(null));
	}


	public ProfileSetUtil(String uid, String profileSetName, String profileName) 
	throws ProfileException
	{
		// A null or empty profileName gives a null iterator, so the whole set is loaded.
		this(uid,  profileSetName, createNamesIterator(profileName));
	}


	public ProfileSet getCurrentProfileSet() {return currentProfileSet;}


	public String getName() {return currentProfileSet.getName();}
	

	public IXml getAssociatedModels() 
	{
	    // Returns null rather than an empty "models" element when no set is loaded.
	    if (currentProfileSet == null) {
           return null;	    	
	    }
	    
		Iterator it = currentProfileSet.getModels();
		IXml xModels = XmlUtil.create("models"); 
		while (it.hasNext()) {
			xModels.addChildWithText("model", (String)it.next());	
		}
		return xModels;
	}


	public IXml getProfileSetList()  
	throws ProfileException
	{
		List psdList = null;
		psdList = psStorageManager.getProfileSetDescriptions(); 
		IXml xProfileSetList = new TaggedData("ProfileSetList");
		IXml xCurProfileSet = null;
		ProfileSetDescription psDesc = null;
		
		for (int i = 0; i < psdList.size(); i++) {
			psDesc = (ProfileSetDescription) psdList.get(i);
			xCurProfileSet = xProfileSetList.addChildElement("ProfileSet");
			// Shows the name after its last '.', then the description. For example, "a.b.Orders"
			// with description "x" gives "Orders - x". A name without '.' is shown whole, since
			// lastIndexOf returns -1 and +1 makes it 0.
			xCurProfileSet.addChildWithText(
			    "text",
				psDesc.getName().substring(psDesc.getName().lastIndexOf('.')+1)
				+ " - " +
				psDesc.getDescription()
			);
			xCurProfileSet.addChildWithText(
				"value", psDesc.getName()
			);	
		}
		return xProfileSetList;
	}


	public void setProfileSelectionClass(String strProfileSelectionClass) 
	{
        currentProfileSet.setProfileSelectionClass(strProfileSelectionClass);
	}
	

	public void setProfileValueClass(String strProfileValueClass) 
	{
        currentProfileSet.setValueClass(strProfileValueClass);
	}
	

	/**
	 * After saving, the set is reloaded with the same profile names, so the snapshot matches the
	 * saved state. The names iterator is built from the old set before getProfileSet replaces
	 * currentProfileSet.
	 */
	public void saveProfileSet(boolean bSaveBit) 
	throws ProfileException, ProfileSetChangedException 
	{
		psStorageManager.saveProfileSet(
		    currentProfileSet, unmodifiedProfileSet, bSaveBit
		);
		getProfileSet(
		    currentProfileSet.getName(), 
		    createProfileNamesIterator(currentProfileSet)
		);
	}


	public IXml getProfileList() 
	{
		Iterator i = currentProfileSet.getProfiles();
		IXml xProfileList = XmlUtil.create("ProfileList");

		while (i.hasNext()) {
			Profile profile = (Profile) i.next();
			String sProfileName = profile.getName(); 
			xProfileList.addChildWithText("profile", sProfileName);
		}
		return xProfileList;
	}


	/**
	 * Nests profiles by parent name, in the order the set returns them. A parent not seen yet is
	 * added at the top level. A profile met more than once can appear under several nodes.
	 */
	public IXml getProfileTree() 
	{
		IXml xProfileTree = XmlUtil.create("ProfileTree");
		Iterator itProfiles = currentProfileSet.getProfiles();
		Profile curProfile = null;
		IXml xProfilePosition = null;

    	String sProfileName = null;
    	String sProfileParent = null;

    	IXml xParent = null;
    	IXml xChild = null;

    	Hashtable htProfilePositions = new Hashtable();

		while(itProfiles.hasNext()) {
			curProfile = (Profile) itProfiles.next();

			sProfileName = curProfile.getName();
			sProfileParent = curProfile.getParent();
			// An empty parent name counts the same as no parent.
			if (sProfileParent == null || sProfileParent.equals("")) {
				// Either this is a top level Profile (ex. Default - Condition)
				// or we have a profile set with an invalid tree structure. If
				// it is already in the table, ignore it (assume invalid structure).
				// Otherwise, add it to the root of the IXml doc and add it to the
				// htProfilePositions table.

				if ((xProfilePosition = (IXml) htProfilePositions.get(sProfileName)) == null) {
					xProfilePosition = xProfileTree.addChildWithText("profile", sProfileName);
					htProfilePositions.put(sProfileName, xProfilePosition);
				}

			}
			else {
				// We have a non-top level Profile (ex. Default - AddressBook). If the Profile already
				// exists in the table (has already been accessed as a parent) then add it as a child.
				// Otherwise, add it as a child and add it to the htProfilePositions table for future
				// reference.

				xParent = (IXml) htProfilePositions.get(sProfileParent);
				xChild = (IXml) htProfilePositions.get(sProfileName);

				if (xParent == null && xChild == null) {
                     // This is the first time we've seen either the parent or the node.
                     // Add a new child to the top-level and add both the parent and the new
                     // child to the htProfilePositions table.

					xParent = xProfileTree.addChildWithText("profile", sProfileParent);
					htProfilePositions.put(sProfileParent,xParent);

                    xProfilePosition = xParent.addChildWithText("profile", sProfileName);
					htProfilePositions.put(sProfileName, xProfilePosition);
				}
				else if (xParent == null && xChild != null) {
					 // here we have a parent-less child - add the parent and
					 // replicate the child in the tree under the parent.

					xParent = xProfileTree.addChildWithText("profile", sProfileParent);
					htProfilePositions.put(sProfileParent,xParent);
					xParent.addChildElement(xChild);
				}
				else if (xParent != null && xChild == null) {
                    // we already have a parent - just add the new child

					xProfilePosition = xParent.addChildWithText("profile", sProfileName);
					htProfilePositions.put(sProfileName, xProfilePosition);
				}
				else if (xParent != null && xChild != null) {
                    // this is bad - we have both a parent and a child and we
                    // don't know which one is the true parent of the child.
                    // Just replicate the Child under the Parent

					xParent.addChildElement(xChild);
				}
			}
		}
		return xProfileTree;
	}
	

	/**
	 * Returns null when either the profile or the value does not exist.
	 */
	public String getData(String sProfileName, String sValueName) 
	{
		String data = null;
		Profile curProfile = currentProfileSet.getProfile(sProfileName);
		if (curProfile != null) {
			ProfileValue value = curProfile.getValue(sValueName);
			if (value !=  null) {
				data = value.getData();										
			}
		}
		return data;
	}
	

	/**
	 * Returns the string "true" or "false", or null when the profile or value does not exist.
	 */
	public String isValueFinal(String sProfileName, String sValueName) 
	{
		String data = null;
		Profile curProfile = currentProfileSet.getProfile(sProfileName);
		if (curProfile != null) {
			ProfileValue value = curProfile.getValue(sValueName);
			if (value !=  null) {
				if (value.getFinal()) {
					data = "true";
				}
				else {
					data = "false";
				}
			}
		}
		return data;
	}
	

	public String isValueInherited(String sProfileName, String sValueName) 
	{

		String data = null;
		Profile curProfile = currentProfileSet.getProfile(sProfileName);
		if (curProfile != null) {
			ProfileValue value = curProfile.getValue(sValueName);
			if (value !=  null) {
				if (value.getInherited()) {
					return "true";
				}
				else {
					return "false";
				}
			}
		}
		return data;
	}
	

	/**
	 * Throws if the profile or value is missing. Both sides are trimmed and null is treated as "",
	 * so changes that only add or remove whitespace are ignored. A real change stores the trimmed
	 * text.
	 */
	public void setData(String sProfileName, String sValueName, String sData) 
	throws ProfileException 
	{

	    // Since this is the customizer, the only validation required is to ensure that
		// the data hasn't changed. If it has, then save this data to the ProfileSet

		ProfileValue curValue = null;
		Profile currentProfile = currentProfileSet.getProfile(sProfileName);

		if (currentProfile == null) {
			throw new ProfileException("The specified Profile does not exist - " + sProfileName);
		}

		curValue = currentProfile.getValue(sValueName);

		if (curValue == null) {
			throw new ProfileException("The specified Profile Value does not exist - " + sValueName);
		}

		String curData = curValue.getData();
		if (curData == null) {
			curData = "";
		}
		else {
			curData = curData.trim();
		}

		if (sData == null) {
			sData = "";
		}
		else {
			sData = sData.trim();
		}

		// sData is never null here because of the step above, so only the comparison matters.
		if (sData != null && !curData.equals(sData)) {
			curValue.setData(sData);
			// Since a user has explicitly set data for this value, it should
			// no longer be marked as inherited
			if (curValue.getInherited()) {
				curValue.setInherited(false);
			}
		
			// Recalculate all inherited values (in case there are values that
			// inherited from this cell that need to be re-inherited
			currentProfileSet.calculateProfileValues(false);
		}
	}
	

	/**
	 * Evicts the cached copy by set name, so later reads go back to storage.
	 */
	protected void removeFromCache() 
	{
		ProfileDataManager pd = new ProfileDataManager();
		pd.removeCachedProfileSet(getName());
	}
	

	/**
	 * The name is passed through cleanProfileName, so it may differ from the argument. A null
	 * parent becomes "Default". An empty parent is kept and later shows as top level in
	 * getProfileTree.
	 */
	public Profile createProfile(String sProfileName,String sProfileParent) 
	throws ProfileException 
	{
		sProfileName = cleanProfileName(sProfileName);
		Profile newProfile = new Profile(sProfileName);
		if (sProfileParent != null) {
			newProfile.setParent(sProfileParent);
		}
		else {
			newProfile.setParent("Default");	
		}
		
		currentProfileSet.addProfile(newProfile);
									
		return newProfile;
	}	
	

	/**
	 * Trims, then removes every character listed below, one character at a time. For example, "
	 * My-Profile.1 " becomes "MyProfile1". A name made only of these characters becomes "". A null
	 * name throws at trim.
	 */
	public static String cleanProfileName( String profileName){
		
		String badCharString = " !@#$%^&*()-+={}|.<>,?/\\[]`~';:\"";
	    
	    profileName = profileName.trim();
	    
	    int badCharLength = badCharString.length();
	    
	    for (int j=0; j < badCharLength; j++){
	    	String tempChar = badCharString.substring(j, j+1);
	    	profileName = reformString(profileName, tempChar, false);
	    }
	    
	    return profileName;
	}
	
	/**
	 * Removes every non-overlapping occurrence of searchStr. With capFirstLetter, the first
	 * character of each remaining segment is upper-cased.
	 */
	private static String reformString(String strIn, String searchStr, boolean capFirstLetter)
	{
		String sbuf = strIn;
		if (sbuf == null)
		{
			return null;
		}
		// With no match, the input string is returned unchanged.
		int eIndex = sbuf.indexOf(searchStr);
				
		if (eIndex != -1)
		{				
			StringBuffer sb1 = new StringBuffer(128);
			int sIndex = 0;
			boolean bAtEnd = false;
			while (true)
			{
				if (eIndex == -1)
				{
					// bAtEnd is set when the last match ends the string. It skips the tail, where
					// substring(sIndex, sIndex+1) would run past the end.
					if (!bAtEnd)
					{
						if (capFirstLetter)
						{
							String strTmp = sbuf.substring(sIndex, sIndex+1);
							strTmp = strTmp.toUpperCase();
							sb1.append(strTmp);
							sb1.append(sbuf.substring(sIndex+1));
						}
						else
						{
							sb1.append(sbuf.substring(sIndex));
						}
					}
					break;
				}
				
				if (capFirstLetter)
				{
					String strTmp = sbuf.substring(sIndex, sIndex+1);
					strTmp = strTmp.toUpperCase();
					sb1.append(strTmp);
					sb1.append(sbuf.substring(sIndex+1, eIndex));
				}
				else
				{
					sb1.append(sbuf.substring(sIndex, eIndex));
				}
				// Searching resumes after the whole match, so matches never overlap.
				sIndex = eIndex + searchStr.length();
				if (sIndex >= sbuf.length())
				{
					eIndex = -1;
					bAtEnd = true;
				}
				else
				{
					eIndex = sbuf.indexOf(searchStr, sIndex);
				}
			}
			
			sbuf = sb1.toString();			
		}
		return sbuf;
	}
	

	private ProfileSet getProfileSet(String strProfileSetName, Iterator profileNames) 
	throws ProfileException 
	{
    	if (profileNames != null) {
    		currentProfileSet = psStorageManager.getProfileSet(strProfileSetName, profileNames);
    	}
    	else {
    		currentProfileSet = psStorageManager.getProfileSet(strProfileSetName);
    	}
    	
		// Values are calculated before cloning, so the as-loaded snapshot holds the computed
		// values the save compares against.
		currentProfileSet.calculateProfileValues();

    	// Make a copy of the ProfileSet as it was initially loaded by the
    	// ProfileSetStorageManager - this is needed by the save because 
    	// the save needs to compare the as-loaded and the current
    	// (modified) Profile Set
    	unmodifiedProfileSet = (ProfileSet) currentProfileSet.clone();
		return currentProfileSet;
	}
	

	/**
	 * Returns null, not an empty iterator, for a null or empty name. getProfileSet treats null as
	 * "load all profiles".
	 */
	private static Iterator createNamesIterator(String profileName) 
	{
		Iterator names = null;
    	if (profileName != null && profileName.length() > 0) {
			List profileNames = new ArrayList();
			profileNames.add(profileName);
			names = profileNames.iterator();
    	}
		return names;
	}
	

	/**
	 * Copies the names into a list now, so the iterator does not depend on a profile set that is
	 * about to be replaced.
	 */
	private static Iterator createProfileNamesIterator(ProfileSet profileSet) 
	{
		ArrayList profileNames = new ArrayList();
		Iterator i = profileSet.getProfiles();
		while (i.hasNext()) {
			profileNames.add(((Profile)i.next()).getName());
		}
		return profileNames.iterator();
	}
	
}

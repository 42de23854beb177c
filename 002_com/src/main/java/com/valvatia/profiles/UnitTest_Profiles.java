/*
 * Builds a profile set in memory with a four-entry definition and five named profiles, saves it
 * through ProfileSetStorageManager, reads it back, and checks that the saved and loaded copies are
 * equal. It then calculates profile values, edits a cloned copy and saves the edited data against
 * the original, and finally loads the profiles listed as children of "Default". Any
 * ProfileSetChangedException or other exception is rethrown as TestFailedException, so the test
 * passes only if main returns normally.
 */
package com.valvatia.profiles;

import com.valvatia.buildtools.TestFailedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tests storing, reading and updating ProfileSets.
 */
public class UnitTest_Profiles
{
	public static void main(String[] args) throws TestFailedException
	{
		try
		{
			String profileSetName = "regionTest";

			// **************************************************************************************
			// test storing a profile set
			// **************************************************************************************
			ProfileSetStorageManager profileStorage = new ProfileSetStorageManager("Test User");
			// The first save below passes false for overwrite, so any set left over from an
			// earlier run is removed before the save.
			profileStorage.removeProfileSet(profileSetName); // start completely fresh

			ProfileSet profileSet = new ProfileSet(profileSetName, "Sample ProfileSet");
			ProfileDef profileDef = new ProfileDef();
			profileSet.setProfileDef(profileDef);
			ProfileDefEntry profileDefEntry;
			profileDefEntry = new ProfileDefEntry("ManagerName", "TextInput", "Set Manager's Name", "");
			profileDefEntry.setIsRuntime(true);
			profileDef.addEntry(profileDefEntry);
			profileDefEntry = new ProfileDefEntry("ManagerPhone", "TextInput", "Set Manager's Phone Number", "");
			profileDefEntry.setIsRuntime(true);
			profileDef.addEntry(profileDefEntry);
			profileDefEntry = new ProfileDefEntry("DisplayPhone", "CheckBox", "Display Manager's Phone Number", "");
			profileDef.addEntry(profileDefEntry);
			profileDefEntry = new ProfileDefEntry("Commission", "TextInput", "Percent Commission on Sales", "");
			profileDef.addEntry(profileDefEntry);

			// "Default" supplies a value for all four definition entries, while the later profiles
			// supply only some of them.
			Profile profile = new Profile("Default");
			ProfileValue value = new ProfileValue("ManagerName", "None");
			profile.addValue(value);
			value = new ProfileValue("ManagerPhone", "0000-0000");
			profile.addValue(value);
			value = new ProfileValue("Commission", "10.0");
			profile.addValue(value);
			value = new ProfileValue("DisplayPhone", "true");
			profile.addValue(value);
			profileSet.addProfile(profile);

			profile = new Profile("EastCoast");
			value = new ProfileValue("ManagerName", "Alex M.");
			profile.addValue(value);

			value = new ProfileValue("ManagerPhone", "123-4567");
			profile.addValue(value);

			value = new ProfileValue("Commission", "25.0");
			// Commission in EastCoast is marked final, the only value in this set with that flag.
			value.setFinal(true);
			profile.addValue(value);

			profileSet.addProfile(profile);

			// The second argument is the name of EastCoast, the profile just added; NH_Name later
			// passes NH's name the same way to the next two profiles.
			profile = new Profile("NH", profile.getName());

			value = new ProfileValue("ManagerName", "Chris T.");
			profile.addValue(value);
			value = new ProfileValue("ManagerPhone", "555-1212");
			profile.addValue(value);
			profile.addRole("Role1"); profile.addRole("Role2");
			profileSet.addProfile(profile);
			String NH_Name = profile.getName();

			// TestUser adds no values of its own and no roles.
			profile = new Profile("TestUser", NH_Name);
			profileSet.addProfile(profile);

			profile = new Profile("Portsmouth", NH_Name);
			value = new ProfileValue("ManagerName", "ABCDE");
			profile.addValue(value);
			value = new ProfileValue("ManagerPhone", "555-123456");
			profile.addValue(value);
			profile.addRole("RoleA"); profile.addRole("RoleB");
			profileSet.addProfile(profile);

			// now write it and get it back
			profileStorage.saveProfileSet(profileSet, null, false); // never written before, so overwrite = false
			ProfileSet newProfileSet = profileStorage.getProfileSet(profileSetName);
			// This comparison relies on ProfileSet.equals to compare content, since newProfileSet
			// is a separate object read back from storage.
			if (!newProfileSet.equals(profileSet))
			{
				throw new TestFailedException("Saved ProfileSet does not match the original");
			}

			// try a ProfileSet with calculateProfileValues()
			profileSet.calculateProfileValues();
			// Only the in-memory set was calculated, so a still-equal result would mean
			// calculation had no visible effect.
			if (newProfileSet.equals(profileSet))
			{
				throw new TestFailedException("Calculated ProfileSet does match the original and should not");
			}

			ProfileSet originalProfileSet = profileStorage.getProfileSet(profileSetName, NH_Name);
			originalProfileSet.calculateProfileValues();
			// Cloning keeps originalProfileSet unedited, so saveProfileData receives both the
			// edited set and the state it started from.
			ProfileSet changedProfileSet = (ProfileSet)originalProfileSet.clone();

			// Despite the variable name, this looks up the profile named by NH_Name, not
			// EastCoast.
			Profile eastCoast = changedProfileSet.getProfile(NH_Name);
			ProfileValue valueData = eastCoast.getValue("ManagerName");
			valueData.setData("Bob");

            profileStorage.saveProfileData(changedProfileSet, originalProfileSet, false);

			// read the child profiles of "Default" and load them as a ProfileSet
            List segment = new ArrayList();
			// Each element is cast to ProfileDescription, and only its name is kept to build the
			// list of profiles to load.
			Iterator profiles = profileStorage.getChildProfiles(profileSetName, "Default", true);
			while (profiles.hasNext())
			{
				ProfileDescription profileDescription = (ProfileDescription)profiles.next();
				segment.add (profileDescription.getName());
			}
			// The returned set is not inspected; this step only checks that loading by a list of
			// names throws nothing.
			profileStorage.getProfileSet(profileSetName, segment.iterator());

		} catch (ProfileSetChangedException ex) {
			String strChanged = "";
			List changed = ex.getChangedProfiles();
			// getChangedProfiles may return null, in which case only the exception message is
			// reported.
			if (changed != null)
			{
				strChanged = changed.toString();
			}
			throw new TestFailedException (ex.getMessage() + " " + strChanged);
		} catch (Exception ex) {
			 throw new TestFailedException (ex.getMessage());}
	}
}

/*
 * Runs an end-to-end check of a database-backed storage handler. It builds an in-memory profile
 * set (a definition, a Default container, a child container and a leaf), writes it, reads it back
 * and compares the two with equals. It then repeats the same cycle for a data update, a structure
 * update and a definition-entry rename: re-read the stored copy, clone it, edit the clone, write
 * both. Later steps probe lookups, segment queries, partial reads, renames, dotted qualified names
 * and apostrophes in names. Round-trip mismatches throw TestFailedException; most other
 * expectations only print a "good" or "bad" line and the run goes on.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.buildtools.TestFailedException;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileDescription;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class drives the unit test for the storage handler classes.
 */
public class UnitTest_StorageHandler {
/**
 * Steps run in a fixed order, and each one depends on what earlier writes left in storage. Only
 * three things abort the run: a failed round-trip comparison, the calculated-set check, and the
 * handler's checked exceptions, which the catch blocks convert.
 */
public void runTest() throws TestFailedException {

	// t0 and t1 are reused around every timed call, so each printed figure is wall-clock
	// milliseconds for that call alone.
	long						t0=0, t1=0;
	boolean						exists=false;
	Properties					connectProps=null;
	// Typed as the base class, so only methods reachable through BaseStorageHandler are used,
	// although a DbStorageHandlerImpl is created.
	BaseStorageHandler			sh=null;
	

	try { 
		// JDBC's DriverManager loads the colon-separated driver classes named in the jdbc.drivers
		// property when it initialises, so this must be set before the handler first touches JDBC.
		System.setProperty(
			"jdbc.drivers", 
			"com.inet.tds.TdsDriver:com.microsoft.jdbc.sqlserver.SQLServerDriver:oracle.jdbc.driver.OracleDriver:COM.ibm.db2.jdbc.net.DB2Driver");
		t0 = System.currentTimeMillis();
		sh = new DbStorageHandlerImpl();
		t1 = System.currentTimeMillis();
		System.out.println("Created storage handler in " + Long.toString(t1-t0) + " milliseconds.");
		
		// The login name serves twice: as the handler's user and as the prefix of the test set's
		// name.
		String userName = System.getProperty("user.name");
		sh.setUserName(userName);

		
		// Create a test profile set
		String						name = userName + '@' + new Date(System.currentTimeMillis()).toString();
		// The set name is user plus Date.toString(), which has one-second resolution. Two runs by
		// the same user in the same second would pick the same name; the existence check below
		// deletes such a leftover.
		ProfileSet					ps = new ProfileSet();
		
		ps.setName(name);
		ps.setDescription("Sample profile set for unit testing the storage handlers");
		// Unqualified naming means profiles and parents are referred to by bare names such as
		// "EastCoast", unlike the qualified set built near the end.
		ps.setUseQualifiedProfileNames(false);
		ps.addModel("avery");
		ps.addModel("blake");
		ps.addModel("casey");
		ps.addModel("drew");
		ps.addModel("emery");
	
		// A few definition entries
		ProfileDef					pd = new ProfileDef();	
		
		ps.setProfileDef(pd);
		// Four entries, each given a name, a widget type, a prompt and an empty final argument.
		// Every ProfileValue below refers to one of these names.
		pd.addEntry(new ProfileDefEntry("ManagerName", "TextInput", "Set Manager's Name", ""));
		pd.addEntry(new ProfileDefEntry("ManagerPhone", "TextInput", "Set Manager's Phone Number", ""));
		pd.addEntry(new ProfileDefEntry("DisplayPhone", "CheckBox", "Display Manager's Phone Number", ""));
		pd.addEntry(new ProfileDefEntry("Commission", "TextInput", "Percent Commission on Sales", ""));
		
		// Set the default profile
		Profile defaultProfile = new Profile("Default");
		// The one-argument constructor gives no parent, so Default is the root container of the
		// hierarchy.
		defaultProfile.setIsContainer(true);
		
		// Give default profile values
		ProfileValue value = new ProfileValue("ManagerName", "None");
		// Default supplies all four entries, so every descendant has an ancestor value for each.
		defaultProfile.addValue(value);
		value = new ProfileValue("ManagerPhone", "0000-0000");
		defaultProfile.addValue(value);
		value = new ProfileValue("Commission", "10.0");
		defaultProfile.addValue(value);
		value = new ProfileValue("DisplayPhone", "true");
		defaultProfile.addValue(value);

		ps.addProfile(defaultProfile);
		
		// Add another container profile
		Profile cg = new Profile("EastCoast", "Default");
		// The two-argument constructor takes (name, parent), placing EastCoast under Default.
		cg.setIsContainer(true);
		// add the roles
		cg.addRole("gold");
		cg.addRole("silver");
		cg.addRole("bronze");
		// give it some profile values
		value = new ProfileValue("ManagerName", "Jordan Vale");
		cg.addValue(value);
		value = new ProfileValue("ManagerPhone", "123-4567");
		cg.addValue(value);
		value = new ProfileValue("Commission", "25.0");	
		value.setFinal(true);	// children cannot override it
		cg.addValue(value);
		
		// add to the profile set
		ps.addProfile(cg);
		
		// Add another profile
		Profile pg = new Profile("NH", "EastCoast");
		// NH is a leaf under EastCoast and sets only two of the four entries.
		pg.setIsContainer(false);
		
		value = new ProfileValue("ManagerName", "Morgan Reed");
		pg.addValue(value); 
		value = new ProfileValue("ManagerPhone", "555-1212");
		pg.addValue(value); 
		
		// add to the profile set
		ps.addProfile(pg);
			
		// Check for existence of profile set first
		t0 = System.currentTimeMillis();
		// Removing a same-named set first means the write below always starts from empty storage
		// for this name.
		exists = sh.doesProfileSetExist(ps.getName());
		t1 = System.currentTimeMillis();
		System.out.println("Checked for a profile set in " + Long.toString(t1-t0) + " milliseconds.");
		if (exists == true) {
			t0 = System.currentTimeMillis();
			sh.deleteProfileSet(ps.getName());
			t1 = System.currentTimeMillis();
			System.out.println("Deleted old profile set in " + Long.toString(t1-t0) + " milliseconds.");
		}
		
		// Store it	
		t0 = System.currentTimeMillis();
		// The two-argument form writes a set that has no earlier stored version to compare
		// against.
		sh.writeProfileSet(ps, false);
		t1 = System.currentTimeMillis();
		System.out.println("Stored profile set in " + Long.toString(t1-t0) + " milliseconds.");
		
		// Read it back
		ProfileSet psFromSH = null;
		t0 = System.currentTimeMillis();
		psFromSH = sh.readProfileSet(name);
		t1 = System.currentTimeMillis();
		System.out.println("Read profile set in " + Long.toString(t1-t0) + " milliseconds.");
		
		// If toString prints "SAME" while equals fails, the difference lies in state that toString
		// does not show; both dumps are printed to help tell which.
		if (! ps.equals(psFromSH)) {
			String s1,s2;
			s1 = ps.toString();
			s2 = psFromSH.toString();
			if (s1.equals(s2)) {
				System.out.println("SAME");
			} else {
				System.out.println("DIFFERENT");
			}
			System.out.println();
			System.out.println(s1);
			System.out.println();
			System.out.println(s2);
			throw new TestFailedException("Saved profile set does not match the original");
		}
		
		// Calculate the values
		ps.calculateProfileValues();
		if (ps.equals(psFromSH)) {
			throw new TestFailedException("Calculated profile set matches the original and it should not");
		}
		
		// find the segments
		t0 = System.currentTimeMillis();
		// The list is expected to hold Strings. Any other element makes the cast below throw
		// ClassCastException, which is not caught here and reaches main.
		List l = sh.getSegmentsInUse(ps.getName());
		t1 = System.currentTimeMillis();
		System.out.println("Searched for used segments in " + Long.toString(t1-t0) + " milliseconds.");
		Iterator i = l.iterator();
		while(i.hasNext()) {
			System.out.println("Segment: " + (String)i.next());
		}
		
		/*********************************
		 * Test writing of profile data
		 *********************************/
		// Read it to be updated
		ProfileSet psOriginal = sh.readProfileSet(name);
		// The clone is edited and psOriginal is kept as the before-image. The test depends on the
		// edits below reaching only psChanged.
		ProfileSet psChanged = (ProfileSet)psOriginal.clone();
		psChanged.setDescription("updated at " + new Date(System.currentTimeMillis()).toString());
		Profile pChanged = psChanged.getProfile("EastCoast");
		value = pChanged.getValue("ManagerName");
		// getValue hands back the profile's own value object, so setData edits EastCoast's
		// ManagerName inside psChanged.
		value.setData("AAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

		t0 = System.currentTimeMillis();
		// Both the edited copy and its pre-edit baseline are passed, so the handler gets the
		// before and after states.
		sh.writeProfileData(psChanged, psOriginal, false);
		t1 = System.currentTimeMillis();
		System.out.println("Updated profile data in " + Long.toString(t1-t0) + " milliseconds.");
		
		// Read it back
		psFromSH = sh.readProfileSet(name);
		// The re-read is compared with psChanged, not ps, because the stored set should now
		// reflect the edits.
		if (! psChanged.equals(psFromSH)) {
			String s1,s2;
			s1 = psChanged.toString();
			s2 = psFromSH.toString();
			if (s1.equals(s2)) {
				System.out.println("SAME");
			} else {
				System.out.println("DIFFERENT");
			}
			System.out.println();
			System.out.println(s1);
			System.out.println();
			System.out.println(s2);
			throw new TestFailedException("Saved profile set does not match the original");
		}					


		/******************************
		 * Test structure modifications
		 ******************************/
		// Modify the profile set
		psOriginal = sh.readProfileSet(name);
		psChanged = (ProfileSet)psOriginal.clone();
		psChanged.setDescription("Updated structure");
		ProfileDef pdChanged = psChanged.getProfileDef();
		// add a new definition entry
		pdChanged.addEntry(new ProfileDefEntry("foo", "TextInput", "Input text", null));
		// update the default profile
		Profile dpChanged = psChanged.getDefaultProfile();
		// give default profile values
		dpChanged.addValue(new ProfileValue("foo", "foo data rama"));
		// The prompt is edited in place on the entry held by the cloned definition.
		ProfileDefEntry pdEntryChanged = pdChanged.getEntry("Commission");
		pdEntryChanged.setUIPrompt("% Commission on Total Sales");
		// Give parent to NH
		Profile pNew = psChanged.getProfile("NH");
		// NH moves from EastCoast to Default. The child-profile queries below rely on this: NH
		// must now be a direct child of Default.
		pNew.setParent("Default");
		// Now write it
		t0 = System.currentTimeMillis();
		// Structure changes use the three-argument writeProfileSet with true, given the new set
		// and the stored baseline.
		sh.writeProfileSet(psChanged, psOriginal, true);
		t1 = System.currentTimeMillis();
		System.out.println("Updated profile structure in " + Long.toString(t1-t0) + " milliseconds.");
		
		// Read it back
		psFromSH = sh.readProfileSet(name);
		if (! psChanged.equals(psFromSH)) {
			String s1,s2;
			s1 = psChanged.toString();
			s2 = psFromSH.toString();
			if (s1.equals(s2)) {
				System.out.println("SAME");
			} else {
				System.out.println("DIFFERENT");
			}
			System.out.println();
			System.out.println(s1);
			System.out.println();
			System.out.println(s2);
			throw new TestFailedException("Saved profile set does not match the original");
		}
		
		/**********************************
		 * Test structure modifications
		 * (entry rename)
		 **********************************/
		// Modify the profile set
		psOriginal = sh.readProfileSet(name);
		psChanged = (ProfileSet)psOriginal.clone();
		psChanged.setDescription("Updated structure by rename");
		
		// After this rename, Default's value for "foo" must be stored under "foobar" for the
		// re-read to equal psChanged.
		psChanged.renameDefEntry("foo", "foobar");
		// Now write it
		t0 = System.currentTimeMillis();
		sh.writeProfileSet(psChanged, psOriginal, true);
		t1 = System.currentTimeMillis();
		System.out.println("Updated profile structure by rename in " + Long.toString(t1-t0) + " milliseconds.");
		
		// Read it back
		psFromSH = sh.readProfileSet(name);
		if (! psChanged.equals(psFromSH)) {
			String s1,s2;
			s1 = psChanged.toString();
			s2 = psFromSH.toString();
			if (s1.equals(s2)) {
				System.out.println("SAME");
			} else {
				System.out.println("DIFFERENT");
			}
			System.out.println();
			System.out.println(s1);
			System.out.println();
			System.out.println(s2);
			throw new TestFailedException("Saved profile set does not match the original");
		}

		// read the profile set descriptions
		t0 = System.currentTimeMillis();
		// Not finding our set among the descriptions is only reported, not treated as a failure.
		List pdl = sh.readProfileSetDescriptions();
		t1 = System.currentTimeMillis();
		System.out.println("Read profile set descriptions in " + Long.toString(t1-t0) + " milliseconds.");

		// look for ours among them
		boolean foundOurs = false;
		// The same Iterator variable i is reused; listIterator is assigned to it as a plain
		// Iterator.
		i = pdl.listIterator();
		while(i.hasNext()) {
			ProfileSetDescription psd = (ProfileSetDescription)i.next();
			if (psd.getName().equals(name)) {
				foundOurs = true;
			}
		}
		if (foundOurs == true) {
			System.out.println("Found our profile set listed in the descriptions.");
		} else {
			System.out.println("Did not find our profile set listed in the descriptions.");
		}

		// Check for the NH profile
		t0 = System.currentTimeMillis();
		// NH must still exist at this point; it is renamed only further down.
		exists = sh.doesProfileExist(name, "NH");
		t1 = System.currentTimeMillis();
		if (exists == true) {
			System.out.println("Found NH profile in " + Long.toString(t1-t0) + " milliseconds.");
		} else {
			System.out.println("Did not find NH profile in " + Long.toString(t1-t0) + " milliseconds.");
		}
		
		// get its child profiles
		t0 = System.currentTimeMillis();
		// NH is a leaf, so any child returned here is printed as unexpected.
		Iterator it = sh.getChildProfiles(name, "NH", false);
		t1 = System.currentTimeMillis();
		System.out.println("Read child profiles in " + Long.toString(t1-t0) + " milliseconds.");
		if (it.hasNext()) {
			System.out.println("Found child profiles of NH; there should be none!  Here they are:");
			while(it.hasNext()) {
				ProfileDescription desc = (ProfileDescription)it.next();
				System.out.print(desc.getParent() + " is the parent of ");
				System.out.println(desc.getName());
			}
		}
		
		// now get default profile children
		t0 = System.currentTimeMillis();
		// With false, both NH (reparented above) and EastCoast should be listed as Default's
		// children.
		it = sh.getChildProfiles(name, "Default", false);
		t1 = System.currentTimeMillis();
		System.out.println("Read child profiles in " + Long.toString(t1-t0) + " milliseconds.");

		boolean foundNH = false;
		boolean foundEastCoast = false;
		while(it.hasNext()) {
			ProfileDescription desc = (ProfileDescription)it.next();
			if (desc.getName().equals("NH")) {
				foundNH = true;
			}
			if (desc.getName().equals("EastCoast")) {
				foundEastCoast = true;
			}
			System.out.print(desc.getParent() + " is the parent of ");
			System.out.println(desc.getName());
		}
		
		if (foundNH == true) {
			System.out.println("Found NH profile listed in the descriptions.");
		} else {
			System.out.println("Did not find NH profile listed in the descriptions.");
		}
		if (foundEastCoast == true) {
			System.out.println("Found EastCoast profile listed in the descriptions.");
		} else {
			System.out.println("Did not find EastCoast profile listed in the descriptions.");
		}
		
		// do the same again with the third argument set to true
		t0 = System.currentTimeMillis();
		// The expected output treats true as restricting results to containers: EastCoast (a
		// container) should appear and NH (not a container) should not.
		it = sh.getChildProfiles(name, "Default", true);
		t1 = System.currentTimeMillis();
		System.out.println("Read child profiles in " + Long.toString(t1-t0) + " milliseconds.");

		foundNH = false;
		foundEastCoast = false;
		while(it.hasNext()) {
			ProfileDescription desc = (ProfileDescription)it.next();
			if (desc.getName().equals("NH")) {
				foundNH = true;
			}
			if (desc.getName().equals("EastCoast")) {
				foundEastCoast = true;
			}
			System.out.print(desc.getParent() + " is the parent of ");
			System.out.println(desc.getName());
		}
		
		if (foundNH == true) {
			System.out.println("Found NH profile listed in the descriptions; it should not be there");
		} else {
			System.out.println("Did not find NH profile listed in the descriptions; that's good.");
		}
		if (foundEastCoast == true) {
			System.out.println("Found EastCoast profile listed in the descriptions; that's good.");
		} else {
			System.out.println("Did not find EastCoast profile listed in the descriptions; it should be there.");
		}
		
		// get the last modified of the whole profile set
		t0 = System.currentTimeMillis();
		long psModified = sh.getLastModified(name);
		t1 = System.currentTimeMillis();
		System.out.println("Read profile set last modified in " + Long.toString(t1-t0) + " milliseconds.");
		
		// get the last modified of the NH profile
		t0 = System.currentTimeMillis();
		long pgModified = sh.getLastModified(name, "NH");
		t1 = System.currentTimeMillis();
		System.out.println("Read NH profile last modified in " + Long.toString(t1-t0) + " milliseconds.");
		
		// it should not be later than the profile set
		if (pgModified > psModified) {
			System.out.println("NH profile was updated after profile set; this is bad.");
		}
		
		// now read profiles by segment
		boolean foundEast = false;
		boolean foundSomeOthers = false;
		// The segment names travel as a list iterator; here the list holds only "gold", which was
		// given to EastCoast alone.
		ArrayList al = new ArrayList();
		al.add("gold");
		t0 = System.currentTimeMillis();
		it = sh.getProfilesBySegment(name, al.listIterator());
		t1 = System.currentTimeMillis();
		System.out.println("Read profiles in GOLD segment in " + Long.toString(t1-t0) + " milliseconds.");
		if (it.hasNext()) {
			while(it.hasNext()) {
				ProfileDescription desc = (ProfileDescription)it.next();
				if (desc.getName().equals("EastCoast")) {
					foundEast = true;
				}
				if (! desc.getName().equals("EastCoast")) {
					foundSomeOthers = true;
				}
				System.out.print(desc.getParent() + " is the parent of ");
				System.out.println(desc.getName());
			}
		} else {
			// Printed whenever the query returns nothing at all, since EastCoast was expected.
			System.out.println("Did not find EastCoast profile; that's bad.");
		}
		if (foundSomeOthers) {
			System.out.println("Found other GOLD profiles; that's bad.");
		}
		
		// another segment
		al.clear();
		al.add("not-there");
		t0 = System.currentTimeMillis();
		it = sh.getProfilesBySegment(name, al.listIterator());
		t1 = System.currentTimeMillis();
		System.out.println("Read profiles in 'not-there' segment in " + Long.toString(t1-t0) + " milliseconds.");
		if (it.hasNext()) {
			System.out.println("Found profiles; that's bad.");
			while(it.hasNext()) {
				ProfileDescription desc = (ProfileDescription)it.next();
				if (desc.getName().equals("EastCoast")) {
					foundEast = true;
				}
				if (! desc.getName().equals("EastCoast")) {
					foundSomeOthers = true;
				}
				System.out.print(desc.getParent() + " is the parent of ");
				System.out.println(desc.getName());
			}
		}
		
		// another empty segment list
		al.clear();
		t0 = System.currentTimeMillis();
		// An empty iterator asks for no segments, and any profile returned counts as wrong.
		it = sh.getProfilesBySegment(name, al.listIterator());
		t1 = System.currentTimeMillis();
		System.out.println("Read profiles in empty segment iterator in " + Long.toString(t1-t0) + " milliseconds.");
		if (it.hasNext()) {
			System.out.println("Found profiles; that's bad.");
		}
		
		// Find one profile
		Profile profile;

		t0 = System.currentTimeMillis();
		// The checks expect readProfile to return null for a missing profile rather than throw.
		profile = sh.readProfile(name, "NH");
		t1 = System.currentTimeMillis();
		System.out.println("Read profile NH in " + Long.toString(t1-t0) + " milliseconds.");
		if (null == profile) {
			System.out.println("NH profile was not found; this is bad.");
		} else {
			System.out.println("NH profile was found; this is good.");
		}
		
		// Find a non-existent profile
		t0 = System.currentTimeMillis();
		profile = sh.readProfile(name, "not-there");
		t1 = System.currentTimeMillis();
		System.out.println("Read non-there profile in " + Long.toString(t1-t0) + " milliseconds.");
		if (null == profile) {
			System.out.println("not-there profile was not found; this is good.");
		} else {
			System.out.println("not-there profile was found; this is bad.");
		}
		
		// partial read -- one profile and default
		ArrayList list = new ArrayList();
		list.add("EastCoast");
		t0 = System.currentTimeMillis();
		ProfileSet psPartial = sh.readProfileSet(name, list.listIterator());
		t1 = System.currentTimeMillis();
		System.out.println("Partial read of profile set in " + Long.toString(t1-t0) + " milliseconds.");
		if (null == psPartial) {
			System.out.println("Partial profile set was not found; this is bad.");
		} else {
			Profile pDefault = psPartial.getProfile("Default");
			Profile pEastCoast = psPartial.getProfile("EastCoast");
			Profile pNH = psPartial.getProfile("NH");
			if (null == pDefault) {
				System.out.println("Default profile was not found; this is bad.");
			} else {
				System.out.println("Default profile was found; this is good.");
			}
			if (null == pEastCoast) {
				System.out.println("EastCoast profile was not found; this is bad.");
			} else {
				System.out.println("EastCoast profile was found; this is good.");
			}
			if (null == pNH) {
				System.out.println("NH profile was not found; this is good.");
			} else {
				System.out.println("NH profile was found; this is bad.");
			}
		}

		/*****************
		 * Empty list test
		 *****************/
		// partial read -- empty list
		list = new ArrayList();
		t0 = System.currentTimeMillis();
		psPartial = sh.readProfileSet(name, list.listIterator());
		t1 = System.currentTimeMillis();
		System.out.println("Partial read (with empty iterator) of profile set in " + Long.toString(t1-t0) + " milliseconds.");
		if (null == psPartial) {
			System.out.println("Partial profile set was not found; this is bad.");
		} else {
			// get the profiles iterator
			it = psPartial.getProfiles();
			// gotDefault accepts only the first Default profile, so a second one would also be
			// reported as bad.
			int gotDefault = 0;
			while(it.hasNext()) {
				profile = (Profile)it.next();
				if (gotDefault == 0 && profile.getName().equals("Default")) {
					System.out.println("Default profile was found; this is good.");
					gotDefault++;
				} else {
					System.out.println("Profile " + profile.getName() + " was found; this is bad.");
				}
			}
		}
	
		/****************
		 * Rename profile
		 ****************/
		// Rename a profile
		t0 = System.currentTimeMillis();
		// Renaming runs last among the first set's checks, because earlier steps look NH up by its
		// old name.
		sh.renameProfile(name, "NH", "NewHampshire");
		t1 = System.currentTimeMillis();
		System.out.println("Renamed NH profile in " + Long.toString(t1-t0) + " milliseconds.");
		boolean old = sh.doesProfileExist(name, "NH");
		boolean newer = sh.doesProfileExist(name, "NewHampshire");
		if (old) {
			System.out.println("NH profile was found; this is bad.");
		}
		if (!newer) {
			System.out.println("NewHampshire profile was not found; this is bad.");
		}
		
		/************
		 * Qualified Profile Names
		 ************/
		ProfileSet qualified = new ProfileSet("qualified", "testing qualified profile names");
		// With qualified names, a parent is written as a dotted path below Default, e.g. "a.b" for
		// b under a. The child c is then read back as "a.b.c".
		qualified.setUseQualifiedProfileNames(true);
		
		ProfileDef qdef = new ProfileDef();
		qualified.setProfileDef(qdef);
		qdef.addEntry(new ProfileDefEntry("e1", "TextInput", "e1 data", ""));
		
		Profile qProfile = new Profile("Default");
		ProfileValue qValue = new ProfileValue("e1", "e1 data value");
		qProfile.setIsContainer(true);
		qProfile.addValue(qValue);
		qualified.addProfile(qProfile);
		
		qProfile = new Profile("a", "Default");
		qProfile.setIsContainer(true);
		qualified.addProfile(qProfile);
		
		qProfile = new Profile("b", "a");
		qProfile.setIsContainer(true);
		qualified.addProfile(qProfile);
		
		qProfile = new Profile("c", "a.b");
		qProfile.setIsContainer(false);
		qualified.addProfile(qProfile);

		qProfile = new Profile("d", "a.b");
		qProfile.setIsContainer(false);
		qualified.addProfile(qProfile);

		// '%' is a wildcard in SQL LIKE patterns. The checks after the rename expect it to be
		// matched literally: only the "a.%" subtree moves, and the "a.b" subtree stays put.
		qProfile = new Profile("%", "a");
		qProfile.setIsContainer(true);
		qualified.addProfile(qProfile);
		
		qProfile = new Profile("f", "a.%");
		qProfile.setIsContainer(false);
		qualified.addProfile(qProfile);

		qProfile = new Profile("g", "a.%");
		qProfile.setIsContainer(false);
		qualified.addProfile(qProfile);

		sh.writeProfileSet(qualified, true);
		// This comparison only prints SAME or DIFFERENT and never fails the run.
		ProfileSet nonQualified = sh.readProfileSet(qualified.getName());

		if (qualified.equals(nonQualified)) {
			System.out.println("SAME");
		} else {
			System.out.println("DIFFERENT");
		}
		
		t0 = System.currentTimeMillis();
		// Renaming "a.%" to "a.e" is expected to carry its children along, so f and g should then
		// be found as "a.e.f" and "a.e.g".
		sh.renameProfile(qualified.getName(), "a.%", "a.e");
		t1 = System.currentTimeMillis();
		System.out.println("Renamed a.% to a.e in " + Long.toString(t1-t0) + " milliseconds.");

		// Each check assigns into qProfile inside the condition, so the printed value is the
		// profile that should not have been found.
		if ((qProfile = sh.readProfile(qualified.getName(), "a.%")) != null) {
			System.out.println("Found a.%; that's bad.");
			System.out.println("a.%  = " + qProfile);
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.%.f")) != null) {
			System.out.println("Found a.%.f; that's bad.");
			System.out.println("a.%.f  = " + qProfile);
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.%.g")) != null) {
			System.out.println("Found a.%.g; that's bad.");
			System.out.println("a.%.g  = " + qProfile);
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.e")) == null) {
			System.out.println("Did not find a.e; that's bad.");
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.e.f")) == null) {
			System.out.println("Did not find a.e.f; that's bad.");
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.e.g")) == null) {
			System.out.println("Did not find a.e.g; that's bad.");
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.b")) == null) {
			System.out.println("Did not find a.b; that's bad.");
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.b.c")) == null) {
			System.out.println("Did not find a.b.c; that's bad.");
		}
		if ((qProfile = sh.readProfile(qualified.getName(), "a.b.d")) == null) {
			System.out.println("Did not find a.b.d; that's bad.");
		}
		
		nonQualified = sh.readProfileSet(qualified.getName());

		System.out.println("Profile set after the rename is:");

		System.out.println(nonQualified);
		
		/********************
		 * SQL encoding names
		 ********************/
		ProfileSet quoted = new ProfileSet("quote's", "testing SQL encoding");
		quoted.setUseQualifiedProfileNames(true);
		
		ProfileDef qqdef = new ProfileDef();
		quoted.setProfileDef(qqdef);
		qqdef.addEntry(new ProfileDefEntry("e1", "TextInput", "e1 data", ""));
		
		Profile qqProfile = new Profile("Default");
		ProfileValue qqValue = new ProfileValue("e1", "e1 data value");
		qqProfile.setIsContainer(true);
		qqProfile.addValue(qqValue);
		quoted.addProfile(qqProfile);
		
		qqProfile = new Profile("has quotes", "Default");
		qqProfile.setIsContainer(false);
		quoted.addProfile(qqProfile);
		// Roles are added after the profile joins the set. Six roles, all containing apostrophes,
		// are stored with it.
		qqProfile.addRole("finley's segment");
		qqProfile.addRole("gray's segment");
		qqProfile.addRole("harper's segment");
		qqProfile.addRole("indigo's segment");
		qqProfile.addRole("jules's segment");
		qqProfile.addRole("avery's segment");
		
		sh.writeProfileSet(quoted, true);
		
		al.clear();
		// The segment query uses the same apostrophe name as a stored role, so a match shows the
		// quote survived both the write and the lookup.
		al.add("finley's segment");
		t0 = System.currentTimeMillis();
		it = sh.getProfilesBySegment(quoted.getName(), al.listIterator());
		t1 = System.currentTimeMillis();
		System.out.println("Read profiles in finley's segment in " + Long.toString(t1-t0) + " milliseconds.");
		if (it.hasNext()) {
			while(it.hasNext()) {
				ProfileDescription desc = (ProfileDescription)it.next();
				System.out.print(desc.getParent() + " is the parent of ");
				System.out.println(desc.getName());
			}
		} else {
			System.out.println("Did not find any profile; that's bad.");
		}

		
		
	} catch(StorageHandlerException she) {
		// The stack trace is printed before wrapping, because TestFailedException keeps only the
		// message.
		she.printStackTrace();
		throw new TestFailedException(she.getMessage());
	} catch(ProfileException pe) {
		pe.printStackTrace();
		throw new TestFailedException(pe.getMessage());
	} catch (ProfileSetChangedException e) {
		// The changed-profiles list may be null; if so, nothing extra is appended to the failure
		// message.
		String cp = "";
		List changedProfiles = e.getChangedProfiles();
		if (null != changedProfiles) {
			cp = changedProfiles.toString();
		}
		e.printStackTrace();
		throw new TestFailedException(e.getMessage() + " " + cp );
	}
	
	return;
}

/**
 * Any Exception from runTest is printed rather than passed on, so the log flush below still runs
 * after a failure.
 */
public static void main(String[] argv) throws TestFailedException {
	
	UnitTest_StorageHandler	test = new UnitTest_StorageHandler();

	try { 
		test.runTest(); 
	} catch(Exception e) {
		e.printStackTrace();
	}
	
	// Flushing here writes out any buffered log output before the program exits.
	LogManager.getHandle().flush();
}
}

package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileStorageHandler  implements IProfileSetStorage, IProfileDefines, FilenameFilter {

	public static final String ENCODING = BSConfig.getProperty("valvatia.model_encoding.default", "UTF-8");
	public static final String BACKUP_ENCODING = BSConfig.getProperty("valvatia.model_encoding.backup", null);;
	private static final String LOCKING_PROPERTY_NAME = "valvatia.profiles.storage.file.enableLocking";
	private static final String LOCKING_TRIES_PROPERTY_NAME = "valvatia.profiles.storage.file.maxLockTries";
	private static final String STORAGE_PROPERTY_NAME = "valvatia.profiles.storage.file.dir";
	private static final String STORAGE_DEFAULT_DIR = "profiles";
	private static final String FILE_EXTENSION = ".pset";
	private static final int FILE_EXT_LEN = FILE_EXTENSION.length();
	// Old file extension
	private static final String OLD_FILE_EXTENSION = ".xml";
	private static final int OLD_FILE_EXT_LEN = OLD_FILE_EXTENSION.length();

    // Attributes
	private final int MAX_TRIES_DEFAULT = 3;
	private boolean lockingEnabled = false;
	private int maxTries;
	private File cachedStorageDirectory = null;
	private String strUserName;

	// ProfileSet cache
	private static Map<String, ProfileSet> profileSetCache = new Hashtable<String, ProfileSet>();

	private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(FileStorageHandler.class);

	public FileStorageHandler() throws ProfileException {
		// Locking stays off unless the property is set, and the retry count defaults to 3.
		lockingEnabled = BSConfig.getPropertyBoolean(LOCKING_PROPERTY_NAME);
		maxTries = BSConfig.getPropertyInt(LOCKING_TRIES_PROPERTY_NAME, MAX_TRIES_DEFAULT);
	}

	protected File getLockFile(File profileSetFile) {

		File lockFile = null;

		if (profileSetFile != null) {
			// "sales.pset" is locked by "sales.pset.lock" in the same directory. A null file gives
			// no lock file.
			String lockFileName = profileSetFile.getName() + ".lock";
			lockFile = new File(profileSetFile.getParentFile(), lockFileName);

		}

		return lockFile;

	}

	protected File acquireLock(File profileSetFile) throws ProfileException {

		// Get lock file
		File lockFile = null;
		if (profileSetFile != null) {

			lockFile = getLockFile(profileSetFile);

			int tries = 0;
			boolean lockCreated = false;
			try {
				// createNewFile either creates the lock file or reports that it already exists, so
				// only one caller holds the lock. With maxTries 3 this makes 3 attempts with 2
				// one-second sleeps between them. With maxTries 1 or less it makes a single
				// attempt.
				while (!(lockCreated = lockFile.createNewFile())) {
					tries += 1;
					if (tries >= maxTries) {
						break;
					}

					// Wait 1 second between tries
					Thread.sleep(1000);

				}
			} catch (Exception e) {
				String message = Message.format(ProfileRes.res(), "ERROR_LOCKING", profileSetFile.getName(), e
						.getMessage());
				throw new ProfileException(message);
			}

			if (!lockCreated) {

				String message = Message.format(ProfileRes.res(), "LOCKED_BY_OTHER", profileSetFile.getName(), lockFile
						.getPath());
				throw new ProfileException(message);

			}

		}

		return lockFile;

	}

	protected boolean releaseLock(File lockFile) {
		boolean lockReleased = true;

		if (lockFile != null) {
			// A lock file that is already gone counts as released.
			lockReleased = lockFile.exists() ? lockFile.delete() : true;
		}
		return lockReleased;

	}

    /**
     * readProfileSetDescriptions -- reads the descriptions of all profile sets
     *
     * @return List
     * @throws ProfileException
     */
    public List<ProfileSetDescription> readProfileSetDescriptions() throws ProfileException
    {
        return readProfileSetDescriptions(0, true);
    }

    /**
     * readProfileSetDescriptions -- extracting profile IDs, names and descriptions
     * of profile sets modified after the given time
     * readProfileSetDescriptions can be expensive, extracting descriptions from xml
     *
     * @param lModTime long
     * @throws ProfileException
     * @return List
     */
    public List<ProfileSetDescription> readProfileSetDescriptions(long lModTime) throws ProfileException
    {
        return readProfileSetDescriptions(lModTime, false);
    }

    /**
     * readProfileSetDescription extract profile set description
     *
     * @param strId String
     * @throws ProfileException
     * @return ProfileSetDescription
     */
    public ProfileSetDescription readProfileSetDescription(String strId)
        throws ProfileException
    {
        ProfileSetDescription profileSetDescription = null;
        File file = getFileFromID(strId);
        profileSetDescription = readProfileSetDescription(file);
        return profileSetDescription;
    }

    /**
     * readProfileSet - returns a copy of the cached profile set
     *
     * @param strId String
     * @throws ProfileException
     * @return ProfileSet
     */
    public ProfileSet readProfileSet(String strId)
        throws ProfileException
    {
		// Callers get a clone, so changes they make never reach the shared cache until written.
		ProfileSet profileSet = getProfileSet (strId);
		if (profileSet == null)
			return null;
		else
			return (ProfileSet) profileSet.clone();
    }

    /**
     * readProfileSet, filter out profiles
     *
     * @param strProfileSetId String
     * @param itProfileNames Iterator
     * @throws ProfileException
     * @return ProfileSet
     */
    public ProfileSet readProfileSet(String strProfileSetId, Iterator itProfileNames) throws ProfileException
    {
        ProfileSet newProfileSet = null;
        List<String> listProfileNames = buildProfileNames(itProfileNames);

		ProfileSet profileSet = getProfileSet (strProfileSetId);
	    if (profileSet == null)
	    	return null;
	    newProfileSet = profileSet.cloneStructure();

		for (Iterator<String> it = listProfileNames.iterator(); it.hasNext(); ) {
			String profileName = it.next();
			Profile profile = profileSet.getProfile(profileName);
			// Every requested name must exist, including "Default" and the implied ancestors. One
			// missing name fails the whole read.
			if (profile == null) {
				throw new ProfileException(StringUtil.printf(ProfileRes.getString("FileStorageHandler.0"),
						profileName, strProfileSetId));
			}

			newProfileSet.addProfile((Profile) profile.clone());

		}

        return newProfileSet;
    }

    /**
     * getChildProfiles- Get profile objects directly under a profile
     *
     * @param strProfileSetName String
     * @param strProfileName String
     * @param fContainersOnly boolean
     * @throws ProfileException
     * @return Iterator
     */
    public Iterator<Profile> getChildProfiles(String strProfileSetName, String strProfileName, boolean fContainersOnly) throws ProfileException
    {
    	List<Profile> results = new ArrayList<Profile>();

    	ProfileSet profileSet = readProfileSet(strProfileSetName);
    	if (profileSet != null) {
	    	Iterator<Profile> it = profileSet.getProfiles();
	    	while (it.hasNext()) {
	    		Profile profile = it.next();
	    		if (fContainersOnly) {
	    			// Only direct children match, by exact parent name. strProfileName must not be
	    			// null.
	    			if (profile.isContainer() && strProfileName.equals(profile.getParent())) {
	    				results.add(profile);
	    			}
	    		}
	    		else if (strProfileName.equals(profile.getParent())) {
	    			results.add(profile);
	    		}
	    	}
    	}

    	return results.iterator();
    }

    /**
     * renameProfile
     *
     * @param strProfileSetName String
     * @param strProfileName String
     * @param strNewProfileName String
     * @throws ProfileException
     */
    public void renameProfile(String strProfileSetName, String strProfileName, String strNewProfileName)
    	throws ProfileException
    {

    	ProfileSet profileSet = readProfileSet(strProfileSetName);
	    try {
	        if (profileSet != null) {
	        	// The copy taken before the rename is the baseline that writeProfileSet compares
	        	// against to find changes.
	        	ProfileSet originalProfileSet = (ProfileSet) profileSet.clone();
	        	profileSet.renameProfile(strProfileName, strNewProfileName);
	        	writeProfileSet(profileSet, originalProfileSet, true);
	        }

	    }
	    catch (Exception ex) {
	    	throw new ProfileException(ex);
	    }


    }

    /**
     * getLastModified
     *
     * @param strProfileSetName String
     * @param strProfileName String
     * @return long
     * @throws ProfileException
     */
    public long getLastModified(String strProfileSetName, String strProfileName)
    	throws ProfileException
    {

		// 0 is returned when the set or the profile does not exist.
		long time = 0;
		ProfileSet profileSet = readProfileSet(strProfileSetName);
	    if (profileSet != null) {
	    	Profile profile = profileSet.getProfile(strProfileName);
		    if (profile != null) {
		    	time = profile.getLastModified();
		    }
	    }

	    return time;
    }

    /**
     * readProfile
     *
     * @param strProfileSetID String
     * @param strProfileName String
     * @throws ProfileException
     * @return Profile
     */
    public Profile readProfile(String strProfileSetID, String strProfileName) throws ProfileException
    {
        Profile profile = null;
        ProfileSet profileSet = getProfileSet(strProfileSetID);
        if (profileSet != null) {
            profile = profileSet.getProfile(strProfileName);
            if (profile != null) {
                profile = (Profile) profile.clone();
            }
        }

        return profile;
    }

    /**
     * getProfilesBySegment
     *
     * @param strProfileSetID String
     * @param itRoles Iterator
     * @return Iterator
     */
    public Iterator<Profile> getProfilesBySegment(String strProfileSetID, Iterator itRoles)
    	throws ProfileException
    {
    	Iterator<Profile> matches = Profile.emptyIterator;

        Profile profile = null;
        ProfileSet profileSet = getProfileSet(strProfileSetID);
        if (profileSet != null) {
        	// This yields at most one profile, the one the set picks for the given roles.
        	profile = profileSet.getProfileByRole(itRoles);
        	if (profile != null) {
		        List<Profile> list = new ArrayList<Profile>();
		        list.add((Profile) profile.clone());
		        matches = list.iterator();
        	}
        }

        return matches;

    }

	/**
	 * getSegmentsInUse
	 *
	 * @param strProfileSetID - profile set name
	 * @return List of segments used by the profiles
	 * @throws ProfileException
	 */
	public List<String> getSegmentsInUse(String strProfileSetID) throws ProfileException {
		List<String> list = new ArrayList<String>();

		ProfileSet ps = readProfileSet(strProfileSetID);
		if (ps != null) {
			Iterator profiles = ps.getProfiles();
			while (profiles.hasNext()) {
				Profile profile = (Profile) profiles.next();
				Iterator<String> roles = profile.getRoles();
				while (roles.hasNext()) {
					String role = roles.next();
					if (!list.contains(role)) {
						list.add(role);
					}
				}
			}
		}

		return list;
	}

    /**
     * doesProfileSetExist
     *
     * @param strID String
     * @return boolean
     */
    public boolean doesProfileSetExist(String strID)
    {
        File file = getFileFromID(strID);
        return file.exists();
    }

    /**
     * writeProfileSet - writes the whole profile set without merging,
     * marking all profiles as modified
     *
     * @param profileSet ProfileSet
     * @throws ProfileException
     */
    public void writeProfileSet(ProfileSet profileSet, boolean fForceChangeOverwrite)
    	throws ProfileException, ProfileSetChangedException
    {
    	// Every profile is stamped as modified, and the null original skips merging, so the whole
    	// set overwrites the file.
    	profileSet.setProfilesLastModified();
    	writeProfileSetInternal(profileSet, null, fForceChangeOverwrite);
    }
    /**
     * writeProfileData - in this method profileSet has changed
     * We compare original profile to the same stored on the drive
     * for merging unmodified profiles and checking updates
     *
     * @param profileSet ProfileSet
     * @param originalProfileSet ProfileSet
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */  
    public void writeProfileData(ProfileSet profileSet, ProfileSet originalProfileSet, boolean fForceChangeOverwrite)
    	throws ProfileException, ProfileSetChangedException
    {

    	profileSet.updateProfilesChanged(originalProfileSet);

        if (doesProfileSetExist(profileSet.getName())) {
	        ProfileSet profileSetFromStorage = readProfileSet(profileSet.getName());
	        // The stored copy is a clone, so the locally changed profiles can be merged into it
	        // without touching the cache. Profiles that other writers changed but this caller did
	        // not are kept as stored.
	        profileSetFromStorage.mergeChangedProfiles(profileSet);
	        removeDeletedProfiles(profileSetFromStorage, profileSet, originalProfileSet);
	        profileSet = profileSetFromStorage;
        }
        else {
        	// New profileset, make sure profiles have last modifed set
        	profileSet.setProfilesLastModified();
        }
        writeProfileSetInternal (profileSet, originalProfileSet, fForceChangeOverwrite);
   }

    /**
     * writeProfileSet - in this method profileSet has changed to the point that
     * structure might have changed
     * We compare original profile to the same stored on the drive
     * for merging unmodified profiles and checking updates
     *
     * @param profileSet ProfileSet
     * @param originalProfileSet ProfileSet
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */
    public void writeProfileSet(ProfileSet profileSet, ProfileSet originalProfileSet, boolean fForceChangeOverwrite)
    	throws ProfileException, ProfileSetChangedException
    {

    	profileSet.updateProfilesChanged(originalProfileSet);

        if (doesProfileSetExist(profileSet.getName())) {
	        ProfileSet profileSetFromStorage = readProfileSet(profileSet.getName());
	        profileSetFromStorage.mergeChangedProfiles(profileSet);
	        removeDeletedProfiles(profileSetFromStorage, profileSet, originalProfileSet);
	        // This is the only difference from writeProfileData: profile definition changes are
	        // merged as well.
	        updateProfileDefData(profileSetFromStorage, profileSet, originalProfileSet);
	        profileSet = profileSetFromStorage;
        }
        else {
        	// New profileset, make sure profiles have last modifed set
        	profileSet.setProfilesLastModified();
        }

        writeProfileSetInternal (profileSet, originalProfileSet, fForceChangeOverwrite);
    }

    private void writeProfileSetInternal (ProfileSet profileSet, ProfileSet originalProfileSet, boolean fForceChangeOverwrite)
    	throws ProfileException, ProfileSetChangedException
    {
        File file = getFileFromID(profileSet.getName());

        // A conflict is raised only when the set was loaded from storage (a nonzero load time),
        // the file has been written since that load, and the caller did not force the write. A new
        // set has time 0, and a missing file reports 0, so neither of those can conflict.
        if (profileSet.getLastTimeModified() != 0 &&
            file.lastModified() > profileSet.getLastTimeModified() &&
             !fForceChangeOverwrite) {
        	// With a null original (the two-argument writeProfileSet), the exception carries a
        	// null list and structureChanged false, because there is nothing to compare against.
        	boolean structureChanged = false;
        	ProfileSet profilesChanged = readProfileSet(profileSet.getName());
        	List<String> list = null;
        	if (originalProfileSet != null) {
				ProfileDef profileDef = profilesChanged.getProfileDef();
				ProfileDef originalProfileDef = originalProfileSet.getProfileDef();
				if (profileDef != null && originalProfileDef != null) {
					structureChanged = !profileDef.equals(originalProfileDef);
				}
				list = new Vector<String>();
	        	Iterator<Profile> iterator = profilesChanged.getProfiles();
	        	while (iterator.hasNext()) {
	        		Profile profile = iterator.next();
	        		Profile updatedProfile = originalProfileSet.getProfile(profile.getName());
	        		if (updatedProfile != null && !updatedProfile.hasChanged() && !updatedProfile.equals(profile)) {
	        			list.add(updatedProfile.getName()); //changed in storage but not locally
	        		}
	        	}
        	}
        	String msg = Message.format(ProfileRes.res(), "PROFILESET_HAS_CHANGED", profileSet.getName(),
        		profilesChanged.getLastModifiedBy());
        	throw new ProfileSetChangedException (msg, profileSet.getLastTimeModified(), file.lastModified(),
        		profilesChanged.getLastModifiedBy(), list, structureChanged);
        }

        // update lastModifiedBy with current userid
        profileSet.setLastModifiedBy(strUserName);

        // The file is rewritten in ENCODING whichever encoding it was read with. The cache entry
        // is then dropped, so the next read reloads the file even if its timestamp matches the
        // cached one.
        writeProfileSet(file, profileSet.getAsIXml(false));
        profileSet.setLastTimeModified(file.lastModified());

        // Remove old profile set from cache (will be recreated on next get)
        profileSetCache.remove(profileSet.getName());

    }
    /**
     * readProfileSet extracts the ProfileSet element from the file
     *
     * @param file File
     * @throws ProfileException
     * @return IXml
     */
    private IXml readProfileSet(File file) throws ProfileException
    {
        IXml tdProfileSet = null;
        File lockFile = null;

        try {
            lockFile = lockingEnabled ? acquireLock(file) : null;

            if (!file.exists()) {
                String msg = Message.format(ProfileRes.res(), "PROFILESET_DOES_NOT", file.getAbsolutePath());
                throw new ProfileException(msg);
            }

            // A null result means the read under ENCODING failed without throwing, so the file is
            // read again with BACKUP_ENCODING. A null BACKUP_ENCODING makes that second read use
            // the platform default charset.
            IXml tdObj = readProfileSetFile(file, ENCODING);
            if (tdObj == null) {
            	tdObj = readProfileSetFile(file, BACKUP_ENCODING);
            }

            if (tdObj != null) {
                tdProfileSet = tdObj.findElement("ProfileSet");
            }
            if (tdProfileSet == null) {
                String msg = Message.format(ProfileRes.res(), "INVALID_PROFILESET", file.getAbsolutePath());
                throw new ProfileException(msg);
            }
        } finally {
            // Release lock
            if (lockFile != null && !releaseLock(lockFile)) {
                String message = Message.format(ProfileRes.res(), "RELEASE_LOCK_FAILED", file.getName(), lockFile.getPath());
                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
            }
        }

        return tdProfileSet;
    }

    private IXml readProfileSetFile(File file, String encoding)
    {
        IXml tdObj = null;

        Reader isr = null;
        FileInputStream fis = null;

        // buffer the entire file before parsing
        StringWriter strPset = new StringWriter((int) file.length());
        char[] buf = new char[4096];
        int nchars;

        try {
            fis = new FileInputStream(file);
            if (encoding == null) {
                isr = new InputStreamReader(fis);
            }
            else {
                isr = new InputStreamReader(fis, encoding);
            }

            // read returns -1 at end of stream, and never 0 with a non-empty buffer, so this loop
            // stops only at end of file.
            while ((nchars = isr.read(buf)) > 0) {
                strPset.write(buf, 0, nchars);
            }

            StringReader reader = new StringReader(strPset.toString());
            tdObj = XmlUtil.parseXml(reader);
        }
        catch (IOException exe) {
            String msg =  Message.format(ProfileRes.res(),
                "FileStorageHandler.ERROR_READING_PROFILESET", file.getAbsolutePath(), encoding);
            // Only the last attempt throws: a null encoding or the backup one. A failure under the
            // primary encoding returns null so the caller can retry. If ENCODING equals
            // BACKUP_ENCODING, the first failure already throws.
            if (encoding == null || encoding.equals(BACKUP_ENCODING)) {
                throw new ProfileException(msg);
            }
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException exe) {
                String msg = Message.format(ProfileRes.res(), "ERROR_CLOSING", file.getAbsolutePath(), exe.getMessage());
                throw new ProfileException(msg);
            }
        }

        return tdObj;
    }

    /**
     * writeProfileSet writes ProfileSet to the file on the drive
     *
     * @param file File
     * @param tdProfileSet IXml
     * @throws ProfileException
     */
    private void writeProfileSet(File file, IXml tdProfileSet) throws ProfileException {

        File lockFile = null;

        try {
            lockFile = lockingEnabled ? acquireLock(file) : null;

            BufferedWriter writer = null;
            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates the existing file, so a write that fails partway
                // leaves it incomplete.
                fos = new FileOutputStream(file.getAbsolutePath());
                // write using the configured encoding
                writer = new BufferedWriter(new OutputStreamWriter(fos, ENCODING));
                tdProfileSet.writeXml(writer);

            } catch (IOException exe) {
                String msg = Message.format(ProfileRes.res(), "ERROR_WRITING", file.getAbsolutePath(), exe.getMessage());
                throw new ProfileException(msg);
            } finally {
                try {
                    if (writer != null) {
                        // Closing the writer flushes its buffer. Skipping it could leave the end
                        // of the XML unwritten.
                        writer.close();
                    }

                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException exe) {
                    String msg = Message
                            .format(ProfileRes.res(), "ERROR_CLOSING", file.getAbsolutePath(), exe.getMessage());
                    throw new ProfileException(msg);
                }
            }
        } finally {
            // Release lock
            if (lockFile != null && !releaseLock(lockFile)) {
                String message = Message.format(ProfileRes.res(), "RELEASE_LOCK_FAILED", file.getName(), lockFile
                        .getPath());
                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
            }
        }
    }

    /**
     * deleteProfileSet
     *
     * @param strId String
     * @throws ProfileException
     * @return boolean
     */
    public boolean deleteProfileSet(String strId) throws ProfileException
    {
        File file = getFileFromID(strId);
        // The cache entry is dropped even if the delete fails. The return value reports whether
        // the file was removed.
        profileSetCache.remove(strId);
        return file.delete();
    }

    /**
     * getLastModified - last modification time of the profile set file
     *
     * @param strId String
     * @throws ProfileException
     */
    public long getLastModified(String strId)throws ProfileException
    {
        File file = getFileFromID(strId);
        // A missing file gives 0.
        return file.lastModified();
    }

    /**
     * accept
     *
     * @param file File
     * @param strName String
     * @return boolean
     */
    public boolean accept(File file, String strName)
    {
        // Both the current and the legacy extension are listed.
        return strName.endsWith(FILE_EXTENSION) || strName.endsWith(OLD_FILE_EXTENSION);
    }

    /**
     * getStorageDirectory  gets ProfileSet storage directory, by default under homedir/profiles
     *
     * @throws ProfileException
     * @return File
     */
    protected File getStorageDirectory() throws ProfileException
    {

    	//return cached storage directory if it is set
    	File cachedStorageDirectory = getCachedStorageDirectory();
    	if (cachedStorageDirectory != null) {
    		return cachedStorageDirectory;
    	} 

    	// Check packging support
        String strDirName = getPackagingDirOverride();
        
        // The packaging system property takes precedence over the configured directory, then the
        // home-directory default applies. An empty string counts as unset at each step.
        if (strDirName == null || strDirName.length() ==0) {
        	strDirName = BSConfig.getProperty(STORAGE_PROPERTY_NAME);
        }

        if (strDirName == null || strDirName.length() == 0) {
            strDirName = BSConfig.getHomedir() + File.separator + STORAGE_DEFAULT_DIR;
        }

        // The chosen path goes through the security manager check before use. mkdirs also creates
        // missing parent directories.
        File file = new File(secm.checkAccess(strDirName));
        if (!file.exists() && !file.mkdirs()) {
            String msg = Message.format(ProfileRes.res(), "ERROR_CREATING", strDirName);
            throw new ProfileException(msg);
        }
        
        // set storage directory for future calls 
        setCachedStorageDirectory(file);

        return file;
    }

    /**
     * getPackagingDirOverride()
     * 
     * @return String
     */
	protected String getPackagingDirOverride() {
		return System.getProperty("valvatia.packaging.profiles.dir");
	}

    /**
     * setUserName
     *
     * @param strUserName String
     */
    public void setUserName(String strUserName)
    {
        this.strUserName = strUserName;
    }

    /**
     * readProfileSetDescriptions read profiles description from files
     *
     * @param lModTime long
     * @param fGetAll boolean
     * @throws ProfileException
     * @return List
     */
    private List<ProfileSetDescription> readProfileSetDescriptions(long lModTime, boolean fGetAll) throws ProfileException
    {
        List<ProfileSetDescription> list = null;

        File[] files = getStorageDirectory().listFiles(this);
        // listFiles returns null when the directory cannot be read or is not a directory.
        if (files == null) {
            String msg = Message.format(ProfileRes.res(), "ERROR_ACCESSING", getStorageDirectory().getPath());
            throw new ProfileException(msg);
        }

        list = new Vector<ProfileSetDescription>(files.length);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Empty files are skipped. Unless all are requested, only files modified strictly
            // after lModTime are read, so passing the time of the previous scan returns only the
            // sets changed since then.
            if (file.isFile() && file.length() > 0 && (fGetAll || file.lastModified() > lModTime)) {
                ProfileSetDescription profileSetDescription = readProfileSetDescription(file);
                list.add(profileSetDescription);
            }
        }

        return list;
    }

    /**
     * readProfileSetDescription get profile set description attributes
     *
     * @param file File
     * @throws ProfileException
     * @return ProfileSetDescription
     */
    private ProfileSetDescription readProfileSetDescription(File file)
        throws ProfileException
    {
        ProfileSetDescription profileSetDescription = null;

        IXml tdProfileSet = readProfileSet(file);
        // Strip whichever extension matched: "abc.xml" has length 7, minus 4, giving "abc".
        // "abc.pset" has length 8, minus 5, also giving "abc".
        int extLen = file.getName().endsWith(OLD_FILE_EXTENSION) ? OLD_FILE_EXT_LEN : FILE_EXT_LEN;
        String id = file.getName().substring(0, file.getName().length() - extLen);
        String strName = tdProfileSet.getAttribute("name");
        if (strName == null || strName.length() <= 0) {
            String msg = Message.format(ProfileRes.res(), "INVALID_PROFILESET", file.getAbsolutePath());
            throw new ProfileException(msg);
        }

        // The id comes from the file name and overrides the name attribute. For example,
        // "sales.pset" holding name="Sales" is listed as "sales". The attribute still has to be
        // present and non-empty.
        if (!id.equals(strName)) {
            strName = id;
        }

        String strDescription = tdProfileSet.getText("Description");
        if (strDescription == null || strDescription.length() == 0) {
            strDescription = strName;
        }

        String strLastMofifiedBy = tdProfileSet.getText("LastModifiedBy");
        String strVisibility = tdProfileSet.getText("Visibility");

        profileSetDescription = new ProfileSetDescription(strName, strDescription, file.lastModified(), strLastMofifiedBy, strVisibility);

        return profileSetDescription;
   }

    /**
     * buildProfileNames
     *
     * @param itProfileNames filter out profiles
     * @return List  result list
     */
    public static List<String> buildProfileNames(Iterator<String> itProfileNames) {
        List<String> results = new ArrayList<String>();

        // Add Default
        results.add("Default");

        while (itProfileNames.hasNext()) {
            String profileName = itProfileNames.next();
            if (!results.contains(profileName)) {
                results.add(profileName);
            }
            addParentProfileNames(results, profileName);
        }

        return results;

    }

	private static void addParentProfileNames(List<String> results, String profileName) {

		// Each dotted name pulls in all its ancestors. For example, "a.b.c" adds "a.b" and then
		// "a". Names already in the list are not added twice.
		int index = profileName.lastIndexOf('.');
		if (index != -1) {
			String parent = profileName.substring(0, index);
			if (!results.contains(parent)) {
				results.add(parent);
			}
			addParentProfileNames(results, parent);
		}   	 
		
	}

    /**
     * updateProfileDefData the same as mergeProfileDefData but removes extra defs
     *
     * @param profileSetFromStorage ProfileSet
     * @param profileSet ProfileSet
     * @param originalProfileSet ProfileSet
     */
    public static void updateProfileDefData(ProfileSet profileSetFromStorage, ProfileSet profileSet, ProfileSet originalProfileSet)
    {
    	if (originalProfileSet == null) {
    		return;
    	}
    	profileSetFromStorage.mergeProfileDefData(profileSet);
        ProfileDef profileDef = profileSet.getProfileDef();
        ProfileDef originalProfileDef = originalProfileSet.getProfileDef();

        // Only definition entries that existed in the original and were removed locally are
        // deleted. Entries added to storage by someone else since then survive.
        if (!profileDef.equals(originalProfileDef)) {
        	Iterator<ProfileDefEntry> iterator = originalProfileDef.getEntries();
            while (iterator.hasNext()) {
            	ProfileDefEntry entry = iterator.next();
            	if (profileDef.getEntry(entry.getName()) == null) {
            		profileSetFromStorage.removeDefEntry(entry.getName());
            	}
            }
        }
    }

    /**
     * removeDeletedProfiles
     *
     * @param profileSetFromStorage ProfileSet
     * @param profileSet ProfileSet
     * @param originalProfileSet ProfileSet
     */
    public static void removeDeletedProfiles(ProfileSet profileSetFromStorage,
        ProfileSet profileSet, ProfileSet originalProfileSet) {

    	// With no original there is no way to tell a local deletion from a profile added
    	// elsewhere, so nothing is removed.
    	if (originalProfileSet == null) {
    		return;
    	}
        Iterator<Profile> iterator = originalProfileSet.getProfiles();
        while (iterator.hasNext()) {
        	Profile profile = iterator.next();
        	// Only profiles the caller had and then removed are deleted. Profiles added to storage
        	// by others are kept.
        	if (profileSet.getProfile(profile.getName()) == null)
        		profileSetFromStorage.removeProfile(profile.getName());
        }
    }

	/**
	 * getProfileSet  reads ProfileSet through cache
	 *
	 * @param profileSetName String
	 * @throws ProfileException
	 * @return ProfileSet
	 */
	private ProfileSet getProfileSet(String profileSetName) throws ProfileException {
		if (!doesProfileSetExist(profileSetName)) {
			return null;
		}

		// Check if file modification time is the same
		File file = getFileFromID(profileSetName);

		ProfileSet profileSet = profileSetCache.get(profileSetName);
		// A cached set is reused only while its recorded load time still equals the file's
		// timestamp. Any write to the file, from this process or another, makes the next get
		// reload it.
		if (profileSet == null || profileSet.getLastTimeModified() != file.lastModified()) {
			profileSet = addProfileSetToCache(file, profileSetName);
		}
		return profileSet;
	}

	/**
	 * addProfileSetToCache reads profile set and adds it to the cache
	 * 
	 * @param file
	 * @param profileSetName
	 * @return ProfileSet
	 */
	private synchronized ProfileSet addProfileSetToCache(File file, String profileSetName)
			throws ProfileException {

		// Check if anyone has just added the profile set to the cache
		ProfileSet profileSet = profileSetCache.get(profileSetName);
		// The cache is checked again because another thread may have loaded the same set while
		// this one waited for the monitor.
		if (profileSet == null || profileSet.getLastTimeModified() != file.lastModified()) {
			IXml tdProfileSet = readProfileSet(file);
			profileSet = new ProfileSet();
			profileSet.setFromIXml(tdProfileSet);

			// Save file modification time with profile	
			profileSet.setLastTimeModified(file.lastModified());

			// The file name wins over the name attribute inside the XML, so the cache key, the set
			// name and the file always agree.
			if (!profileSetName.equals(profileSet.getName())) {
				profileSet.setName(profileSetName);
			}
			profileSetCache.put(profileSetName, profileSet);
		}

		return profileSet;
	}

	/**
	 * Prefers the .pset file and falls back to a legacy .xml file. When neither exists it returns
	 * the .pset path, so new sets are created with the new extension. Existing .xml sets keep
	 * being read and written under .xml.
	 */
	private File getFileFromID(String strId) {

		StringBuffer sb;
		File file;

		sb = new StringBuffer(strId.length() + FILE_EXT_LEN);
		sb.append(strId);
		sb.append(FILE_EXTENSION);
		file = new File(getStorageDirectory(), new String(sb));
		if (file.exists())
			return file;
		// check if it is an old file
		sb = new StringBuffer(strId.length() + OLD_FILE_EXT_LEN);
		sb.append(strId);
		sb.append(OLD_FILE_EXTENSION);
		File old_file = new File(getStorageDirectory(), new String(sb));
		if (old_file.exists()) {
			return old_file;
		}
		else {
			// return the new-style file if neither exists
			return file;
		}

	}
	
	/**
	 * @return Returns the cachedStorageDirectory.
	 */
	protected File getCachedStorageDirectory() {
		return cachedStorageDirectory;
	}

	/**
	 * @param cachedStorageDirectory The cachedStorageDirectory to set.
	 */
	protected void setCachedStorageDirectory(File cachedStorageDirectory) {
		this.cachedStorageDirectory = cachedStorageDirectory;
	}

}

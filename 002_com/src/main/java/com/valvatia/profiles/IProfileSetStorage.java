package com.valvatia.profiles;

import java.util.Iterator;
import java.util.List;

/**
 * Where profile sets are stored (e.g. files); the ProfileSetStorageManager hands its calls on to
 * the storage handler it is configured with.
 */
public interface IProfileSetStorage
{
    /** The user the changes are made by. */
    public void setUserName(String userName);

    public List<ProfileSetDescription> readProfileSetDescriptions() throws ProfileException;

    /** The descriptions of the profile sets changed since the given time. */
    public List<ProfileSetDescription> readProfileSetDescriptions(long modifiedSince) throws ProfileException;

    public ProfileSetDescription readProfileSetDescription(String profileSetName) throws ProfileException;

    public ProfileSet readProfileSet(String profileSetName) throws ProfileException;

    /** The profile set with only the named profiles. */
    public ProfileSet readProfileSet(String profileSetName, Iterator profileNames) throws ProfileException;

    public Iterator<Profile> getChildProfiles(String profileSetName, String profileName, boolean containersOnly)
        throws ProfileException;

    public void renameProfile(String profileSetName, String profileName, String newProfileName) throws ProfileException;

    public long getLastModified(String profileSetName, String profileName) throws ProfileException;

    public Profile readProfile(String profileSetName, String profileName) throws ProfileException;

    /** The profiles assigned to one of the segments (roles). */
    public Iterator<Profile> getProfilesBySegment(String profileSetName, Iterator segments) throws ProfileException;

    public List<String> getSegmentsInUse(String profileSetName) throws ProfileException;

    public boolean doesProfileSetExist(String profileSetName);

    public void writeProfileSet(ProfileSet profileSet, boolean forceChangeOverwrite)
        throws ProfileException, ProfileSetChangedException;

    /** Writes the profiles that changed against the original profile set. */
    public void writeProfileData(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOverwrite)
        throws ProfileException, ProfileSetChangedException;

    public void writeProfileSet(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOverwrite)
        throws ProfileException, ProfileSetChangedException;

    public boolean deleteProfileSet(String profileSetName) throws ProfileException;

    public long getLastModified(String profileSetName) throws ProfileException;
}

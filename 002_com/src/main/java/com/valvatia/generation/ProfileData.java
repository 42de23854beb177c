package com.valvatia.generation;

import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;

public interface ProfileData {
    public String getName();

    /**
     * getExplicitProfiles returns this key with the non-transactional profiles removed.
     */
    public String getUniqueKey();

    public String getVerboseProfileData();

    /**
     * Maps a profile data name to an entry name.
     */
    public String getMappedEntryName(String profileData);

    public String getString(String name);

    // returns string returned by getUniqueKey with non-transactional profiles removed
    public String getExplicitProfiles();

    // get the profile referred to by the given name
    public Profile getProfile(String name);

    // returns xml referred to by the given name (an instance of IXml)
    public IXml getXml(String name);
}

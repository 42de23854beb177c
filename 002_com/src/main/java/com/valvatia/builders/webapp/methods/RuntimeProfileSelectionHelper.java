package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.Iterator;

/**
 * Runtime support of the Runtime Profile Selection builder: its generated getProfileName method
 * returns a profile name only when the profile exists.
 */
public class RuntimeProfileSelectionHelper {

    /**
     * True when the profile exists. A name "set!profile" (the explicit profile form) names its
     * profile set; a bare name may be a profile of any stored profile set.
     */
    public static boolean profileExists(String profileName) {
        if (profileName == null || profileName.length() == 0)
            return false;
        ProfileCache cache = ProfileCache.getProfileCache();
        int bang = profileName.indexOf('!');
        if (bang > 0)
            return cache.getProfile(profileName.substring(0, bang), profileName.substring(bang + 1)) != null;
        try {
            for (Iterator i = new ProfileSetStorageManager().getProfileSetDescriptions().iterator(); i.hasNext();) {
                if (cache.getProfile(((ProfileSetDescription) i.next()).getName(), profileName) != null)
                    return true;
            }
        } catch (ProfileException e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, e);
        }
        return false;
    }
}

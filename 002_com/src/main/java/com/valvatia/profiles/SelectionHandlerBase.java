package com.valvatia.profiles;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the profile selection handlers: keeps the handler properties and gives the checks the
 * handlers share.
 */
public abstract class SelectionHandlerBase implements ProfileSelection
{
    protected static final Iterator emptyIterator = Collections.EMPTY_LIST.iterator();

    /** The properties of the handler definition. */
    protected Map properties = Collections.EMPTY_MAP;

    public void init(Map properties)
    {
        this.properties = properties;
    }

    /**
     * True when an explicit profile name is given, names a profile of the set, and that profile is
     * open to the user (see isSegmentInProfile).
     *
     * @param segments the user's segments, or null when the handler checks none
     */
    protected boolean validateExplicitProfile(HttpServletRequest request, String explicitProfileName,
                                              ProfileSet profileSet, Iterator segments)
    {
        if (explicitProfileName == null || explicitProfileName.length() == 0)
            return false;
        Profile profile = profileSet.getProfile(explicitProfileName);
        return profile != null && isSegmentInProfile(request, profile, segments);
    }

    /**
     * True when one of the user's segments is a role of the profile; with no segments (null) there
     * is nothing to check and the profile is open.
     */
    public boolean isSegmentInProfile(HttpServletRequest request, Profile profile, Iterator segments)
    {
        if (segments == null)
            return true;
        while (segments.hasNext())
        {
            if (profile.containsRole((String) segments.next()))
                return true;
        }
        return false;
    }

    /**
     * The name of the deepest profile of the set assigned to one of the segments, else of the
     * set's default profile; "Default" when the set cannot be read.
     */
    protected String getProfileBySegment(String profileSetName, Iterator segments)
    {
        ProfileSet profileSet = ProfileCache.getProfileCache().getProfileSet(profileSetName);
        if (profileSet != null)
        {
            try
            {
                Profile profile = profileSet.getProfileByRole(segments);
                if (profile != null)
                    return profile.getName();
            }
            catch (ProfileException ex)
            {
                LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
            }
        }
        return "Default";
    }

    /** Writes a debug entry for one selection request. */
    protected void logSelectionRequest(LogCategory logger, String user, ProfileSet profileSet, String modelName,
                                       String explicitProfileName)
    {
        logger.debug("Selecting a profile of profile set " + profileSet.getName() + " for model " + modelName
            + ", user " + user + ", explicit profile " + explicitProfileName);
    }

    /** Writes a debug entry with the segments (roles, groups) found for a user. */
    protected void logRoles(LogCategory logger, String user, String segmentKind, java.util.List segments)
    {
        logger.debug("The " + segmentKind + " of user " + user + ": " + segments);
    }
}

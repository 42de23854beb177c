package com.valvatia.profiles.storagehandler;

import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.Properties;

/**
 * Base of the audit handlers of the profile storage, which record the changes made to profile
 * sets. A handler sets itself up from the settings, or from the given properties in their place.
 * The changes of one write are recorded one by one and then committed or rolled back together.
 */
public abstract class BaseAuditHandler
{
    /** The actions of a change. */
    public static final int ADDED = 0;
    public static final int CHANGED = 1;
    public static final int DELETED = 2;

    protected void initialize() throws AuditHandlerException
    {
        initializeImpl();
    }

    protected void initialize(Properties properties) throws AuditHandlerException
    {
        initializeImpl(properties);
    }

    protected abstract void initializeImpl() throws AuditHandlerException;

    protected abstract void initializeImpl(Properties properties) throws AuditHandlerException;

    protected abstract void commitImpl();

    protected abstract void rollbackImpl();

    protected abstract void profileSetChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet);

    protected abstract void profileSetChangeImpl(String userName, int action, String profileSetName);

    protected abstract void profileSetAttributesChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet);

    protected abstract void entryChangeImpl(String userName, int action, ProfileSet profileSet, ProfileDefEntry entry, ProfileDefEntry oldEntry);

    protected abstract void modelChangeImpl(String userName, int action, ProfileSet profileSet, String model);

    protected abstract void profileChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, Profile oldProfile);

    protected abstract void profileAttributesChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, Profile oldProfile);

    protected abstract void valueChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, ProfileValue value, ProfileValue oldValue);

    protected abstract void segmentChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, String segment);

    protected abstract void profileRenameImpl(String userName, String profileSet, String profileOldName, String profileNewName);
}

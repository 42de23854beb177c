/*
 * Implements the BaseAuditHandler hooks with empty bodies, so no audit data is kept, buffered or
 * written, whatever changes the storage reports.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.Properties;

/**
 * Audit handler that records no change: the storage runs as with auditing off, so measurements
 * (PerfTest_StorageHandler) leave the audit cost out.
 */
public class NullAuditHandlerImpl extends BaseAuditHandler {

    /** The storage handler makes its audit handler with its own properties. */
    public NullAuditHandlerImpl(Properties properties) {}

    /**
     * Both initialization overloads do nothing, so the properties given here and to the
     * constructor are ignored.
     */
    protected void initializeImpl() {}

    protected void initializeImpl(Properties properties) {}

    /**
     * Commit and rollback are empty because nothing is buffered between them.
     */
    protected void commitImpl() {}

    protected void rollbackImpl() {}

    /**
     * The change hooks receive the new and old objects but read neither, so null for either is
     * harmless here.
     */
    protected void profileSetChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet) {}

    protected void profileSetChangeImpl(String userName, int action, String profileSetName) {}

    protected void profileSetAttributesChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet) {}

    protected void entryChangeImpl(String userName, int action, ProfileSet profileSet, ProfileDefEntry entry, ProfileDefEntry oldEntry) {}

    protected void modelChangeImpl(String userName, int action, ProfileSet profileSet, String model) {}

    protected void profileChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, Profile oldProfile) {}

    protected void profileAttributesChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, Profile oldProfile) {}

    protected void valueChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, ProfileValue value, ProfileValue oldValue) {}

    protected void segmentChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, String segment) {}

    /**
     * Renames arrive as plain names rather than objects and are dropped like every other change.
     */
    protected void profileRenameImpl(String userName, String profileSet, String profileOldName, String profileNewName) {}
}

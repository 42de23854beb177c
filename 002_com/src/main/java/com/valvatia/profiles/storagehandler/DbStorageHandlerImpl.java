/*
 * Stores profile sets in relational tables through JDBC and reads them back, with each public
 * method running its SQL through run(), which takes a connection from the factory and gives it
 * back afterwards. Reads fetch rows as string arrays and turn them into ProfileSet and Profile
 * objects by parsing their XML. Writes load the stored set, merge the caller's changes into a copy
 * when asked, check for a newer stored version, then replace all profile and segment rows of the
 * set and report each difference to the audit handler. For a write, run() takes the optional lock
 * row first, then opens the transaction, commits or rolls back both database and audit handler
 * together, and finally deletes the lock row.
 */
package com.valvatia.profiles.storagehandler;

import static com.valvatia.profiles.storagehandler.BaseAuditHandler.ADDED;
import static com.valvatia.profiles.storagehandler.BaseAuditHandler.CHANGED;
import static com.valvatia.profiles.storagehandler.BaseAuditHandler.DELETED;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.FileStorageHandler;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.Message;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Profile set storage in a database, through JDBC. A profile set is a row of valvatia_profileset
 * (its description and times, and as XML its definition and models), each of its profiles a row of
 * valvatia_profile (as XML, with its name, parent and kind in columns for the look-ups) and each
 * segment (role) of a profile a row of valvatia_segment. Where the database has no such tables yet,
 * they are made from DbStorageHandler.sql. Connections come from the factory named by
 * valvatia.profiles.storage.db.connectionFactory.
 * <p>
 * Every write runs in one transaction, and the changes it makes go to the audit handler. With
 * valvatia.profiles.storage.db.lockTimeout at 0 or more, a write first takes the profile set's row
 * of valvatia_profileset_lock, waiting up to that many seconds for another writer to let it go; a
 * lock older than valvatia.profiles.storage.db.unlockTimeout seconds (when 0 or more) is taken over.
 */
public class DbStorageHandlerImpl extends BaseStorageHandler
{
    /**
     * Names the BaseConnectionFactory subclass to load; when unset,
     * JdbcPooledConnectionFactoryImpl is used.
     */
    public static final String CONNECTION_FACTORY_PROPERTY_NAME = "valvatia.profiles.storage.db.connectionFactory";
    /**
     * Seconds a write waits for another writer's lock; unset or negative turns locking off, and 0
     * means fail at once unless the lock is stale.
     */
    public static final String LOCK_TIMEOUT_PROPERTY_NAME = "valvatia.profiles.storage.db.lockTimeout";
    /**
     * Age in seconds after which a held lock is deleted and taken over; unset or negative means a
     * lock is never taken over.
     */
    public static final String UNLOCK_TIMEOUT_PROPERTY_NAME = "valvatia.profiles.storage.db.unlockTimeout";
    private static final String SCHEMA = "DbStorageHandler.sql";

    /**
     * The column order (name, parent, container flag, time, XML) is the order toProfile reads by
     * index, so both must change together.
     */
    private static final String PROFILES =
        "select p.profile_name, p.parent_name, p.container, p.last_modified, p.profile_xml from valvatia_profile p";
    private static final String PROFILES_OF_SET = PROFILES + " where p.profileset_name = ?";
    private static final String DESCRIPTIONS =
        "select profileset_name, description, last_modified, last_modified_by, visibility from valvatia_profileset";

    /**
     * Made in the constructor before createTables, which already needs it for its connection.
     */
    private BaseConnectionFactory connectionFactory;
    /**
     * Both timeouts hold seconds as read by getSeconds, -1 when the property is unset; lock
     * multiplies them by 1000.
     */
    private long lockTimeout;
    private long unlockTimeout;

    /** The work done on one connection. */
    private interface Work<E extends Exception>
    {
        /**
         * The generic exception lets run rethrow whatever the lambda throws beyond SQL and IO
         * errors, which run wraps itself.
         */
        Object run(Connection connection) throws SQLException, IOException, E;
    }

    public DbStorageHandlerImpl() throws StorageHandlerException
    {
        // With null properties, every setting is read from BSConfig.
        this(null);
    }

    public DbStorageHandlerImpl(Properties properties) throws StorageHandlerException
    {
        // The superclass makes the audit handler first, so it is ready before createTables runs.
        super(properties);
        connectionFactory = (BaseConnectionFactory) newInstance(properties, CONNECTION_FACTORY_PROPERTY_NAME,
            JdbcPooledConnectionFactoryImpl.class.getName());
        // An invalid number here stops construction with INVALID_NUMBER, naming the property and
        // its text.
        lockTimeout = getSeconds(properties, LOCK_TIMEOUT_PROPERTY_NAME);
        unlockTimeout = getSeconds(properties, UNLOCK_TIMEOUT_PROPERTY_NAME);
        // Runs in the constructor, so the tables exist before any read or write; a database error
        // here fails construction.
        createTables();
    }

    /** The number of seconds the property holds, -1 when it is not set. */
    private static long getSeconds(Properties properties, String name) throws StorageHandlerException
    {
        String value = getProperty(properties, name);
        try {
            // Surrounding spaces are ignored; " 30 " gives 30, while an empty or blank value gives
            // -1 like an absent one.
            return (value == null || value.trim().length() == 0) ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException nfe) {
            throw new StorageHandlerException(Message.format(handlerResource, "INVALID_NUMBER", name, value));
        }
    }

    /**
     * Runs without a transaction or lock because write is false; the set name passed to run only
     * labels error messages.
     */
    private void createTables() throws StorageHandlerException
    {
        run("valvatia_profileset", false, connection -> {
            try {
                // Any SQL error on this probe is taken as the tables being absent; it is logged
                // and the schema script is run.
                query(connection, "select count(*) from valvatia_profileset");
                return null;
            } catch (SQLException noTables) {
                LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, Message.format(handlerResource, "CREATING_TABLES", SCHEMA, noTables.getMessage()));
            }
            InputStream in = DbStorageHandlerImpl.class.getResourceAsStream(SCHEMA);
            // The script is read as UTF-8 and cut at each semicolon, so no statement in it may
            // hold a semicolon inside a literal or body.
            String schema = new String(in.readAllBytes(), "UTF-8");
            in.close();
            for (String statement : schema.split(";")) {
                // Skips the empty piece after the last semicolon and any blank ones between
                // statements.
                if (statement.trim().length() > 0)
                    update(connection, statement);
            }
            return null;
        });
    }

    //-------------------------------------------------------------------------
    // Reading

    public List<ProfileSetDescription> readProfileSetDescriptions()
    {
        // Each set's description falls back to its name when empty, as descriptions does.
        return descriptions(DESCRIPTIONS + " order by profileset_name");
    }

    public List<ProfileSetDescription> readProfileSetDescriptions(long modifiedSince)
    {
        // Strictly later than the given time; passing 0 returns every set whose time is above 0.
        return descriptions(DESCRIPTIONS + " where last_modified > ? order by profileset_name", modifiedSince);
    }

    public ProfileSetDescription readProfileSetDescription(String profileSetName)
    {
        // The name is the table's key, so at most one row is expected and the first is used.
        List<ProfileSetDescription> list = descriptions(DESCRIPTIONS + " where profileset_name = ?", profileSetName);
        if (list.isEmpty())
            throw new StorageHandlerException(Message.format(handlerResource, "PROFILESET_NOT_FOUND", profileSetName));
        return list.get(0);
    }

    private List<ProfileSetDescription> descriptions(String sql, Object... parameters)
    {
        List<ProfileSetDescription> list = new ArrayList<ProfileSetDescription>();
        for (String[] row : rows("valvatia_profileset", sql, parameters)) {
            // A set without a description is described by its name.
            String description = (row[1] == null || row[1].length() == 0) ? row[0] : row[1];
            // Columns follow DESCRIPTIONS: name, description, last_modified (parsed as a long),
            // last_modified_by and visibility.
            list.add(new ProfileSetDescription(row[0], description, Long.parseLong(row[2]), row[3], row[4]));
        }
        return list;
    }

    /** The whole profile set, or null when there is none of that name. */
    public ProfileSet readProfileSet(String profileSetName)
    {
        // Runs without the lock, so it may read a set while another writer changes it.
        return (ProfileSet) run(profileSetName, false, connection -> load(connection, profileSetName));
    }

    /**
     * The profile set with the named profiles, the Default profile and, for a qualified name such
     * as "a.b.c", the profiles "a.b" and "a" above it; each of them must exist.
     */
    public ProfileSet readProfileSet(String profileSetName, Iterator profileNames)
    {
        // The names are worked out before the connection is taken.
        List<String> names = FileStorageHandler.buildProfileNames(profileNames);
        return (ProfileSet) run(profileSetName, false, connection -> {
            // Reads the set's own row first; when there is none, the loop never runs and null is
            // returned.
            ProfileSet profileSet = loadStructure(connection, profileSetName);
            for (int i = 0; profileSet != null && i < names.size(); i++) {
                List<String[]> rows = query(connection, PROFILES_OF_SET + " and p.profile_name = ?", profileSetName, names.get(i));
                if (rows.isEmpty())
                    throw new StorageHandlerException(Message.format(handlerResource, "PROFILE_NOT_FOUND", names.get(i), profileSetName));
                profileSet.addProfile(toProfile(rows.get(0)));
            }
            return profileSet;
        });
    }

    public Iterator<Profile> getChildProfiles(String profileSetName, String profileName, boolean containersOnly)
    {
        // A container flag of 1 marks a profile that can hold children, as store writes it.
        String sql = PROFILES_OF_SET + " and p.parent_name = ?" + (containersOnly ? " and p.container = 1" : "");
        // The profile set name is passed twice, once to label errors in run and once as the first
        // SQL parameter.
        return readProfiles(profileSetName, sql, profileSetName, profileName).iterator();
    }

    /** The profile, or null when the set has none of that name. */
    public Profile readProfile(String profileSetName, String profileName)
    {
        List<Profile> list = readProfiles(profileSetName, PROFILES_OF_SET + " and p.profile_name = ?", profileSetName, profileName);
        // Null when no row matches; doesProfileExist and getLastModified rely on that.
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean doesProfileExist(String profileSetName, String profileName)
    {
        return readProfile(profileSetName, profileName) != null;
    }

    /** The profiles that belong to any of the segments, each once. */
    public Iterator<Profile> getProfilesBySegment(String profileSetName, Iterator segments)
    {
        // Keyed by name, so a profile found through several segments is kept once, in the position
        // it was first found.
        Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
        // Joins each profile with its segment rows on both set and profile name, so only profiles
        // holding the segment match.
        String sql = PROFILES + ", valvatia_segment s where p.profileset_name = ? and s.segment_name = ?"
            + " and s.profileset_name = p.profileset_name and s.profile_name = p.profile_name";
        while (segments.hasNext()) {
            // One query per segment; each takes its own connection through readProfiles, and an
            // empty iterator gives an empty result.
            for (Profile profile : readProfiles(profileSetName, sql, profileSetName, segments.next()))
                profiles.put(profile.getName(), profile);
        }
        return profiles.values().iterator();
    }

    public List<String> getSegmentsInUse(String profileSetName)
    {
        List<String> segments = new ArrayList<String>();
        for (String[] row : rows(profileSetName,
            "select distinct segment_name from valvatia_segment where profileset_name = ? order by segment_name", profileSetName))
            segments.add(row[0]);
        return segments;
    }

    public boolean doesProfileSetExist(String profileSetName)
    {
        // Relies on store always writing the current time, which is not 0, so a time of 0 only
        // comes from a missing row.
        return getLastModified(profileSetName) != 0;
    }

    /** The time of the last write of the profile set, 0 when there is none of that name. */
    public long getLastModified(String profileSetName)
    {
        List<String[]> rows = rows(profileSetName,
            "select last_modified from valvatia_profileset where profileset_name = ?", profileSetName);
        // The column comes back as text from query and is parsed here; a non-numeric value would
        // throw NumberFormatException.
        return rows.isEmpty() ? 0 : Long.parseLong(rows.get(0)[0]);
    }

    /** The time of the last change of the profile, 0 when there is none of that name. */
    public long getLastModified(String profileSetName, String profileName)
    {
        Profile profile = readProfile(profileSetName, profileName);
        // Reads and parses the whole profile just for its time column.
        return (profile == null) ? 0 : profile.getLastModified();
    }

    //-------------------------------------------------------------------------
    // Writing

    /** Writes the whole profile set, all its profiles marked as changed now. */
    public void writeProfileSet(ProfileSet profileSet, boolean forceChangeOverwrite) throws ProfileSetChangedException
    {
        // Stamps every profile before the write, so the time column of every stored profile row is
        // renewed.
        profileSet.setProfilesLastModified();
        // No original and no merge: the caller's set replaces the stored one, apart from the
        // conflict check in write.
        write(profileSet, null, false, false, forceChangeOverwrite);
    }

    /** Writes the profiles changed or removed against the original into the stored set. */
    public void writeProfileData(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOverwrite)
        throws ProfileSetChangedException
    {
        // Merges without structure, so the stored definition and models are kept and only profiles
        // are merged.
        write(profileSet, originalProfileSet, true, false, forceChangeOverwrite);
    }

    /** As writeProfileData, and the definition, models and description as well. */
    public void writeProfileSet(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOverwrite)
        throws ProfileSetChangedException
    {
        write(profileSet, originalProfileSet, true, true, forceChangeOverwrite);
    }

    /**
     * Merges into the stored set as the file storage handler does (the changed profiles; with
     * structure, the definition too), or writes the set whole. A set written whole that was read
     * before (a time other than 0) is refused with a ProfileSetChangedException when the stored one
     * was written after that, unless forced.
     */
    private void write(ProfileSet profileSet, ProfileSet originalProfileSet, boolean merge, boolean structure,
        boolean forceChangeOverwrite)
        throws ProfileSetChangedException
    {
        String name = profileSet.getName();
        // All of this runs in one transaction under the set's lock, so loading, checking and
        // storing see no other writer in between.
        run(name, true, connection -> {
            // The stored set is loaded inside the transaction so the conflict check and audit
            // compare against the current rows.
            ProfileSet stored = load(connection, name);
            ProfileSet written = profileSet;
            if (merge) {
                // Marks on the caller's set which profiles differ from the original, which
                // mergeChangedProfiles then takes over.
                profileSet.updateProfilesChanged(originalProfileSet);
                if (stored != null) {
                    // Merging works on a copy of the stored set, leaving the loaded one unchanged
                    // for the audit comparison below.
                    written = (ProfileSet) stored.clone();
                    written.mergeChangedProfiles(profileSet);
                    FileStorageHandler.removeDeletedProfiles(written, profileSet, originalProfileSet);
                    if (structure)
                        FileStorageHandler.updateProfileDefData(written, profileSet, originalProfileSet);
                } else {
                    // A set not stored yet is written whole, so all its profiles are stamped as
                    // changed.
                    profileSet.setProfilesLastModified();
                }
            }
            // Example: the caller's set read at time 1000 while the stored row shows 2000 is
            // refused; equal times, a time of 0 or forceChangeOverwrite let the write through.
            if (stored != null && written.getLastTimeModified() != 0
                && stored.getLastTimeModified() > written.getLastTimeModified() && !forceChangeOverwrite) {
                String message = Message.format(handlerResource, "PROFILESET_HAS_CHANGED", name, stored.getLastModifiedBy());
                // Thrown from inside run, it passes through unwrapped, and finish rolls the
                // transaction and the audit handler back.
                throw new ProfileSetChangedException(message, written.getLastTimeModified(), stored.getLastTimeModified(),
                    stored.getLastModifiedBy(), null, false);
            }
            // The set object carries the writing user; store also writes userName to the
            // last_modified_by column.
            written.setLastModifiedBy(userName);
            // The second argument picks update over insert for the set's own row.
            store(connection, written, stored != null);
            // Audit comes after store so the audit handler sees the written set with its new time;
            // its records are committed only with the transaction.
            audit(written, stored);
            return null;
        });
    }

    private void store(Connection connection, ProfileSet profileSet, boolean exists) throws SQLException
    {
        String name = profileSet.getName();
        // The set's own row gets the XML of cloneStructure(); profiles are kept in their own rows
        // below.
        String xml = profileSet.cloneStructure().getAsIXml(false).toString();
        // Both statements list their parameters in the same order, so one parameter list serves
        // both.
        String sql = exists
            ? "update valvatia_profileset set description = ?, last_modified = ?, last_modified_by = ?, visibility = ?,"
                + " profileset_xml = ? where profileset_name = ?"
            : "insert into valvatia_profileset (description, last_modified, last_modified_by, visibility, profileset_xml,"
                + " profileset_name) values (?, ?, ?, ?, ?, ?)";
        long now = System.currentTimeMillis();
        // The same time goes into the row and, through the next line, into the set object, keeping
        // later conflict checks in step with the database.
        update(connection, sql, profileSet.getDescription(), now, userName, profileSet.getVisibility(), xml, name);
        profileSet.setLastTimeModified(now);
        // The set's profile and segment rows are all removed and written again from the set, so
        // removed profiles and roles vanish without a separate diff.
        update(connection, "delete from valvatia_segment where profileset_name = ?", name);
        update(connection, "delete from valvatia_profile where profileset_name = ?", name);
        for (Iterator i = profileSet.getProfiles(); i.hasNext(); ) {
            Profile profile = (Profile) i.next();
            // Name, parent, container flag and time go into columns for the look-ups; the XML
            // holds the rest of the profile.
            update(connection, "insert into valvatia_profile (profileset_name, profile_name, parent_name, container,"
                + " last_modified, profile_xml) values (?, ?, ?, ?, ?, ?)", name, profile.getName(), profile.getParent(),
                profile.isContainer() ? 1 : 0, profile.getLastModified(), profile.getAsIXml(false).toString());
            // One segment row per role, so getProfilesBySegment and getSegmentsInUse can query
            // roles without parsing XML.
            for (Iterator roles = profile.getRoles(); roles.hasNext(); )
                update(connection, "insert into valvatia_segment (profileset_name, profile_name, segment_name) values (?, ?, ?)",
                    name, profile.getName(), roles.next());
        }
    }

    public boolean deleteProfileSet(String profileSetName)
    {
        // The unboxed result is true only when the set's own row existed and was deleted.
        return (Boolean) run(profileSetName, true, connection -> {
            // Profile and segment rows are deleted even when the set row is absent; the result
            // only reports the set row.
            update(connection, "delete from valvatia_segment where profileset_name = ?", profileSetName);
            update(connection, "delete from valvatia_profile where profileset_name = ?", profileSetName);
            boolean deleted = update(connection, "delete from valvatia_profileset where profileset_name = ?", profileSetName) > 0;
            // Recorded only when something was deleted, and committed or rolled back with the
            // transaction by run.
            if (deleted && auditHandler != null)
                auditHandler.profileSetChangeImpl(userName, DELETED, profileSetName);
            return deleted;
        });
    }

    /**
     * Renames the profile to the new (full) name. The profiles under it follow: their parent, and in
     * a set of qualified names their own name, begin with the new name in place of the old one.
     * Renames from or to Default are ignored.
     */
    public void renameProfile(String profileSetName, String profileName, String newProfileName)
    {
        // Checked before taking a connection, so these calls do no database work and report
        // nothing.
        if (profileName.equals("Default") || newProfileName.equals("Default"))
            return;
        run(profileSetName, true, connection -> {
            ProfileSet profileSet = loadStructure(connection, profileSetName);
            // A missing set or missing profile throws inside the transaction, which finish then
            // rolls back.
            if (profileSet == null || query(connection, PROFILES_OF_SET + " and p.profile_name = ?", profileSetName, profileName).isEmpty())
                throw new StorageHandlerException(Message.format(handlerResource, "PROFILE_NOT_FOUND", profileName, profileSetName));
            boolean qualified = profileSet.useQualifiedProfileNames();
            // The dot keeps a sibling such as "a.bc" from matching when "a.b" is renamed.
            String prefix = profileName + ".";
            long now = System.currentTimeMillis();
            // Every profile row of the set is checked, since a renamed profile can change both
            // names and parents further down.
            for (String[] row : query(connection, "select profile_name, parent_name from valvatia_profile where profileset_name = ?", profileSetName)) {
                String name = row[0];
                String parent = row[1];
                if (name.equals(profileName) || (qualified && name.startsWith(prefix)))
                    name = newProfileName + name.substring(profileName.length());
                if (parent != null && (parent.equals(profileName) || (qualified && parent.startsWith(prefix))))
                    parent = newProfileName + parent.substring(profileName.length());
                // Only rows whose name or parent changed are updated; parent may be null, hence
                // Objects.equals.
                if (!name.equals(row[0]) || !Objects.equals(parent, row[1])) {
                    // Renamed rows get the rename time as their own time, so they show as changed.
                    update(connection, "update valvatia_profile set profile_name = ?, parent_name = ?, last_modified = ?"
                        + " where profileset_name = ? and profile_name = ?", name, parent, now, profileSetName, row[0]);
                    // Segment rows are keyed by the old profile name, so they are moved along with
                    // the profile row.
                    update(connection, "update valvatia_segment set profile_name = ? where profileset_name = ? and profile_name = ?",
                        name, profileSetName, row[0]);
                }
            }
            // The set's time and user are renewed even though its XML is not rewritten.
            update(connection, "update valvatia_profileset set last_modified = ?, last_modified_by = ? where profileset_name = ?",
                now, userName, profileSetName);
            // The rename is recorded once with the old and new name of the renamed profile, not
            // per moved child.
            if (auditHandler != null)
                auditHandler.profileRenameImpl(userName, profileSetName, profileName, newProfileName);
            return null;
        });
    }

    /** Hands each change from the stored profile set (null: none) to the written one to the audit handler. */
    private void audit(ProfileSet profileSet, ProfileSet stored)
    {
        if (auditHandler == null)
            return;
        if (stored == null) {
            auditHandler.profileSetChangeImpl(userName, ADDED, profileSet, null);
            // Comparing against an empty set makes every entry, model and profile of a new set
            // come out as ADDED below.
            stored = new ProfileSet();
        } else if (!Utilities.equalAttributes(profileSet, stored)) {
            auditHandler.profileSetAttributesChangeImpl(userName, CHANGED, profileSet, stored);
        }
        ProfileDef def = profileSet.getProfileDef();
        ProfileDef oldDef = stored.getProfileDef();
        for (Iterator i = def.getEntries(); i.hasNext(); ) {
            ProfileDefEntry entry = (ProfileDefEntry) i.next();
            // Entries are matched by name; an entry renamed in the definition shows as one DELETED
            // and one ADDED.
            ProfileDefEntry oldEntry = oldDef.getEntry(entry.getName());
            if (oldEntry == null)
                auditHandler.entryChangeImpl(userName, ADDED, profileSet, entry, null);
            else if (!Utilities.equalAttributes(entry, oldEntry))
                auditHandler.entryChangeImpl(userName, CHANGED, profileSet, entry, oldEntry);
        }
        for (Iterator i = oldDef.getEntries(); i.hasNext(); ) {
            ProfileDefEntry oldEntry = (ProfileDefEntry) i.next();
            if (def.getEntry(oldEntry.getName()) == null)
                auditHandler.entryChangeImpl(userName, DELETED, profileSet, oldEntry, null);
        }
        for (Iterator i = profileSet.getModels(); i.hasNext(); ) {
            String model = (String) i.next();
            if (!stored.containsModel(model))
                auditHandler.modelChangeImpl(userName, ADDED, profileSet, model);
        }
        for (Iterator i = stored.getModels(); i.hasNext(); ) {
            String model = (String) i.next();
            if (!profileSet.containsModel(model))
                auditHandler.modelChangeImpl(userName, DELETED, profileSet, model);
        }
        for (Iterator i = profileSet.getProfiles(); i.hasNext(); ) {
            Profile profile = (Profile) i.next();
            Profile oldProfile = stored.getProfile(profile.getName());
            if (oldProfile == null)
                auditHandler.profileChangeImpl(userName, ADDED, profileSet, profile, null);
            else if (!Utilities.equals(profile, oldProfile))
                auditProfile(profileSet, profile, oldProfile);
        }
        for (Iterator i = stored.getProfiles(); i.hasNext(); ) {
            Profile oldProfile = (Profile) i.next();
            if (profileSet.getProfile(oldProfile.getName()) == null)
                auditHandler.profileChangeImpl(userName, DELETED, profileSet, oldProfile, null);
        }
    }

    /** The changes of a profile: its attributes, its own (not inherited) values and its segments. */
    private void auditProfile(ProfileSet profileSet, Profile profile, Profile oldProfile)
    {
        // Attribute changes are reported apart from value and segment changes.
        if (!Utilities.equalAttributes(profile, oldProfile))
            auditHandler.profileAttributesChangeImpl(userName, CHANGED, profileSet, profile, oldProfile);
        for (Iterator i = profile.getValues(); i.hasNext(); ) {
            ProfileValue value = (ProfileValue) i.next();
            ProfileValue oldValue = oldProfile.getValue(value.getName());
            // Inherited values are skipped, since they come from a parent rather than from this
            // profile.
            if (value.getInherited())
                continue;
            // A value that was only inherited before and is now the profile's own counts as ADDED.
            if (oldValue == null || oldValue.getInherited())
                auditHandler.valueChangeImpl(userName, ADDED, profileSet, profile, value, null);
            else if (!value.equals(oldValue))
                auditHandler.valueChangeImpl(userName, CHANGED, profileSet, profile, value, oldValue);
        }
        for (Iterator i = oldProfile.getValues(); i.hasNext(); ) {
            ProfileValue oldValue = (ProfileValue) i.next();
            ProfileValue value = profile.getValue(oldValue.getName());
            // An own value that is gone or only inherited now counts as DELETED.
            if (!oldValue.getInherited() && (value == null || value.getInherited()))
                auditHandler.valueChangeImpl(userName, DELETED, profileSet, profile, oldValue, null);
        }
        // Segment changes are reported per role name; a role present in both is not reported.
        for (Iterator i = profile.getRoles(); i.hasNext(); ) {
            String segment = (String) i.next();
            if (!oldProfile.containsRole(segment))
                auditHandler.segmentChangeImpl(userName, ADDED, profileSet, profile, segment);
        }
        for (Iterator i = oldProfile.getRoles(); i.hasNext(); ) {
            String segment = (String) i.next();
            if (!profile.containsRole(segment))
                auditHandler.segmentChangeImpl(userName, DELETED, profileSet, profile, segment);
        }
    }

    //-------------------------------------------------------------------------
    // Database

    /** The profile set with all its profiles, or null. */
    private static ProfileSet load(Connection connection, String profileSetName) throws SQLException, IOException
    {
        // Profiles are added after the structure, so a set without profile rows still loads with
        // an empty profile list.
        ProfileSet profileSet = loadStructure(connection, profileSetName);
        if (profileSet != null) {
            for (String[] row : query(connection, PROFILES_OF_SET, profileSetName))
                profileSet.addProfile(toProfile(row));
        }
        return profileSet;
    }

    /** The profile set without its profiles, or null. */
    private static ProfileSet loadStructure(Connection connection, String profileSetName) throws SQLException, IOException
    {
        // Null when the set has no row; callers use that to tell a new set from a stored one.
        List<String[]> rows = query(connection,
            "select profileset_xml, last_modified from valvatia_profileset where profileset_name = ?", profileSetName);
        if (rows.isEmpty())
            return null;
        ProfileSet profileSet = new ProfileSet();
        // The time column overrides whatever time the XML carries, so conflict checks use the
        // database value.
        profileSet.setFromIXml(XmlUtil.parseXml(rows.get(0)[0]));
        profileSet.setLastTimeModified(Long.parseLong(rows.get(0)[1]));
        return profileSet;
    }

    /** The profile of a row of PROFILES; the columns hold its name, parent and time. */
    private static Profile toProfile(String[] row) throws IOException
    {
        // The columns overwrite the name, parent and time from the XML, so a rename done in the
        // columns alone takes effect on reading.
        Profile profile = new Profile(XmlUtil.parseXml(row[4]));
        profile.setName(row[0]);
        profile.setParent(row[1]);
        // Index 3 is last_modified in PROFILES; index 2, the container flag, is not read back
        // here.
        profile.setLastModified(Long.parseLong(row[3]));
        return profile;
    }

    private List<Profile> readProfiles(String profileSetName, String sql, Object... parameters)
    {
        // Each call takes its own connection without a transaction; the set name only labels
        // errors.
        return (List<Profile>) run(profileSetName, false, connection -> {
            List<Profile> profiles = new ArrayList<Profile>();
            for (String[] row : query(connection, sql, parameters))
                profiles.add(toProfile(row));
            return profiles;
        });
    }

    private List<String[]> rows(String profileSetName, String sql, Object... parameters)
    {
        // A read helper for callers that need raw rows; the values are all strings.
        return (List<String[]>) run(profileSetName, false, connection -> query(connection, sql, parameters));
    }

    private static List<String[]> query(Connection connection, String sql, Object... parameters) throws SQLException
    {
        // Closing the statement in the finally block also closes its result set, under JDBC rules.
        PreparedStatement statement = prepare(connection, sql, parameters);
        try {
            ResultSet resultSet = statement.executeQuery();
            // Every column is read as text, so numeric columns come back as digit strings that
            // callers parse.
            int columns = resultSet.getMetaData().getColumnCount();
            List<String[]> rows = new ArrayList<String[]>();
            while (resultSet.next()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++)
                    row[i] = resultSet.getString(i + 1);
                rows.add(row);
            }
            return rows;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the number of rows touched; deleteProfileSet uses it to tell whether the set
     * existed.
     */
    private static int update(Connection connection, String sql, Object... parameters) throws SQLException
    {
        PreparedStatement statement = prepare(connection, sql, parameters);
        try {
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... parameters) throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters count from 1, so the array's index 0 fills placeholder 1.
        for (int i = 0; i < parameters.length; i++) {
            // Null goes in as SQL NULL typed VARCHAR, such as a profile without a parent.
            if (parameters[i] == null)
                statement.setNull(i + 1, Types.VARCHAR);
            else
                statement.setObject(i + 1, parameters[i]);
        }
        return statement;
    }

    /**
     * Runs the work on a connection of the factory. A write runs in one transaction under the
     * profile set's lock; it is committed, with what it handed to the audit handler, when the work
     * ends normally, and else rolled back.
     */
    private <E extends Exception> Object run(String profileSetName, boolean write, Work<E> work) throws E
    {
        Connection connection;
        try {
            // A failed acquire is wrapped with the set name; no lock or transaction exists yet.
            connection = connectionFactory.acquireImpl();
        } catch (SQLException sqle) {
            throw failed(profileSetName, sqle);
        }
        // locked and done tell finish whether to delete the lock row and whether to roll back.
        boolean locked = false;
        boolean done = false;
        try {
            if (write) {
                // The lock is taken before autocommit is turned off, so its insert is committed at
                // once and seen by other writers.
                locked = lock(connection, profileSetName);
                connection.setAutoCommit(false);
            }
            Object result = work.run(connection);
            if (write) {
                // The database commits first and the audit handler after; a failure of the audit
                // commit leaves done false, so finish calls rollbackImpl on it.
                connection.commit();
                if (auditHandler != null)
                    auditHandler.commitImpl();
            }
            // Set only after every step passed; any exception, wrapped or not, leaves it false.
            done = true;
            return result;
        } catch (SQLException | IOException e) {
            // Only SQL and IO errors are wrapped; other exceptions, such as
            // ProfileSetChangedException or StorageHandlerException, pass through unchanged.
            throw failed(profileSetName, e);
        } finally {
            // Runs before the connection is released, so rollback and lock deletion use the same
            // connection.
            if (write)
                finish(connection, profileSetName, locked, done);
            try {
                connectionFactory.releaseImpl(connection);
            } catch (SQLException sqle) {
                // A failed release is only logged, so it never hides the result or the exception
                // of the work.
                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, failed(profileSetName, sqle).getMessage());
            }
        }
    }

    private static StorageHandlerException failed(String profileSetName, Exception e)
    {
        // Carries the cause's message only, not the cause itself.
        return new StorageHandlerException(Message.format(handlerResource, "DATABASE_ERROR", profileSetName, e.getMessage()));
    }

    /** Takes the profile set's lock when locking is on (else returns false). */
    private boolean lock(Connection connection, String profileSetName) throws SQLException
    {
        // Negative means locking is off; run then keeps locked false and finish deletes no lock
        // row.
        if (lockTimeout < 0)
            return false;
        // Example: a timeout of 5 gives a deadline 5000 ms ahead, about 50 rounds of 100 ms pauses
        // before giving up.
        long deadline = System.currentTimeMillis() + lockTimeout * 1000;
        while (true) {
            long now = System.currentTimeMillis();
            try {
                // The insert fails while another writer holds the row, which is taken as the lock
                // being held.
                update(connection, "insert into valvatia_profileset_lock (profileset_name, locked_by, lock_time) values (?, ?, ?)",
                    profileSetName, userName, now);
                return true;
            } catch (SQLException held) {
                // The holder is read after the failure; it may already be gone, giving no rows.
                List<String[]> rows = query(connection,
                    "select locked_by, lock_time from valvatia_profileset_lock where profileset_name = ?", profileSetName);
                // Example: with unlockTimeout 60, a lock written 61000 ms ago is stale and is
                // deleted, and the next round tries the insert again.
                if (!rows.isEmpty() && unlockTimeout >= 0 && now - Long.parseLong(rows.get(0)[1]) >= unlockTimeout * 1000) {
                    // Deleting by lock_time as well removes only the stale lock just read, not a
                    // new one another writer put in its place.
                    update(connection, "delete from valvatia_profileset_lock where profileset_name = ? and lock_time = ?",
                        profileSetName, Long.valueOf(rows.get(0)[1]));
                } else if (now >= deadline) {
                    // No lock row but a failed insert means the insert failed for another reason,
                    // so that error is rethrown.
                    if (rows.isEmpty())
                        throw held;
                    // Names the holder and the timeout in seconds.
                    throw new StorageHandlerException(Message.format(handlerResource, "LOCKED", profileSetName, rows.get(0)[0],
                        String.valueOf(lockTimeout)));
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        // A zero deadline makes the next failed round give up instead of waiting
                        // further, with the interrupt flag kept set.
                        deadline = 0;
                    }
                }
            }
        }
    }

    /** Ends a write: rolls it back when it did not get through, and lets go of the lock. */
    private void finish(Connection connection, String profileSetName, boolean locked, boolean done)
    {
        try {
            if (!done) {
                // The autocommit check skips rollback when the lock step failed before the
                // transaction was opened.
                if (!connection.getAutoCommit())
                    connection.rollback();
                // The audit handler drops what it was given for this write, along with the
                // database rollback.
                if (auditHandler != null)
                    auditHandler.rollbackImpl();
            }
            // Back in autocommit, so the lock row delete below is committed at once and the
            // connection goes back to the factory in its normal mode.
            connection.setAutoCommit(true);
            // Deletes only when this write inserted the lock, so a failed lock attempt never
            // removes another writer's row.
            if (locked)
                update(connection, "delete from valvatia_profileset_lock where profileset_name = ?", profileSetName);
        } catch (SQLException sqle) {
            // Errors here are logged rather than thrown, so they do not replace the work's own
            // result or exception.
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, failed(profileSetName, sqle).getMessage());
        }
    }
}

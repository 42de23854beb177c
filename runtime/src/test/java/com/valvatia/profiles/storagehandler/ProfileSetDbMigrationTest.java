/*
 * Each test builds a temporary WEB-INF with empty settings files, sets valvatia.rootDirectory to
 * it and uses DbStorageHandlerImpl over an in-memory H2 database named for that test. The first
 * test writes a profile set as XML and migrates it into the database with
 * ProfileSetMigrationUtility. It finds a profile by role, exports the set back to XML and compares
 * it with the original. The second test saves a set read from the database twice in a row and
 * checks that the later save wins. migrate stores the settings in a temp file and passes its path
 * to the utility's main with -f.
 */
package com.valvatia.profiles.storagehandler;

import static org.junit.Assert.assertEquals;

import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The migration utility moves a profile set file into the database store (embedded H2) and back out. */
public class ProfileSetDbMigrationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void profileSetGoesIntoTheDatabaseAndBackToFiles() throws Exception
    {
        File root = folder.newFolder("WEB-INF");
        File config = folder.newFolder("WEB-INF", "config");
        for (String settings : new String[] {"valvatia", "server", "cluster", "logging"})
            new File(config, settings + ".properties").createNewFile();
        System.setProperty("valvatia.rootDirectory", root.getPath());
        // The set defines one field, Manager: Default gives it none, while East, created with
        // Default as its second argument, sets its own value and carries role gold.
        ProfileSet profileSet = new ProfileSet("Sales", "sales regions");
        profileSet.getProfileDef().addEntry(new ProfileDefEntry("Manager", "TextInput", "Manager", ""));
        Profile defaultProfile = new Profile("Default");
        defaultProfile.addValue(new ProfileValue("Manager", "none"));
        profileSet.addProfile(defaultProfile);
        Profile east = new Profile("East", "Default");
        east.addRole("gold");
        east.addValue(new ProfileValue("Manager", "Jordan Vale"));
        profileSet.addProfile(east);
        File in = folder.newFolder("in");
        FileWriter writer = new FileWriter(new File(in, "Sales.xml"));
        // Written as Sales.xml in the input directory, which the import run reads.
        writer.write(profileSet.getAsIXml().toString());
        writer.close();

        Properties properties = new Properties();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database across connections, so the handler
        // created after the migration sees what it stored.
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl", "jdbc:h2:mem:migration;DB_CLOSE_DELAY=-1");
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName", "sa");
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword", "pw");
        // With direction 1, the files in the XML directory are moved into the database, as the
        // lookup below shows.
        properties.setProperty(ProfileSetMigrationUtility.DIRECTION_PROPERTY_NAME, "1");
        properties.setProperty(ProfileSetMigrationUtility.BACKUP_PROPERTY_NAME, "2");
        properties.setProperty(ProfileSetMigrationUtility.XML_DIRECTORY_PROPERTY_NAME, in.getPath());
        migrate(properties);

        // A new handler over the same properties reads what the migration stored.
        DbStorageHandlerImpl storageHandler = new DbStorageHandlerImpl(properties);
        // Looks up by segment gold; East is the only profile with that role, so its own Manager
        // value is returned.
        Profile gold = (Profile) storageHandler.getProfilesBySegment("Sales", Arrays.asList("gold").iterator()).next();
        assertEquals("Jordan Vale", gold.getValue("Manager").getData());

        File out = folder.newFolder("out");
        // Direction 2 exports from the same database into out, reusing the connection settings.
        properties.setProperty(ProfileSetMigrationUtility.DIRECTION_PROPERTY_NAME, "2");
        properties.setProperty(ProfileSetMigrationUtility.XML_DIRECTORY_PROPERTY_NAME, out.getPath());
        migrate(properties);

        ProfileSet exported = new ProfileSet();
        exported.setFromIXml(XmlUtil.parseXml(new FileReader(new File(out, "Sales.xml"))));
        // The set must compare equal after the round trip, and its description is checked
        // separately as well.
        assertEquals(profileSet, exported);
        assertEquals("sales regions", exported.getDescription());
    }

    @Test
    public void profileSetReadFromTheDatabaseIsSavedTwice() throws Exception
    {
        File config = folder.newFolder("WEB-INF", "config");
        for (String settings : new String[] {"valvatia", "server", "cluster", "logging"})
            new File(config, settings + ".properties").createNewFile();
        // config.getParent() is the WEB-INF folder created along with config.
        System.setProperty("valvatia.rootDirectory", config.getParent());
        Properties properties = new Properties();
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl", "jdbc:h2:mem:savedTwice;DB_CLOSE_DELAY=-1");
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName", "sa");
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword", "pw");
        DbStorageHandlerImpl storageHandler = new DbStorageHandlerImpl(properties);
        ProfileSet profileSet = new ProfileSet("Regions", "regions");
        profileSet.addProfile(new Profile("Default"));
        storageHandler.writeProfileSet(profileSet, false);

        ProfileSet edited = storageHandler.readProfileSet("Regions");
        Thread.sleep(5);
        edited.setDescription("first save");
        // Two saves of the same edited object in a row; the read below must return the description
        // from the second.
        storageHandler.writeProfileSet(edited, false);
        edited.setDescription("second save");
        storageHandler.writeProfileSet(edited, false);
        assertEquals("second save", storageHandler.readProfileSet("Regions").getDescription());
    }

    private void migrate(Properties properties) throws Exception
    {
        // A fresh temp file on each call, holding the properties in Properties.store format.
        File file = folder.newFile();
        FileOutputStream stream = new FileOutputStream(file);
        properties.store(stream, null);
        stream.close();
        // main reads its settings from the file named after -f.
        ProfileSetMigrationUtility.main(new String[] {"-f", file.getPath()});
    }
}

/*
 * A command-line tool that copies profile sets between a directory of XML files and the database
 * store. main gets its settings from a properties file (with "-f path") or from console prompts.
 * Both collectProperties paths return Properties holding a direction ("1" or "2"), a backup
 * choice, the XML directory, JDBC settings and fixed audit-handler and connection-factory class
 * names. Direction "1" parses each .xml file and writes it to the database, replacing any set of
 * the same name, optionally after zipping the current database copies. Direction "2" writes every
 * database profile set out as name.xml.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProfileSetMigrationUtility {

    /**
     * Keys shared by both collectProperties paths and read back by the migrate methods; a
     * direction of "1" means files into database, "2" means database into files, and a backup
     * value of "1" means yes.
     */
    public static final String DIRECTION_PROPERTY_NAME = "valvatia.profiles.storage.migration.direction";
    public static final String BACKUP_PROPERTY_NAME    = "valvatia.profiles.storage.migration.backup";
    public static final String XML_DIRECTORY_PROPERTY_NAME = "valvatia.profiles.storage.migration.directory";
    /**
     * Base name of the bundle holding every prompt and message this tool prints.
     */
    public static final String RESOURCE_FILE_NAME      = "com.valvatia.profiles.storagehandler.ProfileSetMigrationUtilityBundle";
    
    /**
     * Loaded once when the class initialises, so a missing bundle fails class loading before main
     * runs.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(RESOURCE_FILE_NAME);
    
    /**
     * Only static methods are used, so no instances are made.
     */
    private ProfileSetMigrationUtility() {
    }
    
    /**
     * Prompts until a line is read, and accepts a blank line only when allowBlank is true. Throws
     * EOFException when the input stream ends.
     */
    private static String getInputString(BufferedReader br, 
                                         String prompt, 
                                         boolean allowBlank) throws IOException {
        
        String lastInput = null;
        boolean inputNeeded = true;
        while (inputNeeded) {
            System.out.print(prompt);
            lastInput = br.readLine();
            // readLine returns null at end of stream; the EOFException travels up to main, which
            // only prints its stack trace.
            if (lastInput == null)
                throw new EOFException();
            // Loops again only for an empty line when blanks are not allowed; any other line is
            // returned as read.
            inputNeeded = lastInput.equals("") && !allowBlank;
        }
        return lastInput;
    }  
    
    
    /**
     * Repeats the prompt until the answer is one of acceptableValues, printing INVALID_INPUT after
     * each rejected answer. A blank answer gets through only if "" is itself in the list. Throws
     * EOFException at end of input.
     */
    private static String getInputString(BufferedReader br, 
                                         String prompt,
                                         ArrayList acceptableValues) throws IOException {
        // A blank line is rejected inside the inner call unless "" is itself acceptable, so the
        // membership test below never sees a blank it must refuse.
        boolean allowBlank = acceptableValues.contains("");
        boolean inputNeeded = true;
        String lastInput = null;
        while (inputNeeded) {
            lastInput = getInputString(br, prompt, allowBlank);
            inputNeeded = !acceptableValues.contains(lastInput);
            if (inputNeeded)
                System.out.println(resourceBundle.getString("INVALID_INPUT"));
        }
        return lastInput;
    }
    
    /**
     * Prompts in a fixed order: direction, backup (direction "1" only), directory, JDBC URL, user
     * name and password. The direction and backup answers are limited to "1" or "2", and the other
     * answers must be non-blank.
     */
    private static Properties collectProperties() throws IOException {
        InputStreamReader isr = new InputStreamReader(System.in);
        BufferedReader br = new BufferedReader(isr);
        Properties properties = new Properties();
        ArrayList acceptableValues = new ArrayList();
        acceptableValues.add("1");
        acceptableValues.add("2");
        
        String direction = getInputString(br, resourceBundle.getString("DIRECTION_INPUT"), acceptableValues);
        // The backup question is asked only when copying files into the database; direction "2"
        // stores "2" so that no backup is made.
        if (direction.equals("1")) {
            String backup = getInputString(br, resourceBundle.getString("BACKUP_INPUT"), acceptableValues);
            properties.setProperty(BACKUP_PROPERTY_NAME, backup);
        } else {
            properties.setProperty(BACKUP_PROPERTY_NAME, "2");
        }

        String xmlDirectory = getInputString(br, resourceBundle.getString("LOCATION_INPUT"), false);
        File xmlFile = new File(xmlDirectory);
        boolean pathIsValid = xmlFile.exists() && xmlFile.isDirectory();
        // Re-prompts until the path names an existing directory, so the migrate methods can list
        // or write into it.
        while (!pathIsValid) {
            System.out.println(resourceBundle.getString("PATH_NOT_FOUND"));
            xmlDirectory = getInputString(br, resourceBundle.getString("LOCATION_INPUT"), false);
            xmlFile = new File(xmlDirectory);
            pathIsValid = xmlFile.exists() && xmlFile.isDirectory();
        }
        
        
        String dbUrl = getInputString(br, resourceBundle.getString("URL_INPUT"), false);
        String dbUserName = getInputString(br, resourceBundle.getString("USER_INPUT"), false);
        String dbPassword = getInputString(br, resourceBundle.getString("PASSWORD_INPUT"), false);
        
        properties.setProperty(DIRECTION_PROPERTY_NAME,    direction);
        properties.setProperty(XML_DIRECTORY_PROPERTY_NAME, xmlDirectory);
        // These class names are fixed and never come from the user.
        properties.setProperty("valvatia.profiles.storage.auditHandler", "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
        properties.setProperty("valvatia.profiles.storage.db.connectionFactory", "com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryImpl");
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl", dbUrl);
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName", dbUserName);
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword", dbPassword);
        
        return properties;
        
    }
    
    /**
     * Loads the named file and checks each required key in turn. On the first bad or missing value
     * it prints which key failed and calls System.exit(-1), so the caller only ever receives a
     * checked set.
     */
    private static Properties collectProperties(String fileName) throws IOException {
        // Default returned for absent keys; a key whose value is literally "no-input" is therefore
        // treated as missing too.
        String noInput = "no-input";
        Properties properties = new Properties();
        FileInputStream fis = new FileInputStream(fileName);
        try {
            properties.load(fis);
        } finally {
            fis.close();
        }
        String direction = properties.getProperty(DIRECTION_PROPERTY_NAME, noInput);
        boolean directionIsValid = direction.equals("1") || direction.equals("2");
        if (!directionIsValid) {
            System.out.println(Message.format(resourceBundle, "INVALID_OR_MISSING_PARAMETER_VALUE", DIRECTION_PROPERTY_NAME, fileName));
            System.exit(-1);
            
        }
        
        String backup = properties.getProperty(BACKUP_PROPERTY_NAME, noInput);
        // Backup must be "1" or "2" only when the direction is "1"; with direction "2" any value,
        // or none, passes, because only the files-to-database path reads it.
        boolean backupIsValid = (direction.equals("1") && (backup.equals("1") || backup.equals("2"))) || direction.equals("2");
        if (!backupIsValid) {
            System.out.println(Message.format(resourceBundle, "INVALID_OR_MISSING_PARAMETER_VALUE", BACKUP_PROPERTY_NAME, fileName));
            System.exit(-1);
        }
        
        String xmlDirectory = properties.getProperty(XML_DIRECTORY_PROPERTY_NAME, noInput);
        File xmlFile = new File(xmlDirectory);
        boolean directoryIsValid = xmlFile.exists() && xmlFile.isDirectory();
        if (!directoryIsValid) {
            System.out.println(Message.format(resourceBundle, "INVALID_OR_MISSING_PARAMETER_VALUE", XML_DIRECTORY_PROPERTY_NAME, fileName));
            System.exit(-1);
        }
        
        String dbUrl = properties.getProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl", noInput);
        if (dbUrl.equals(noInput)) {
            System.out.println(Message.format(resourceBundle, "INVALID_OR_MISSING_PARAMETER_VALUE", "valvatia.profiles.storage.connectionFactory.jdbcUrl", fileName));
            System.exit(-1);
        }
        String dbUserName = properties.getProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName", noInput);
        if (dbUserName.equals(noInput)) {
            System.out.println(Message.format(resourceBundle, "INVALID_OR_MISSING_PARAMETER_VALUE", "valvatia.profiles.storage.connectionFactory.jdbcUserName", fileName));
            System.exit(-1);
        }
        String dbPassword = properties.getProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword", noInput);
        if (dbPassword.equals(noInput)) {
            System.out.println(Message.format(resourceBundle, "INVALID_OR_MISSING_PARAMETER_VALUE", "valvatia.profiles.storage.connectionFactory.jdbcPassword", fileName));
            System.exit(-1);
        }
        
        // These two keys are overwritten whatever the file holds.
        properties.setProperty("valvatia.profiles.storage.auditHandler",         "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
        properties.setProperty("valvatia.profiles.storage.db.connectionFactory", "com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryImpl");
        return properties;
        
    }
    
    /**
     * Writes a zip named "profile-sets-" plus a yyyy-MM-dd-HH-mm-ss timestamp plus ".zip" into the
     * XML directory. It holds a readme entry and one name.xml entry for each given name that the
     * handler can read.
     */
    private static void backupDatabase(File xmlDirectory, BaseStorageHandler storageHandler, Iterator profileSetNames) throws IOException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String timestamp = formatter.format(new Date());
        String backupName = new StringBuffer("profile-sets-").append(timestamp).append(".zip").toString();
        File backupFile = new File(xmlDirectory, backupName);
        FileOutputStream fos = new FileOutputStream(backupFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        try {
            // Level 9 is the strongest Deflater compression.
            zos.setLevel(9);
            zos.putNextEntry(new ZipEntry("readme.txt"));
            // String.getBytes uses the platform default charset, for the readme here and for the
            // profile XML below.
            zos.write(Message.format(resourceBundle, "READ_ME", timestamp).getBytes());
            zos.closeEntry();
            System.out.println(Message.format(resourceBundle, "BACKUP_FILE", backupFile.getAbsolutePath()));
            while (profileSetNames.hasNext()) {
                String profileSetName = (String)profileSetNames.next();
                ProfileSet profileSet = storageHandler.readProfileSet(profileSetName);
                // Names with no stored set (readProfileSet returned null) are skipped with no
                // entry and no message.
                if (profileSet != null) {
                    String entryName = new StringBuffer(String.valueOf(profileSet.getName())).append(".xml").toString();
                    ZipEntry entry = new ZipEntry(entryName);
                    // Gives each entry the profile set's last-modified time rather than the time
                    // of the backup.
                    entry.setTime(profileSet.getLastTimeModified());
                    zos.putNextEntry(entry);
                    zos.write(profileSet.getAsIXml().toString().getBytes());
                    zos.closeEntry();
                    System.out.println(Message.format(resourceBundle, "BACKUP_MADE", profileSet.getName()));
                }
            }
            zos.flush();
            // finish completes the zip directory before close; close in finally releases the file
            // even if a read or write throws.
            zos.finish();
        } finally {
            zos.close();
        }
    }
    
    /**
     * Reads every .xml file in the directory into the database, using the OS user name as the
     * handler's user. The optional backup runs before any write, and an IOException during it
     * aborts the whole migration.
     */
    private static void migrateFromFilesToDb(Properties properties) throws StorageHandlerException {
        BaseStorageHandler storageHandler = new DbStorageHandlerImpl(properties);
        storageHandler.setUserName(System.getProperty("user.name"));
        boolean createBackup = properties.getProperty(BACKUP_PROPERTY_NAME, "2").equals("1");
        String directoryName = properties.getProperty(XML_DIRECTORY_PROPERTY_NAME);
        File xmlDirectory = new File(directoryName);
        File[] files = xmlDirectory.listFiles();
        ArrayList xmlFiles = new ArrayList(files.length);
        ArrayList xmlFileNames = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++) {
            // The match ignores case, and the last four characters are dropped to get the name;
            // for example "Orders.XML" gives "Orders".
            if (files[i].getName().toLowerCase().endsWith(".xml")) {
                xmlFiles.add(files[i]);
                String name = files[i].getName();
                xmlFileNames.add(name.substring(0, name.length() - 4));
            }
        }
        
    
        try {
            if (createBackup) {
                // The backup is keyed by file names, not by names inside the XML, so it covers
                // only database sets whose names match a file.
                backupDatabase(xmlDirectory, storageHandler, xmlFileNames.iterator());
            }
        } catch (IOException ioe) {
            System.out.println(Message.format(resourceBundle, "BACKUP_FAILED", ioe.getMessage()));
            return;
        }
        
        // These are declared outside the loop so that the catch blocks can name the file and
        // finally can close the readers.
        File f = null;
        FileReader fr = null;
        BufferedReader br = null;
        IXml xml = null;
        for (Iterator i = xmlFiles.iterator(); i.hasNext(); ) {
            try {
                f = (File)i.next();
                fr = new FileReader(f);
                br = new BufferedReader(fr);
                xml = XmlUtil.parseXml(br);
                ProfileSet profileSet = new ProfileSet();
                profileSet.setFromIXml(xml);
                // Deleting an existing set of the same name first makes the write below a
                // replacement.
                if (storageHandler.doesProfileSetExist(profileSet.getName())) {
                    storageHandler.deleteProfileSet(profileSet.getName());
                    System.out.println(Message.format(resourceBundle, "DELETED", profileSet.getName()));
                }
                storageHandler.writeProfileSet(profileSet, true);
                System.out.println(Message.format(resourceBundle, "INTO_DATABASE", profileSet.getName()));
               
            } catch (FileNotFoundException fnfe) {
                System.out.println(Message.format(resourceBundle, "FILE_NOT_FOUND", f.getName(), fnfe.getMessage()));
            } catch (IOException ioe) {
                System.out.println(Message.format(resourceBundle, "PARSE_ERROR", f.getName(), ioe.getMessage()));
            } catch (ProfileException pe) {
                System.out.println(Message.format(resourceBundle, "INVALID_CONTENT", f.getName(), pe.getMessage()));
            } catch (ProfileSetChangedException psce) {
                System.out.println(Message.format(resourceBundle, "PROFILE_SET_CHANGED", f.getName(), psce.getMessage()));
             } finally {
                try { if (br != null) br.close(); } catch (Exception e) {}
                try { if (fr != null) fr.close(); } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Exports every profile set listed by readProfileSetDescriptions to name.xml in the directory,
     * replacing any file already there. A StorageHandlerException from the handler ends the run
     * and reaches main.
     */
    private static void migrateFromDbToFiles(Properties properties) throws StorageHandlerException {
        BaseStorageHandler storageHandler = new DbStorageHandlerImpl(properties);
        storageHandler.setUserName(System.getProperty("user.name"));
        List descriptions = storageHandler.readProfileSetDescriptions();
        String directoryName = properties.getProperty(XML_DIRECTORY_PROPERTY_NAME);
        File xmlDirectory = new File(directoryName);
        for (Iterator i = descriptions.iterator(); i.hasNext(); ) {
            ProfileSetDescription description = (ProfileSetDescription)i.next();
            String profileSetName = description.getName();
            ProfileSet profileSet = storageHandler.readProfileSet(profileSetName);
            File xmlProfileSet = null;
            FileWriter fw = null;
            try {
                // A description whose set can no longer be read is skipped silently.
                if (profileSet != null) {
                    xmlProfileSet = new File(xmlDirectory, new StringBuffer(String.valueOf(profileSetName)).append(".xml").toString());
                    fw = new FileWriter(xmlProfileSet);
                    fw.write(profileSet.getAsIXml().toString());
                    fw.close();
                    System.out.println(Message.format(resourceBundle, "XML_MADE", profileSetName));
                }
            } catch (IOException ioe) {
                System.out.println(Message.format(resourceBundle, "FILE_ERROR", xmlProfileSet.getName(), ioe.getMessage()));
            } finally {
                // The close in the try covers normal completion; this one covers a write that
                // threw.
                try { if (fw != null) fw.close(); } catch (Exception e) {}
            }
        }
    }
    
    
    /**
     * "-f" (any case) must be followed by a file path. With fewer than two arguments, or any other
     * first argument, the settings are prompted for instead.
     */
    public static void main(String[] argv) {
        Properties properties = null;
        try {
            if (argv.length > 1 && argv[0].equalsIgnoreCase("-f")) {
                properties = collectProperties(argv[1]);
            } else {
                properties = collectProperties();
            }
            // Both collectProperties paths guarantee direction "1" or "2", so one branch always
            // runs.
            if (properties.getProperty(DIRECTION_PROPERTY_NAME).equals("1"))
                migrateFromFilesToDb(properties);
            else if (properties.getProperty(DIRECTION_PROPERTY_NAME).equals("2"))
                migrateFromDbToFiles(properties);
        } catch (Exception e) {
            // Any failure, including end of input at a prompt, is only printed; the process still
            // ends normally.
            e.printStackTrace();
        }
    }
    
}

/*
 * A command-line timing harness for a database-backed profile storage handler. main either runs a
 * caller-given sequence of insert, exists, read and delete steps or a fixed set of five
 * configurations. configureEnvironment turns driver, credentials, timeouts, verification SQL and
 * audit choice into Properties, and the constructor hands them to a DbStorageHandlerImpl that
 * every test on the instance shares. insertTest builds profile sets in memory, writes them and
 * returns them keyed by name; the exists, read and delete steps then walk those names. Each
 * storage call is timed with System.currentTimeMillis, and totals and per-call detail go to
 * standard output.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PerfTest_StorageHandler {
    static {
        //load drivers for JDBC stuff
        System.setProperty("jdbc.drivers", "com.inet.tds.TdsDriver:com.microsoft.jdbc.sqlserver.SQLServerDriver:oracle.jdbc.driver.OracleDriver:COM.ibm.db2.jdbc.net.DB2Driver");
    }

    /**
     * The Properties passed to the constructor, kept as given so getProperties can return them for
     * printing.
     */
    private Properties properties = null;
    /**
     * Created once in the constructor. The insert, exists, read and delete methods on this
     * instance all go through it, so they act on the same storage.
     */
    private BaseStorageHandler storageHandler = null;

    /**
     * Prints every key and value, or nothing at all when properties is null. The order follows the
     * hashtable's enumeration, not the order the keys were set in. Keys are cast to String, so a
     * non-String key would raise ClassCastException.
     */
    public static void log(Properties properties) {
        if (properties != null) {
            System.out.println();
            System.out.println();
            System.out.println("test properties:");
            Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String resource = properties.getProperty(key);
                // never print the database password
                if (key.endsWith("jdbcPassword")) {
                    resource = "********";
                }
                System.out.print("  ");
                System.out.print(key);
                System.out.print(" = ");
                System.out.println(resource);
            }
        }
    }
    /**
     * Prints a total, a count and an integer average, then the per-call detail. The average uses
     * long division, so 1000 ms over 3 iterations prints 333. A count of zero prints 0 instead of
     * dividing by zero. Each element of times must be a Long, which is what the test methods add.
     */
    public static void log(String id, List times, long elapsedTime, long iterationCount) {
        long avgTime = 0;
        if (iterationCount > 0) {
            avgTime = elapsedTime / iterationCount;
        }
        System.out.println();
        System.out.println();
        System.out.print(id);
        System.out.print(new StringBuffer(" - elapsed: ").append(elapsedTime).append("ms").toString());
        System.out.print(new StringBuffer(", iterations: ").append(iterationCount).toString());
        System.out.println(new StringBuffer(", avg ms/iteration: ").append(avgTime).toString());
        if ((times != null) && (times.size() > 0)) {
            Iterator iterator = null;
            int counter = 0;
            iterator = times.iterator();
            System.out.println("timing detail:");
            System.out.print("  ");
            while (iterator.hasNext()) {
                long t = ((Long) iterator.next()).longValue();
                System.out.print(t);
                System.out.print(' ');
                counter++;
                // Wraps the detail after every 12 values and indents the next line. For example,
                // 25 timings print as lines of 12, 12 and 1.
                if (counter >= 12) {
                    counter = 0;
                    System.out.println();
                    System.out.print("  ");
                }
            }
            // Ends a last partial line. When the count is an exact multiple of 12, the wrap above
            // has already printed the newline.
            if (counter > 0) {
                System.out.println();
            }
        }
    }
    /**
     * Prints start, finish, their difference and the per-iteration average. ierdTest calls it with
     * all zeros, so only its error header plus zero figures appear.
     */
    public static void log(String id, long startTime, long finishTime, long iterationCount) {
        long elapsedTime = finishTime - startTime;
        long avgTime = 0;
        if (iterationCount > 0) {
            avgTime = elapsedTime / iterationCount;
        }
        System.out.println();
        System.out.println();
        System.out.println(id);
        System.out.println(new StringBuffer("start: ").append(startTime).append("ms, finish: ").append(finishTime).append("ms, elapsed: ").append(elapsedTime).append("ms").toString());
        System.out.println(new StringBuffer("iterations: ").append(iterationCount).append(", avg ms/iteration: ").append(avgTime).toString());
    }
    /**
     * Prints the header alone when e is null; the test methods use that form to label a step
     * before running it.
     */
    public static void log(String id, Exception e) {
        System.out.println();
        System.out.println();
        System.out.println(id);
        if (e != null) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Any StorageHandlerException from building the DbStorageHandlerImpl propagates, and no object
     * is returned. The handler's user name is set from this class's simple name, so storage calls
     * carry that name.
     */
    public PerfTest_StorageHandler(Properties properties) throws StorageHandlerException {
        super();
        this.properties = properties;
        this.storageHandler = new DbStorageHandlerImpl(properties);
        String storageHandlerUserName = this.getClass().getName();
        // Keeps the text after the last dot, so
        // "com.valvatia.profiles.storagehandler.PerfTest_StorageHandler" becomes
        // "PerfTest_StorageHandler". With no dot, lastIndexOf gives -1 and the whole name is kept.
        storageHandlerUserName = storageHandlerUserName.substring(storageHandlerUserName.lastIndexOf('.')+1);
        this.storageHandler.setUserName(storageHandlerUserName);
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * Builds a fresh Properties for each call, so every configuration gets its own storage
     * handler. jdbcUserName and jdbcPassword must be non-null, because Properties is a Hashtable
     * and setProperty throws NullPointerException on a null value. Every other argument may be
     * null, which leaves its setting out or picks a default.
     */
    public static PerfTest_StorageHandler configureEnvironment(String jdbcDriver, String jdbcUserName,
        String jdbcPassword, String lockTimeoutInSeconds, String unlockTimeoutInSeconds, String jdbcVerificationSql,
        String auditHandlerImpl) throws StorageHandlerException {
        Properties properties = new Properties();
        // A null choice selects the null audit handler. A value containing the lowercase text
        // "logging" selects the logging one; the match is case-sensitive. Any other non-null value
        // leaves the audit handler property unset.
        if (auditHandlerImpl == null) {
            properties.setProperty("valvatia.profiles.storage.auditHandler",
                "com.valvatia.profiles.storagehandler.NullAuditHandlerImpl");
        } else if (auditHandlerImpl.indexOf("logging") > -1) {
            properties.setProperty("valvatia.profiles.storage.auditHandler",
                "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
        }

        properties.setProperty("valvatia.profiles.storage.db.connectionFactory",
            "com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryImpl");

        // Timeouts are stored as the strings given, without parsing. A null leaves the property
        // unset, while callers in this class pass "-1" or "5".
        if (lockTimeoutInSeconds != null) {
            properties.setProperty("valvatia.profiles.storage.db.lockTimeout", lockTimeoutInSeconds);
        }
        if (unlockTimeoutInSeconds != null) {
            properties.setProperty("valvatia.profiles.storage.db.unlockTimeout", unlockTimeoutInSeconds);
        }
        // The runtime setting, when there, names the database; else keywords are tested in this
        // order, and a null driver counts as the first one. A driver name that matches none of
        // them leaves the JDBC URL unset.
        String jdbcUrl = BSConfig.getProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl");
        if (jdbcUrl != null) {
            properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl", jdbcUrl);
        } else if ((jdbcDriver == null) || (jdbcDriver.indexOf("inet") > -1)){
            properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl",
                "jdbc:inetdae:sqlserver-host.example:1433");
        } else if (jdbcDriver.indexOf("microsoft") > -1) {
            properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl",
                "jdbc:microsoft:sqlserver://sqlserver-host.example:1433");
        } else if (jdbcDriver.indexOf("oracle") > -1) {
            properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl",
                "jdbc:oracle:thin:@oracle-host.example:1521:ora816");
        } else if (jdbcDriver.indexOf("db2") > -1) {
            properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUrl",
                "jdbc:db2://db2-host.example:6789/PROFILES");
        }
        // Both credentials are stored as plain properties; log(Properties) masks only the password
        // when printing.
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcUserName", jdbcUserName);
        properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcPassword", jdbcPassword);
        // A null leaves the verification SQL unset. The callers here pass either null or a count
        // query on the profile set table.
        if (jdbcVerificationSql != null) {
            properties.setProperty("valvatia.profiles.storage.connectionFactory.jdbcVerificationSql", jdbcVerificationSql);
        }
        return new PerfTest_StorageHandler(properties);
    }

    /**
     * Checks the counts first: at least one profile set, and no negative counts. valueCount must
     * not exceed entryCount, so each profile's custom values only name entries that the definition
     * declares. For example, (100, 5, 5, 10, 3, 3) builds 100 sets, each with 5 models, 5 entries
     * and 10 profiles, and each profile has 3 segments and 3 values.
     */
    public Map insertTest(int profileSetCount, int modelCount, int entryCount, int profileCount, int segmentCount, int valueCount, List times) throws Exception {
        if (profileSetCount <= 0) {
            throw new Exception("profileSetCount invalid");
        }
        if (modelCount < 0) {
            throw new Exception("modelCount invalid");
        }
        if (entryCount < 0) {
            throw new Exception("entryCount invalid");
        }
        if (profileCount < 0) {
            throw new Exception("profileCount invalid");
        }
        if (segmentCount < 0) {
            throw new Exception("segmentCount invalid");
        }
        if ((valueCount < 0) || (entryCount < valueCount)) {
            throw new Exception("valueCount invalid");
        }
        ProfileSet profileSet = null;
        ProfileDef profileDef = null;
        Profile defaultProfile = null;
        ProfileDefEntry profileDefEntry = null;
        Profile profile = null;
        ProfileValue profileValue = null;
        // Keyed by set name. The names "profileset0" up to "profileset" + (profileSetCount-1)
        // differ per index, so no entry is overwritten and the map size equals profileSetCount.
        Map profileSetMap = new HashMap();

        // build up profile sets that will be inserted
        for (int i=0; i < profileSetCount; i++) {
            profileSet = new ProfileSet();
            profileSet.setName(new StringBuffer("profileset").append(i).toString());
            profileSetMap.put(profileSet.getName(), profileSet);
            // Records the build parameters in each set's description, so a stored set shows the
            // sizes it was built with.
            profileSet.setDescription(
                new StringBuffer("profilesets: ").append(profileSetCount)
                    .append(", models: ").append(modelCount)
                    .append(", entries: ").append(entryCount)
                    .append(", profiles: ").append(profileCount)
                    .append(", segments: ").append(segmentCount)
                    .append(", values: ").append(valueCount)
                    .toString()
            );
            for (int j=0; j < modelCount; j++) {
                profileSet.addModel(new StringBuffer("model").append(j).toString());
            }
            profileDef = new ProfileDef();
            profileSet.setProfileDef(profileDef);
            for (int j=0; j < entryCount; j++) {
                // Passes the same "entryJ" text as both the first and the third argument, and an
                // empty string as the last.
                profileDefEntry = new ProfileDefEntry(new StringBuffer("entry").append(j).toString(), "TextInput", new StringBuffer("entry").append(j).toString(), "");
                profileDef.addEntry(profileDefEntry);
            }
            defaultProfile = new Profile("Default");
            for (int j=0; j < entryCount; j++) {
                profileValue = new ProfileValue(new StringBuffer("entry").append(j).toString(), Integer.toString(j));
                defaultProfile.addValue(profileValue);
            }
            for (int j=0; j < profileCount; j++) {
                profile = new Profile(new StringBuffer("profile").append(j).toString());
                profileSet.addProfile(profile);
                for (int k=0; k < segmentCount; k++) {
                    profile.addRole(new StringBuffer("segment").append(k).toString());
                }
                // Gives each profile values for entries 0 to valueCount-1 only, as
                // "customized-entryK". The earlier check keeps K below entryCount.
                for (int k=0; k < valueCount; k++) {
                    profileValue = new ProfileValue(new StringBuffer("entry").append(k).toString(), new StringBuffer("customized-entry").append(k).toString());
                    profile.addValue(profileValue);
                }
            }
        }

        // insert the profile sets
        try {
            long start = 0L;
            long finish = 0L;
            long elapsedTime = 0L;
            // HashMap iteration order is not creation order, so sets are written in no fixed
            // sequence.
            Iterator iterator = profileSetMap.values().iterator();
            while (iterator.hasNext()) {
                profileSet = (ProfileSet) iterator.next();
                // Only the writeProfileSet call falls between the two clock reads. Building the
                // sets above is left out of the timing, and each per-call figure is whole
                // milliseconds.
                start = System.currentTimeMillis();
                this.storageHandler.writeProfileSet(profileSet, true);
                finish = System.currentTimeMillis();
                elapsedTime += finish - start;
                if (times != null) {
                    times.add(new Long(finish - start));
                }
            }
            // Averages over profileSetCount. If a write throws, the loop stops, the error is
            // printed in place of the result, and the full map is still returned, including sets
            // never written.
            log("RESULT :: insert profile set", times, elapsedTime, profileSetCount);
        } catch (Exception e) {
            log("ERROR :: insert profile set", e);
        }
        return profileSetMap;
    }

    /**
     * Returns the names whose existence check came back true. A null map throws before any timing.
     * An exception from the storage handler ends the loop and is printed, and the names found up
     * to then are returned. ierdTest compares the result's size with the map's size to spot
     * missing sets.
     */
    public Set existsTest(Map map, List times) throws Exception {
        if (map == null) {
            throw new Exception("map is null");
        }
        Set profileSetSet = new HashSet();
        // check for existence of profile sets
        try {
            long start = 0L;
            long finish = 0L;
            long elapsedTime = 0L;
            boolean exists = false;
            String profileSetName = null;
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                profileSetName = (String) iterator.next();
                start = System.currentTimeMillis();
                exists = this.storageHandler.doesProfileSetExist(profileSetName);
                finish = System.currentTimeMillis();
                elapsedTime += finish - start;
                if (times != null) {
                    times.add(new Long(finish - start));
                }
                if (exists) {
                    profileSetSet.add(profileSetName);
                }
            }
            // Averages over the whole map size, which matches the calls made when the loop ran to
            // the end.
            log("RESULT :: check profile set existence", times, elapsedTime, map.size());
        } catch (Exception e) {
            log("ERROR :: check profile set existence", e);
        }
        return profileSetSet;
    }

    /**
     * Reads each named set and keeps only non-null results, so a name that reads back as null is
     * dropped from the returned map. A storage exception ends the loop and is printed, and the
     * sets read so far are returned.
     */
    public Map readTest(Set inStorageProfileSetSet, List times) throws Exception {
        if (inStorageProfileSetSet == null) {
            throw new Exception("set is null");
        }
        ProfileSet inStorageProfileSet = null;
        Map inStorageProfileSetMap = new HashMap();
        // read the profile sets
        try {
            long start = 0L;
            long finish = 0L;
            long elapsedTime = 0L;
            String profileSetName = null;
            Iterator iterator = inStorageProfileSetSet.iterator();
            while (iterator.hasNext()) {
                profileSetName = (String) iterator.next();
                start = System.currentTimeMillis();
                inStorageProfileSet = this.storageHandler.readProfileSet(profileSetName);
                finish = System.currentTimeMillis();
                elapsedTime += finish - start;
                if (times != null) {
                    times.add(new Long(finish - start));
                }
                if (inStorageProfileSet != null) {
                    inStorageProfileSetMap.put(profileSetName, inStorageProfileSet);
                }
            }
            log("RESULT :: read profile set", times, elapsedTime, inStorageProfileSetSet.size());
        } catch (Exception e) {
            log("ERROR :: read profile set", e);
        }
        return inStorageProfileSetMap;
    }

    /**
     * Returns the names for which deleteProfileSet reported true. A storage exception stops the
     * loop, and the names deleted so far are returned.
     */
    public Set deleteTest(Set profileSetSet, List times) throws Exception {
        if (profileSetSet == null) {
            throw new Exception("set is null");
        }
        Set deletedProfileSetSet = new HashSet();
        // delete the profile sets
        try {
            long start = 0L;
            long finish = 0L;
            long elapsedTime = 0L;
            boolean deleted = false;
            String profileSetName = null;
            Iterator iterator = profileSetSet.iterator();
            while (iterator.hasNext()) {
                profileSetName = (String) iterator.next();
                start = System.currentTimeMillis();
                deleted = this.storageHandler.deleteProfileSet(profileSetName);
                finish = System.currentTimeMillis();
                elapsedTime += finish - start;
                if (times != null) {
                    times.add(new Long(finish - start));
                }
                if (deleted) {
                    deletedProfileSetSet.add(profileSetName);
                }
            }
            log("RESULT :: delete profile set", times, elapsedTime, profileSetSet.size());
        } catch (Exception e) {
            log("ERROR :: delete profile set", e);
        }
        return deletedProfileSetSet;
    }

    /**
     * Runs exists, read and delete against sets that insertTest has already written, comparing
     * each result's size with map1's size and printing an error line on a mismatch. With timing
     * on, one list collects all three steps, so the detail printed after read also holds the
     * exists timings, and so on. With timing off, no detail is printed.
     */
    public void ierdTest(Map map1, boolean isTimingOn) throws Exception {
        if (map1 == null) {
            throw new Exception("map1 is null");
        }
        List times = null;
        Set set1 = null;
        Set set2 = null;
        Map map2 = null;
        try {
            if (isTimingOn) {
                times = new ArrayList();
            }
            // exists
            set1 = this.existsTest(map1, times);
            if (map1.size() != set1.size()) {
                log("ERROR :: exists test has failed on size of set", 0, 0, 0);
            }
            // read
            map2 = this.readTest(set1, times);
            if (map1.size() != map2.size()) {
                log("ERROR :: read test has failed on size of set", 0, 0, 0);
            }
            // delete
            set1 = this.deleteTest(map1.keySet(), times);
            if (map1.size() != set1.size()) {
                log("ERROR :: delete test has failed on size of set", 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clears only the lists made in this method; map1 belongs to the caller, which clears
            // it itself.
            if (times != null) {
                times.clear();
                times = null;
            }
            if (set1 != null) {
                set1.clear();
                set1 = null;
            }
            if (set2 != null) {
                set2.clear();
                set2 = null;
            }
            if (map2 != null) {
                map2.clear();
                map2 = null;
            }
        }
    }

    /**
     * Measures 1000 sets with every count at zero. Timing detail is off for both the insert and
     * the IERD steps, so only totals and averages print.
     */
    public void baselineIerdTest() {
        Map profileSetMap = null;
        try {
            // build up and insert empty profile sets
            log("TEST :: baseline IERD of 1000 empty profile sets", null);
            profileSetMap = this.insertTest(1000, 0, 0, 0, 0, 0, null);
            // perform tests
            this.ierdTest(profileSetMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (profileSetMap != null) {
                profileSetMap.clear();
                profileSetMap = null;
            }
        }
    }
    public void smallSizeIerdTest() {
        // Holds the insert timings only, because ierdTest makes its own list, so the insert detail
        // and the later step detail print separately.
        List times = new ArrayList();
        Map profileSetMap = null;
        try {
            // build up and insert small profile sets
            log("TEST :: small size IERD of 100 (5,5,10,3,3) profile sets", null);
            profileSetMap = this.insertTest(100, 5, 5, 10, 3, 3, times);
            // perform tests
            this.ierdTest(profileSetMap, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (times != null) {
                times.clear();
                times = null;
            }
            if (profileSetMap != null) {
                profileSetMap.clear();
                profileSetMap = null;
            }
        }
    }
    public void mediumSizeIerdTest() {
        List times = new ArrayList();
        Map profileSetMap = null;
        try {
            // build up and insert medium profile sets
            log("TEST :: medium IERD size of 25 (10,10,25,5,5) profile sets", null);
            profileSetMap = this.insertTest(25, 10, 10, 25, 5, 5, times);
            // perform tests
            this.ierdTest(profileSetMap, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (times != null) {
                times.clear();
                times = null;
            }
            if (profileSetMap != null) {
                profileSetMap.clear();
                profileSetMap = null;
            }
        }
    }
    public void largeSizeIerdTest() {
        List times = new ArrayList();
        Map profileSetMap = null;
        try {
            // build up and insert large profile sets
            log("TEST :: large IERD size of 10 (25,25,50,10,25) profile sets", null);
            profileSetMap = this.insertTest(10, 25, 25, 50, 10, 25, times);
            // perform tests
            this.ierdTest(profileSetMap, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (times != null) {
                times.clear();
                times = null;
            }
            if (profileSetMap != null) {
                profileSetMap.clear();
                profileSetMap = null;
            }
        }
    }
    /**
     * Runs the large insert alone and returns its map, or null if the nested call throws. Write
     * errors are caught and printed inside that call, so they still yield the map.
     */
    public Map insertTest(List times) {
        Map profileSetMap = null;
        try {
            // build up and insert large profile sets
            log("TEST :: INSERT size of 10 (25,25,50,10,25) profile sets", null);
            profileSetMap = this.insertTest(10, 25, 25, 50, 10, 25, times);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // System.gc only asks the JVM for a collection, and it may return before one happens.
            System.gc();System.gc();
            System.gc();System.gc();
        }
        return profileSetMap;
    }

    /**
     * The first three elements must be non-null and non-empty. The rest are step words matched
     * case-insensitively and run in order, and unknown words are skipped. For example, "oracle u p
     * insert exists read delete" writes 10 large sets, then checks, reads and deletes them. Lock
     * and unlock timeouts are fixed at 5, with verification SQL and the logging audit handler
     * name.
     */
    public static void customTest(String[] sequence) throws Exception {
        if (sequence == null) {
            throw new Exception("sequence is null");
        }
        if (sequence.length < 3) {
            throw new Exception("sequence is too small");
        }

        // first 3 elements of sequence must be driver, user-name, and password
        //   and will be ignored in the following
        String jdbcDriver = sequence[0];
        String jdbcUserName = sequence[1];
        String jdbcPassword = sequence[2];
        if (jdbcDriver == null) {
            throw new Exception("jdbcDriver is null");
        }
        if (jdbcUserName == null) {
            throw new Exception("jdbcUserName is null");
        }
        if (jdbcPassword == null) {
            throw new Exception("jdbcPassword is null");
        }
        if (jdbcDriver.length() == 0) {
            throw new Exception("jdbcDriver is blank");
        }
        if (jdbcUserName.length() == 0) {
            throw new Exception("jdbcUserName is blank");
        }
        if (jdbcPassword.length() == 0) {
            throw new Exception("jdbcPassword is blank");
        }

        PerfTest_StorageHandler perfTest = null;
        // Shared by every step in the sequence, so each step's printed detail also lists the
        // timings of the steps before it.
        List times = new ArrayList();
        Map profileSetMap = null;
        Map inStorageProfileSetMap = null;
        Set inStorageProfileSetSet = null;
        try {
            log(new StringBuffer("CONFIGURATION :: ").append(jdbcDriver)
                .append(" driver, locking, connection grooming, auditing")
                .toString(), (Exception) null);
            perfTest = PerfTest_StorageHandler.configureEnvironment(
                jdbcDriver,
                jdbcUserName, jdbcPassword,
                "5", "5", "select count(*) from valvatia_profileset",
                "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl");
            log(perfTest.getProperties());
            // Starts at 3 to step past the credentials. A null element from index 3 on throws
            // NullPointerException at equalsIgnoreCase, which the catch below prints, ending the
            // sequence.
            for (int i=3; i < sequence.length; i++) {
                if (sequence[i].equalsIgnoreCase("insert")) {
                    log("TEST :: INSERT size of 10 (25,25,50,10,25) profile sets", (Exception) null);
                    profileSetMap = perfTest.insertTest(10, 25, 25, 50, 10, 25, times);
                } else if (sequence[i].equalsIgnoreCase("exists")) {
                    log("TEST :: EXISTS", (Exception) null);
                    // Before any insert, profileSetMap is null and existsTest throws "map is
                    // null". The catch below prints it and stops the remaining steps.
                    inStorageProfileSetSet = perfTest.existsTest(profileSetMap, times);
                } else if (sequence[i].equalsIgnoreCase("read")) {
                    log("TEST :: READ", (Exception) null);
                    // Reads every inserted name, not the exists result. Before any insert, keySet
                    // throws NullPointerException, which ends the sequence the same way.
                    inStorageProfileSetMap = perfTest.readTest(profileSetMap.keySet(), times);
                } else if (sequence[i].equalsIgnoreCase("delete")) {
                    log("TEST :: DELETE", (Exception) null);
                    // Reuses the variable that held the exists result, so only the last of those
                    // two steps' sets is cleared below.
                    inStorageProfileSetSet = perfTest.deleteTest(profileSetMap.keySet(), times);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            perfTest = null;
            if (times != null) {
                times.clear();
                times = null;
            }
            if (profileSetMap != null) {
                profileSetMap.clear();
                profileSetMap = null;
            }
            if (inStorageProfileSetMap != null) {
                inStorageProfileSetMap.clear();
                inStorageProfileSetMap = null;
            }
            if (inStorageProfileSetSet != null) {
                inStorageProfileSetSet.clear();
                inStorageProfileSetSet = null;
            }
            System.gc();System.gc();
            System.gc();System.gc();
        }
    }

    /**
     * Checks that title, driver, credentials and both timeouts are non-null. jdbcVerificationSql
     * and auditHandlerImpl may be null, since configureEnvironment handles those. Runs the
     * baseline, small, medium and large sizes in that order on one handler. Each size catches its
     * own exceptions, so a failure in one still lets the later sizes run. A failure in
     * configureEnvironment skips all of them.
     */
    public static void bsmlIerdSequence(String title, String jdbcDriver,
        String jdbcUserName, String jdbcPassword, String lockTimeoutInSeconds,
        String unlockTimeoutInSeconds, String jdbcVerificationSql,
        String auditHandlerImpl) throws Exception {

        if (title == null) {
            throw new Exception("title is null");
        }
        if (jdbcDriver == null) {
            throw new Exception("jdbcDriver is null");
        }
        if (jdbcUserName == null) {
            throw new Exception("jdbcUserName is null");
        }
        if (jdbcPassword == null) {
            throw new Exception("jdbcPassword is null");
        }
        if (lockTimeoutInSeconds == null) {
            throw new Exception("lockTimeout is null");
        }
        if (unlockTimeoutInSeconds == null) {
            throw new Exception("unlockTimeout is null");
        }

        PerfTest_StorageHandler perfTest = null;
        try {
            perfTest = PerfTest_StorageHandler.configureEnvironment(jdbcDriver,
                jdbcUserName, jdbcPassword, lockTimeoutInSeconds,
                unlockTimeoutInSeconds, jdbcVerificationSql, auditHandlerImpl);
            log(title, (Exception) null);
            log(perfTest.getProperties());
            // Requests collections between sizes so garbage left from one run is less likely to be
            // collected during the next one's timings.
            System.gc();System.gc();System.gc();System.gc();
            perfTest.baselineIerdTest();
            System.gc();System.gc();System.gc();System.gc();
            perfTest.smallSizeIerdTest();
            System.gc();System.gc();System.gc();System.gc();
            perfTest.mediumSizeIerdTest();
            System.gc();System.gc();System.gc();System.gc();
            perfTest.largeSizeIerdTest();
            System.gc();System.gc();System.gc();System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            perfTest = null;
            System.gc();System.gc();
            System.gc();System.gc();
        }
    }
    /**
     * Runs the full sequence of sizes under five configurations, each through bsmlIerdSequence,
     * which builds a fresh handler from its own Properties. The non-null timeout strings pass the
     * null checks there. Exceptions are mostly printed inside that method, so this catch sees only
     * its argument check failures, such as a null credential.
     */
    public static void defaultTest(String jdbcDriver, String jdbcUserName, String jdbcPassword) {
        String lockTimeoutInSeconds = "";
        String unlockTimeoutInSeconds = "";
        String jdbcVerificationSql = null;
        String auditHandlerImpl = null;
        try {
            // test 1 - no locking, no connection grooming, without auditing
            lockTimeoutInSeconds = "-1";
            unlockTimeoutInSeconds = "-1";
            jdbcVerificationSql = null;
            auditHandlerImpl = null;
            bsmlIerdSequence(new StringBuffer("CONFIGURATION :: ").append(jdbcDriver).append(" driver, no locking, no connection grooming, no auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, lockTimeoutInSeconds, unlockTimeoutInSeconds, jdbcVerificationSql, auditHandlerImpl);

            // test 2 - with locking, no connection grooming, without auditing
            lockTimeoutInSeconds = "5";
            unlockTimeoutInSeconds = "5";
            jdbcVerificationSql = null;
            auditHandlerImpl = null;
            bsmlIerdSequence(new StringBuffer("CONFIGURATION :: ").append(jdbcDriver).append(" driver, locking, no connection grooming, no auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, lockTimeoutInSeconds, unlockTimeoutInSeconds, jdbcVerificationSql, auditHandlerImpl);

            // test 3 - without locking, with connection grooming, without auditing
            lockTimeoutInSeconds = "-1";
            unlockTimeoutInSeconds = "-1";
            jdbcVerificationSql = "select count(*) from valvatia_profileset";
            auditHandlerImpl = null;
            bsmlIerdSequence(new StringBuffer("CONFIGURATION :: ").append(jdbcDriver).append(" driver, no locking, connection grooming, no auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, lockTimeoutInSeconds, unlockTimeoutInSeconds, jdbcVerificationSql, auditHandlerImpl);

            // test 4 - without locking, without connection grooming, with auditing
            lockTimeoutInSeconds = "-1";
            unlockTimeoutInSeconds = "-1";
            jdbcVerificationSql = null;
            auditHandlerImpl = "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl";
            bsmlIerdSequence(new StringBuffer("CONFIGURATION :: ").append(jdbcDriver).append(" driver, no locking, no connection grooming, auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, lockTimeoutInSeconds, unlockTimeoutInSeconds, jdbcVerificationSql, auditHandlerImpl);

            // test 5 - with locking, with connection grooming, with auditing
            lockTimeoutInSeconds = "5";
            unlockTimeoutInSeconds = "5";
            jdbcVerificationSql = "select count(*) from valvatia_profileset";
            auditHandlerImpl = "com.valvatia.profiles.storagehandler.LoggingAuditHandlerImpl";
            bsmlIerdSequence(new StringBuffer("CONFIGURATION :: ").append(jdbcDriver).append(" driver, locking, connection grooming, auditing").toString(), jdbcDriver, jdbcUserName, jdbcPassword, lockTimeoutInSeconds, unlockTimeoutInSeconds, jdbcVerificationSql, auditHandlerImpl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * More than three arguments run customTest with the whole array. Exactly three run the five
     * default configurations. Any other count prints usage.
     */
    public static void main(String[] args) {
        try {
            String jdbcDriver = null;
            String jdbcUserName = null;
            String jdbcPassword = null;

            // caller must specify driver (acronym), username, and password on
            //   command line in first-to-last order
            if (args.length > 3) {
                PerfTest_StorageHandler.customTest(args);
            } else if (args.length == 3) {
                jdbcDriver = args[0];
                jdbcUserName = args[1];
                jdbcPassword = args[2];
                PerfTest_StorageHandler.defaultTest(jdbcDriver, jdbcUserName, jdbcPassword);
            } else {
                System.out.println("\nUsage:");
                System.out.println("  java PerfTest_StorageHandler driver user-name password [sequence]");
                System.out.println("  where driver is one of 'inet', 'microsoft', 'oracle', or 'db2'");
                System.out.println("  (or any, with valvatia.profiles.storage.connectionFactory.jdbcUrl set)");
                System.out.println("  and [sequence] is a space separated list of the words 'insert',");
                System.out.println("  'exists', 'read', and 'delete'.");
                // System.exit ends the JVM here, so the log flush below is not reached on the
                // usage path.
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // spill log before returning
        LogManager.getHandle().flush();
    }
}

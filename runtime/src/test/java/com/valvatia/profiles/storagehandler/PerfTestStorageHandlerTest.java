/*
 * Builds a temporary WEB-INF with empty server, cluster and logging settings plus a
 * valvatia.properties naming an in-memory H2 database, and points valvatia.rootDirectory at it. It
 * then runs PerfTest_StorageHandler's insert test followed by its exists test, which must report
 * every key of the inserted profile sets.
 */
package com.valvatia.profiles.storagehandler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PerfTest_StorageHandler runs against the database the runtime setting names (embedded H2 here). */
public class PerfTestStorageHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sequenceRunsAgainstTheConfiguredDatabase() throws Exception {
        File root = folder.newFolder("WEB-INF");
        File config = folder.newFolder("WEB-INF", "config");
        for (String settings : new String[] {"server", "cluster", "logging"})
            new File(config, settings + ".properties").createNewFile();
        FileWriter w = new FileWriter(new File(config, "valvatia.properties"));
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the insert and exists steps see the same data.
        w.write("valvatia.profiles.storage.connectionFactory.jdbcUrl=jdbc:h2:mem:perf;DB_CLOSE_DELAY=-1\n");
        w.close();
        System.setProperty("valvatia.rootDirectory", root.getPath());
        PerfTest_StorageHandler perfTest = PerfTest_StorageHandler.configureEnvironment("h2", "sa", "pw", null, null, null, null);
        List times = new ArrayList();
        // times collects timing entries from both steps; existsTest must return exactly the key
        // set of the map insertTest returned.
        Map profileSets = perfTest.insertTest(2, 1, 1, 2, 1, 1, times);
        assertEquals(profileSets.keySet(), perfTest.existsTest(profileSets, times));
    }
}

/*
 * Loads the Explicit Handler by name from the project's WEB-INF and checks three things: it
 * returns the requested profile, falls back to Default when none is requested, and lists no
 * segments.
 */
package com.valvatia.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

/** The default profile selection handler, "Explicit Handler", found by name in WEB-INF/config/selection_handlers. */
public class DefaultSelectionHandlerTest {

    @Test
    public void explicitHandlerSelectsTheNamedProfileOrDefault() throws Exception {
        // Made absolute against the working directory, so the manager finds WEB-INF/config under
        // the project.
        System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
        ProfileSelectionHandlerManager manager = new ProfileSelectionHandlerManager();

        ProfileSelection selection = manager.loadSelectionHandler("Explicit Handler");
        // The fourth argument is the requested profile name; null yields Default.
        assertEquals("Gold", selection.selectProfile(null, null, "shop/Order", "Gold", null));
        assertEquals("Default", selection.selectProfile(null, null, "shop/Order", null, null));
        assertFalse(manager.loadSegmentListHandler("Explicit Handler").getSegments(null).hasNext());
    }
}

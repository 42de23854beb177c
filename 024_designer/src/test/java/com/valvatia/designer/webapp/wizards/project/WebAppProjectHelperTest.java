/*
 * Points the runtime home at the WEB-INF of the built runtime war and checks that the entries
 * getLibs returns include the servlet API and log4j jars and all exist in the war.
 */
package com.valvatia.designer.webapp.wizards.project;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WebAppProjectHelperTest {

	@Test
	public void theProjectsClassPathIsWhatTheRuntimeWarHolds() {
		// the designer's runtime home is the WEB-INF of the war its project template holds
		File war = new File("../runtime/target/runtime-1.0-SNAPSHOT");
		System.setProperty("valvatia.rootDirectory", new File(war, "WEB-INF").getAbsolutePath());
		List libs = Arrays.asList(WebAppProjectHelper.getLibs());
		assertTrue(libs.contains("WEB-INF/classes"));
		assertTrue(libs.contains("WEB-INF/lib/log4j-1.2.17.jar"));
		assertTrue(libs.contains("WEB-INF/apiLib/servlet-api-2.4.jar"));
		// Entries are relative to the war folder, as in WEB-INF/classes.
		for (int i = 0; i < libs.size(); i++)
			assertTrue(libs.get(i) + " is in the war", new File(war, (String) libs.get(i)).exists());
	}
}

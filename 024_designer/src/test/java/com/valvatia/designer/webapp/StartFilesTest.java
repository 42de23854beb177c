/*
 * Resolves the start files inside each plug-in's own code location, then runs the core's log4j
 * configuration against a temporary log folder and reads the written designer.log back.
 */
package com.valvatia.designer.webapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.navigator.DesignerNavPlugin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

/**
 * The files that the plug-ins' start methods resolve against their install folders: each plug-in
 * holds its own, and the core's log4j configuration logs into the directory the core start sets.
 */
public class StartFilesTest {

	private static URL entry(Class<?> pluginClass, String path) throws Exception {
		URL root = pluginClass.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the search to this one location, so a file of the same name in
		// another jar on the class path cannot answer.
		try (URLClassLoader bundle = new URLClassLoader(new URL[] { root }, null)) {
			return bundle.findResource(path);
		}
	}

	@Test
	public void eachPluginHoldsTheFilesItsStartReads() throws Exception {
		assertNotNull(entry(DesignerUIPlugin.class, "preferences.ini"));
		assertNotNull(entry(DesignerNavPlugin.class, "preferences.ini"));
		URL log4j = entry(DesignerCorePlugin.class, "config/log4j.properties");
		assertNotNull(log4j);

		File logs = Files.createTempDirectory("designer-logs").toFile();
		// The core's configuration must write designer.log into the folder named by this property.
		System.setProperty("valvatia.designer.logging.directory", logs.getPath());
		try {
			PropertyConfigurator.configure(log4j);
			Logger.getLogger(StartFilesTest.class).warn("designer started");
			// Shutdown closes the appenders, which flushes the file before it is read.
			LogManager.shutdown();
			String log = new String(Files.readAllBytes(new File(logs, "designer.log").toPath()));
			assertTrue(log, log.contains("designer started"));
		} finally {
			System.clearProperty("valvatia.designer.logging.directory");
			// Drops the appenders added here so that later tests in this JVM do not log into the
			// temporary folder.
			LogManager.resetConfiguration();
		}
	}
}

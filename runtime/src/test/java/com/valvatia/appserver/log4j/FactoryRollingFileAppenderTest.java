/*
 * Tests the log4j rolling file appender, which puts a stamp of digits and dots into the configured
 * log file name. Rolled-over backups must keep that stamped name and add .1 and .2. For a name
 * with no extension the stamp goes after the name, and the file stays in its folder even when the
 * folder name has a dot.
 */
package com.valvatia.appserver.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.junit.Test;

public class FactoryRollingFileAppenderTest
{
	@Test
	public void rollOverKeepsTheStampedName() throws Exception
	{
		File dir = Files.createTempDirectory("logs").toFile();
		FactoryRollingFileAppender appender = new FactoryRollingFileAppender();
		appender.setFile(new File(dir, "valvatia.log").getPath());
		// A 100-byte limit with two backups: twenty log lines pass it more than twice, so rolling
		// must stop at the live file plus .1 and .2.
		appender.setMaximumFileSize(100);
		appender.setMaxBackupIndex(2);
		appender.setLayout(new SimpleLayout());
		appender.activateOptions();
		Logger logger = Logger.getLogger("rollover.test");
		logger.addAppender(appender);
		for (int i = 0; i < 20; i++)
			logger.warn("line " + i);
		appender.close();
		String[] names = dir.list();
		// Sorted, the stamped live file comes first and its .1 and .2 backups follow.
		Arrays.sort(names);
		assertEquals(Arrays.toString(names), 3, names.length);
		assertTrue(names[0], names[0].matches("valvatia_[0-9.]+\\.log"));
		// Backups carry the stamp too, not the plain configured name.
		assertEquals(names[0] + ".1", names[1]);
		assertEquals(names[0] + ".2", names[2]);
	}

	/** A name without an extension in a folder with a dot gets its stamp in the name, and stays in that folder. */
	@Test
	public void stampGoesIntoTheNameNotTheFolder() throws Exception
	{
		// The folder name has a dot, so splitting the full path at its last dot would land inside
		// the folder name.
		File dir = new File(Files.createTempDirectory("logs").toFile(), "app.logs");
		dir.mkdirs();
		FactoryRollingFileAppender appender = new FactoryRollingFileAppender();
		appender.setFile(new File(dir, "valvatia").getPath());
		appender.setLayout(new SimpleLayout());
		appender.activateOptions();
		// Activation opens the file, so closing without logging must still leave exactly one
		// stamped file.
		appender.close();
		String[] names = dir.list();
		assertEquals(Arrays.toString(names), 1, names.length);
		assertTrue(names[0], names[0].matches("valvatia_[0-9.]+"));
	}
}

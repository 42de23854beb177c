/*
 * Checks three parts of the install wizard: the panel tree built from the shipped steps, a panel
 * inheriting the conditions of its group, and InstallLogger's per-path instances with their
 * counters. installHome runs once before any test: it points valvatia.rootDirectory at the
 * project's WEB-INF and opens a logger on a file in the temp folder.
 */
package com.valvatia.install.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.install.InstallLogger;
import com.valvatia.install.SetupUtils;
import com.valvatia.util.XmlTreeWalker;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallWizardTest {
	/**
	 * Class-wide temp folder that holds the log files and the steps.xml written by the tests.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void installHome() {
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		InstallLogger.getInstance(new File(home.getRoot(), "install.log").getPath());
	}

	@Test
	public void shippedStepsAreWizardPanels() throws Exception {
		PanelTree tree = PanelTree.getInstance();
		assertNotNull(tree.getTitle());
		// Reads the panel classes from the tree's text form, which lists each panel as Panel
		// (id=..., class=...); group(1) captures the dotted class name.
		Matcher panel = Pattern.compile("Panel \\(id=[^,]*, class=([\\w.]+)\\)").matcher(tree.toString());
		int count = 0;
		for (; panel.find(); count++) {
			// Loads each class without initialising it, so no panel's static code runs just to
			// check its type.
			Class c = Class.forName(panel.group(1), false, getClass().getClassLoader());
			assertTrue(panel.group(1), WizardPanel.class.isAssignableFrom(c));
		}
		// The shipped steps must name exactly thirteen panels, so adding or removing a panel
		// changes this count.
		assertEquals(13, count);
	}

	@Test
	public void panelInheritsTheConditionsOfItsGroup() throws Exception {
		File steps = home.newFile("steps.xml");
		FileWriter w = new FileWriter(steps);
		// The return attribute is tied to osIsWindows(), so the expectations hold on any OS. The
		// group's condition must make inner fail, while outer sits outside the group and passes.
		w.write("<Install><Group id='g'>"
				+ "<Condition id='c' class='com.valvatia.install.util.BUnixOnly' return='" + SetupUtils.osIsWindows() + "'/>"
				+ "<Panel id='inner' class='x.Inner'/></Group>"
				+ "<Panel id='outer' class='x.Outer'/></Install>");
		w.close();
		// getNext("Panel") walks the document in order, so the first call yields inner and the
		// second yields outer.
		XmlTreeWalker walker = new XmlTreeWalker(SetupUtils.getTaggedData(steps.getPath()));
		Panel inner = new Panel(walker.getNext("Panel"), true);
		Panel outer = new Panel(walker.getNext("Panel"), true);
		assertFalse(inner.eval());
		assertTrue(outer.eval());
	}

	@Test
	public void installLogKeepsEarlierRunsAndCountsProblems() throws Exception {
		// After switching to other.log and back to runs.log, the counts and last record cover only
		// entries made after the switch. The file itself still holds the earlier line.
		String log = new File(home.getRoot(), "runs.log").getPath();
		InstallLogger.getInstance(log).writeLogEntry("first run");
		InstallLogger.getInstance(new File(home.getRoot(), "other.log").getPath());
		InstallLogger logger = InstallLogger.getInstance(log);
		logger.writeLogEntry(InstallLogger.TYPE_WARN, "disk nearly full");
		logger.writeLogEntry(InstallLogger.TYPE_ERROR, "port taken");

		assertEquals(1, logger.getWarningCount());
		assertEquals(1, logger.getErrorCount());
		String last = logger.getLastRecord();
		// Entries are written with WARNING: and ERROR: prefixes, and both land in the same last
		// record.
		assertTrue(last, last.contains("WARNING: disk nearly full") && last.contains("ERROR: port taken"));
		assertFalse(last.contains("first run"));
		assertTrue(new String(Files.readAllBytes(new File(log).toPath())).contains("first run"));
	}
}

/*
 * Checks the fixpack rule against a version.properties written into the folder named by
 * USER_MAGIC_FOLDER_1, with the initializer block setting the proxy into ruleProxy.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FixpackVersionCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sameVersionAsTheFixpackHidesThePanel() throws Exception {
		File target = tmp.newFolder("target");
		FileWriter w = new FileWriter(new File(target, "version.properties"));
		w.write("version=6.1.2\n");
		w.close();
		final InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_MAGIC_FOLDER_1", target.getPath());
		IA_FixpackVersionCheck rule = new IA_FixpackVersionCheck() {
			{
				ruleProxy = ip;
			}
		};

		// Equal versions make the rule false, and it also copies the installed version into
		// TARGETVERSION; a VERSION of 6.1.3 then makes it true.
		ip.setVariable("VERSION", "6.1.2");
		assertFalse(rule.evaluateRule());
		assertEquals("6.1.2", ip.getVariable("TARGETVERSION"));
		ip.setVariable("VERSION", "6.1.3");
		assertTrue(rule.evaluateRule());
	}
}

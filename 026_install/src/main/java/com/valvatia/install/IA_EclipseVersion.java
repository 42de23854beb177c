/*
 * Installer rule that, when the user chose an existing Eclipse, reads the version from
 * .eclipseproduct in USER_MAGIC_FOLDER_1 and turns false for major versions 3 and 7.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class IA_EclipseVersion extends CustomCodeRule {
	private String eclipsePath;
    public static final String PROP_ECLIPSE_VALID = "ECLIPSE_VALID";
	public boolean evaluateRule() {

		// Without the existing-Eclipse choice, the rule is false at once and no file is read.
		if (!ruleProxy.substitute("$USER_EXISTING_ECLIPSE$").equals("1")) {
			return false;
		}
		// The result starts true, so a missing or unreadable file, or a missing version property,
		// leaves the rule true after the exception is printed.
		boolean result = true;
		
		eclipsePath = ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");

		try {
			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(new File(eclipsePath,".eclipseproduct"))) {
				properties.load(in);
			}

			String versionString = properties.getProperty("version");
			StringTokenizer tokenizer = new StringTokenizer(versionString, ".");
			String majorVersion = tokenizer.nextToken();
			System.out.println("major version=" + majorVersion);
			if(majorVersion.equals("3")){
				result = false;
			}else if(majorVersion.equals("7")){
				result = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

}

package com.valvatia.install.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * This class is a super-simple license parser.
 * It's meant to check if the user can continue to install
 * because there is a specific license for the application
 * server contained in a license file.
 */
class SimpleLicenseParser {
	private String licensePath = null;
	private static boolean isDebug = Util.isDebug;
	
	/**
	 * @param licensePath String which is the full path to the license file
 	 */
	public SimpleLicenseParser(String licensePath) {
		this.licensePath = licensePath;
	}

	/**
	 * @param componentName String
	 * @return boolean will be true if the component is found in the license file
	 */
	public boolean hasLicenseForComponent(String componentName) {
		// Matches the exact text component="name" anywhere on one line, so other quoting or
		// spacing is not found.
		String thisLine = grep(this.licensePath, "component=\"" + componentName + "\"");
		if (thisLine == null) {
			// then this is not a licensed component
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This method looks up the restrictions in the current license file and
	 * returns a Vector containing ONLY the appServers it recognizes
	 * as supported.
	 */
	public Vector enabledgetAppServerArray() {
		// The order of these checks is the order of the returned Vector, and every check rereads
		// the license file.
		Vector supportedAppServers = new Vector();
		if (isAppServerSupported("WebLogic")) {
			supportedAppServers.addElement(new AppServer("WebLogic", "WebLogic 6.1 (or later)"));
		}
		if (isAppServerSupported("WebSphere")) {
			supportedAppServers.addElement(new AppServer("WebSphere", "WebSphere 4.0 (or later)"));
		}
		if (isAppServerSupported("SunOne")) {
			supportedAppServers.addElement(new AppServer("SunOne", "SunOne (iPlanet) 6.5 (or later)"));
		}
		if (isAppServerSupported("Tomcat")) {
			supportedAppServers.addElement(new AppServer("Tomcat", "Tomcat (4.0.4 development supported)"));
		}

		return supportedAppServers;
	}

	/**
	 * This method returns True if the AppServer passed is supported by the license.
	 * @return boolean true if application server is supported.
	 */
	public boolean isAppServerSupported(String appServer) {
		boolean isSupported;
		String thisLine;

		// if there are no restrictions then just return true
		if (grep(this.licensePath, "</restrictions>") == null) {
			return true;
		}

		// Single-line substring match: the value tag must sit on one line, and it may match
		// anywhere in the file.
		thisLine = grep(this.licensePath, "<value>" + appServer + "</value>");
		if (thisLine == null) {
			isSupported = false;
		} else {
			isSupported = true;
		}

		return isSupported;
	}

	/**
	 * UNIX-style grep which returns the first line which contains substr.
	 * If nothing can be found, then null is returned.
	 *
	 * @param filename String
	 * @param substr String
 	 */
	public static String grep(String filename, String substr) {
		// A missing or unreadable file returns null, the same as no match.
		File f = new File(filename);
		BufferedReader in = null;
		try {
			String thisLine;
			in = new BufferedReader(new FileReader(f));
			while ((thisLine = in.readLine()) != null) {
				if (thisLine.indexOf(substr) != -1) {
					// we found the needed text, might as well return it
					in.close();
					in = null;
					return thisLine;
				}
			}
		} catch (IOException e) {
			if (isDebug) e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
				in = null;
			}
		}
		return null;
	}
}

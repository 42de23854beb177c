/*
 * Static helpers for the HTTP_IPLANET install path. replaceGuid loads ../ias-web.xml and gives
 * each servlet child of ias-web-app a new guid, produced by running the kguidgen executable
 * through getGuid; it then rewrites the file, and main runs only that. verifyIas and getHome each
 * find an install location by climbing four directory levels, from the working directory and from
 * the BSConfig home directory. getMethodClasspath builds a classpath from javax.jar under
 * getHome().
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Various util to track ias directory structure change
 * It contains static methods only.
 */
public class IasUtils {

	private static final boolean isDebug = 
	new Boolean(System.getProperty("isDebug", "false")).booleanValue();

	private static InstallLogger logger = InstallLogger.getInstance();

	/**
	 * Both paths are relative, so the executable is resolved five levels above the process working
	 * directory, in bin.
	 */
	private static final String KGUIDGEN_WINDOWS_FILE = 
	"../../../../../bin/kguidgen";

	private static final String KGUIDGEN_UNIX_FILE = 
	"../../../../../bin/kguidgen";

	/**
	 * Also relative to the working directory: ias-web.xml is expected in its parent.
	 */
	private static final String IAS_WEB_XML_FILE =
	"../ias-web.xml";

	//Run kguidgen and return the guid it prints
	public static String getGuid()
	{
		String guid = "";
		try {
			String os = System.getProperty("os.name");

			// On Windows every output byte except CR and LF is kept until EOF, so several output
			// lines would be joined. Elsewhere only the first line is read, and that is null when
			// the tool prints nothing.
			if (os.indexOf("Windows") != -1) {
				Process process = Runtime.getRuntime().exec(KGUIDGEN_WINDOWS_FILE);
				DataInputStream stdout = new DataInputStream(process.getInputStream());
				StringBuffer output = new StringBuffer();
				for(;;) {
					try {
						int byteValue = stdout.readByte();
						char ch = (char) byteValue;
						if(ch != '\r' && ch != '\n')
							output.append(ch);
					} catch(EOFException eofe) {
						break;
					}
				}
				guid = output.toString();
				process.destroy();
			} else {
				Process process = Runtime.getRuntime().exec(KGUIDGEN_UNIX_FILE);
				BufferedReader stdout = new BufferedReader(
				new InputStreamReader(process.getInputStream()));
				guid = stdout.readLine();
				process.destroy();
			}
		} catch (Exception e) {
			logger.writeLogEntry(InstallLogger.TYPE_ERROR,
			"Failed to generate guid", e);
		}   
		// Returns "" when starting or reading the tool fails; callers treat null or empty as
		// failure.
		return guid;
	}

	/**
	 *    Replace the guid in ias-web.xml
	 */
	public static void replaceGuid()
	{
		File file = new File(IAS_WEB_XML_FILE);
		if (!file.exists())
		{
			logger.writeLogEntry(InstallLogger.TYPE_ERROR,
			"Can't find ias-web.xml at "
			+ file.getAbsolutePath());
			return;
		}

		try {

			TaggedData td = new TaggedData();
			try 
			{
				FileInputStream in = new FileInputStream(file);
				try {
					td.setFromInputStream(in);
				} finally {
					in.close();
				}
				in = null;
			} catch (Exception e) {
				// A load failure is only logged, and the code goes on with whatever the tree
				// holds.
				logger.writeLogEntry(InstallLogger.TYPE_ERROR,
				"failed to load ias-web.xml to taggedData "
				+ file.getAbsolutePath(), e);
			}

			TaggedData[] servlets = td.getChildrenElementNodes("ias-web-app");
			// When the lookup yields null, the file is not rewritten.
			if (servlets == null) {
				return;
			}

			for (int i =0; i < servlets.length ; i++)
			{
				if (servlets[i].getName().equalsIgnoreCase("servlet"))
				{
					TaggedData guidNode = servlets[i].getExactElement("servlet/guid");
					if (isDebug)
					System.out.println("\n old guid:" + guidNode.getText());
					// kguidgen runs once per servlet, so each servlet gets its own guid. If any
					// run fails, the method returns before writing and leaves the whole file
					// unchanged.
					String guid = getGuid();
					if (guid == null || guid.length() == 0) {
						logger.writeLogEntry(InstallLogger.TYPE_ERROR,
						"Failed to generate guid, ias-web.xml not updated");
						return;
					}
					guidNode.setText(guid);
					if (isDebug)
					System.out.println(" new guid:" + guidNode.getText());
				}
			}//end of for

			FileWriter out = new FileWriter(file);
			td.writeHtml(out);
			out.close();
			out = null;

		} catch (Exception e) {
			logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
		}
	}


	/**
	 *    ias-instal\.
	 *   
	 *    try calculate from install\servers\iplanet\docroot\.
	 */
	public static boolean verifyIas()
	throws IOException
	{
		//get ias-install
		File file = new File(SetupUtils.getMyCanonical("."));
		// Example: a working directory of /s/APPS/ext/docroot/a/b climbs to /s/APPS, so verifyIas
		// returns true.
		file = file.getParentFile().getParentFile().
		getParentFile().getParentFile();

		if (file.getName().equals("APPS")) // /usr/netscape/server4/APPS/ext/docroot
		{
			return true;
		} else {
			return false; 
		}
	}

	public static String getHome()
	throws IOException
	{
		File file = new File(SetupUtils.getMyCanonical(
		BSConfig.getHomedir()));
		//retrieve webauthor home
		String home = file.getParentFile().getParentFile().
		getParentFile().getParentFile().getAbsolutePath();
		home = SetupUtils.getMyCanonical(home);
		return home;
	}

	public static String getMethodClasspath()
		throws IOException
	{
		String errorMsg = "";
		String cp = "";
		String separator = System.getProperty("path.separator");
		String fileName = "";

		//javax.jar
		fileName = 
		getHome() +
		File.separator + "classes" + 
		File.separator + "java" + 
		File.separator + "javax.jar";

		File file = new File(fileName);
		// javax.jar is required; if it is missing, the method throws IOException carrying the
		// expected path.
		if (file.exists()) {
			cp += fileName + separator;
		} else {
			//since it is a mandate, it has to exist.
			errorMsg += "failed to determine path of javax.jar, "
			+ fileName + " does not exist";
		}   

		//return
		if (errorMsg.length() == 0) {
			// With ":" as path separator, "/h/classes/java/javax.jar:" becomes
			// "/h/classes/java/javax.jar".
			if (cp.endsWith(separator)) {
				cp = cp.substring(0, cp.length() - separator.length());
			}
			return cp;
		} else {
			throw new IOException(errorMsg);
		}
	}

	public static void main(String[] args)
	throws IOException
	{
		replaceGuid();
	}

}

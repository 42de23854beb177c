package com.valvatia.designer.core.util;

import com.valvatia.BSConfig;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.webapp.util.LicenseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.eclipse.core.runtime.IStatus;

/**
 * Quick helper to deal with anything license-related, like install timestamp configurations.
 */
public class LicenseHelper {

	/**
	 * Holds the value from the last ensureInstallTimestamp call and stays null until one succeeds
	 * in setting it.
	 */
	private static String timestamp;
	
	public static void ensureInstallTimestamp() {
		try {
			// See if we already have an install timestamp
			timestamp = BSConfig.getProperty("valvatia.settings.installTS");
			// An already configured timestamp wins, so the template file is neither read nor
			// rewritten.
			if(timestamp != null)
				return;
			
			// No timestamp - locate the latest template and read the valvatia.properties file
			String templateRoot = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp");
			
			// Get the path to the valvatia.properties file
			String valvatiaProperties = templateRoot + File.separator + "Templates" + File.separator + "Project" +
				 File.separator + "wpf.war" + File.separator + "WEB-INF" + File.separator + "config" +
				 File.separator + "valvatia.properties";
			
			// Read the valvatia.properties file line by line, looking for the install timestamp property
			File propertyFile = new File(valvatiaProperties);
			FileReader fr = new FileReader(propertyFile);
			BufferedReader br = new BufferedReader(fr);
			String line;
			StringBuffer contents = new StringBuffer((int)(propertyFile.length() + 256));
			boolean timestampInFile = false;
			while((line = br.readLine()) != null) {
				contents.append(line).append('\n');
				if(line.startsWith("valvatia.settings.installTS")) {
					// Skips the key plus one separator character, so
					// "valvatia.settings.installTS=123" yields "123".
					timestamp = line.substring("valvatia.settings.installTS".length() + 1);
					timestampInFile = true;
					// Leaving contents partial here is harmless because contents is only written
					// back when no timestamp was found.
					break;
				}
			}
			
			// If we didn't find the timestamp we need to add it
			fr.close();
			if(!timestampInFile) {
				
				// Make a timestamp and write it out to the file
				timestamp = LicenseUtils.getCurrentTimeStamp();
				contents.append("valvatia.settings.installTS").append('=').append(timestamp).append('\n');
				
				// Replaces the whole file with every line read plus the new property, each ending
				// in '\n'.
				FileWriter fw = new FileWriter(propertyFile);
				fw.write(contents.toString());
				fw.close();
				
				// Reset the BSConfig class so that it will re-read the properties
				BSConfig.reset();
			}
			
			
		} catch(Exception e) {
			// Failures are only logged, so getInstallTimestamp may return null afterwards.
			DesignerCorePlugin.getDefault().log(IStatus.ERROR, Messages.getString("LicenseHelper.Error_reading_install_timestamp_property_7"), e); //$NON-NLS-1$
		}
	}


	/**
	 * @return Returns the installTimestamp.
	 */
	public static String getInstallTimestamp() {
		return timestamp;
	}

}

package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.ExtProperties;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Used to write the install timing, which is used for license, to the property
 * file.
 */
public class SetTimeStamp {
	/**
	 * Paths are fixed when the object is built, from the configured home directory.
	 */
	private final String CONFIGDIR = BSConfig.getHomedir() + File.separator
			+ "config";

	private final String bowstreetprops_path = CONFIGDIR + File.separator
			+ "valvatia.properties";

	/**
	 * Each call sets installID to the time stamp taken at that call.
	 */
	public void setupInstallTimeStamp() throws IOException {
		Properties props = new Properties();

		props.setProperty("valvatia.settings.installID", LicenseUtils
				.getCurrentTimeStamp());
		ExtProperties.store(props, bowstreetprops_path, true);
	}

}

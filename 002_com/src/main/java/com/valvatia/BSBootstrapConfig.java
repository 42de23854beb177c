package com.valvatia;

import java.util.Properties;

/**
 * Holds bootstrap properties shared through a single instance.
 */
public class BSBootstrapConfig {

	// Singleton instance
	private static BSBootstrapConfig instance = new BSBootstrapConfig();
	// Bootstrap properties shared by all callers.
	private static final Properties bootstrapProps = new Properties();

	public static BSBootstrapConfig getInstance () {

		return instance;
	}

	// Private constructor; use getInstance()
	private BSBootstrapConfig() {}

	public String getProperty(String name) {
		// Returns null when the name was never set.
		return bootstrapProps.getProperty(name);
	}

	/**
	 * Properties throws NullPointerException on a null name or value; a set value is seen by every
	 * caller.
	 */
	public void setProperty(String name, String value) {
		bootstrapProps.setProperty(name, value);
	}
}

package com.valvatia.install.gui;

import com.valvatia.install.InstallProperties;

import java.util.Properties;

/**
 * A utility class to  get and set properties relevant to the installation procedure.
 */

public class SetupSupport 
{
	// shared by all panes since they use a single set of install variables and user settings
	private static Properties installProps =  InstallProperties.getInstance().getInstallProperties();
	final static String VALVATIA_HOME_ENV_VARIABLE = "valvatia.rootDirectory";

// private constructor
private SetupSupport() {
}

/**
 * Gets the value of the property key
 * @param key the property key for which value is to be returned 
 * @return the value of the property key
 */
static String getProp(String key) {
	// A missing key yields the empty string, never null.
	return installProps.getProperty(key, "");
}

/**
 * Gets the value of the property key. If the property key is not found,
 * the default value is returned
 * @param key the property key for which value is to be returned 
 * @return the value of the property key
 */
static String getProp(String key, String defaultValue) {
	return installProps.getProperty(key, defaultValue);
}

/**
 * Sets the value for the the property key
 * @param key the property key for which value is to be set 
 * @param value the value to set
 */
static void setProp(String key, String value) {
	// Writes go into the one shared Properties object, so every panel sees them, and so does
	// anything that received it from getInstallProps.
	installProps.setProperty(key, value);
}

/**
 * Returns the installation type.
 * @return the installation type.
 */
public static int serverType() {
	return InstallProperties.getInstance().getInstallType();
}
public static boolean isTrue(Object isModifyScript) 
{
    if (isModifyScript == null)
        return false;

    String value = isModifyScript.toString().trim();
    // The value is trimmed and compared case-insensitively, so " Yes " counts as true. Anything
    // besides true, yes or on, including null, is false.
    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"))
        return true;
    else
        return false;
}
public static Properties getInstallProps()
{
	// Returns the shared object itself, so changes made through it reach every panel.
	return installProps;
}
} // end SetupSupport

package com.valvatia.builders.webapp.config;

/**
 * Makes the configuration object that reads a configuration file: an XML file or a file of
 * name=value lines.
 */
public class ConfigController
{
	public static ConfigBase getConfig(String fileName, boolean isXmlFile)
	{
		return isXmlFile ? (ConfigBase) new XmlConfig() : new NameValueConfig();
	}
}

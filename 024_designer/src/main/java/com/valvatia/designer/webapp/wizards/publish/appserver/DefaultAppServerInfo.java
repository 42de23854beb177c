package com.valvatia.designer.webapp.wizards.publish.appserver;

/**
 * Implementation to be used as the default App Server Info bean.  This should always
 * be overriden.
 * 
 */
public class DefaultAppServerInfo extends AbstractAppServerInfo {

	public DefaultAppServerInfo() {
		super();
	}

	/**
	 * This is what the factory returns for any unrecognized server type; its directory and port
	 * defaults are empty.
	 */
	public String getAppServerType() {
		return "Default";
	}

	public String getDefaultInstAppDir() {
		return "";
	}

	public String getDefaultServerPort() {
		return "";
	}

	public String getPublishTarget() {
		return "xxxxx";
	}
	

	public String[] getAntProperties() {
		return new String[] { };
	}

}

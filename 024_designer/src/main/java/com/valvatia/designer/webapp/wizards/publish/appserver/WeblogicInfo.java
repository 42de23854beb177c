package com.valvatia.designer.webapp.wizards.publish.appserver;

/**
 * WeblogicInfo provides the Weblogic specific information to support the
 * publish wizard.
 */
public class WeblogicInfo extends AbstractAppServerInfo {
	public WeblogicInfo() {
	}

	public String getAppServerType() {
		return "WebLogic";
	}

	/**
	 * This fixed path has no cell lookup, unlike the WebSphere defaults.
	 */
	public String getDefaultInstAppDir() {
		return "c:\\bea\\wlserver6.1\\config\\mydomain\\applications";
	}

	public String getDefaultServerPort() {
		return "7001";
	}

	/**
	 * The build target is doPublish, not the doPublishWar used by the WebSphere classes.
	 */
	public String getPublishTarget() {
		return "doPublish";
	}
}

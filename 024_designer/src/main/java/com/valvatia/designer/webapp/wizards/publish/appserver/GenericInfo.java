package com.valvatia.designer.webapp.wizards.publish.appserver;

/**
 * Every default and the publish target are empty, so this type names no Ant target of its own.
 */
public class GenericInfo extends AbstractAppServerInfo {
	public GenericInfo() {
		super();	
	}
	/**
	 * Get the default value to use for app server location
	 * @return defaultAppServerLoc
	 */
  public String getDefaultInstAppDir() {
  	return "";
  }

  /**
   * Get the default value to use for the server port
   */
  public String getDefaultServerPort() {
  	return ""; 
  }
    
  public String getAppServerType() {
	return "Generic";
  }

  public String getPublishTarget() {
  	return "";
  }

}

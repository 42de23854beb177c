package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

public class JBossInfo extends AbstractAppServerInfo {
	public JBossInfo() {
		super();	
	}
	
	public String getAppServerType() {
		return "JBoss";
	}
	
	/**
	 * Get the default value to use for app server location
	 * @return defaultAppServerLoc
	 */
  public String getDefaultInstAppDir() {
  	// This Windows path only pre-fills the wizard field and is not checked for existence.
  	return "C:\\jboss-4.0.0\\server\\default\\deploy";
  }

  /**
   * Get the default value to use for the server port
   */
  public String getDefaultServerPort() {
  	return "8080";
  }

    
  public String getPublishTarget() {
  	return "doPublishJBoss";
  }

    public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {
        // "J2EE 1.2" selects META-INF12, and every other version selects META-INF13. j2ee.version
        // must be non-null.
        props.setProperty("meta.inf.dir", data.getValue("j2ee.version").equals("J2EE 1.2") ? "META-INF12" : "META-INF13");
    }
    
    /**
     * Return the location (on the webapp server) where the output of the webapp
     * should be published: the valvatia.war inside the app context's .ear
     * in the installed apps directory.
     * 
     */
    public String getOutputLocation(WizardData data) {
        String instAppDir = data.getValue("installed.dir");
        if (instAppDir==null || instAppDir.length()<1)
            return "";

        // For example, "C:/deploy" and "myapp" give "C:/deploy/myapp.ear/valvatia.war". An empty
        // installed.dir returns "" here, not the bundle's empty message.
        instAppDir = instAppDir + File.separator + data.getValue("valvatia.designer.serverAppContext") + ".ear";
        File dir = new File(instAppDir);
        File appDir = new File(dir,"valvatia.war");
        return appDir.getAbsolutePath();
    }
    
    

 }

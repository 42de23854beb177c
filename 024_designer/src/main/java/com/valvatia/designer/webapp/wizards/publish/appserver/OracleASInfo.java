package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Plugin;

public class OracleASInfo extends AbstractAppServerInfo {
	public OracleASInfo() {
		super();	
	}
	
	public String getAppServerType() {
		return "Oracle Standalone OC4J";
	}
	
	/**
	 * Get the default value to use for app server location
	 * @return defaultAppServerLoc
	 */
  public String getDefaultInstAppDir() {
  	return "C:\\oc4j\\j2ee\\home\\applications";
  }

  /**
   * Get the default value to use for the server port
   */
  public String getDefaultServerPort() {
  	return "8888";
  }

    
  public String getPublishTarget() {
  	return "doPublishOracle";
  }

    private String getInstallableAppsDir(WizardData data) {
		File f = new File(data.getValue("installed.dir"));
        // Forward slashes keep the Ant property in one separator style.
        return f.getAbsolutePath().replace('\\','/');
    }
    
    /**
     * Return the location (on the webapp server) where the output of the webapp
     * should be published: the wpf directory under the app context in the
     * installed apps directory.
     * 
     */
    public String getOutputLocation(WizardData data) {
        File file = new File(data.getValue("installed.dir"));
        String appName = data.getValue("valvatia.designer.serverAppContext");
        // For example, "C:/oc4j/j2ee/home/applications" and "myapp" give
        // ".../applications/myapp/wpf". Unlike the base class, there is no empty check.
        return new File( file , appName + File.separator + "wpf").getAbsolutePath();
    }
    
    public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {
        props.setProperty("meta.inf.dir","META-INF-ORACLE");

        props.setProperty("installable.dir",getInstallableAppsDir(data));
        
        // The admin properties are added only when the admin option is ticked.
        if (data.getBoolean("do.was.oracle.admin")) {
			props.setProperty("oracle.was.admin.user",data.getValue("oracle.was.admin.user"));
			props.setProperty("oracle.was.admin.url",data.getValue("oracle.was.admin.url"));
			// The password is stored obscured and decoded only when passed to Ant.
			props.setProperty("oracle.was.admin.passwd",EclipseDesignerContext.unobscurePassword(data.getValue("oracle.was.admin.passwd")));		
			// This replaces the base class state.area with a forward-slash form.
			props.setProperty("state.area", ((Plugin)DesignerWebAppPlugin.getDefault()).getStateLocation().toOSString().replace('\\', '/'));
			// The path two levels up from installed.dir, whether or not it ends with a separator.
			props.setProperty("admin.jar.location",new File(data.getValue("installed.dir"), "../..").getPath());
        }
    }

    
 }

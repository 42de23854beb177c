/*
 * Supplies the SunOne settings for the publish wizard: port 80, the doPublishSunOne ant target, a
 * placeholder server-root location, and an output path of installed.dir plus the app context with
 * a "_1" suffix. The ant properties get installable.dir with backslashes turned to forward
 * slashes.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;

import java.util.Properties;

import org.eclipse.core.resources.IProject;

public class SunOneInfo extends AbstractAppServerInfo 
{
	public SunOneInfo() {
		super();	
	}
	public String getAppServerType() {
		return "SunOne";
	}

   public String getDefaultServerPort() {
    return "80";
  }
  
  
    public String getPublishTarget() 
    {
        return "doPublishSunOne";
    }

	public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) 
	{
		props.setProperty("installable.dir",getInstallableAppsDir(data));
	}
	
    private String getInstallableAppsDir(WizardData data) {
		String s = data.getValue("installable.dir");
        return s.replace('\\','/');
    }
	
  public String getDefaultInstAppDir() {
  	return "<SunONE Server Root>\\applications\\j2ee-modules"; // the server root is not known at wizard time.  This location will be checked during validation
  }
  
  public String getOutputLocation(WizardData data) {
        String instAppDir = data.getValue("installed.dir");
        if (instAppDir==null || instAppDir.length()<1)
            return Messages.getString("AbstractAppServerInfo.empty");

        // For example, "C:/apps" and "myapp" give "C:/apps/myapp_1"; a null or empty installed.dir
        // returns the bundle's empty message instead.
        instAppDir = instAppDir + "/" + data.getValue("valvatia.designer.serverAppContext") + "_1" ;
        return instAppDir;
}
}

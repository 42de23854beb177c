/*
 * Supplies the Tomcat settings for the publish wizard, fixing J2EE 1.3, port 8080 and the
 * doPublish ant target, and builds the default install location by looking on drive C for a Tomcat
 * folder.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import java.io.File;
import java.io.FileFilter;

public class TomcatInfo extends AbstractAppServerInfo {
    public TomcatInfo() {
        super();  
    }

    public String getAppServerType() {
        return "Tomcat";
    }

    /**
     * Get the default value to use for app server location
     * 
     * @return defaultAppServerLoc
     */
    public String getDefaultInstAppDir() {
        return resolveInstalledTomcatDir();
       
    }

    /**
     * Get the default value to use for the server port
     */
    public String getDefaultServerPort() {
        return "8080";
    }

    public String getPublishTarget() {
        return "doPublish";
    }

    // Tomcat is only J2EE 1.3
    public String getJ2EEVersion() {
        return "J2EE 1.3";
    }
    
    /**
     * Returns the webapps folder of the first matching directory in listFiles order, which File
     * does not guarantee, or the fixed default when none is found.
     */
    public static String resolveInstalledTomcatDir()
    {
    	String ret = "C:\\jakarta-tomcat-5.5.7\\webapps";
    	File file = null;

    	file = new File("c:\\");
    	File[] files = null;
    	if (file.exists())
    		files = file.listFiles(
    			new FileFilter() {
    				public boolean accept (File file)
    				{
    					// indexOf > 0 needs "tomcat" after the first character, so
    					// "jakarta-tomcat-5.5.7" matches but "tomcat5" does not; the match is
    					// case-sensitive.
    					if ( file.isDirectory() && 
    							file.getName().indexOf("tomcat") > 0)
    						return true;
    					else
    						return false;
    				}
    			}
    		);
    	
    	// C:\Program Files is searched only when c:\ is missing or has no match.
    	if ( ( files == null || files.length == 0 ) )    	
    	{
    		file = new File("C:\\Program Files");
    		if (file.exists())
    			files = file.listFiles(
    				new FileFilter() {
    					public boolean accept (File file)
    					{
    						if ( file.isDirectory() && 
    								file.getName().indexOf("tomcat") > 0)
    							return true;
    						else
    							return false;
    					}
    				}
    			);
    	}    	
    	if (files != null && files.length > 0)
    		ret = files[0].getAbsolutePath() + "\\webapps";
    	return ret;
    }
}

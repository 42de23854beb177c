/*
 * Answers questions about the supported application servers for the publish wizard. Most methods
 * take a server type string and delegate to the per-type object that AppServerInfoFactory returns.
 * The portal path helpers and isWASGreaterThan4 instead compare the type directly against the
 * IPublishConstants names. Three static license flags are filled lazily: the first licensed check
 * runs initPortletList, which verifies the factory license and sets inited only when verification
 * succeeds. A failure therefore leaves all flags false, and the next check tries again.
 */
package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.publish.appserver.AppServerInfoFactory;
import com.valvatia.webapp.util.License;
import com.valvatia.webapp.util.LicenseUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;

/**
 * Static methods used to calculate/provide information about the application 
 * servers supported by the Designer.
 */
public class AppServerInfo implements IPublishConstants{


    /**
     * Compared as exact strings against the keys of the license's subcomponent map in
     * initPortletList; each match turns on one of the three flags below.
     */
    public static final String JSR168_ID = "0005"; //$NON-NLS-1$
    public static final String WPS_ID = "0004"; //$NON-NLS-1$
    public static final String SAP_PORTLET_ID = "0015"; //$NON-NLS-1$
    
    /**
     * Once set to true, these flags are never reset by this class, and inited stops the license
     * from being read again.
     */
    private static boolean wpsProtletLicensed = false;
    private static boolean jsrPortletLicnesed = false;
    private static boolean sapPortletLicencsed = false;
    /**
     * Becomes true only after the license loop finishes without an exception.
     */
    private static boolean inited = false;
    
    // Returns the default installed apps directory for the AppServer type
     public static String getDefInstalledAppsDir(String type) {
            
      // Delegates straight to the per-type info object; this class does no checking of the type
      // string itself.
      return AppServerInfoFactory.getAppServerInfo(type).getDefaultInstAppDir();
              	
     }
     
     public static String calclulateOutputLocation(WizardData data) {
          
         // Read under the same key that validateWizardPage uses, so both methods dispatch to the
         // same per-type object for a given wizard.
         String serverType = data.getValue("wpf.servertype"); //$NON-NLS-1$
         
         return AppServerInfoFactory.getAppServerInfo(serverType).getOutputLocation(data);
	}
    
    public static String getDefaultPort(String type) {
    
      return AppServerInfoFactory.getAppServerInfo(type).getDefaultServerPort();
              	
    }


    public static String getJ2EEVersion(String type) {
         return AppServerInfoFactory.getAppServerInfo(type).getJ2EEVersion();
    }
    
    // WPS portlet Helper methods
    
    private static void initPortletList(){   
        // The license check runs with valvatia.rootDirectory set to the preference default. The
        // previous value is restored in the finally block.
        Preferences prefs = DesignerCorePlugin.getDefault().getPluginPreferences(); 
        ConfigurationProperties config = ConfigurationProperties.getInstance();        
        
        // Saved before the override so the finally block can restore it; if no value was set, the
        // preference default stays in place afterwards.
        String currentRoot = config.getProperty("valvatia.rootDirectory"); //$NON-NLS-1$
        String defaultRoot = prefs.getDefaultString("valvatia.rootDirectory"); //$NON-NLS-1$
        config.setProperty("valvatia.rootDirectory", defaultRoot); //$NON-NLS-1$
        try
        {        
            License license = LicenseUtils.verifyFactoryLicense();
            
            // Only the subcomponent keys matter and their values are ignored; keys are compared
            // through toString, so any key whose text equals one of the three IDs matches.
            Set components = license.getSubcomponents().keySet();
            Iterator i = components.iterator();
            while( i.hasNext() ) {
                String comp = i.next().toString();
                if(comp.equals(AppServerInfo.JSR168_ID)){
                    jsrPortletLicnesed = true;
                }
                else if (comp.equals(AppServerInfo.WPS_ID)) {
                    wpsProtletLicensed = true;
                }
                else if (comp.equals(AppServerInfo.SAP_PORTLET_ID)) {
                    sapPortletLicencsed = true;
                }
            }
            // Reached only when verification and the scan both succeed; an exception skips this
            // line and is swallowed, so callers just see false flags.
            inited = true;
        }
        catch(Exception e){
            // do nothing
        }
        finally{
            if(currentRoot != null){
                config.setProperty("valvatia.rootDirectory", currentRoot); //$NON-NLS-1$
            }
        }
    }
    
    public static boolean wpsPortletLicensed(){
        if(!inited){
            // The lazy init is shared by all three license checks, so whichever is called first
            // fills all three flags.
            initPortletList();
        }
        return wpsProtletLicensed;
    }
    
    public static boolean jsr168PortletLicensed(){
        if(!inited){
            initPortletList();
        }
        return jsrPortletLicnesed;
    }

    
    public static boolean isSAPPortletLicencsed(){
        if(!inited){
            initPortletList();
        }
        return sapPortletLicencsed;
    }
        
    /**
     * An unknown or null type falls through to the last branch. For APP_SERVER_WEBSPHERE_4X the
     * portal root itself is returned, with no installableApps folder beneath it, so the result
     * matches getWpsRootDir for that type.
     */
    public static String getWpsPortletLocation(String type){
        if(APP_SERVER_WEBSPHERE_4X.equals(type)){
            return "c:\\Websphere\\PortalServer"; //$NON-NLS-1$
        }
        else if (APP_SERVER_WSEXPRESS.equals(type)){
            return "c:\\Program Files\\IBM\\WorkplaceServicesExpress\\PortalServer\\installableApps";
        }
        else if (APP_SERVER_WEBSPHERE_6X.equals(type)){
            return "c:\\Program Files\\IBM\\WebSphere\\PortalServer\\installableApps"; //$NON-NLS-1$
        }
        else {
            return "c:\\Program Files\\WebSphere\\PortalServer\\installableApps"; //$NON-NLS-1$
        }
        
    }
    
    /**
     * Uses the same type branches as getWpsPortletLocation and returns the same roots, without the
     * trailing installableApps folder.
     */
    public static String getWpsRootDir(String type){
        if(APP_SERVER_WEBSPHERE_4X.equals(type)){
            return "c:\\Websphere\\PortalServer"; //$NON-NLS-1$
        }
        else if (APP_SERVER_WSEXPRESS.equals(type)){
            return "c:\\Program Files\\IBM\\WorkplaceServicesExpress\\PortalServer";
        }
        else if (APP_SERVER_WEBSPHERE_6X.equals(type)){
            return "c:\\Program Files\\IBM\\WebSphere\\PortalServer"; //$NON-NLS-1$
        }
        else {
            return "c:\\Program Files\\WebSphere\\PortalServer"; //$NON-NLS-1$
        }
        
    }


// End WPS portlet helpers
    
    /**
     * This method call the appropriate validateWizard method based on the app server type.
     * @param data
     * @param project
     * @return the validation status from the app server info
     */
    
    public static IStatus validateWizardPage(WizardData data, IProject project){
        
        // Dispatches on wpf.servertype from the wizard data and returns the per-type object's
        // status unchanged.
        return AppServerInfoFactory.getAppServerInfo(data.getValue("wpf.servertype")).validateWizardPage(data, project); //$NON-NLS-1$
        
    }
    
    public static boolean checkOutputExists(String dirPath, String appName){
        
        // A null or empty directory, or a null app name, returns false without touching the file
        // system.
        if(dirPath == null || dirPath.equals("") || appName == null){
            return false;
        }
        // For example, dirPath C:\out and appName shop test whether C:\out\shop exists; a plain
        // file with that name also counts, since only exists is checked.
        File dir = new File(dirPath);
        File outputDir = new File(dir, appName);
        if(outputDir.exists()){
            return true;
        }
        else{
            return false;
        }
        
    
    }
    
    public static boolean isWASGreaterThan4(String serverType){
    	
    	// True only for the APP_SERVER_WEBSPHERE_5X, APP_SERVER_WEBSPHERE_6X and
    	// APP_SERVER_WSEXPRESS values; the 4X type, any other type and null all give false,
    	// because equals is called on the constants.
    	if(AppServerInfo.APP_SERVER_WEBSPHERE_5X.equals(serverType) || AppServerInfo.APP_SERVER_WEBSPHERE_6X.equals(serverType)
    			|| AppServerInfo.APP_SERVER_WSEXPRESS.equals(serverType)){
    		return true;
    	}
    	else{
    		return false;
    	}
    	
    }

    

}

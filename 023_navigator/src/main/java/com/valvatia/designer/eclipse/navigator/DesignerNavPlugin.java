/*
 * Serves as the navigator bundle's activator and static access point. The constructor publishes
 * the single instance and registers it with the project tracker and DesignerContext. start then
 * brings up the core plugin and sets two system properties, both resolved against the bundle's
 * install location through getPluginRelativeFileName: the root directory, only when BSConfig has
 * no home directory, and the preferences.ini file. The static helpers give other classes the
 * workspace, the active shell, a display and plugin-relative icon descriptors.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ui.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.model.ConfigurationProperties;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DesignerNavPlugin extends AbstractUIPlugin {

    /**
     * Set by the constructor; getDefault, getUniqueIdentifier and getPluginRelativeFileName read
     * it, so they see null until the platform has constructed the plugin.
     */
    private static DesignerNavPlugin plugin;
    FontRegistry fontRegistry = null;
    
    public static final String COPY_BUILDER_ID="com.valvatia.designer.nav.copyBuilder";
    
    public DesignerNavPlugin() {
        plugin = this;
        // Enable the ConfigurationProperties project tracker
        ConfigurationProperties.getInstance().installProjectTracker();
        DesignerContext.setDesignerPlugin(this);
    }
    
    public static DesignerNavPlugin getDefault(){
		return plugin;    	
    }

    /**
     * Before the instance exists this returns the fixed id "com.valvatia.designer.nav". After
     * that it returns the descriptor's id.
     */
    public static String getUniqueIdentifier() {
        if (getDefault() == null) {
            // If the default instance is not yet initialized,
            // return a static identifier.
            return "com.valvatia.designer.nav";
        }
        return getDefault().getBundle().getSymbolicName();
    }
    
    public static IWorkspace getWorkspace(){
        return ResourcesPlugin.getWorkspace();
    }
    
    public static Shell getActiveWorkbenchShell() {

        // Dereferences getDefault, so the plugin instance must exist; returns null when the
        // workbench reports no active window.
        IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return null;
        }
        return window.getShell();
    }

    public static Display getStandardDisplay() {

        Display display;
        // Prefers the display of the calling thread and falls back to the default display when the
        // thread has none.
        display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }
    
    
    public void start(org.osgi.framework.BundleContext context) throws Exception {

        super.start(context);
        
        //Bring up the Designer Plugin
        DesignerCorePlugin.getDefault();
        
        //If BSConfig cannot supply a home directory, point the root
        //directory at the project template inside the feature sets.
        try {
            // Only an exception from getHomedir selects the fallback; its return value is not
            // used.
            BSConfig.getHomedir();
        } catch (Exception e) {
            String version  = getDefault().getBundle().getVersion().toString();
            String dotDot   = "..";
            
            // With '/' as separator and a bundle version V, this builds
            // ../../../FeatureSets/Web-App_V/Templates/Project/wpf.war/WEB-INF, which is resolved
            // against the plugin install directory below.
            String roots = dotDot + File.separator + dotDot
                           + File.separator + dotDot + File.separator
                           + "FeatureSets" + File.separator + "Web-App_"
                           + version + File.separator + "Templates"
                           + File.separator + "Project" + File.separator
                           + "wpf.war" + File.separator + "WEB-INF";
                        
            roots = getPluginRelativeFileName(roots);
            System.setProperty("valvatia.rootDirectory", roots);

        }

        String preferences = getPluginRelativeFileName("preferences.ini");
        System.setProperty("valvatia.designer.config", preferences);
        
    }
    

      public static String getPluginRelativeFileName(String file) {
        
        //Utility method to get plugin relative urls.
        
        String defaultprop = null;
        try {
            // getEntry("/") gives the bundle root, which Platform.resolve turns into the URL the
            // file is resolved against; getPath keeps only the path part of the result.
            URL installURL = plugin.getBundle().getEntry("/");
            URL propertyURL = new URL(Platform.resolve(installURL),file);
            defaultprop = propertyURL.getPath();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultprop;
    }
    
    /**
     * Convenience method for getImageDescriptor.
     * @param location the location of the icon image plugin relative
     */
    public static ImageDescriptor getImageDescriptor(String location) {
          
           String iconDirectory = "icons/";
           try {
               URL install = getDefault().getBundle().getEntry("/");
               // Locations are relative to the icons folder, so 'folder16.gif' becomes
               // icons/folder16.gif under the bundle root; a malformed URL yields the
               // missing-image descriptor instead of an exception.
               URL url = new URL(install,iconDirectory + location);
               return ImageDescriptor.createFromURL(url);
          } catch (MalformedURLException e) {
             return ImageDescriptor.getMissingImageDescriptor();
         }
              
      }

}

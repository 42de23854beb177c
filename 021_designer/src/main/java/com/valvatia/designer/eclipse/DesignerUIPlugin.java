/*
 * Activates the designer UI and gives the rest of the designer a place for shared plugin services.
 * The constructor records the single instance and registers it with DesignerContext. start then
 * publishes two system properties, whose paths are resolved against the plugin's install location.
 * Static helpers reach the workspace, shells, display and workbench page, and many of them depend
 * on that instance existing. The class also keeps a font registry created on first use, builds
 * error reports as a MultiStatus carrying bundle details and stack-trace lines, and keeps a list
 * of properties listeners notified from a snapshot.
 */
package com.valvatia.designer.eclipse;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ui.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.designer.model.ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */

public class DesignerUIPlugin extends AbstractUIPlugin {
    //The shared instance.
    private static DesignerUIPlugin plugin;
	public static final String COPY_BUILDER_ID = "com.valvatia.designer.ui.copyBuilder"; //$NON-NLS-1$
    
	/**
     * The constructor.
     */
    public DesignerUIPlugin() {
        // The instance is stored first because getDefault, getActiveWorkbenchShell and
        // getPluginRelativeFileName all read this field.
        plugin = this;

        // install the project tracker.
        ConfigurationProperties.getInstance().installProjectTracker();
        // Set the designer plugin for the base 
        DesignerContext.setDesignerPlugin(this);
       
    }

    /**
     * Returns the shared instance.
     */
    public static DesignerUIPlugin getDefault() {
        // Null until the constructor has run.
        return plugin;
    }

    /**
     * Returns the unique identifier of the plugin.
     */
    public static String getUniqueIdentifier() {

        // Before activation there is no bundle to ask, so a fixed identifier keeps status creation
        // working.
        if (getDefault() == null) {
            return "com.valvatia.designer.ui"; //$NON-NLS-1$
        }

        return ((Plugin) getDefault()).getBundle().getSymbolicName();
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }
    
    public static Shell getActiveWorkbenchShell()
    {
        // Requires a constructed plugin; the active window is null when none is active, and then
        // so is the shell.
        IWorkbenchWindow window = ((AbstractUIPlugin) DesignerUIPlugin.getDefault()).getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return null;
        }
		return window.getShell();
        
    }

	/**
	 * @return The current display, or the default display if there is none.
	 */
	public static Display getStandardDisplay() {
		// getCurrent only returns a display on a thread that owns one; any other thread falls back
		// to the default display.
		Display display = Display.getCurrent();
		if(display == null) {
			display = Display.getDefault();
		}
		return display;
	}
	public void start(org.osgi.framework.BundleContext context) throws Exception {
	    super.start(context);
	    // The returned core plugin is discarded; the call is made only for its effect before
	    // configuration is read.
	    DesignerCorePlugin.getDefault();
	    String rootDir;
	    try {
	        // valvatia.rootDirectory is set only when this lookup throws; on success the property
	        // is left untouched.
	        BSConfig.getHomedir();
	    }
	    catch (Exception e) {
	        String version = getDefault().getBundle().
	        		getVersion().toString();
	        String dotDot = ".."; //$NON-NLS-1$
	        // Climbs three levels from the install directory into the versioned template's
	        // WEB-INF, e.g. for bundle version 1.0 on Unix:
	        // ../../../FeatureSets/Web-App_1.0/Templates/Project/wpf.war/WEB-INF.
	        rootDir = dotDot + File.separator + 
			 	   dotDot + File.separator + 
			 	   dotDot + File.separator + 
			 	   "FeatureSets" + File.separator + //$NON-NLS-1$
			 	   "Web-App_" + version + File.separator + //$NON-NLS-1$ 
			 	   "Templates" + File.separator + //$NON-NLS-1$
			 	   "Project" + File.separator + //$NON-NLS-1$
			 	   "wpf.war" + File.separator + //$NON-NLS-1$
			 	   "WEB-INF"; //$NON-NLS-1$
	        
	        // Resolved as a URL relative to the install root, so the ".." segments are applied by
	        // URL rules; the result is null if resolution fails.
	        rootDir = getPluginRelativeFileName(rootDir);
	        System.setProperty("valvatia.rootDirectory", rootDir); //$NON-NLS-1$
	    }
	    String preferencesPath = getPluginRelativeFileName("preferences.ini"); //$NON-NLS-1$
	    // Runs on every start, whichever branch the home-directory check took.
	    System.setProperty("valvatia.designer.config", preferencesPath); //$NON-NLS-1$
	}

	public static String getPluginRelativeFileName(String relativePath)
	{
		String defaultprop = null;
		try 
		{
		    // getEntry("/") gives the bundle root, and Platform.resolve turns it into a file URL
		    // so getPath yields a file-system path; because that base ends in "/",
		    // "preferences.ini" lands inside the install directory.
		    URL installURL = plugin.getBundle().getEntry("/");
		    URL fileURL = new URL(Platform.resolve(installURL), relativePath);
		    defaultprop = fileURL.getPath();
		}
		catch (Throwable t)
		{
			// Any failure, including a null instance before construction, is printed and leads to
			// a null return.
			t.printStackTrace();
		}
		return defaultprop;

	}
	FontRegistry fontRegistry = null;
	/**
	 * Access the registry of shared fonts for Designer.
	 * The registry is created on first use.
	 * 
	 * @return The FontRegistry that has our cached fonts.
	 */
	public FontRegistry getFontRegistry() {
	    // Built lazily on the standard display; every later call returns this same registry.
	    if (fontRegistry == null) {
	        fontRegistry = new FontRegistry(DesignerUIPlugin.getStandardDisplay());
	    }
	    return fontRegistry;
	}
	
	private IStatus createStatus(int severity, String message, Exception e) {
		// Uses plugin-specific code 100 and the identifier from getUniqueIdentifier, which has a
		// fallback when there is no instance.
		return new Status(severity, getUniqueIdentifier(), 100,
				message, e);
	}

	private void showErrorDialog(IStatus status) {
		// Parented to whatever shell is active, and the ERROR mask limits the details shown to
		// error-severity children.
		ErrorDialog ed = new ErrorDialog(Display.getDefault()
				.getActiveShell(), Messages.getString("DesignerUIPlugin.Designer_Error"), null, //$NON-NLS-1$
				status, IStatus.ERROR);
		ed.open();
	}

	/**
	 * Get notified that the profiles have changed so that the Profile Set
	 * Navigator can refresh itself.
	 */
	public void refreshProfileSetNavigator()
	{
		IWorkbenchPage workbenchPage = getWorkbenchPage();
		if (workbenchPage == null)
			return; // send no notifications

		// Find the viewer that we want.
		ProfileSetNavigator nav =
			(ProfileSetNavigator) workbenchPage.findView("com.valvatia.designer.views.profileset.navigator"); //$NON-NLS-1$
		if (nav != null)
		{
			nav.refresh();
		}
	}
	public IWorkbenchPage getWorkbenchPage()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = null;
		if (workbench != null)
		{
			// Takes the first workbench window rather than the active one, so a page can still be
			// found when no window is active.
			IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			if (workbenchWindows != null && workbenchWindows.length > 0)
				workbenchWindow = workbenchWindows[0];
		}
		IWorkbenchPage workbenchPage = null;
		if (workbenchWindow != null)
		{
			workbenchPage = workbenchWindow.getActivePage();
		}
		return workbenchPage;
	}
	public MultiStatus getServiceInfo(String msg, Throwable exception) {
	
	    String statusText = null;
	    String stackTrace = null;
	    
	    if (exception!=null) {
	      // Exception text wins over msg, e.g. an IOException with message "disk full" gives
	      // "class java.io.IOException: disk full"; msg is used only with no exception, and ""
	      // when both are absent.
	      statusText = exception.getClass() + ": " + exception.getMessage(); //$NON-NLS-1$
	    }
	    
	    if (statusText==null) {
	      statusText = msg;
	    }

	    if (statusText==null) {
	      statusText = ""; //$NON-NLS-1$
	    }
	    
	    if (exception!=null) {
	      StringWriter writer = new StringWriter();
	      // The whole trace is captured as one string here and split into lines below.
	      exception.printStackTrace(new PrintWriter(writer));
	      stackTrace = writer.toString();
	      try {
	    	  writer.close();
	      } catch (IOException ioe){};
	    }

	    MultiStatus vitalInfoStatus =  
	      new MultiStatus(getBundle().getSymbolicName(), 
	                      IStatus.ERROR, 
	                      statusText, 
	                      exception);
	    
	    // The children appear in a fixed order: provider, name, ID, version, then an empty
	    // separator entry, followed by one child per stack-trace line.
	    vitalInfoStatus.add(createStatus(IStatus.ERROR,
	                                     Messages.getString("DesignerUIPlugin.Plug-in_Provider")+" "+
	                                     getBundle().getHeaders().get("Bundle-Vendor")));
	    vitalInfoStatus.add(createStatus(IStatus.ERROR,
	                                     Messages.getString("DesignerUIPlugin.Plug-in_Name")+" "+
	                                     getBundle().getHeaders().get("Bundle-Name")));
	    vitalInfoStatus.add(createStatus(IStatus.ERROR,
	                                     Messages.getString("DesignerUIPlugin.Plug-in_ID")+" "+
	                                     getBundle().getSymbolicName()));
	    vitalInfoStatus.add(createStatus(IStatus.ERROR,
	                                     Messages.getString("DesignerUIPlugin.Version")+" "+
	                                     getBundle().getVersion().toString()));
	    vitalInfoStatus.add(createStatus(IStatus.ERROR,
	                                     "")); //$NON-NLS-1$
	    
	    if (stackTrace != null) 
	    {
	      // \r and \n are both delimiters, so CRLF line endings give no empty tokens; trim strips
	      // the tab indent of each frame.
	      StringTokenizer tok = new StringTokenizer(stackTrace, "\n\r\f"); //$NON-NLS-1$
	      while (tok.hasMoreTokens()) 
	      {
	        String curLine = tok.nextToken();
	        vitalInfoStatus.add(createStatus(IStatus.ERROR, curLine.trim()));
	      }
	    }
	    return vitalInfoStatus;
	  }

	/**
	 * Creates a new Status with the given severity and message.
	 */
	private Status createStatus(int severity, String msg) {
	    // Unlike the three-argument overload, this uses code 0 and attaches no exception.
	    return new Status(severity, getBundle().getSymbolicName(), 0, 
	                      msg, null);
	  }

	/**
	 * Listener for property change notifications.
	 */
	 public interface PropertiesListener 
	 {
		public void propertiesChanged();
	} ;
	/**
	 * Holds listeners in registration order; the same listener may be added more than once and is
	 * then notified once per entry.
	 */
	List proplisteners = new ArrayList();

	/**
	 * Add a listener for getting notifications of changes
	 * @param listener
	 */
	public void addPropertiesListener(PropertiesListener listener) {
		proplisteners.add(listener);
	}

	/**
	 * Remove a listener for getting property change notifications.
	 * @param listener
	 */
	public void removePropertiesListener(PropertiesListener listener) {
		// Removes only the first matching entry.
		proplisteners.remove(listener);
	}

	/**
	 * Notify all listeners that new notifications are here.
	 */
	public void notifyPropertiesListeners() 
	{
		/**
		 * Take a shallow copy of the listeners, in case any are auto-removed, or new ones are added during notification.
		 */
		List proplistenersCopy = new ArrayList(proplisteners);
		// Iterates the snapshot but checks the live list, so a listener removed by an earlier
		// callback is skipped; one added during notification waits for the next call.
		for (Iterator it = proplistenersCopy.iterator(); it.hasNext(); ) 
		{
			PropertiesListener listener = (PropertiesListener) it.next();
			if (proplisteners.contains(listener)) 
			{
				listener.propertiesChanged();
			}
		}
	}

}

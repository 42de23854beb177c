package com.valvatia.designer.core;

import com.valvatia.designer.core.util.LicenseHelper;
import com.valvatia.engine.ServiceClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The main plugin class to be used in the desktop.
 */
public class DesignerCorePlugin extends Plugin {

	//The shared instance.
	private static DesignerCorePlugin plugin;
	
	private static final String VALVATIA_OVERRIDE_PROPERTY_NAME = "valvatia.overrideProperties"; //$NON-NLS-1$

	
	private static final String VALVATIA_OVERRIDE_PROPERTY_FILENAME = "override.properties"; //$NON-NLS-1$ 

	private static final String SILENT_OVERRIDE = "{silent}"; //$NON-NLS-1$

    /**
     * The property name representing the directory for Valvatia logging files
     */

    private static final String PROPERTY_VALVATIA_LOG_DIRECTORY = "logging.driver.eventSink.directory"; //$NON-NLS-1$
    
    /**
     * The property name representing the prefix for Valvatia logging files
     */
    private static final String PROPERTY_VALVATIA_LOG_PREFIX = "logging.driver.eventSink.prefix"; //$NON-NLS-1$

    /**
     * The property name representing the logging interval
     */
    private static final String PROPERTY_VALVATIA_LOG_INTERVAL = "logging.event.flush.interval"; //$NON-NLS-1$
    
    /**
     * The default prefix for valvatia logging files
     */
    private static final String VALVATIA_LOG_PREFIX = "designer_event_"; //$NON-NLS-1$

    /**
     * Holds the same key as VALVATIA_OVERRIDE_PROPERTY_NAME.
     */
    private static final String KEY_OVERRIDE_PROP = "valvatia.overrideProperties"; //$NON-NLS-1$

	/**
	 * The property name to use to set the path to the log4j configuration file
	 */
	private static final String PROPERTY_LOG4J_CONFIG_FILE = "valvatia.logging.log4j.configFile"; //$NON-NLS-1$

	/**
	 * The system property name to use to relay where the logging directory is.
	 */
	private static final String SYS_PROPERTY_LOG4J_DIRECTORY = "valvatia.designer.logging.directory"; //$NON-NLS-1$

	/**
	 * Set only by createOverrideProperties. It stays null until initializeLogging runs, which
	 * startup does only when a root directory is known.
	 */
	private static Map overridenProperties = null;

	/**
	 * Runs when the bundle starts: the plug-in's preferences and install location need the bundle.
	 */
	public void start(org.osgi.framework.BundleContext context) throws Exception {
		super.start(context);
		// Must be assigned first: log and getPluginRelativeFileName reach the plugin through the
		// shared static instance.
		plugin = this;
		setValvatiaRootDirectory();
		// From here on, ServiceClassLoader lookups go through the loaders contributed to the
		// DynamicClassLoaderProvider extension point.
		ServiceClassLoader.setPrimaryClassLoader(new MultiplePluginClassLoader());
		// ensure that the install timestamp is set at startup
		LicenseHelper.ensureInstallTimestamp();
		// showError is false, so a failed resolution prints nothing and the property is set to the
		// empty fallback.
		System.setProperty("com.valvatia.designer.compiler_directory", getPluginRelativeFileName("compiler", "", false)); //$NON-NLS-1$ //$NON-NLS-2$
		startup();
	}
	
    public void initializeLogging() {
        // Add the listener
        Platform.addLogListener(new DesignerLogListener());
        // Set up the Valvatia-specific system properties related to logging
        setValvatiaOverrideSystemProperty();
    }

    /**
     * Precedence is an existing system property, then the plugin preference, then
     * config/override.properties under the install directory. This method never sets the system
     * property itself; it only fills overridenProperties.
     */
    private void setValvatiaOverrideSystemProperty() {
        if (System.getProperty(VALVATIA_OVERRIDE_PROPERTY_NAME) != null)
            return;
        String baseOverridePropsPath = getPluginPreferences().getString(VALVATIA_OVERRIDE_PROPERTY_NAME);
        if (baseOverridePropsPath == null || baseOverridePropsPath.length() == 0) {
            URL pluginInstallURL = getPluginInstallURL();
            baseOverridePropsPath = ""; //$NON-NLS-1$
            try {
                // Resolving turns the platform URL into a file URL so getPath yields a filesystem
                // path. On IOException the path stays empty, and createOverrideProperties then
                // starts from no base entries.
                pluginInstallURL = Platform.resolve(pluginInstallURL);
                baseOverridePropsPath = constructOverridePropertiesPath(new Path(pluginInstallURL.getPath())).makeAbsolute().toString();
            } catch (IOException e) {
            }
        }
        IPath pluginStateLocation = getStateLocation();
        createOverrideProperties(baseOverridePropsPath, pluginStateLocation);
    }
    
    /**
     * The base file is optional, and read errors are ignored. The logging keys below always
     * overwrite the base values, so the file cannot change the interval, prefix, log directory or
     * log4j config path. Always returns true.
     */
    private boolean createOverrideProperties(String baseOverridePropsPath, IPath pluginStateLocation) {
        File oldPropsFile = new File(baseOverridePropsPath); 
        Properties props = new Properties();
        try {
            if (oldPropsFile.exists()) {
                FileInputStream is = new FileInputStream(oldPropsFile);
                props.load(is);
                is.close();
            }
        } catch (FileNotFoundException fnfe) {
        } catch (IOException e) {
        }
        props.setProperty(PROPERTY_VALVATIA_LOG_INTERVAL, "1"); //$NON-NLS-1$
        props.setProperty(PROPERTY_VALVATIA_LOG_PREFIX, VALVATIA_LOG_PREFIX); //$NON-NLS-1$
        // Example: a state location of /ws/.metadata/.plugins/com.valvatia.designer.core gives
        // /ws/.metadata/.plugins/com.valvatia.designer.core/logs.
        IPath valvatiaLogPath = new Path(pluginStateLocation.toOSString()+"/logs"); //$NON-NLS-1$
        props.setProperty(PROPERTY_VALVATIA_LOG_DIRECTORY, valvatiaLogPath.toOSString()); //$NON-NLS-1$

		String log4jConfigFilePath = getPluginRelativeFileName("config/log4j.properties"); //$NON-NLS-1$
		props.setProperty(PROPERTY_LOG4J_CONFIG_FILE, log4jConfigFilePath); //$NON-NLS-1$
		System.setProperty(SYS_PROPERTY_LOG4J_DIRECTORY, valvatiaLogPath.toOSString());

        overridenProperties = props;

        // The directory is created after the properties are published, and a mkdirs failure is
        // ignored.
        File logdir = valvatiaLogPath.toFile();
        if (!logdir.exists())
            try { logdir.mkdirs(); } catch (Exception e) { }
        return true;
    }
    
    public static Map getOverridenProperties() {
        return overridenProperties;
    }

    /**
     * @param pluginRoot the plugin install path as an IPath
     * @return the full override properties file name
     */
    private IPath constructOverridePropertiesPath(IPath pluginRoot) {
        IPath overridePropsPath = new Path(pluginRoot.toString() + "/config" + '/' + VALVATIA_OVERRIDE_PROPERTY_FILENAME); //$NON-NLS-1$ 
        return overridePropsPath;
    }
    
	/**
	 * Returns the shared instance.
	 */
	public static DesignerCorePlugin getDefault() {
		return plugin;
	}
	/**
	 * Returns the plugin's unique identifier
	 * @return String
	 */
	public static String getUniqueIdentifier() {
		// Fallback used before the plugin is constructed. MultiplePluginClassLoader looks up its
		// extension point under this same id.
		if (getDefault() == null) {
			return "com.valvatia.designer.core"; //$NON-NLS-1$
		}

		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Logs the specified message and exception to the platform error log
	 * @param severity the status severity
	 * @param msg String message which describes the error
	 * @param e Exception
	 */
	public void log(int severity, String msg, Exception e) {
		IStatus status = createStatus(severity, msg, e);
		// Logs through the shared instance rather than this one.
		ILog log = getDefault().getLog();
		if (log != null) {
			log.log(status);
		}
	}

	/**
	 * Returns the plugin install URL.
	 * To get a file name (absolute path) use Platform.resolve(URL)
	 * @return URL
	 */
	public URL getPluginInstallURL() {
		// Returns null when resolution fails, after logging the error.
		URL pluginURL = getBundle().getEntry("/");
		URL localPluginURL = null;
		try {
			localPluginURL = Platform.resolve(pluginURL);
		} catch (IOException e) {
			log(IStatus.ERROR, Messages.getString("DesignerCorePlugin.Error_getting_the_install_directory"), e); //$NON-NLS-1$
		}
		return localPluginURL;
	}
	
	/**
	 * The system property wins if it is non-empty. Otherwise the preference is used, but only if
	 * that directory exists, and it is then copied into the system property. Called from both the
	 * constructor and startup; the second call returns true at once if the first one set the
	 * property.
	 */
	private boolean setValvatiaRootDirectory() {
			String rootDir = System.getProperty("valvatia.rootDirectory"); //$NON-NLS-1$
			if (rootDir != null && rootDir.length() > 0)
				return true;
		rootDir = getPluginPreferences().getString("valvatia.rootDirectory"); //$NON-NLS-1$
		if (rootDir != null && rootDir.length() > 0) {
			File f = new File(rootDir);
			if (f.exists()) {
				System.setProperty("valvatia.rootDirectory", rootDir); //$NON-NLS-1$
				return true;
			} else {
				// write a message to the log
				log(IStatus.ERROR, Messages.getString("DesignerCorePlugin.the_core_plugin_preferences.ini_has_invalid_value_for_valvatia.rootDirectory___1") + rootDir, null);//$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#startup()
	 */
	public void startup() throws CoreException {
		super.startup();
		// Logging setup is skipped entirely when no root directory is known.
		if (setValvatiaRootDirectory())
			initializeLogging();
	}

	private IStatus createStatus(int severity, String msg, Exception e) {
		return new Status(severity, getUniqueIdentifier(), 100, msg, e);
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(BundleContext)
	 */
	public void stop(org.osgi.framework.BundleContext context) throws Exception {
		super.stop(context);
		if (getPluginPreferences().needsSaving()) {
		    savePluginPreferences();
		}
	}
	
	/**
	 * method getWorkspace.
	 * @return IWorkspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();

	}
	
	public static String getPluginRelativeFileName(String relativePath) {
		return getPluginRelativeFileName(relativePath, null, true);
	}

	/**
	 * fileName is the value returned when resolution fails. relativePath is resolved against the
	 * install URL, e.g. "config/log4j.properties" becomes <install dir>/config/log4j.properties.
	 */
	private static String getPluginRelativeFileName(String relativePath, String fileName, boolean showError) {
		try {
			// If the plugin is not constructed yet, the resulting NullPointerException is caught
			// below and the fallback is returned.
			URL installURL = ((Plugin) plugin).getBundle().getEntry("/");
			URL fileURL = Platform.resolve(new URL(installURL, relativePath));
			fileName = fileURL.getPath();
		} catch (Throwable t) {
            if (showError) t.printStackTrace();
		}
		return fileName;
	}
}

/*
 * Manages deployment configuration files, which are properties files ending in .pfConfig, and
 * checks server inputs before publishing. The generate methods take a platform definition loaded
 * by getPlatformDefs from the deploy tools directory and overlay wizard values on it. They write
 * the result through saveConfig into the directory from getConfigPath and store its name back into
 * the wizard data. The listing methods scan that directory, sort files by their wpf.servertype and
 * fill the shared static configsHash as they go. The test methods validate fields in order and can
 * run an Ant target, whose log decides which dialog appears; doDeploy hands the project's existing
 * configs to a DeploymentRunner.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.publish.DeploymentRunner;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleObscureHandler;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DeploymentUtils {
	/**
	 * Suffix carried by every config and platform definition file; filter matches on it and
	 * stripExtension removes exactly this many characters.
	 */
	public static final String configExtension = ".pfConfig";
	/**
	 * Cached config directory, null until getConfigPath first resolves it or setConfigPath sets
	 * it; once set, the preference is no longer read.
	 */
	private static IPath configsIPath = null;
	/**
	 * Shared map from wpf.configname to loaded Properties, filled by getPortalConfigs and
	 * getStandAloneConfigs and replaced with a fresh map by getConfigs.
	 */
	private static HashMap configsHash = new HashMap();
	/**
	 * Values of wpf.servertype that mark a file as an application server config or a portal
	 * config.
	 */
	private static String APP_SERVER = "appserver";
	private static String PORTAL_SERVER = "portalserver";
	/**
	 * Selectors for getPlatformDefs; BOTH, which is 0, turns the server type filter off.
	 */
	public static int APPS_ONLY = 1;
	public static int PORTALS_ONLY = 2;
	public static int BOTH = 0;
	
	/**
	 * Accepts files by name suffix only; used for both the config directory and the platform
	 * definition directory.
	 */
	private static FilenameFilter filter = new FilenameFilter() {
	    public boolean accept(File dir, String name) {
	        return name.endsWith(configExtension);
	    }
	};
		
	/**
	 * Returns an empty Properties when the named file does not exist, and lets read errors
	 * propagate as IOException; the stream is closed in finally even if load fails.
	 */
	public static Properties getConfigProps(String configName) throws IOException {
		Properties configProps = new Properties();
		if (configExists(configName)) {	
			// The name is passed without its extension, so config name shop.app reads <config
			// dir>/shop.app.pfConfig.
			String config = getConfigPath().toOSString() + File.separator + configName + configExtension;
			FileInputStream fis = new FileInputStream(config);
			try {
				configProps.load(fis);
			} finally {
				fis.close();
			}
		}
			
		return configProps;
	}
	
	/**
	 * This method builds up the portal config file used for 
	 * publishing, starting from the matching platform defaults.
	 *
	 */	
	
	public static void generatePortalConfig(WizardData wizardData, String projectName) {
		// The .wps suffix becomes part of the config name, so project shop yields file
		// shop.wps.pfConfig and wizard value portal.config set to shop.wps.
		String configName = projectName + ".wps";
		Properties newConfig = new Properties();
		// This local map shadows the static configsHash, so the platform definitions loaded here
		// never enter the shared map.
		HashMap configsHash = new HashMap();
		// Loads only portal platform definitions, keyed by their wpf.servername.
		getPlatformDefs(configsHash, PORTALS_ONLY);
		String wpRoot = wizardData.getValue("wps_root");
		String wpServerVersion = wizardData.getValue("wps.version");
		// The version prefix is tested before the server type, so a version starting with 5.1 or 6
		// picks its definition whatever the server type says; only otherwise is the exact server
		// type string compared.
		if(wpServerVersion.startsWith("5.1")){
			newConfig = (Properties)configsHash.get("WebSphere Portal 5.x");
		}else if(wpServerVersion.startsWith("6")){
			newConfig = (Properties)configsHash.get("WebSphere Portal 6.x");
		}else if (wizardData.getValue("valvatia.designer.project.serverType").equals("Embedded Test Portal Server PTK 5.0.2.2")){
			newConfig = (Properties)configsHash.get("RAD Portal Unit Test Environment");
		}else {
			// No definition applies: a line is appended to the accumulated user.message text, and
			// no config is written or recorded.
			wizardData.addValue("user.message", wizardData.getValue("user.message") + 
				"* " + Messages.getString("DeploymentUtils.48") + "\n\n");
			return;
		}
			
		// The definition object loaded from disk is modified and saved, so it keeps every key it
		// had and only the keys set below are overwritten.
		newConfig.setProperty("wpf.description", Messages.getString("DeploymentUtils.2")); //$NON-NLS-1$ //$NON-NLS-2$	
		newConfig.setProperty("wpf.configname", configName); //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wpf.wproot", wpRoot);	 //$NON-NLS-1$ //$NON-NLS-2$
		// The war and installed apps locations sit directly under the portal root, e.g. root
		// /opt/wp gives /opt/wp/installableApps and /opt/wp/installedApps.
		newConfig.setProperty("wpf.portletwar.location", wpRoot + File.separator + "installableApps");	 //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wpf.installedappsdir", wpRoot + File.separator + "installedApps");	 //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wpf.autodeploy", wizardData.getValue("do.wps.admin")); //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("isJSR4WP", wizardData.getValue("isJSR4WP")); //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("isJSR", wizardData.getValue("jsr.portlet")); //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("c2a.lib.dir", wizardData.getValue("pb.portlet.lib"));	 //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wps.admin.user", wizardData.getValue("wps.admin.user"));	 //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wps.admin.passwd", wizardData.getValue("wps.admin.passwd"));	 //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wps.admin.url", wizardData.getValue("wps.admin.url"));	 //$NON-NLS-1$ //$NON-NLS-2$
		// Written to the config directory before its name is stored in the wizard data under
		// portal.config.
		saveConfig(configName, newConfig);
		wizardData.addValue("portal.config", configName); //$NON-NLS-1$
	}	
	
	/**
	 * This method builds up the application server config file used for 
	 * publishing, starting from the matching platform defaults.
	 *
	 */		
	public static void generateAppConfig(WizardData wizardData, String projectName) {
		// Same naming scheme as the portal config, so project shop yields file shop.app.pfConfig
		// and standAlone.config set to shop.app.
		String configName = projectName + ".app";
		Properties newConfig = new Properties();

		HashMap configsHash = new HashMap();
		getPlatformDefs(configsHash, APPS_ONLY);
		String serverType = wizardData.getValue("valvatia.designer.project.serverType");
		// The server type is compared exactly and case-sensitively against four values; any other
		// value appends a message and writes nothing.
		if(serverType.equals("WebSphere6")){
			newConfig = (Properties)configsHash.get("WebSphere Application Server 6.x");			
		}else if(serverType.equals("WebSphere5")){
			newConfig = (Properties)configsHash.get("WebSphere Application Server 5.x");
		}else if(serverType.equals("Tomcat")){
			newConfig = (Properties)configsHash.get("Tomcat");
		}else if (serverType.equals("Embedded Test Application Server")){
			newConfig = (Properties)configsHash.get("RAD WAS Unit Test Environment");
		}else {
			wizardData.addValue("user.message", wizardData.getValue("user.message") + 
				"* " + Messages.getString("DeploymentUtils.0") + "\n\n");
			return;
		}
			
		newConfig.setProperty("wpf.description", Messages.getString("DeploymentUtils.47")); //$NON-NLS-1$ //$NON-NLS-2$	
		newConfig.setProperty("wpf.configname", configName); //$NON-NLS-1$ //$NON-NLS-2$
		// Backslashes become forward slashes, e.g. C:\apps\x becomes C:/apps/x.
		newConfig.setProperty("wpf.installedappsdir", wizardData.getValue("installed.dir").replace('\\', '/')); //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wpf.serverUrl", wizardData.getValue("valvatia.designer.serverHostName")); //$NON-NLS-1$ //$NON-NLS-2$
		newConfig.setProperty("wpf.serverport", wizardData.getValue("valvatia.designer.serverPort")); //$NON-NLS-1$ //$NON-NLS-2$
		// The admin server and the autodeploy flag are set for every server type except the one
		// tested here.
		if(!serverType.equals("Tomcat")) {
			String adminServer = wizardData.getValue("was.admin.server");
			newConfig.setProperty("was.admin.server", adminServer); //$NON-NLS-1$ //$NON-NLS-2$
			// Autodeploy turns on when the admin server name has at least two characters, e.g.
			// server1 gives true, while an empty name or x gives false.
			if(adminServer.length() > 1)
				newConfig.setProperty("wpf.autodeploy", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			else
				newConfig.setProperty("wpf.autodeploy", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		saveConfig(configName, newConfig);
		wizardData.addValue("standAlone.config", configName);	 //$NON-NLS-1$ //$NON-NLS-2$
	}	
	

	
	
	/**
	 * Checks application server fields in a fixed order and shows an error dialog, returning
	 * false, at the first failure. With autodeploy off, or for the excluded server name, it
	 * returns true after the directory, host and port checks. Otherwise it also checks the admin
	 * fields, stops there with true when testConnection is false, and else runs an Ant test target
	 * and reads the log that target writes.
	 */
	public static boolean testWASInputs(Shell shell, Properties configProps, boolean testConnection) {
		
		String serverName = configProps.getProperty("wpf.servername"); //$NON-NLS-1$
		boolean autoDeploy = Boolean.valueOf(configProps.getProperty("wpf.autodeploy")).booleanValue(); //$NON-NLS-1$
		String installedAppsDir = configProps.getProperty("wpf.installedappsdir");			 //$NON-NLS-1$
		String serverHost = configProps.getProperty("wpf.serverUrl");	 //$NON-NLS-1$
		String serverPort = configProps.getProperty("wpf.serverport");	 //$NON-NLS-1$
		String serverInstance = configProps.getProperty("was.admin.server");	 //$NON-NLS-1$
		String uid = configProps.getProperty("was.admin.user");	 //$NON-NLS-1$
		SimpleObscureHandler soh = new SimpleObscureHandler(); 	
		String pw = configProps.getProperty("was.admin.password");	 //$NON-NLS-1$
		// Deploy tools directory from the core plugin preferences; the build file and the results
		// log both sit under it.
		String toolsLocation = DesignerCorePlugin.getDefault().getPluginPreferences().getString("valvatia.deployDir");		 //$NON-NLS-1$
		String buildFile = toolsLocation + File.separator + "publish" + File.separator + "deployApp.xml";		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// The installed apps directory must exist, unless the server name carries the prefix
		// tested here.
		if(!validAppsDir(installedAppsDir) && !serverName.startsWith("RAD")) {
			showErrorDialog(shell, Messages.getString("DeploymentUtils.13"));		
			return false;
		};
		
		if (serverHost == null || serverHost.length() == 0) { //$NON-NLS-1$
			showErrorDialog(shell, Messages.getString("DeploymentUtils.11")); //$NON-NLS-1$
			return false;
		};
		if (serverPort == null || serverPort.length() == 0) { //$NON-NLS-1$
			showErrorDialog(shell, Messages.getString("DeploymentUtils.9")); //$NON-NLS-1$
			return false;
		};
		
		// The admin checks and the connection test apply only with autodeploy on and a server name
		// other than the one tested here.
		if(autoDeploy && !serverName.equals("Tomcat")) { //$NON-NLS-1$
			if(installedAppsDir.startsWith("//") && autoDeploy) { //$NON-NLS-1$
				showErrorDialog(shell, Messages.getString("DeploymentUtils.54")); //$NON-NLS-1$
				return false;
			}
		
			// bin is taken two levels above the installed apps directory, e.g.
			// /opt/srv/profiles/p1/installedApps resolves to /opt/srv/profiles/bin/.
			String binPath = installedAppsDir  + File.separator + ".." + File.separator + ".." + File.separator + "bin" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$	
			File wsadminBat = new File(binPath + "wsadmin.bat"); //$NON-NLS-1$
			File wsadminSh = new File(binPath + "wsadmin.sh"); //$NON-NLS-1$
			if(!wsadminBat.exists() && wsadminSh.exists()) { //$NON-NLS-1$
				showErrorDialog(shell, Messages.getString("DeploymentUtils.54")); //$NON-NLS-1$
				return false;
			}
			
			if(serverInstance == null || serverInstance.length() == 0) { //$NON-NLS-1$
				showErrorDialog(shell, Messages.getString("DeploymentUtils.7")); //$NON-NLS-1$
				return false;
			};
	
			if(uid == null || uid.length() == 0) { //$NON-NLS-1$
				showErrorDialog(shell, Messages.getString("DeploymentUtils.49")); //$NON-NLS-1$
				return false;
			};
			if(pw == null || pw.length() == 0) { //$NON-NLS-1$
				showErrorDialog(shell, Messages.getString("DeploymentUtils.50")); //$NON-NLS-1$
				return false;
			};
			
			// When testConnection is false, passing the field checks is enough.
			if(!testConnection)
				return true;
			
			Properties testProps = new Properties();
			testProps.put("wpf.installedappsdir", installedAppsDir); //$NON-NLS-1$
			// installable.dir sits two levels above the installed apps directory, beside it under
			// that root.
			testProps.put("installable.dir", installedAppsDir + "/../../installableApps"); //$NON-NLS-1$ //$NON-NLS-2$
			testProps.put("wpf.serverUrl", serverHost); //$NON-NLS-1$
			testProps.put("wpf.serverport", serverPort); //$NON-NLS-1$
			testProps.put("was.admin.server", serverInstance); //$NON-NLS-1$
			testProps.put("tools.location", toolsLocation); //$NON-NLS-1$
			testProps.put("wpf.autodeploy", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			testProps.put("was.admin.user", uid); //$NON-NLS-1$
			// The Ant target receives the password after unobscure; the stored config keeps the
			// value as read.
			testProps.put("password", soh.unobscure(pw)); //$NON-NLS-1$
			
			// Any old log is removed first, so the existence check after the run reflects only
			// this run.
			File resultsLog = new File(toolsLocation + File.separator + "logs" + File.separator + "testWASresults.txt");         	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if(resultsLog.exists())
				resultsLog.delete();
			String[] targets = {"testWAS6"}; //$NON-NLS-1$
			// Runs under a progress dialog; failures inside are handled there and not returned, so
			// the log file is the only result.
			testServerConnection(buildFile, testProps, targets);
			BufferedReader logReader = null;
			StringBuffer contents = new StringBuffer();
			String line = null;
			
			// Lines are joined without separators, so the searches below work on one string.
			try {
				logReader = new BufferedReader(new FileReader(resultsLog));
				while ((line = logReader.readLine()) != null) {
					  contents.append(line);
				}
			} catch (Exception e) {
		
			} finally {
				if (logReader != null) try {
					logReader.close();
				} catch (IOException io) {
					io.printStackTrace();
				}
		
			}
			if(!resultsLog.exists()) {
				showErrorDialog(shell, Messages.getString("DeploymentUtils.53")); //$NON-NLS-1$
				return false;			
			}
			if(contents.toString().indexOf("The system cannot find the path specified.") != -1) { //$NON-NLS-1$
				showErrorDialog(shell, Messages.getString("DeploymentUtils.54")); //$NON-NLS-1$
				return false;
			}
			
			// Success needs none of the four listed codes and the admin server name somewhere in
			// the log; if any code appears, or the name is missing, the whole log text goes into
			// an error dialog.
			if (contents.toString().indexOf("WASX7017E")  == -1 &&  //$NON-NLS-1$
					contents.toString().indexOf("WASX7246E") == -1 &&    //$NON-NLS-1$
					contents.toString().indexOf("WASX7213I") == -1 &&  //$NON-NLS-1$
					contents.toString().indexOf("WASX8011W") == -1 &&  //$NON-NLS-1$
					contents.toString().indexOf(serverInstance) != -1) {
				
				// Only this extra code yields true; without it, control falls through to an
				// information dialog naming the log path, and false is returned.
				if (contents.toString().indexOf("WASX7209I") != -1) {  //$NON-NLS-1$
					showOKDialog(shell, Messages.getString("DeploymentUtils.4")); //$NON-NLS-1$
					return true;
				}
			} else {
				showErrorDialog(shell, Messages.getString("DeploymentUtils.55") + "\n\n" + contents.toString()); //$NON-NLS-1$ //$NON-NLS-2$										
				return false;			
			}
			
			showOKDialog(shell, Messages.getString("DeploymentUtils.56") + "\n\n" + resultsLog.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		// Reached when autodeploy is off or the server name is the excluded one.
		return true;
	}
	 
	/**
	 * True only when wps.properties exists directly inside the given root; null or empty input
	 * gives false.
	 */
	public static boolean validWPRoot(String wpRootText) {
		boolean valid = false;
		if(wpRootText == null || wpRootText.length() == 0) {			
			valid =  false;
		} else {
			File wpRootFile = new File(wpRootText + File.separator + "wps.properties"); //$NON-NLS-1$
			if (!wpRootFile.exists()) {
				valid = false;
			} else {
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * True when pbportlet.jar exists in the directory; the path is built by string concatenation,
	 * so an empty argument checks for the jar at the file system root.
	 */
	public static boolean validC2aLib(String c2aLibDir) {
		boolean valid = false;
		File c2aLib = new File(c2aLibDir + File.separator + "pbportlet.jar"); //$NON-NLS-1$
		if (!c2aLib.exists()) {
			valid = false;
		} else {
			valid = true;
		}
	
		return valid;
	}
	
	/**
	 * Looks for java.exe directly in the given directory, so the expected value is the directory
	 * that holds that executable.
	 */
	public static boolean validJREHome(String jreHomeText) {
		boolean valid = false;			
		if(jreHomeText == null || jreHomeText.length() == 0) {
			valid = false;
		} else {
			File jreHomeFile = new File(jreHomeText + File.separator + "java.exe"); //$NON-NLS-1$
			if (!jreHomeFile.exists()) {
				valid = false;
			} else {
				valid = true;
			}
		}
		
		return valid;
	}
	
	/**
	 * True when the path exists on disk; null gives false.
	 */
	private static boolean validAppsDir(String installedAppsDir) {
		boolean valid = false;
		if(installedAppsDir != null && installedAppsDir != "") { //$NON-NLS-1$
			File appsDir = new File(installedAppsDir);			
			if(!appsDir.exists()) {
				valid = false;
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Runs the given Ant targets, with the given properties as user properties, inside the project
	 * wizard's ProgressMonitorDialog on the default display's active shell. Ant failures go to the
	 * DesignerContext exception handler and dialog failures are printed, so callers get no failure
	 * signal and must inspect the log files.
	 */
	private static void testServerConnection(final String antFile, final Properties props, final String[] testTargets) {
		final String buildFile = antFile;
		final Properties testProps = props;
		final String[] targets = testTargets;
		

		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					final AntRunner antRunner = new AntRunner();
					antRunner.setBuildFileLocation(buildFile);
					// Properties is a Map, so this cast passes every entry to Ant as a user
					// property.
					antRunner.addUserProperties((java.util.Map) testProps);
					antRunner.setExecutionTargets(targets);			 			
					antRunner.run();
				} catch (Exception e) {
					DesignerContext.getInstance().handleException(Messages.getString("DeploymentUtils.26"), e);  //$NON-NLS-1$
				}
			}
		};
		
		try {
			new com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, false, runnable);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The error and information dialogs share the same title string.
	 */
	public static void showErrorDialog(Shell shell, String message) {
		MessageDialog.openError(shell, Messages.getString("DeploymentUtils.3"), message); //$NON-NLS-1$
	}
	
	public static void showOKDialog(Shell shell, String message) {
		MessageDialog.openInformation(shell, Messages.getString("DeploymentUtils.3"), message); //$NON-NLS-1$	
	}	

	/**
	 * Resolved once: the wpf.config.dir preference is used if it names an existing path, otherwise
	 * the plugin state location plus deploymentconfigs. The cached value stays until setConfigPath
	 * replaces it, and setting null makes the next call resolve it again.
	 */
	public static IPath getConfigPath() {
		if (configsIPath == null) {
			String defName = DesignerUIPlugin.getDefault().getPreferenceStore().getString("wpf.config.dir");
			if((defName != null) && (new File(defName)).exists()) {
				configsIPath =  new Path(defName);
			}
			else {
				configsIPath = DesignerWebAppPlugin.getDefault().getStateLocation().append("deploymentconfigs"); //$NON-NLS-1$
			}
		}
		return configsIPath;
	}
		
	/**
	 * Always the state location path, ignoring both the preference and the cache.
	 */
	public static IPath getDefaultConfigPath() {
		return DesignerWebAppPlugin.getDefault().getStateLocation().append("deploymentconfigs"); //$NON-NLS-1$
	}

	public static void setConfigPath(IPath configPath) {
		configsIPath = configPath;
	}
	
	/**
	 * Replaces the shared map, then both scans fill it; portal and app configs share one key
	 * space, so an app config with the same wpf.configname overwrites a portal one.
	 */
	public static HashMap getConfigs() {
		configsHash = new HashMap();
		getPortalConfigs(null);
		getStandAloneConfigs(null);
		
		return configsHash;
	}
	
	/**
	 * Returns portal config names, which are file names without the extension, after a leading
	 * empty entry, e.g. a.pfConfig as portal and b.pfConfig as app give {"", "a"}. Each match also
	 * goes into configsHash and, when given, portalConfigs, keyed by wpf.configname rather than by
	 * file name.
	 */
	public static String[] getPortalConfigs(HashMap portalConfigs) {
		List configList = new ArrayList();
		configList.add(""); //$NON-NLS-1$
		File configsDir = new File(getConfigPath().toOSString());

		File[] configs = configsDir.listFiles(filter);
		// listFiles returns null for a missing directory, which leaves just the empty entry.
		if (configs != null && configs.length > 0) {
			for (int i = 0; i < configs.length; i++) {
				Properties configProps = new Properties();
				try {
					FileInputStream fis = new FileInputStream(configs[i]);
					configProps.load(fis);
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(configProps.getProperty("wpf.servertype").equals(PORTAL_SERVER)) { //$NON-NLS-1$
					String configName = configProps.getProperty("wpf.configname");
					configsHash.put(configName, configProps);
					if(portalConfigs != null)
						portalConfigs.put(configName, configProps);
					configList.add(stripExtension(configs[i].getName()));
				}
			}
		}
		
		String[] portalConfigNames = new String[configList.size()];
		configList.toArray(portalConfigNames);
		return portalConfigNames;
	}

	/**
	 * Builds the path from getConfigPath, the name and the extension, so x.app checks for
	 * x.app.pfConfig.
	 */
	public static boolean configExists(String config) {
		boolean configExists = false;
		String configPath = getConfigPath().toOSString();
		File configFile = new File(configPath + File.separator + config + configExtension);
		if(configFile.exists())
			configExists = true;
		return configExists;
	}

	/**
	 * Valid names are non-empty and made only of letters or digits, as Character.isLetterOrDigit
	 * counts them, plus '.' and '_'; e.g. my_cfg.1 passes and my cfg fails at the space.
	 */
	public static boolean validateName(String configName) {
		boolean isNameValid = true;
		  
			  if ((configName == null) || (configName == "") || (configName.length() == 0))  { //$NON-NLS-1$
				  isNameValid = false;
			  } else {
				  for (int i = 0; i < configName.length(); i++) {
			          char c = configName.charAt(i);
			          if (!Character.isLetterOrDigit(c) && ((c != '.') && (c != '_'))) {
			        	  isNameValid = false;
			        	  break;
			          }
				  }
			  }					
		return isNameValid;			
	}

	/**
	 * Creates the config directory when needed and writes the properties with Properties.store;
	 * exceptions are printed and not thrown, so callers cannot tell whether the file was written.
	 */
	public static void saveConfig(String configName, Properties configProps) {
			File configFile = new File(getConfigPath().toOSString(), configName + configExtension);		
			FileOutputStream fos = null;
			Writer writer = null;
			
			try {
				if (!configFile.getParentFile().exists()) {
					configFile.getParentFile().mkdirs(); 
				}
			  	fos = new FileOutputStream(configFile);
			  	writer = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
			  	configProps.store(fos,  null);
			  
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (writer != null)
						writer.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	/**
	 * Same scan as getPortalConfigs, but it keeps files whose wpf.servertype is appserver, and
	 * fills configsHash and, when given, appConfigs.
	 */
	public static String[] getStandAloneConfigs(HashMap appConfigs) {
		List configList = new ArrayList();
		configList.add(""); //$NON-NLS-1$
		File configsDir = new File(getConfigPath().toOSString());

		File[] configs = configsDir.listFiles(filter);
		if (configs != null && configs.length > 0) {
			for (int i = 0; i < configs.length; i++) {
				Properties configProps = new Properties();
				try {
					FileInputStream fis = new FileInputStream(configs[i]);
					configProps.load(fis);
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(configProps.getProperty("wpf.servertype").equals(APP_SERVER)) { //$NON-NLS-1$
					String configName = configProps.getProperty("wpf.configname");
					configsHash.put(configName, configProps);
					if(appConfigs != null)
						appConfigs.put(configName, configProps);
					configList.add(stripExtension(configs[i].getName()));
				}
			}
		}
		String[] standAloneConfigs = new String[configList.size()];
		configList.toArray(standAloneConfigs);
		
		return standAloneConfigs;
	}
	
	/**
	 * Deletes <config dir>/<name>.pfConfig and returns File.delete's result, so a missing file or
	 * a null name gives false.
	 */
	public static boolean deleteConfig(String name) {
		boolean bRet = false;
		
		if(name != null) { 
		    File configFile = new File(getConfigPath() + File.separator + 
		    	name + configExtension);
		    if(configFile != null) {				    	
		    	bRet = configFile.delete();
		    }
		}	
		return bRet;
	}

	public static boolean deleteConfig(Properties props) {
		// Deletes the file named by the wpf.configname stored in the properties.
		return deleteConfig(props.getProperty("wpf.configname")); //$NON-NLS-1$
	}
	
	/**
	 * Renames the caller's Properties object in place to newName and saves it as a new config.
	 * Returns false without writing when the target file already exists or the properties have no
	 * wpf.configname.
	 */
	public static boolean duplicateConfig(Properties props, String newName) {
		boolean bRet = false;
		String name = props.getProperty("wpf.configname"); //$NON-NLS-1$
		
		if(name != null) {
		    File configFile = new File(getConfigPath() + File.separator + name);
		    File configNewFile = new File(getConfigPath() + File.separator + 
		    	newName + configExtension);
		    
		    if(configFile != null && !configNewFile.exists()) {
		    	props.setProperty("wpf.configname", newName); //$NON-NLS-1$
		    	saveConfig(newName, props);
		    	bRet = true;    	
		    }
		}
		return bRet;			   
	}

	/**
	 * Reads every definition in the platformdefs directory and keeps those matching configType.
	 * Outside the environment isJ2eeEnv detects, it drops definitions whose wpf.configid is 1 or
	 * 2. Kept entries go into configDefs keyed by wpf.servername, and their names are returned
	 * after a leading empty entry; a later file with the same server name replaces the earlier map
	 * entry, but both names are listed.
	 */
	public static String[] getPlatformDefs(HashMap configDefs, int configType) {
		boolean showUTEs = isJ2eeEnv();
		
		List configList = new ArrayList();
		configList.add(""); //$NON-NLS-1$
		// Platform definitions live in "platformdefs" under the valvatia.deployDir preference.
		File configsDir = new File(DesignerCorePlugin.getDefault().getPluginPreferences().getString("valvatia.deployDir") + File.separator + "platformdefs"); //$NON-NLS-1$
		File[] configs = configsDir.listFiles(filter);
		if (configs != null && configs.length > 0) {
			for (int i = 0; i < configs.length; i++) {
				Properties configProps = new Properties();
				try {
					FileInputStream fis = new FileInputStream(configs[i]);
					configProps.load(fis);
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String serverName = configProps.getProperty("wpf.servername");
				
				// e.g. APPS_ONLY skips every file whose servertype is not appserver, and
				// PORTALS_ONLY every file whose servertype is not portalserver.
				if(configType != BOTH) {
					String sType = configProps.getProperty("wpf.servertype");
					if((configType == APPS_ONLY) && (!sType.equals(APP_SERVER))) continue;
					if((configType == PORTALS_ONLY) && (!sType.equals(PORTAL_SERVER))) continue;
				}
				
				if(!showUTEs){
					String configID = configProps.getProperty("wpf.configid");
					if(configID.equals("1") || configID.equals("2"))
						continue;
				}
				configDefs.put(serverName, configProps);
				configList.add(serverName);

			}
		}
		
		String[] serverConfigs = new String[configList.size()];
		configList.toArray(serverConfigs);
		
		return serverConfigs;
	}	
	 
	/**
	 * Drops the last configExtension.length() characters; callers pass only names the filter
	 * accepted, e.g. dev.app.pfConfig gives dev.app.
	 */
	private static String stripExtension(String config) {
		int len = configExtension.length();
		
		return config.substring(0, config.length() - len);
	}

	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}
	
	public static boolean isNotEmpty (String s) {
		return (s != null && s.length() > 0);
	}

	/**
	 * Treats null and empty as equal, e.g. equals(null, "") is true and equals(null, "a") is
	 * false; two non-null values use plain String.equals.
	 */
	public static final boolean equals(String s1 , String s2) {
		if ((s1 == null) || (s2 == null)) {
			return (isEmpty(s1) == isEmpty(s2)) ? true : false;
		}
		return s1.equals(s2);
	}
	
	/**
	 * Checks portal fields in order and shows an error dialog, returning false, at the first
	 * failure. Without autodeploy it only makes sure the root directory exists and, for non-JSR
	 * portlets, that the library is present. With autodeploy it also checks the JRE, URL, user and
	 * password, and when testConnection is set it runs the Ant credential test and reads the
	 * resulting log and XML file.
	 */
	public static boolean testPortalInputs(Shell shell, Properties configProps, boolean testConnection) {
		
		SimpleObscureHandler soh = new SimpleObscureHandler(); 

		boolean autoDeploy = Boolean.valueOf(configProps.getProperty("wpf.autodeploy")).booleanValue(); //$NON-NLS-1$		
		String wpRootText = configProps.getProperty("wpf.wproot");	 //$NON-NLS-1$
		String jreHomeText = configProps.getProperty("jre.home");	 //$NON-NLS-1$
		String urlText = configProps.getProperty("wps.admin.url");	 //$NON-NLS-1$
		String userText = configProps.getProperty("wps.admin.user");	 //$NON-NLS-1$
		// Unobscured once here, and used both for the empty check and for the Ant property.
		String pwText = soh.unobscure(configProps.getProperty("wps.admin.passwd"));	 //$NON-NLS-1$
		String c2aLibText = configProps.getProperty("c2a.lib.dir");	 //$NON-NLS-1$
		boolean isJSR = Boolean.valueOf(configProps.getProperty("isJSR")); //$NON-NLS-1$
			
		String toolsLocation = DesignerCorePlugin.getDefault().getPluginPreferences().getString("valvatia.deployDir");		 //$NON-NLS-1$
		String buildFile = toolsLocation + File.separator + "publish" + File.separator + "deployPortlet.xml";	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String targets[] = {"testWPCredentials"};		 //$NON-NLS-1$
		
		// validate the portal root only if auto deploy is set,
		// otherwise make sure the war location exists
		if(autoDeploy) {
			if (!validWPRoot(wpRootText)) {
				showErrorDialog(shell, Messages.getString("DeploymentUtils.15"));		 //$NON-NLS-1$
				return false;			
			};
		} else if(wpRootText!=null){
			// Without autodeploy the root serves as the war location, and the directory is created
			// when missing.
			File warLocation = new File(wpRootText);
			if(!warLocation.exists()){
				warLocation.mkdirs();
			}
		}
		
		// c2a lib is only required for non-JSR portlets
		if(!isJSR) {
			if (!validC2aLib(c2aLibText)) {
				showErrorDialog(shell, Messages.getString("DeploymentUtils.45"));		 //$NON-NLS-1$
				return false;
			}
		}
		
		// Without autodeploy, the JRE, URL and credential checks do not apply.
		if(!autoDeploy)
			return true;
		
		if (!validJREHome(jreHomeText)) {
			showErrorDialog(shell, Messages.getString("DeploymentUtils.17"));		 //$NON-NLS-1$
			return false;			
		};

		if (urlText == null || urlText.length() == 0) {
			showErrorDialog(shell, Messages.getString("DeploymentUtils.19")); //$NON-NLS-1$
			return false;			
		};

		if (userText == null || userText.length() == 0) {
			showErrorDialog(shell, Messages.getString("DeploymentUtils.21")); //$NON-NLS-1$
			return false;			
		};

		if (pwText == null || pwText.length() == 0) {
			showErrorDialog(shell, Messages.getString("DeploymentUtils.23")); //$NON-NLS-1$
			return false;			
		};
		if (!testConnection)
			return true;

		Properties testProps = new Properties();
		testProps.put("wpf.wproot", wpRootText); //$NON-NLS-1$
		// A trailing slash is appended so the JRE path ends with a separator, e.g. /opt/jre/bin
		// becomes /opt/jre/bin/.
		testProps.put("jre.home", jreHomeText.concat("/")); //$NON-NLS-1$ //$NON-NLS-2$
		testProps.put("wps.admin.url", urlText); //$NON-NLS-1$
		testProps.put("wps.admin.user", userText); //$NON-NLS-1$
		testProps.put("password", pwText); //$NON-NLS-1$
		testProps.put("tools.location", toolsLocation); //$NON-NLS-1$

		// The XML result from an earlier run is deleted first, so a leftover file cannot be read
		// as this run's outcome.
		new File(toolsLocation + File.separator + "logs" + File.separator + "testresults.xml").delete(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		testServerConnection(buildFile, testProps, targets);
		// The text log is searched for known failure strings before the XML result is parsed.
		File resultsLog = new File(toolsLocation + File.separator + "logs" + File.separator + "testresults.log");         	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		BufferedReader logReader = null;
		StringBuffer contents = new StringBuffer();
		String line = null;
		
		try {
			logReader = new BufferedReader(new FileReader(resultsLog));
			while ((line = logReader.readLine()) != null) {
				  contents.append(line);
			}
		} catch (Exception e) {
			// A missing log is reported through the exception handler and leaves contents empty,
			// so the text checks below find nothing.
			DesignerContext.getInstance().handleException("Error reading portal test results file.", e);
		} finally {
			if (logReader != null) try {
				logReader.close();
			} catch (IOException io) {
				io.printStackTrace();
			}
	
		}

		if (contents.toString().indexOf("java.lang.NoClassDefFoundError: com/ibm/crypto/provider/RACFInputStream") != -1) { //$NON-NLS-1$
			showErrorDialog(shell, Messages.getString("DeploymentUtils.30") + "\n\n" + contents.toString()); //$NON-NLS-1$ //$NON-NLS-2$										
			return false;			
		}

		if (contents.toString().indexOf("Could not connect to portal.") != -1) {          //$NON-NLS-1$
			showErrorDialog(shell, Messages.getString("DeploymentUtils.34"));		             //$NON-NLS-1$
			return false;			
		}

	
		File resultsFile = new File(toolsLocation + File.separator + "logs" + File.separator + "testresults.xml");         	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An absent or empty XML result shows the raw log text as the error.
		if(resultsFile.exists() && (resultsFile.length() != 0)) {
			FileInputStream fis = null;
			Reader reader = null;
			try {         	
				fis = new FileInputStream(resultsFile);
				reader = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$
				IXml retValue = XmlUtil.parseXml(reader);
				reader.close();

				// The checks run in order: a status result of ok wins, then a root element named
				// failure, then a success sentence in the log, and anything else is a generic
				// error.
				IXml status = retValue.findElement("request/status"); //$NON-NLS-1$
				if( status != null && status.getAttribute("result").equals("ok")) { //$NON-NLS-1$
					showOKDialog(shell, Messages.getString("DeploymentUtils.39")); //$NON-NLS-1$
					return true;
				} else if(retValue.getName().equals("failure")) { //$NON-NLS-1$
					// The failure element's text fills the first placeholder of the message.
					String message = MessageFormat.format(Messages.getString("DeploymentUtils.42"), new Object[] { retValue.getText() }); //$NON-NLS-1$
					showErrorDialog(shell, message);
					return false;
				} else if(contents.toString().indexOf("The request was processed successfully on the server.") != -1) { //$NON-NLS-1$
					showOKDialog(shell, Messages.getString("DeploymentUtils.43")); //$NON-NLS-1$
					return true;
				} else {
					showErrorDialog(shell, Messages.getString("DeploymentUtils.44")); //$NON-NLS-1$
					return false;
				}
			} catch (Exception ex) {
				// Parse or read errors show the exception's own message.
				showErrorDialog(shell, ex.getMessage());
				return false;
			}
		} else {
			showErrorDialog(shell, contents.toString());
         	            
			return false;
		}		
	}
	
	/**
	 * Returns the project folder named by the targetfolder project property when that folder
	 * exists on disk, and otherwise the project itself.
	 */
	public static IResource getWebContentDir(IProject project) {
		String webContentName = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder");
		File webContentDir = new File(project.getLocation().toOSString() + File.separator + webContentName);
		IResource webContent = null;
		if(webContentDir.exists())
			webContent = project.getFolder(webContentName);
		else
			webContent = project;
		return webContent;
	}
	
	/**
	 * Collects Ant target names for whichever project configs exist on disk and asks the user to
	 * confirm. After a yes, it clears the project's markers and calls schedule(2000) on a
	 * DeploymentRunner built with those targets.
	 */
	public static void doDeploy(IProject project, Shell shell) {
		
		Vector targets = new Vector();
		boolean doDeploy = false;
		String standAloneConfig =  ConfigurationProperties.getProjectProperty(project, "standAlone.config"); //$NON-NLS-1$
		if(DeploymentUtils.configExists(standAloneConfig)) {
			targets.add("standAloneConfig"); //$NON-NLS-1$
			doDeploy = true;
		}
		String portalConfig =  ConfigurationProperties.getProjectProperty(project, "portal.config"); //$NON-NLS-1$
		if(DeploymentUtils.configExists(portalConfig)) {
			targets.add("portalConfig"); //$NON-NLS-1$
			doDeploy = true;
		}		
		// No question is asked when neither config exists.
		if (doDeploy && MessageDialog.openQuestion(shell, Messages.getString("DeploymentUtils.51"),
				 Messages.getString("DeploymentUtils.52"))) {
			
			ResourceMarkers marker = new ResourceMarkers(project);
			marker.clearAllMarkers();
			String[] antTargets = (String[]) targets.toArray(new String[targets.size()]);				
			DeploymentRunner deploymentRunner = new DeploymentRunner(antTargets, project);
			deploymentRunner.schedule(2000);
		}
	}
	
	/**
	 * True only when exactly one extension is registered on the J2EEProjectHelper point of
	 * com.valvatia.designer.webapp and its label is one of the two accepted; a missing point,
	 * another label or any other count gives false.
	 */
	public static boolean isJ2eeEnv() {
		boolean j2eeEnvironment = false;
	
		String EXTENSION_POINT_ID = "J2EEProjectHelper";   //$NON-NLS-1$
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		
		IExtensionPoint point = pluginRegistry.getExtensionPoint("com.valvatia.designer.webapp", EXTENSION_POINT_ID); //$NON-NLS-1$
		if (point != null) {
		    IExtension[] extensions = point.getExtensions();
		    if (extensions.length == 1) {
		    	if ("WSAD".equals(extensions[0].getLabel())) { //$NON-NLS-1$
					j2eeEnvironment = true;
		    	} else if ("WS7AD".equals(extensions[0].getLabel())) { //$NON-NLS-1$
					j2eeEnvironment = true;
		    	}
		    } else {
		    	return false;
		    }
		}
		
		return j2eeEnvironment;
	}		
}

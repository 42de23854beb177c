/*
 * Runs a project's deployment Ant script as a user-visible background job, then rewrites project
 * properties from the deployment configuration files. The constructor fixes the build file under
 * the project's web content location. It also fills configProps with the config, dot-directory and
 * template library paths, which are passed to Ant as user properties. run executes the script,
 * refreshes the project and turns any failure into an error marker. In its finally block, run
 * calls setProjectProps whether or not the build succeeded. setProjectProps reads the portal and
 * stand-alone .pfConfig files through getConfigProps and uses getApplicationDir to find a copy of
 * the project that is already deployed.
 */
package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.eclipse.wizards.project.IValvatiaProjectConstants;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.designer.webapp.wizards.project.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs the project's deployment build file and afterwards updates the project properties
 * from the portal and stand alone deployment configurations.
 */
public class DeploymentRunner extends Job {

    /**
     * Passed unchanged to setExecutionTargets in run.
     */
    private String[] executionTargets;

    private String buildFile;

    private String projectName;

    private IProject project;
    
    /**
     * Starts false and is only ever set to true, by getApplicationDir, when a wpf.signature file
     * names this project; setProjectProps reads it right after that call.
     */
    private boolean linkIt = false;

    /**
     * Evaluated once when the runner is created, so later changes to the config path do not affect
     * this job.
     */
    private IPath configsDir = DeploymentUtils.getConfigPath();

    /**
     * Holds the Ant user properties built in the constructor; setProjectProps and getConfigProps
     * use local Properties objects with the same name, not this field.
     */
    private Properties configProps = new Properties();

    /**
     * Constructor.
     */
    public DeploymentRunner(String[] executionTargets, IProject project) {
        super(Messages.getString("DeploymentRunner.ProgressTitle")); //$NON-NLS-1$

        // Marks the job as user-initiated, so the workbench shows its progress to the user.
        setUser(true);
        this.executionTargets = executionTargets;

        String webContentLocation = ConfigurationProperties.getProjectProperty(project, "webcontent.location"); //$NON-NLS-1$
        // For example, a web content location of /ws/shop/WebContent gives
        // /ws/shop/WebContent/projectDeploy.xml.
        buildFile = webContentLocation + File.separator + "projectDeploy.xml"; //$NON-NLS-1$
        this.projectName = project.getName();
        this.project = project;

        // add the discovered properties to the build
        configProps.put("wpf.config.dir", DeploymentUtils.getConfigPath().toOSString()); //$NON-NLS-1$

        // Resolves to <project.location>/.valvatia.
        configProps.put("dotValvatia", ConfigurationProperties.getProjectProperty(project, //$NON-NLS-1$
            "project.location") //$NON-NLS-1$
            + File.separator + ".valvatia");

        String templatedirpath = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp"); //$NON-NLS-1$

        // The WAR relative path is appended directly onto the template path with no separator in
        // between; WEB-INF and lib then follow, each with a separator.
        templatedirpath += IValvatiaProjectConstants.WAR_RELATIVE_PATH + File.separator + "WEB-INF" + File.separator
            + "lib";

        configProps.put("template.lib.dir", templatedirpath); //$NON-NLS-1$

    }

    /*
     * @see org.eclipse.core.internal.jobs.InternalJob#run
     */
    protected IStatus run(IProgressMonitor monitor) {
        // The total amount of work is unknown, so the monitor shows indeterminate progress.
        monitor.beginTask(Messages.getString("DeploymentRunner.BeginTaskText"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

        try {

            monitor.subTask(Messages.getString("DeploymentRunner.DeploymentRequestTxt") + projectName); //$NON-NLS-1$

            AntRunner antRunner = new AntRunner();
            antRunner.setBuildFileLocation(buildFile);
            // Properties extends Hashtable, so the cast to Map hands every entry to Ant as a user
            // property.
            antRunner.addUserProperties((java.util.Map) configProps);
            antRunner.setExecutionTargets(executionTargets);
            // Called without the job's monitor, so the sub-task text above is the only progress
            // this job reports during the build.
            antRunner.run();

            // Refreshes the whole project tree so the workspace sees the files the build wrote to
            // disk.
            this.project.refreshLocal(IResource.DEPTH_INFINITE, null);

        } catch (Exception e) {
            // A failure is recorded as an error marker on the project rather than as a failing
            // status; the job still returns OK.
            ResourceMarkers marker = new ResourceMarkers(project);
            marker.createError(Messages.getString("DeploymentRunner.0") + e.getMessage()); //$NON-NLS-1$
        }

        finally {
            // Runs even when the build failed, so the project properties are refreshed from the
            // configuration files in every case.
            setProjectProps();

            monitor.done();
        }
        return Status.OK_STATUS;
    }
    
    private void setProjectProps() {
        // A local object that shadows the field; each config file read below replaces it.
        Properties configProps = new Properties();
        String configID = null;

		// check for portal config
		String portalConfig = ConfigurationProperties.getProjectProperty(project, "portal.config"); //$NON-NLS-1$
		if (portalConfig != null & portalConfig != "") {
			// For example, a portal.config of dev gives <config dir>/dev.pfConfig; if that file is
			// missing, getConfigProps returns empty properties.
			File configFile = new File(configsDir.toOSString() + File.separator + portalConfig + ".pfConfig"); //$NON-NLS-1$
			configProps.clear();
			configProps = getConfigProps(configFile);
			
			String installedDir = configProps.getProperty("wpf.installedappsdir"); //$NON-NLS-1$
			configID = configProps.getProperty("wpf.configid"); //$NON-NLS-1$

			if ((installedDir != null) && (installedDir != "")) {
				
				// look up the deployed application for this project; this also sets linkIt
				ConfigurationProperties.setProjectProperty(project, "link.wp.path", getApplicationDir(installedDir), false); //$NON-NLS-1$
				// Must follow the getApplicationDir call on the line above, because that call sets
				// linkIt while it searches.
				ConfigurationProperties.setProjectProperty(project, "link.wp", String.valueOf(linkIt), false); //$NON-NLS-1$
			}
			
			// Config ID 1 also copies the server port and server type, and fixes the host name to
			// localhost.
			if ("1".equals(configID)) { //$NON-NLS-1$
				ConfigurationProperties.setProjectProperty(project, "valvatia.designer.serverPort", configProps.getProperty("wpf.serverport"), false); //$NON-NLS-1$ //$NON-NLS-2$
				ConfigurationProperties.setProjectProperty(project, "valvatia.designer.serverHostName", "localhost", false); //$NON-NLS-1$ //$NON-NLS-2$
				ConfigurationProperties.setProjectProperty(project, "wpf.servertype", configProps.getProperty("wpf.servername"), false); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}

        // set the stand alone config (should have the .pfConfig)
        String standAloneConfig = ConfigurationProperties.getProjectProperty(project, "standAlone.config"); //$NON-NLS-1$
        // Handled after the portal config, so when both configs are set, the stand-alone values
        // for port, host name and server type overwrite any written above.
        if (standAloneConfig != null && !standAloneConfig.equals("")) {

            File configFile = new File(configsDir.toOSString() + File.separator + standAloneConfig + ".pfConfig"); //$NON-NLS-1$
            configProps.clear();
            configProps = getConfigProps(configFile);
            configID = configProps.getProperty("wpf.configid"); //$NON-NLS-1$
            ConfigurationProperties.setProjectProperty(project, "valvatia.designer.serverPort", configProps.getProperty("wpf.serverport"), false); //$NON-NLS-1$ //$NON-NLS-2$
            ConfigurationProperties.setProjectProperty(project, "valvatia.designer.serverHostName", configProps.getProperty("wpf.serverUrl"), false); //$NON-NLS-1$ //$NON-NLS-2$
            ConfigurationProperties.setProjectProperty(project, "wpf.servertype", configProps.getProperty("wpf.servername"), false); //$NON-NLS-1$ //$NON-NLS-2$
            String installedAppsDir =configProps.getProperty("wpf.installedappsdir"); //$NON-NLS-1$
             
            // The server name test comes first, so it wins even when the config ID is 2; the
            // output location is then the installed apps directory plus the project name.
            if("Tomcat".equals(configProps.getProperty("wpf.servername"))){ //$NON-NLS-1$ //$NON-NLS-2$
            	ConfigurationProperties.setProjectProperty(project, "valvatia.designer.project.outputLocation", //$NON-NLS-1$
            		new StringBuffer().append(installedAppsDir).append(File.separator).append(projectName).toString(), false);
            	ConfigurationProperties.setProjectProperty(project, "link.factory", "true", false); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if ("2".equals(configID)){ //$NON-NLS-1$
                // no output location and no factory link for this configuration
                ConfigurationProperties.setProjectProperty(project, "valvatia.designer.project.outputLocation", "", false); //$NON-NLS-1$ //$NON-NLS-2$
                ConfigurationProperties.setProjectProperty(project, "link.factory", "false", false); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else{    
	            // the project is deployed as an ear containing wpf.war
	            File deployedDir = new File(installedAppsDir+File.separator+projectName+".ear"+File.separator+"wpf.war");
	            // For example, an installed apps directory of /apps and a project named Shop give
	            // /apps/Shop.ear/wpf.war as the output location.
	            ConfigurationProperties.setProjectProperty(project, "valvatia.designer.project.outputLocation", deployedDir.getPath(), false); //$NON-NLS-1$
	            ConfigurationProperties.setProjectProperty(project, "link.factory", "true", false); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Any read error, including a missing file, is printed and whatever was loaded so far is
     * returned, so callers get an empty set instead of an exception.
     */
    private Properties getConfigProps(File configFile) {
        Properties configProps = new Properties();
        // load factory properties
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(configFile);
            configProps.clear();
            configProps.load(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    // Closed in finally so the stream is released even when load fails.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return configProps;
    }

    // Searches the WPF_ applications in the installed apps dir for the one whose signature names this project
    private String getApplicationDir(String installedAppsDir) {
        String appPath = ""; //$NON-NLS-1$
        File installedAppsLocation = new File(installedAppsDir);
        if (installedAppsLocation.exists()) {
            File[] deployedApps = installedAppsLocation.listFiles();
            // Only entries whose names start with WPF_ are searched, one level down, for
            // WEB-INF/config/wpf.signature.
            for (int i = 0; i < deployedApps.length; i++) {
                if (deployedApps[i].getName().startsWith("WPF_")) { //$NON-NLS-1$
                    File[] deployedApp = deployedApps[i].listFiles();
                    // listFiles returns null for a plain file, so this check skips WPF_ entries
                    // that are not directories.
                    for (int x = 0; deployedApp != null && x < deployedApp.length; x++) {
                        File signatureFile = new File(deployedApp[x].getPath() + File.separator + "WEB-INF" + File.separator
                            + "config" + File.separator + "wpf.signature");
                        if (signatureFile.exists()) {
                            try {
                                Properties sigProps = new Properties();
                                sigProps = getConfigProps(signatureFile);
                                // A signature with no project.name makes getProperty return null;
                                // the NullPointerException thrown by equals is caught, and that
                                // file is skipped.
                                String sigName = sigProps.getProperty("project.name"); //$NON-NLS-1$
                                // There is no break, so when several deployed copies match, the
                                // last one in listing order wins, and listFiles gives no fixed
                                // order.
                                if (sigName.equals(projectName)) {
                                    linkIt = true;
                                    appPath = deployedApp[x].getPath();
                                }
                            } catch (NullPointerException npe) {
                                // signature without a project name
                            }
                        }
                    }
                }
            }
        }
        // Returns an empty string when the directory is missing or no signature names this
        // project; for example, /apps/WPF_1/shop/WEB-INF/config/wpf.signature with
        // project.name=shop returns /apps/WPF_1/shop.
        return appPath;
    }
}

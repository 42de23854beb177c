/*
 * Sets up a web application project in the Eclipse workbench for a new-project wizard, keeping its
 * settings as project properties. initJavaProject builds a JavaProjectHelper and feeds it
 * classpath entries from getLibs, getContainers and getSource. createProject delegates to that
 * helper, so it returns null unless initJavaProject ran first. configureProject writes location
 * and wizard values as project properties, adds natures, copies the template, realizes the
 * properties and sets a persistent flag for an update menu. initalizeDataFromProject reads a fixed
 * list of those property names back into the wizard data.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.BSConfig;
import com.valvatia.ServerVersion;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.util.AbstractProjectHelper;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.eclipse.wizards.project.JavaProjectHelper;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Custom Project helper required for the Web Application Project
 * 
 */
public class WebAppProjectHelper extends AbstractProjectHelper
{
    /**
     * Set only by initJavaProject; until then createProject has nothing to delegate to and returns
     * null.
     */
    private JavaProjectHelper javahelper;
    /**
     * Template location handed to copyTemplate during configureProject.
     */
    private final String templateSource;

    /**
     * Property that updateOverridePropertiesWSADPortal appends, with the value 5000, when the
     * override file lacks it.
     */
    private static final String MODEL_PROCESSING_PROPERTY =
        "valvatia.settings.sourcemodelmanager.modelprocessinginterval";
    /**
     * Used both as a JVM system property name and as a plugin preference key when searching for
     * the override properties file.
     */
    private static final String VALVATIA_OVERRIDE_PROPERTY_NAME =
        "valvatia.overrideProperties";
    /**
     * Needed only to find a parent shell for the restart warning dialog.
     */
    private IWizard wizard;

    /**
     * Package-private, so instances come from code in this package, such as the wizard that owns
     * them.
     */
    WebAppProjectHelper(WizardData data, IWizard wizard, String tmplsource)
    {
        super(data);
        this.templateSource = tmplsource;
        this.wizard = wizard;
    }

    /**
     * The same string is stored as the project's valvatia.designer.projectDomain in
     * configureProject.
     */
    protected String getTemplateID()
    {
        return "com.valvatia.feature.webapp";
    }

    /**
     * Names read back into the wizard data by initalizeDataFromProject; several of them, such as
     * state.area, project.name and deployment.version, are the ones configureProject writes.
     */
    private final String []presistedProps =
        {
            "valvatia.designer.project.outputLocation",
            "wpf.servertype",
            "valvatia.designer.project.targetfolder",
            "valvatia.designer.serverAppContext",
            "valvatia.designer.serverHostName",
            "valvatia.designer.serverPort",
            "installed.dir",
            "wps.portlet.name",
            "wps.portlet.output",
            "jsr.portlet.output",
            "jsr.portlet.name",
            "portlet.api.name",
            "wps_root",
            "j2ee.version",
            "portlet.for.wp",
            "wps.portlet",
            "jsr.portlet",
            "portlet.api.name",
            "do.wps.admin",
            "wps.admin.passwd",
            "wps.admin.url",
            "wps.admin.user",
            "isWP6.portal",
            "state.area",
            "link.factory",
            "link.factory.path",
            "link.jsr168",
            "link.jsr168.path",
            "isJSR4WP",
            "link.wp",
            "link.wp.path",
            "was.admin.server",
            "designer.portletType",
            "pb.portlet.lib",
            "ext.pb.portlet.lib",
            "wps.version",
            "run.standalone",
            "wps.server.available",
            "oracle.admin.passwd",
            "portal.config",
            "standAlone.config",
            "valvatia.designer.project.serverType",
            "deployment.version",
            "valvatia.webapp.version",
            "project.name" };

    /**
     * Uses the saved project properties to set the data values in a project
     */
    public void initalizeDataFromProject(IProject project)
    {
        // Each name is fetched on its own; an exception for one name is printed and the loop moves
        // on, so the data keeps every value that loaded before and after it.
        for (int i = 0; i < presistedProps.length; i++)
        {
            try
            {
                String val =
                    ConfigurationProperties.getProjectProperty(project,
                        presistedProps[i]);
                data.addValue(presistedProps[i], val);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set up the java Project pre-Requisites
     */
    public void initJavaProject(
        IProject project,
        IResource target,
        NewJavaProjectWizardPage javapage)
    {
        // Replaces any earlier helper, so the helper used by createProject is the one built for
        // the most recent project passed here.
        this.javahelper = new JavaProjectHelper(project);
        // The output folder is WEB-INF/work/classes, resolved against the project and target by
        // the inherited getRelativePath.
        IPath output =
            this.getRelativePath(project, target, "/WEB-INF/work/classes");
        // The source folder WEB-INF/work/source and the output folder both sit under WEB-INF/work,
        // and the container list passed here is empty.
        javahelper.initJavaWizardPage(
            javapage,
            getLibs(),
            getContainers(),
            getSource(),
            output,
            target);

    }

    public static String[] getLibs()
    {
        // A new array is built on every call, so callers may modify the result. The entries are
        // what the runtime web application holds: its classes, its libraries and the container
        // APIs it compiles against, listed from the runtime's home (a WEB-INF).
        List list = new ArrayList();
        // Added first, so the classes folder comes before any jar on the classpath.
        list.add("WEB-INF/classes");
        String[] dirs = { "lib", "apiLib" };
        for (int i = 0; i < dirs.length; i++)
        {
            // File.list returns null when the directory is missing or is not a directory; that
            // directory is then skipped rather than failing.
            String[] jars = new File(BSConfig.getHomedir(), dirs[i]).list();
            if (jars == null)
                continue;
            // Sorting makes the entry order independent of the file system's listing order. For
            // example, lib holding b.jar, a.jar and notes.txt yields WEB-INF/lib/a.jar then
            // WEB-INF/lib/b.jar, and the text file is dropped by the suffix test.
            Arrays.sort(jars);
            for (int j = 0; j < jars.length; j++)
                if (jars[j].endsWith(".jar"))
                    list.add("WEB-INF/" + dirs[i] + "/" + jars[j]);
        }
        // An empty home directory still yields a one-entry array holding only WEB-INF/classes.
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Always a new, empty array, so no classpath containers are added to the project.
     */
    public static String[] getContainers()
    {
        String[] containers = new String[0];
        return containers;
    }

    /**
     * Relative source folder that initJavaProject passes to the Java helper.
     */
    public static String getSource()
    {
        return "WEB-INF/work/source";
    }

    /**
     * Stores the project properties, adds the natures and populates the
     * project from the template.
     */
    public void configureProject(
        ResourcePopulator rp,
        IProject project,
        IResource target)
        throws InvocationTargetException, InterruptedException
    {
    	// Both flags stay true throughout, so the update-menu test at the end depends only on
    	// server availability and the two jsr168 values.
    	boolean linkFactory=true;
    	boolean linkWp=true;
    	
        // Only CoreException is caught and reported through DesignerContext; the
        // InvocationTargetException and InterruptedException in the signature are not thrown by
        // this block itself.
        try
        {
            // sets .rootDirectory property    
            String value = target.getLocation().toOSString();
            // A non-empty target location puts the root directory at WEB-INF under the target; an
            // empty one falls back to WEB-INF under the project location.
            if (value.length() > 0)
            {
                value = new File(value, "WEB-INF").getAbsolutePath();
            }
            else
            {
                IPath projectroot = project.getLocation();
                value = projectroot.append("WEB-INF").toOSString();
            }
    
            String projectRootDir = project.getLocation().toOSString();
            // Replaces the project root prefix with a token so the stored path stays relative to
            // the project. For example, with the project at /ws/p and the target at
            // /ws/p/WebContent, the value becomes
            // ${valvatia.designer.project.root}/WebContent/WEB-INF.
            value =
                StringUtil.replace(
                    value,
                    projectRootDir,
                    "${valvatia.designer.project.root}");
            ConfigurationProperties
                .setProjectProperty(project, "valvatia.rootDirectory", value, false);
    
            //java project path for relative building of portlets
            value =
                data.getValue("valvatia.designer.project.outputLocation");
            // The output location is copied unchanged from the wizard data into the project
            // properties.
            ConfigurationProperties.setProjectProperty(
                project,
                "valvatia.designer.projectDomain",
                "com.valvatia.feature.webapp",
                false);
            ConfigurationProperties.setProjectProperty(
                project,
                "valvatia.designer.project.outputLocation",
                value,
                false);
    
            // The web application plugin's state area is stored as state.area, one of the names
            // initalizeDataFromProject reads back.
            String stateArea =
                DesignerWebAppPlugin
                    .getDefault()
                    .getStateLocation()
                    .toOSString();
            ConfigurationProperties.setProjectProperty(
                project,
                "state.area",
                stateArea,
                false);
    
            // The deploy tools directory comes from the core plugin's preferences, not from the
            // wizard data.
            String deployToolsDir =
                DesignerCorePlugin
                    .getDefault()
                    .getPluginPreferences()
                    .getString("valvatia.deployDir");
            ConfigurationProperties.setProjectProperty(
                project,
                "tools.location",
                deployToolsDir,
                false);
    
            String projectName = project.getName();
            // The project name is written twice, so the server application context always starts
            // out equal to the project name.
            ConfigurationProperties.setProjectProperty(
                project,
                "project.name",
                projectName,
                false);
            ConfigurationProperties.setProjectProperty(
                project,
                "valvatia.designer.serverAppContext",
                projectName,
                false);
    
            String projectPath = project.getLocation().toOSString();
            ConfigurationProperties.setProjectProperty(
                project,
                "project.location",
                projectPath,
                false);
    
            String webContentPath = target.getLocation().toOSString();
            ConfigurationProperties.setProjectProperty(
                project,
                "webcontent.location",
                webContentPath,
                false);
    
            // if it is not the root project folder
            String webContentName = target.getName();
            // Only names are compared: when the target carries the project's name, as when the
            // project folder itself is the target, the target folder is stored as an empty string.
            // For example, target MyApp in project MyApp gives "", while target WebContent keeps
            // "WebContent".
            if (webContentName.equals(project.getName()))
            {
                webContentName = "";
            }
            ConfigurationProperties.setProjectProperty(
                project,
                "valvatia.designer.project.targetfolder",
                webContentName);
    
            // standAlone.config and portal.config are passed through from the wizard data as
            // given.
            String standAloneConfig = data.getValue("standAlone.config");
            ConfigurationProperties.setProjectProperty(
                project,
                "standAlone.config",
                standAloneConfig,
                false);
    
            String portalConfig = data.getValue("portal.config");
            ConfigurationProperties.setProjectProperty(
                project,
                "portal.config",
                portalConfig,
                false);
    
            // set the version 
            ConfigurationProperties.setProjectProperty(
                project,
                "valvatia.webapp.version",
                ServerVersion.getCurrentVersion(),
                false);
            // set the deployment version
            ConfigurationProperties.setProjectProperty(
                project,
                "deployment.version",
                "2");
    
            // The natures are added before the template copy, so the project already carries them
            // when it is populated.
            String[] naturesToAdd =
                {
                    "com.valvatia.designer.webapp.nature",
                    "com.valvatia.designer.ui.nature" };
            JavaProjectHelper.addNatures(project, naturesToAdd);
    
            // Boolean.valueOf yields true only for the text "true" in any case; null or any other
            // value skips the portal nature and the override update.
            if (Boolean
                .valueOf(data.getValue("com.valvatia.j2eeHelperExists"))
                .booleanValue())
            {
                try
                {
                    // A failure here is swallowed, and the override properties update below still
                    // runs.
                    JavaProjectHelper.addNatures(
                        project,
                        new String[] {
                            "com.ibm.etools.portal.tools.PortletProjectNature" });
                }
                catch (Exception e)
                { //shouldn't ever get here if the helper exists, but just in case...
                }
    
                updateOverridePropertiesWSADPortal();
            }
    
            // The template is copied into the target resource, after every property above is in
            // place.
            copyTemplate(rp, target, templateSource);
    
            // Properties are realized only once the template files are in place.
            postCopyTemplate(project);
    
            // Read back from the project properties rather than from the wizard data.
            boolean serverAvailable =
                ConfigurationProperties.getProjectPropertyBoolean(
                    project,
                    "wps.server.available");
            // With both link flags true the menu is hidden unless the server is available, the
            // jsr168 path is non-empty and link.jsr168 is false. For example, server available,
            // path "x" and link.jsr168 false make the inner test true, its negation false, and so
            // the flag is set to true.
            if (!serverAvailable
                || (linkFactory
                    && linkWp
                    && !(data
                        .getValue("link.jsr168.path")
                        .length()
                        > 0
                        && !data.getBoolean("link.jsr168"))))
            {
                project.setPersistentProperty(
                    ConfigurationProperties.getPropertyKey(
                        "com.valvatia.showUpdateMenu"),
                    String.valueOf(false));
            }
            else
            {
                project.setPersistentProperty(
                    ConfigurationProperties.getPropertyKey(
                        "com.valvatia.showUpdateMenu"),
                    String.valueOf(true));
            }
        }
        catch (CoreException e)
        {
            // The error is reported with a localized message and not rethrown, so the wizard
            // carries on after a failed configuration.
            DesignerContext.getInstance().handleException(
                Messages.getString(
                    "WebAppProjectHelper.Error_configuring_WebApp_project"),
                e);
        }
    }

    /**
     * Updates every manifest under the target; an IOException is reported through DesignerContext
     * and not passed to the caller.
     */
    public void updateManifestFile(ResourcePopulator rp, IResource target)
    {
        try
        {
            rp.updateAllManifests(target);
        }
        catch (IOException e)
        {
            DesignerContext.getInstance().handleException(
                Messages.getString(
                    "WebAppProjectHelper.Error_configuring_project"),
                e);

        }
    }

    /**
     * Hook that runs right after copyTemplate in configureProject, asking ConfigurationProperties
     * to realize the project's properties.
     */
    protected void postCopyTemplate(IProject project)
    {
        ConfigurationProperties.getInstance().realizePropertiesForProject(
            project);
    }

    /**
     * Create the Java Project
     */
    public IProject createProject(NewJavaProjectWizardPage javapage)
        throws InvocationTargetException, InterruptedException
    {
        // Returns null when initJavaProject has not yet supplied a helper.
        if (this.javahelper != null)
        {
            return this.javahelper.create(javapage);
        }
        return null;
    }

    /**
     * Makes sure the override properties file contains the model processing
     * interval property.
     * 
     * The following method:
     * 1) locates the override properties file, either via the path in the
     *    valvatia.overrideProperties system property, the plugin preferences
     *    or in the plugin installation directory
     * 2) checks the override properties file for the model processing interval property
     * 3) if it's not present, makes a local copy in the state area and stores its
     *    location in the plugin preferences (unless the path came from the preferences)
     * 4) appends the property to the file
     * 5) asks the user to restart the workbench
     */
    private void updateOverridePropertiesWSADPortal()
    {
        String overridePropertyPath = null;
        String newOverrideProps = null;
        // Stays true unless the path was taken from the plugin preferences, in which case the
        // preference is neither copied nor rewritten.
        boolean updatePluginPrefs = true;

        // first check the system properties
        String systemPath = System.getProperty(VALVATIA_OVERRIDE_PROPERTY_NAME);
        // A system property path is used only if the file exists; otherwise the search falls
        // through to the preferences.
        if (systemPath != null && systemPath.length() > 0) 
        {
            File systemFile = new File(systemPath);
            if (systemFile.exists()) 
            {
                overridePropertyPath = systemPath;
            }
        }
        
        // if not found in the system properties, check the plugin preferences
        if (overridePropertyPath == null) 
        {
            String baseOverridePropsPath = DesignerCorePlugin.getDefault().getPluginPreferences().
            getString(VALVATIA_OVERRIDE_PROPERTY_NAME);
            // A preference path is accepted without an existence check; if the file is missing,
            // the load below fails and the method returns.
            if (baseOverridePropsPath != null && baseOverridePropsPath.length() > 0)
            {
                overridePropertyPath = baseOverridePropsPath;
                updatePluginPrefs = false;
            }
        }
        
        // one more attempt, look in the plugin install directory
        if ( overridePropertyPath == null) 
        {
            URL pluginInstallURL = DesignerCorePlugin.getDefault().getPluginInstallURL();
            try 
            {
                // Platform.resolve turns the plugin URL into a local one; on IOException the path
                // stays null, and the later FileInputStream call then throws, so the method
                // returns.
                pluginInstallURL = Platform.resolve(pluginInstallURL);
                overridePropertyPath = constructOverridePropertiesPath(new Path(pluginInstallURL.getPath())).makeAbsolute().toString();
            } 
            catch (IOException io)
            {
            }
        }
        
        // is there a value associated with MODEL_PROCESSING_PROPERTY?
        // if so, we're ok, so return
        Properties props = new Properties();
        FileInputStream propsInput = null;
        try
        {
            propsInput = new FileInputStream(overridePropertyPath);
            props.load(propsInput);
            // The property is already present, so the file is left untouched and no restart
            // warning appears.
            if ( props.containsKey(MODEL_PROCESSING_PROPERTY ) ) 
            {
                return;
            }
            
        } catch (Exception e)
        {
            // Any failure to open or read the file, including a null path, ends the method without
            // writing anything.
            return;
        }
        finally
        {
            try
            {
                if (propsInput != null)
                    propsInput.close();
            } catch (IOException ignore) {}
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        // Attempt to make a local copy of the override properties file in our state area
        if (updatePluginPrefs) 
        {
            // The file loaded above, so the path is non-null at this point.
            if (overridePropertyPath != null) 
            {
                // The copy goes to config/override.properties in the core plugin's state area;
                // mkdirs creates the folders if they are missing.
                newOverrideProps =  DesignerCorePlugin.getDefault().getStateLocation().append("config").append("override.properties").toOSString();
                File outputFile = new File(newOverrideProps);
                outputFile.getParentFile().mkdirs();
                
                try
                {
                    input = new FileInputStream(overridePropertyPath);
                    output = new FileOutputStream(newOverrideProps);
                    
                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int counter = input.read(buffer);
                    while ( counter > 0) 
                    {
                        output.write(buffer, 0, counter);
                        counter = input.read(buffer);
                    }
                    
                } 
                catch (Exception e) 
                {
                    // A failed copy falls back to the original file, and that path is stored in
                    // the preferences below.
                    newOverrideProps = overridePropertyPath;
                } 
                finally 
                {
                    try
                    {
                        input.close();
                        output.flush();
                        output.close();
                        // The path switches to the local copy only when the copy completes and all
                        // streams close without an exception; otherwise the original file keeps
                        // being used.
                        overridePropertyPath = newOverrideProps;
                    } catch (Exception ignore) {}
                }
            }
        }     

        // Ensure that we've updated the preferences to use our new or returned override properties file 
        if (updatePluginPrefs) 
        {
            // The preference now names the copy or the original, so a later run finds the path
            // through the preferences and does not copy again.
            DesignerCorePlugin.getDefault().getPluginPreferences().setValue(VALVATIA_OVERRIDE_PROPERTY_NAME, overridePropertyPath);
        }

        // at this point overridePropertyPath is set. append the MODEL_PROCESSING_PROPERTY to the override properties file
        FileWriter fileWriter = null;
        try
        {
            // Append mode keeps the existing entries; the leading line separator puts the new
            // property on its own line even when the file lacks a trailing newline.
            fileWriter = new FileWriter(overridePropertyPath, true);
            fileWriter.write( System.getProperty("line.separator") + MODEL_PROCESSING_PROPERTY + "=5000");

            // The warning is shown only when the write succeeded without an exception.
            showRestartWarning();
        } catch (Exception e)  
        {
        } finally 
        {
            try 
            {
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception ignore) {}
        }
    }
    
    /**
     * Builds pluginRoot/config/override.properties, the same relative layout used for the copy in
     * the state area.
     */
    private IPath constructOverridePropertiesPath(IPath pluginRoot) 
    {
         // set the override properties in the properties directory to set the MODEL_PROCESSING_PROPERTY 
         IPath overridePropsPath = new Path(pluginRoot.toString() + 
         "/config" +
         '/' + "override.properties");
         return overridePropsPath;
    }

    /**
     * Must run on the UI thread, because Display.getCurrent() returns null on other threads.
     */
    private void showRestartWarning()
    {
        Display.getCurrent().syncExec(
                new Runnable()
                {
                    public void run()
                    {
                        // The wizard's container shell is the dialog's parent, so the warning is
                        // modal over the wizard.
                        Shell current = wizard.getContainer().getShell();

                        // A warning dialog with no image and a single OK button, which is also the
                        // default button at index 0.
                        final MessageDialog restartWarning =
                            new MessageDialog(current,
                                Messages.getString(
                                    "WebAppProjectHelper.Restart_Eclipse_1"),
                                null,
                                Messages.getString(
                                    "WebAppProjectHelper.Updated_override.properties.__Please_restart_WSAD_after_project_creation,_before_attempting_to_create_a_portlet_model._2"),
                                MessageDialog.WARNING,
                                new String[] { Messages.getString(
                                    "WebAppProjectHelper.OK_3") }, 0);
                        restartWarning.open();
                    }
                });
    }
}

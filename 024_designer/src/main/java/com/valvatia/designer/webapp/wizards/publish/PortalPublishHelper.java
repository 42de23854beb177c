package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * This class runs the ant builds for the Websphere Portal portlet generation.
 * 
 */
public class PortalPublishHelper {

    private String wpsPortletWarName = "";
    private String jsrPortletWarName = "";
    private String wpsOutputLoc = "";
    private String jsrOutputLoc = "";
    private String context = "";
    private String rootDirectory = "";
    private String jsrForWP = ""; 
    private String wpsRoot = "";
    private String adminUrl = "";
    private String adminUser = "";
    private String adminPasswd = "";
    private String stateArea = "";
    private static String ROOT_DIRECTORY = "rootDirectory";
    private static String WEBXML_FILE = "webxmlFile";
    private static String JSR_BUILD_FILE = "jsr.buildfile.dir";
    private static String WP_BUILD_FILE = "wp.buildfile.dir";
    private static String UNIQUE_SUFFIX = "unique_suffix";
    private WizardData data;
    private IProject project;
    
    /**
     * Creates a helper without wizard data; values are supplied through the setters.
     */
    public PortalPublishHelper() {
    }
    
    /**
     * Collects the portlet publishing settings from the wizard data.
     * 
     * @param data wizard data
     * @param project the designer project
     */
    public PortalPublishHelper(WizardData data, IProject project) {
        this.data = data;
        this.project = project;
        
        // Each portlet flag counts only when its value equals "true", ignoring case. Any other
        // value, including an empty one, means false. getValue must not return null here.
        boolean doWpsPortlet = data.getValue("wps.portlet").equalsIgnoreCase(String.valueOf(true));
        boolean doJsrPortlet = data.getValue("jsr.portlet").equalsIgnoreCase(String.valueOf(true));
        
        // When neither portlet is requested, every field keeps its empty-string default and the
        // project properties are not realized.
        if (!doWpsPortlet && !doJsrPortlet) {
            return;
        }
        
        if ( project != null ) {
            // Project properties are realized before getRootDirectory reads the target folder
            // property further down.
            ConfigurationProperties.getInstance().realizePropertiesForProject( project );
        }
        
        if (doWpsPortlet) {
            wpsOutputLoc = data.getValue("wps.portlet.output");
            wpsPortletWarName = data.getValue("wps.portlet.name");
        }
        if (doJsrPortlet){
            jsrForWP = data.getValue("isJSR4WP"); 
            // A JSR portlet targeted at WebSphere Portal takes the WP output location and WAR
            // name, so both portlets then share those values.
            if(jsrForWP.equalsIgnoreCase(String.valueOf(true))){
                jsrOutputLoc = data.getValue("wps.portlet.output");
                jsrPortletWarName = data.getValue("wps.portlet.name");
            }else{
                jsrOutputLoc = data.getValue("jsr.portlet.output");
                jsrPortletWarName = data.getValue("jsr.portlet.name");
            }
        }
        
        wpsRoot = data.getValue("wps_root");
        adminUrl = data.getValue("wps.admin.url");
        adminUser = data.getValue("wps.admin.user");
        adminPasswd = data.getValue("wps.admin.passwd");
        
        stateArea = DesignerWebAppPlugin.getDefault().getStateLocation().toOSString();
        context = data.getValue("valvatia.designer.serverAppContext");
        
        if ( project != null ) {
            rootDirectory = getRootDirectory( project );
        }
    }
    
    /**
     * Writes wpPortlet.properties and/or jsrPortlet.properties under the plug-in state's
     * buildFiles folder, runs the matching ant targets, then may deploy through WPPortletHelper
     * and record the installed folders as project properties. Cancellation is checked only between
     * steps and raises InterruptedException. An IOException while writing a properties file ends
     * the run silently.
     */
    public void execute(boolean doWpsPortlet, boolean doJsrPortlet, IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException {
            
            OutputStream wpOs = null;
            OutputStream jsrOs = null;
        
            try {
                File jsrPropFile = null;
                File wpPropFile = null;
            
                
                if (!doWpsPortlet && !doJsrPortlet) {
                return;
                }
                
                if (monitor == null) {
                monitor = new NullProgressMonitor();
                }
            
                /**
                 * Get deploy Portlet location
                 */
                IPath stateLoc =
                DesignerWebAppPlugin.getDefault().getStateLocation().append("buildFiles");
            
                    /**
                     * Creates the Portlets for both WP and JSR portlets.
                     */

                    if (doWpsPortlet || doJsrPortlet){
                        // The WP properties file is written whenever either portlet is requested,
                        // but publishWPPortlet runs only for a WP portlet.
                        if (monitor != null)
                            monitor.subTask(Messages.getString("PortalPublishHelper.0")); //$NON-NLS-1$
                        wpPropFile = new File(stateLoc.toOSString(), "wpPortlet.properties"); //$NON-NLS-1$
                        if (wpPropFile.exists()) {
                            // An existing file is moved aside to portlet.properties.old. The JSR
                            // step below uses the same backup name.
                            wpPropFile.renameTo(new File(stateLoc.toOSString(), "portlet.properties.old")); //$NON-NLS-1$
                        }
                        if (!wpPropFile.getParentFile().exists()) {
                            wpPropFile.getParentFile().mkdirs();
                        }
                        Properties props = new Properties();
                        calculateCommonProps(props);
                        // Common properties go in first and the type-specific ones after, so a
                        // later setProperty on the same key wins.
                        calculateWPProperties(props);
                        // This is the WEB-INF root plus the deployment path, e.g.
                        // "C:/ws/p/WEB-INF" gives "C:/ws/p/WEB-INF/bin/deployment/wp".
                        props.setProperty(WP_BUILD_FILE, rootDirectory + "/bin/deployment/wp"); //$NON-NLS-1$

                        wpOs = new FileOutputStream(wpPropFile);
                        props.store(wpOs, ""); //$NON-NLS-1$
                        wpOs.close();

                        if (doWpsPortlet) {
                            Properties userProperties = new Properties();
                            // The ant run receives only the canonical path of the properties file
                            // and reads every other setting from that file.
                            userProperties.setProperty("properties", wpPropFile.getCanonicalPath()); //$NON-NLS-1$
                            // create the ant runner and get it to run the task
                            EclipseAntRunner op =
                                new EclipseAntRunner(new String[] { "publishWPPortlet" }, userProperties); //$NON-NLS-1$
                            op.run();
                        }
                        
                    }
                    // Cancellation is seen only after the ant run has returned, not while it runs.
                    if (monitor.isCanceled()) {
                        throw new InterruptedException();
                    }

                
                
                if (doJsrPortlet) {
                    
                    
                    if (monitor != null) {
                    monitor.subTask(Messages.getString("PortalPublishHelper.1")); //$NON-NLS-1$
                    }
                    jsrPropFile = new File(stateLoc.toOSString(), "jsrPortlet.properties"); //$NON-NLS-1$
                    if (jsrPropFile.exists()) {
                    jsrPropFile.renameTo(new File(stateLoc.toOSString(), "portlet.properties.old")); //$NON-NLS-1$
                    }
                    if (!jsrPropFile.getParentFile().exists()) {
                        jsrPropFile.getParentFile().mkdirs();
                    }
                    Properties props = new Properties();
                    calculateCommonProps(props);
                    calculateJSRProperties(props);
                    props.setProperty(JSR_BUILD_FILE, rootDirectory + "/bin/deployment/jsr168"); //$NON-NLS-1$

                    // This stream is closed in the finally block rather than right after store.
                    jsrOs = new FileOutputStream(jsrPropFile);
                    props.store(jsrOs, ""); //$NON-NLS-1$

                    Properties userProperties = new Properties();
                    userProperties.setProperty("properties", jsrPropFile.getCanonicalPath()); //$NON-NLS-1$
                    // create the ant runner and get it to run the task
                    EclipseAntRunner op =
                    new EclipseAntRunner(new String[] { "publish168Portlet" }, userProperties); //$NON-NLS-1$
                    op.run();
                    
                }
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                
                // Deployment runs only when the wizard asks for admin deployment and reports the
                // server as available. "wps.server.available" must not be null.
                if ( (doWpsPortlet || doJsrPortlet ) && data != null && data.getBoolean("do.wps.admin") && data.getValue("wps.server.available").equalsIgnoreCase(String.valueOf(true)) ) {
                    monitor.subTask(Messages.getString("PortalPublishHelper.2")); //$NON-NLS-1$
                    WPPortletHelper helper = new WPPortletHelper(data);
                    helper.execute();
                    
                    String portalFolder = null;
                    if(doWpsPortlet){
                        // getPortalFolderName returns "" when no installed WAR matches, and the
                        // project property is then left unchanged.
                        portalFolder = getPortalFolderName(data.getValue("wps_root"),wpsPortletWarName);
                        if ( portalFolder.length() > 0 ) {
                            ConfigurationProperties.setProjectProperty( project, "link.wp.path", portalFolder );
                        }
                    }
                    if(doJsrPortlet){
                        portalFolder = getPortalFolderName(data.getValue("wps_root"),jsrPortletWarName);
                        if ( portalFolder.length() > 0 ) {
                            ConfigurationProperties.setProjectProperty( project, "link.jsr168.path", portalFolder );
                            // A JSR portlet also sets link.wp.path, so when both portlets are
                            // published the JSR folder replaces the WP one.
                            ConfigurationProperties.setProjectProperty( project, "link.wp.path", portalFolder );
                        }
                    }
                }
                
            } catch (java.io.IOException ioe) {
                // errors writing the property files are ignored
            } finally {
                try {
                    if (wpOs != null)
                        wpOs.close();
                    if (jsrOs != null)
                        jsrOs.close();
                } catch (IOException ioe) {
                }
            }

    }
    
    /**
     * Wps Output Location setter
     * @param value Wps Output Location
     */
    public void setWpsOutputLoc(String value) {
        // Backslashes become forward slashes, e.g. "C:\out\wp" is stored as "C:/out/wp".
        this.wpsOutputLoc = getCanonicalString(value);
    }
    
    /**
     * JSR Output Location setter
     * @param value JSR Output Location
     */
    public void setJsrOutputLoc(String value) {
        this.jsrOutputLoc = getCanonicalString(value);
    }
    
    /**
     * Set the portlet war file name
     * @param value WP Portlet Name
     */
    public void setWpsPortletWarName(String value) {
        wpsPortletWarName = value;
    }
    
    /**
     * Set the jsr portlet war file name
     * @param value JSR Portlet Name
     */
    public void setJsrPortletWarName(String value) {
        jsrPortletWarName = value;
    }
    
    /** Calculate remaining WP Properties 
     * @param props Properties to get (over)written out
     */
    private void calculateWPProperties(Properties props) {
        if (wpsPortletWarName == null) {
        wpsPortletWarName = "PortletAdapterWP.war";  //$NON-NLS-1$
        }
        props.setProperty("warfile", wpsPortletWarName); //$NON-NLS-1$
        

                boolean isWSExpress = data != null && "WebSphere Workplace Services Express".equals(data.getValue("wpf.servertype"));
        String wpVersion = data != null ? data.getValue("wps.version") : null;
        // Only the first three characters of the version are compared, so "6.0.1" is treated as
        // "6.0".
        if(wpVersion != null && wpVersion.length() > 3) {
            wpVersion = wpVersion.substring(0,3);
        }
        // without a WPS root, use the default c2a lib dir
        if(wpsRoot == null || wpsRoot.length() == 0) {
            // Without a WPS root, the c2a lib directory comes from getC2aLibDir.
            props.setProperty("c2a.lib.dir", getC2aLibDir());
        }
        // newer portal versions use the external c2a libs
        if(isWSExpress || (wpVersion != null && wpVersion.length() > 0 && !wpVersion.equals("5.0") && !wpVersion.equals("4.2"))) {
            props.setProperty("c2a.lib.dir", data.getValue("ext.pb.portlet.lib"));
        }
        
        props.setProperty("wps_root", wpsRoot); //$NON-NLS-1$
        String wpsOutputLocProp = wpsOutputLoc ;
        // An output location starting with "$server_root$" is rebased on wpsRoot, e.g. wpsRoot
        // "C:/wp" and "$server_root$/deployed" give "C:/wp" + File.separator + "/deployed".
        if ( wpsOutputLocProp.startsWith("$server_root$")) {
            wpsOutputLocProp = wpsRoot + File.separator + wpsOutputLoc.substring("$server_root$".length()) ;
        }
        props.setProperty("output.location", wpsOutputLocProp);	       //$NON-NLS-1$
        props.setProperty(WEBXML_FILE, rootDirectory + "/bin/deployment/wp/web.xml"); //$NON-NLS-1$
        // The admin password is not put into these properties. checkPortalInfo adds it only to its
        // in-memory copy.
        props.setProperty("wps.admin.url",adminUrl); //$NON-NLS-1$
        props.setProperty("wps.admin.user",adminUser); //$NON-NLS-1$
        props.setProperty("state.area",stateArea);    //$NON-NLS-1$
        props.setProperty("jre.home", getJreHome()); //$NON-NLS-1$
        
        
        }
        
        /**
         * Calculates the bin directory of the jre to be used,
         * with a trailing slash, or an empty string if none is found.
         */
        private String getJreHome()
        {
            // Lookup order is the java.home system property, then the default VM install, then the
            // project's VM. The result is the bin or jre/bin directory with a trailing slash, e.g.
            // "C:/jdk" with only jre/bin present gives "C:/jdk/jre/bin/". Any exception during the
            // lookup returns "".
            String ret = null;
                
            try
            {
                // The Java model is needed only when there is no default VM install.
                IJavaModel model = JavaCore.create( ResourcesPlugin.getWorkspace().getRoot() );
                ret = System.getProperty("java.home");
                    
                if ( ret == null || ret.length() == 0 )
                {
                    IVMInstall vmInst = JavaRuntime.getDefaultVMInstall();
                        
                    if ( vmInst == null ) {
                        vmInst = JavaRuntime.getVMInstall( model.getJavaProject( project.getName() ) );
                    }

                    ret = vmInst.getInstallLocation().getCanonicalPath();
                }
            } 
            catch ( Throwable e )
            {
                e.printStackTrace();
                return "";
            }
            
            File jreFile = new File( ret, "bin" );
            if ( jreFile.exists() )
            {
                ret = jreFile.getAbsolutePath();
            }
            else
            {
                // check for jre/bin
                jreFile = new File( ret, "jre" + File.separator + "bin" );
                
                if ( jreFile.exists() )
                {
                    ret = jreFile.getAbsolutePath();
                }
                else
                {
                    ret = "";
                }
            }
            
            // make sure it ends with a slash
            if ( ret.length() > 0 )
            {
                // Either separator counts as an ending, so a Windows path already ending in "\"
                // does not get a second separator.
                if ( !ret.endsWith( "/" ) && !ret.endsWith( "\\" ) )
                {
                    ret = ret.concat( "/" );
                }
            }
            else 
            {
                ret = "";
            }
            
            return ret;
        }
        
        /** Calculate remaining JSR Properties 
         * @param props Properties to get (over)written out
         */
        private void calculateJSRProperties(Properties props) {
        if (jsrPortletWarName == null) {
        jsrPortletWarName = "PortletAdapter168.war"; //$NON-NLS-1$
        }
            
        props.setProperty("warfile", jsrPortletWarName); //$NON-NLS-1$
        props.setProperty("output.location", jsrOutputLoc); //$NON-NLS-1$
        props.setProperty(WEBXML_FILE, rootDirectory + "/bin/deployment/jsr168/web.xml"); //$NON-NLS-1$
        // Empty when the helper was filled through the setters, since no setter assigns it.
        props.setProperty("isJSR4WP", this.jsrForWP); 

        }
        
        /** Calculate common properties for both WP and JSR 
         * @param props Properties to get (over)written out
         */
        private void calculateCommonProps(Properties props) {
        props.setProperty("context", context); //$NON-NLS-1$
        props.setProperty(ROOT_DIRECTORY, rootDirectory);
        // The unique suffix is the same value as the context.
        props.setProperty(UNIQUE_SUFFIX, context); 

        }


    
    /**
     * Set the context of the designer web application
     * @param value the context of the designer web application
     */
    public void setContext(String value) {
        this.context = value;
    }

    /**
     * Set the root directory of the designer web application
     * @param value
     */
    public void setRootDirectory(String value) {
        this.rootDirectory = getCanonicalString(value);
    }
    
    /**
     * Set the root directory of the wps server that we will deploy the portlet on
     * @param value
     */
    public void setWpsRoot(String value) {
        this.wpsRoot = getCanonicalString(value);
    }
    
    /**
     * Replace all backslashes (\) with forward slashes (/)
     * @param path the string to change
     * @return the canonical string
     */
    public String getCanonicalString(String path) {
        // path must not be null, since replace is called on it directly.
        return path.replace('\\', '/');
    }
    
    /**
     * Set the wps admin passwd
     * @param value
     */
    public void setAdminPasswd( String value )
    {
        this.adminPasswd = value;
    }

    /**
     * Set the wps admin URL
     * @param value admin URL
     */
    public void setAdminUrl(String value) {
        adminUrl = value;
    }
    
    /**
     * Set the wps admin User
     * @param value admin user
     */
    public void setAdminUser(String value) {
        adminUser = value;
    }
    
    /**
     * @param value the state dir
     */
    public void setStateArea(String value) {
        stateArea = value;
    }

    /**
     * Get the target generation root directory. 
     * 
     * @param project the designer project
     * @return root directory (ex: 'C:/workspace/test project/Web Content/WEB-INF'), no trailing slash
     */
    private String getRootDirectory(IProject project) {
        // The target folder is appended with no separator added, so it is expected to begin with
        // one, e.g. "C:/ws/p" + "/WebContent" + "/WEB-INF".
        StringBuffer ret = new StringBuffer(project.getLocation().toOSString());
        
        String targetDir = ConfigurationProperties.getProjectProperty( project, "valvatia.designer.project.targetfolder" );
        if ( targetDir != null && targetDir.length() > 0 ) {
            ret.append( targetDir );
        }
        
        ret.append("/WEB-INF"); //$NON-NLS-1$
        return ret.toString();
    }


    /**
     * @param root
     *            the root directory of the portal server
     * @param warName
     *            the name of the desired WAR file in the installedApps folder
     *            (ex: myapp-PortletAdapter.war)
     * @return the installed app directory for the given application on the
     *         portal server (ex:
     *         'C:/IBM/WebSphere/wp_profile/installedApps/WPS#6.0.29039.0#myapp-PortletAdapter.war' )
     */
    public static String getPortalFolderName(String root, String warName) {
        // get the installedApp directory containing all of the portal
        // applications
        File installedAppsLocation = new File(root, "installedApps"); //$NON-NLS-1$

        // get a list of all of the files from installedApps
        if (installedAppsLocation.exists()) {
            // Each application directory under root/installedApps is searched. Its first child
            // ending in ".war" is taken, and WEB-INF/config/.warName inside it is read. That WAR
            // directory is returned when the file content equals warName. Otherwise "" is
            // returned, including when installedApps does not exist.
            File[] files = installedAppsLocation.listFiles();

            if (files != null && files.length > 0) {
                // go through all of the child files in installedApps looking
                // for a WAR of the same name
                for (int i = 0; i < files.length; i++) {
                    // files[i] is the installedApp directory for a portal
                    // application
                    // ex: 'C:/IBM/WebSphere/wp_profile/installedApps/WPS#6.0.29039.0#myapp-EclipseSample.war'
                    // ex: 'C:/IBM/WebSphere/wp_profile/installedApps/WPS#6.0.29039.0#myapp-PortletAdapter.war'

                    // get the contents of the application directory, which
                    // should include a WAR folder
                    File[] children = files[i].listFiles();

                    // get the WAR folder
                    File warDir = null;

                    if (children != null) {
                        for (int j = 0; j < children.length; j++) {
                            // check to see if the folder name ends in .war
                            if (children[j].getName().endsWith(".war")) { //$NON-NLS-1$
                                // we found the WAR directory
                                warDir = children[j];
                                // Only the first ".war" child of each application directory is
                                // examined.
                                break;
                            }
                        }

                        if (warDir != null) {
                            // from here we've got the WAR directory, now we
                            // need
                            // to construct the location of the .warName file
                            // within the files of the application

                            StringBuffer fileNameBuffer =
                                 new StringBuffer(warDir.getAbsolutePath());
                            fileNameBuffer.append(File.separator);
                            fileNameBuffer.append("WEB-INF"); //$NON-NLS-1$
                            fileNameBuffer.append(File.separator);
                            fileNameBuffer.append("config"); //$NON-NLS-1$
                            fileNameBuffer.append(File.separator);
                            fileNameBuffer.append(".warName"); //$NON-NLS-1$

                            // check if the file exists
                            File warNameFile =
                                new File(fileNameBuffer.toString());

                            if (warNameFile.exists()) {
                                // if the warNameFile exits, check it's
                                // contents..
                                FileInputStream fis = null;
                                Reader reader = null;
                                StringBuffer strBuffer = new StringBuffer();

                                try {
                                    // read the contents of the .warName file
                                    fis = new FileInputStream(warNameFile);
                                    // .warName is read as UTF-8. A read error leaves whatever was
                                    // read so far in the buffer.
                                    reader = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$

                                    char[] buffer = new char[128];
                                    for (int counter = reader.read(buffer);
                                         counter > -1;
                                         counter = reader.read(buffer)) {
                                        // append to the local StringBuffer
                                        strBuffer.append(buffer, 0, counter);
                                    }
                                } catch (Exception e) {
                                } finally {
                                    try {
                                        if (reader != null)
                                            reader.close();
                                    } catch (Exception e) {
                                    }
                                }
                                // once we have the contents of the .warName
                                // file, check to make sure it's value was the
                                // same as warName
                                if (strBuffer != null) {
                                    String war = strBuffer.toString();

                                    // The match is exact, so a trailing newline or space in
                                    // .warName prevents it.
                                    if (war.equals(warName)) {
                                        // everything is equal, we have the
                                        // correct WAR,
                                        // so we can get out of the loop
                                        return warDir.getAbsolutePath();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return ""; //$NON-NLS-1$
    }
    
    /**
     * Get the c2a.jar directory
     * 
     * @return the c2a.jar directory
     */
    private String getC2aLibDir() {
        // ext.pb.portlet.lib is used whenever it is set. Otherwise the path is Tools/libs under
        // the latest template path of the webapp feature.
        String str = data != null ? data.getValue("ext.pb.portlet.lib") : null;
        if (str != null)
            return str;
        return new File(TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp") + File.separator + "Tools" + File.separator + "libs").getAbsolutePath();
    }
    
    
    
    /**
     * This method accepts the Admin info for a WebSphere Portal Server and tests 
     * to see if it can connect to the server with the given information.
     * 
     * @param wpAdminUser
     * @param wpAdminPasswd
     * @param wpAdminUrl
     */
    public void checkPortalInfo( String wpAdminUser, String wpAdminPasswd, String wpAdminUrl )
    {
        // The inputs are checked in the order URL, user, password. The first empty one shows its
        // error and stops the test.
        if ( wpAdminUrl == null || wpAdminUrl.length() == 0 )
        {
            showErrorDialog(Messages.getString("PortalPublishHelper.Admin_URL_must_be_specified._1")); //$NON-NLS-1$
            return;
        }
        
        if ( wpAdminUser == null || wpAdminUser.length() == 0 )
        {
            showErrorDialog(Messages.getString("PortalPublishHelper.Admin_User_must_be_specified._2")); //$NON-NLS-1$
            return;
        }
        
        if ( wpAdminPasswd == null || wpAdminPasswd.length() == 0 )
        {
            showErrorDialog(Messages.getString("PortalPublishHelper.Admin_Password_must_be_specified._3")); //$NON-NLS-1$
            return;
        }
        
        
        // the test output file is written by the ant test task
        File outputFile = new File( DesignerWebAppPlugin.getDefault().getStateLocation().toOSString(), "test.xml" ); //$NON-NLS-1$
        
        // A stale test.xml is removed, so a file read afterwards can only come from this run.
        if ( outputFile.exists() )
        {
            // remove the file if it already exists
            outputFile.delete();
        }
        
        final Properties props = new Properties();
        // Only the WP properties are set, so context and rootDirectory are not passed. The test
        // target gets these properties directly as user properties rather than through a file.
        calculateWPProperties(props);
        
        IRunnableWithProgress runnable = new IRunnableWithProgress(){
            @SuppressWarnings("unchecked")
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try{
                    // pass the unobscured password to the ant task
                    if ( adminPasswd != null && adminPasswd.length() > 0 ) {
                        // The adminPasswd field, not the wpAdminPasswd parameter, supplies the
                        // password. It is unobscured only in these in-memory properties and is not
                        // written to disk here.
                        props.put("wps.admin.passwd", EclipseDesignerContext.unobscurePassword(adminPasswd));
                    }
                    EclipseAntRunner antRunner = new EclipseAntRunner(new String[] { "test" }, props); //$NON-NLS-1$
                    antRunner.run();
                } catch (Exception e) {
                  DesignerContext.getInstance().handleException(Messages.getString("PortalPublishHelper.Problem_testing_WP_Inputs._1"), e); //$NON-NLS-1$
                }
            }};
        try {
            // The run is forked and cancelable. This call returns only after the dialog closes, so
            // test.xml is read after the ant run.
            new com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, true, runnable);
        } catch (Exception ex) {  
            ex.printStackTrace();
        }
        
        
        
        File outFile = new File( DesignerWebAppPlugin.getDefault().getStateLocation().toOSString(), "test.xml" ); //$NON-NLS-1$

        // A missing or empty test.xml means the test task produced no result.
        if ( !outFile.exists() || outFile.length() == 0 )
        {
            showErrorDialog( Messages.getString("PortalPublishHelper.Could_not_find_output_file") ); //$NON-NLS-1$
            return;
        }
        
        // check the output test.xml file to extract the information from it...
        FileInputStream fis = null;
        Reader reader = null;

        try
        {
            // read the contents of the test.xml file
            fis = new FileInputStream( outFile );
            reader = new InputStreamReader( fis, "UTF-8" );

            IXml retValue = XmlUtil.parseXml( reader );
            
            IXml status = retValue.findElement( "request/status" );
            
            // Success requires request/status with result="ok". A root element named "failure"
            // shows its text. Anything else gets a generic error.
            if ( status != null && status.getAttribute( "result" ).equals( "ok" ) )
            {
                showOkDialog();
            }
            else if ( retValue.getName().equals( "failure" ) )
            {
                // the test reported a failure, its text holds the details
                String message = MessageFormat.format( Messages.getString("PortalPublishHelper.Error_trying_to_validate_inputs___9"), new Object[] { retValue.getText() } ); //$NON-NLS-1$

                showErrorDialog( message );
            }
            else
            {
                // we dont know what happened here...
                showErrorDialog(Messages.getString("PortalPublishHelper.Could_not_verify_portal_server_information._13")); //$NON-NLS-1$
            }
        }
        catch ( Exception e )
        {
            // A parse or read error is only printed, and no dialog is shown.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( reader != null )
                    reader.close();
            }
            catch ( Exception e )
            {
                
            }
        }
    }
    
    /**
     * Pop up a success dialog
     */
    private void showOkDialog() {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.getString("PortalPublishHelper.Test_WP_Inputs_14") , Messages.getString("PortalPublishHelper.Inputs_OK_15") ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Pops up an error dialog
     * @param message
     */
    private void showErrorDialog(String message) {
        MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("PortalPublishHelper.Test_WP_Inputs_16") , message); //$NON-NLS-1$
    }
}

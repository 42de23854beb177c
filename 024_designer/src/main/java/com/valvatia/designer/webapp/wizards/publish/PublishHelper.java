/*
 * Drives publishing of a designer web project through Ant: it writes a properties file under the
 * plugin's state location, picks Ant targets from wizard values and the server type, and runs
 * them. It then optionally runs an extra Ant file and portlet steps. runPublishAction and
 * runDeploymentWARAction read the fields set by the four-argument constructor, while republish
 * rebuilds its wizard values from the project's stored configuration. checkWASInfo and
 * checkOracleInfo are static input checks that report through dialogs. Failures are reported
 * through the designer context and, for publish runs, recorded as error markers on the project
 * after its earlier markers are cleared.
 */
package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.designer.webapp.wizards.publish.appserver.AppServerInfoFactory;
import com.valvatia.designer.webapp.wizards.publish.appserver.IAppServerInfo;
import com.valvatia.designer.webapp.wizards.publish.appserver.PublishException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class PublishHelper 
{
  /**
   * Project whose markers are cleared and set, and whose name is passed on as project.name. Like
   * the other three fields, it is set only by the four-argument constructor.
   */
  private IProject project;
  /**
   * Resource whose file-system location becomes project.location for the publish run. It is also
   * handed to the server info when properties are computed.
   */
  private IResource target;
  private WizardData data;
  /**
   * When false, the server's publish target and copyExcludesFile are left out of the target list.
   */
  private boolean publishToServer;


  /**
   * Leaves every field null. An instance built this way suits republish, which takes its project
   * as an argument, but not runPublishAction or runDeploymentWARAction, which read the fields.
   */
  public PublishHelper()
  {
  }

  public PublishHelper(IProject project, IResource target, WizardData data, boolean publishToServer)
  {
    this.project = project;
    this.target = target;
    this.data = data;
    this.publishToServer = publishToServer;
  }

  /**
   * Runs a full publish under the given monitor. Cancellation is checked between stages and
   * surfaces as InterruptedException, which is not caught here. InvocationTargetException from the
   * main Ant run also propagates. PublishException and IOException are reported and swallowed.
   */
  public void runPublishAction(IProgressMonitor monitor) throws CoreException, InterruptedException, InvocationTargetException
  {
    monitor.subTask(Messages.getString("PublishHelper.0")); //$NON-NLS-1$
    ResourceMarkers markers = new ResourceMarkers(project);
    // Markers from a previous run are removed first, so only errors from this run remain on the
    // project.
    markers.clearAllMarkers();

    // Real work begins in earnest
    try
      {
        // The server type string chooses both the server info and several target branches below.
        String sType = data.getValue("wpf.servertype"); //$NON-NLS-1$
        IAppServerInfo appServer = AppServerInfoFactory.getAppServerInfo(sType);
    		// A flag is true only when the stored string equals "true" ignoring case; any other
    		// value counts as false.
    		boolean doWp = data.getValue("wps.portlet").equalsIgnoreCase(String.valueOf(true));	//$NON-NLS-1$
    		boolean doJsr = data.getValue("jsr.portlet").equalsIgnoreCase(String.valueOf(true));		//$NON-NLS-1$

        // Build up properties file
          IPath stateLoc = DesignerWebAppPlugin.getDefault().getStateLocation();
        // checkWASInfo writes the same buildFiles/publish.properties path, so either call
        // overwrites what the other left there.
        File propFile = new File(stateLoc.append("buildFiles").toOSString(), "publish.properties"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!propFile.getParentFile().exists()){
          	propFile.getParentFile().mkdirs();
        }
        // add the property location for the log files.  
        File logFolder = new File(stateLoc.toOSString(), "logs"); //$NON-NLS-1$
        if (!logFolder.exists()){
        	logFolder.mkdirs();
        }
        	
          // get the initial values from the app server.
          Properties props = appServer.calculateProps(project, target, data);
        	// Portlet names are added only for the portlet kinds that are switched on, so the file
        	// carries no name for a disabled kind.
        	if(doWp)
    			props.setProperty("wps.portlet.name",data.getValue("wps.portlet.name"));			//$NON-NLS-1$ //$NON-NLS-2$
    		if(doJsr)
    			props.setProperty("jsr.portlet.name",data.getValue("jsr.portlet.name"));			//$NON-NLS-1$ //$NON-NLS-2$

          // The file must be written and closed before Ant starts, because Ant is told only its
          // path, through the properties user property below.
          FileOutputStream os = new FileOutputStream(propFile);
          props.store(os, ""); //$NON-NLS-1$
          os.close();


        // These values are added after the file is written, so they are not in publish.properties.
        // They reach later readers of data, such as the portlet helper.
        data.addValue("project.name", project.getName()); //$NON-NLS-1$
        String fromDir = target.getLocation().toOSString();
        data.addValue("project.location", fromDir); //$NON-NLS-1$

        // Targets run in the order they are added. Example: with publishToServer false,
        // j2ee.version "J2EE 1.2", do.was.admin false, a server type matched by no branch and both
        // portlet flags off, the list is convertToJ2ee12 then configure.
        Vector targets = new Vector();
        if ("WebSphere4".equals(sType) || "J2EE 1.2".equals(data.getValue("j2ee.version"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          targets.add("convertToJ2ee12"); //$NON-NLS-1$
        }
        targets.add("configure");  //$NON-NLS-1$

        // An empty publish target from the server info means it has none, and then
        // copyExcludesFile is skipped as well.
        if (publishToServer) {
          String appTarget = appServer.getPublishTarget();
          if (target != null && appTarget.length() > 0)
          {
            targets.add(appServer.getPublishTarget());
            targets.add("copyExcludesFile"); //$NON-NLS-1$
          }
        }
        // Admin steps are added only when do.was.admin is set. The two server-type groups use
        // different install targets, and only the first group also adds startApp.
        if ((("WebSphere5".equals(sType) || "WebSphere Workplace Services Express".equals(sType)) && data.getBoolean("do.was.admin"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          targets.add("setPort"); //$NON-NLS-1$
          targets.add("installWasApp"); //$NON-NLS-1$
          targets.add("startApp"); //$NON-NLS-1$
        } else if (("WebSphere6".equals(sType) && data.getBoolean("do.was.admin"))) { //$NON-NLS-1$ //$NON-NLS-2$
            targets.add("setPort"); //$NON-NLS-1$
            targets.add("installWAS6App"); //$NON-NLS-1$
        }
        // For the two embedded test portal types, the portlet library is copied and a descriptor
        // target is chosen from designer.portletType. Any other portlet type adds no descriptor
        // target.
        if (sType.equals("Embedded Test Portal Server") || sType.equals("Embedded Test Portal Server PTK 5.0.2.2"))
        {
          targets.add("copyPbPortletLib");
          String portletType = data.getValue("designer.portletType");
          if (portletType.equals("WebSphere Portlet"))
            targets.add("buildPortletXml");
          else if (portletType.equals("JSR 168 Portlet"))
            targets.add("buildPortlet168Xml");
        }
        
    		// These are added last, so they run after every target queued above.
    		if(doWp)
    			targets.add("setWpFile");		//$NON-NLS-1$
    		if(doJsr)
    			targets.add("setWpJSRFile");		//$NON-NLS-1$

        // Last cancellation point before Ant starts. Once run() begins, the monitor is not checked
        // again until it returns.
        if (monitor.isCanceled()) {
          throw new InterruptedException();
        }
        
        String[] antTargets = (String[]) targets.toArray(new String [targets.size()]);

        Properties userProperties = new Properties();
        // The canonical path gives Ant an absolute location for publish.properties, independent of
        // its working directory.
        userProperties.setProperty("properties", propFile.getCanonicalPath()); //$NON-NLS-1$

        EclipseAntRunner antRunner = new EclipseAntRunner(antTargets, userProperties);
        antRunner.run();
        
        // Execute the additional ant file, if one is given.
        String addlAntFile = data.getValue("addl.ant.file");   //$NON-NLS-1$
        if (addlAntFile != null && addlAntFile.length() > 0){
        		// ensure user can cancel
        		if (monitor.isCanceled()) {
        			throw new InterruptedException();
        		}

        		// make the call only if there is an additional file argument
        		// we use a new antRunner so that we can setup the individual
        		// properties for running the additional file.
        		try{
	        		// The extra file's runner gets a null target list and the same userProperties,
	        		// so the extra build also sees the path of the publish.properties just
	        		// written.
	        		EclipseAntRunner addlOp = new EclipseAntRunner(addlAntFile, null, userProperties);
	    			addlOp.run();
        		} catch (InvocationTargetException e) {
        			DesignerContext.getInstance().handleException(Messages.getString("PublishHelper.Problems_publishing"), e); //$NON-NLS-1$
        			markers.createError(Messages.getString("PublishHelper.Publish_script_did_not_complete_successfully")); //$NON-NLS-1$
        		}
        	}
    	
        	// If the additional Ant file fails, the error is reported and marked, and the publish goes on
        	// to the portlet steps. In republish the same failure propagates instead.
        	if (monitor.isCanceled()) {
        		throw new InterruptedException();
        	}
        	
        	// do any portlet related operations
        	runPortletHelper(data, project, monitor);
        	
        	if (monitor.isCanceled()) {
        		throw new InterruptedException();
        	}
        	
        	// The deployment output check runs only when do.was.admin is set and the server type
        	// passes isWASGreaterThan4. It throws PublishException, caught below, when the output
        	// does not show success.
        	if ((data.getBoolean("do.was.admin") && AppServerInfo.isWASGreaterThan4(sType))) 
    		  this.checkWasReturn();
        
      }
    catch (PublishException e)
      {
        // When the exception wraps another, the wrapped one is shown, so the message comes from
        // the underlying failure.
        Throwable displayExc = e;
        if (e.getTargetException() != null)
          displayExc = e.getTargetException();

        DesignerContext.getInstance().handleException(displayExc.getLocalizedMessage(), displayExc);
        markers.createError(Messages.getString("PublishHelper.Publish_script_did_not_complete_successfully")); //$NON-NLS-1$
      }
    catch (IOException ioe)
      {
	      // Failing to write publish.properties or to resolve its canonical path lands here. The
	      // failure is reported, but no error marker is set.
	      DesignerContext.getInstance().handleException(Messages.getString("PublishHelper.Problems_publishing"), ioe); //$NON-NLS-1$
      }

  }


   
  /**
   * Runs portlet publishing only when at least one of wps.portlet and jsr.portlet is "true"
   * ignoring case. Project properties are realized before the portal helper executes with both
   * flags.
   */
  private void runPortletHelper(WizardData data, IProject project, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException{
	  // Check if we need to do any additional portlet related operations
	  boolean doWpsPortlet = data.getValue("wps.portlet").equalsIgnoreCase(String.valueOf(true));  //$NON-NLS-1$
	  boolean doJsrPortlet = data.getValue("jsr.portlet").equalsIgnoreCase(String.valueOf(true)); //$NON-NLS-1$

	  if (!doWpsPortlet && !doJsrPortlet)
		  return;

	  ConfigurationProperties.getInstance().realizePropertiesForProject(project);
	  PortalPublishHelper helper = new PortalPublishHelper(data, project);
	  helper.execute(doWpsPortlet, doJsrPortlet, monitor);
  }
  

  /**
   * Re-runs publishing for a project from its stored configuration, using its own wizard data
   * rather than the fields. It has no monitor, so it has no cancellation points. Unlike
   * runPublishAction, it writes rePublish.properties, passes the project as the target resource,
   * adds no server admin or library targets, and runs no portlet helper.
   */
  public void republish(IProject project) throws InterruptedException, InvocationTargetException
  {
    ResourceMarkers markers = new ResourceMarkers(project);
    markers.clearAllMarkers();

    WizardData data = genWizardDataFromProject(project);
    // Null means reading the configuration failed. A project without the web app nature instead
    // yields empty data, which is not caught here, so publishing goes on with no stored values.
    if (data == null) {
      markers.createError(Messages.getString("PublishHelper.Publish_script_did_not_complete_successfully")); //$NON-NLS-1$
      return;
    }

    OutputStream propOutputStream = null;
    try
      {
        // Real work begins in earnest
        IAppServerInfo appServer = AppServerInfoFactory.getAppServerInfo(data.getValue("wpf.servertype")); //$NON-NLS-1$

        // Build up properties file
        IPath stateLoc = DesignerWebAppPlugin.getDefault().getStateLocation();
        
        stateLoc = stateLoc.append("buildFiles"); //$NON-NLS-1$
        File propFile = new File(stateLoc.toOSString(), "rePublish.properties"); //$NON-NLS-1$
        if (!propFile.getParentFile().exists()){
          propFile.getParentFile().mkdirs();
        }

        // Both the project and target arguments are the project itself.
        Properties props = appServer.calculateProps(project, project, data);

        Vector targets = new Vector();

        // When an output location is configured, deleteOutput is queued first, so it runs before
        // configure; delete.dir names what it removes.
        String deleteDir = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.outputLocation"); //$NON-NLS-1$
        if (deleteDir != null && deleteDir.length() > 0) {
          props.setProperty("delete.dir", deleteDir); //$NON-NLS-1$
          targets.add("deleteOutput"); //$NON-NLS-1$
        }
        // The stream variable is declared before the try, so the finally block can close it on
        // every path.
        propOutputStream = new FileOutputStream(propFile);
        props.store(propOutputStream, ""); //$NON-NLS-1$
        data.addValue("project.name", project.getName()); //$NON-NLS-1$

        String projLocation = project.getLocation().toOSString();
        String targetProjFolder = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder"); //$NON-NLS-1$
        String fromDir = null;
        // Example: location /ws/app and targetfolder "/WebContent" give /ws/app, then the
        // separator, then WebContent. The first character is dropped unchecked, so the stored
        // value is expected to start with a separator.
        if (targetProjFolder != null && targetProjFolder.length() > 0) {
        	// do stuff here to replace folder and eliminate starting '/'
        	fromDir = new StringBuffer().append(projLocation)
        		.append(File.separator)
        		.append(targetProjFolder.substring(1))	// remove leading file.sep from here
        		.toString();
        }
        else {
          	fromDir = projLocation;
        }
        data.addValue("project.location", fromDir); //$NON-NLS-1$

        if ("J2EE 1.2".equals(data.getValue("j2ee.version"))) { //$NON-NLS-1$ //$NON-NLS-2$
          targets.add("convertToJ2ee12"); //$NON-NLS-1$
        }
        targets.add("configure");  //$NON-NLS-1$

        // doPublishWar is added only when it is the server's publish target. doPublish is added in
        // every case, after it.
        if (appServer.getPublishTarget().equals("doPublishWar")) { //$NON-NLS-1$
          targets.add("doPublishWar"); //$NON-NLS-1$
        }
        targets.add("doPublish"); //$NON-NLS-1$

        String serverType = data.getValue("wpf.servertype"); //$NON-NLS-1$
        // Unlike runPublishAction, no copyPbPortletLib target is added here.
        if (serverType.equals("Embedded Test Portal Server") || serverType.equals("Embedded Test Portal Server PTK 5.0.2.2"))
        {
          String portletType = data.getValue("designer.portletType");
          if (portletType.equals("WebSphere Portlet"))
            targets.add("buildPortletXml");
          else if (portletType.equals("JSR 168 Portlet"))
            targets.add("buildPortlet168Xml");
        }
        Properties userProperties = new Properties();
        userProperties.setProperty("properties", propFile.getCanonicalPath()); //$NON-NLS-1$
        String[] antTargets = (String[]) targets.toArray(new String [targets.size()]);
        EclipseAntRunner antRunner = new EclipseAntRunner(antTargets, userProperties);
        antRunner.run();

        // Execute the additional ant file, if one is given.
        String addlAntFile = data.getValue("addl.ant.file");  //$NON-NLS-1$
        // No cancellation check comes before the extra file, since this method has no monitor.
        if (addlAntFile != null && addlAntFile.length() > 0){
        	// make the call only if there is an additional file argument
            // we use a new antRunner so that we can setup the individual
            // properties for running the additional file.
        	EclipseAntRunner addlAntRunner = new EclipseAntRunner(addlAntFile, null, userProperties);
        	addlAntRunner.run();
        }

      }
    catch (PublishException e)
      {
        // The fixed problems-publishing text is shown here, not the exception's own message as in
        // runPublishAction.
        Throwable displayExc = e;
        if (e.getTargetException() != null)
          displayExc = e.getTargetException();

        DesignerContext.getInstance().handleException(Messages.getString("PublishHelper.Problems_publishing"), displayExc); //$NON-NLS-1$
        markers.createError(Messages.getString("PublishHelper.Publish_script_did_not_complete_successfully")); //$NON-NLS-1$
      }
    catch (IOException ioe)
      {
	      // Failing to write rePublish.properties or to resolve its canonical path lands here. No
	      // marker is set.
	      DesignerContext.getInstance().handleException(Messages.getString("PublishHelper.Problem_writing_factory_property_file_1"), ioe); //$NON-NLS-1$
      }
    finally
    	{
    		// Close errors are ignored, so they cannot replace an exception already in flight.
    		if (propOutputStream != null) {
    			try {
    				propOutputStream.close();
    			}
    			catch (Exception e) { }
    		}
    	}
  }

  /**
   * Builds the factory deployment WAR by running the factoryWar target of the project's own
   * deployment build file. It reads data and project from the fields.
   */
  public void runDeploymentWARAction(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException
  {
    ResourceMarkers markers = new ResourceMarkers(project);
    markers.clearAllMarkers();

    if (monitor.isCanceled()) {
      throw new InterruptedException();
    }

    // Real work begins in earnest
    try
      {

        Properties WARprops = new Properties();
        // Properties.setProperty throws NullPointerException on a null value, so both wizard
        // values must be present.
        WARprops.setProperty("dist.dir", data.getValue("factory.deploy.war.folder")); //$NON-NLS-1$
        WARprops.setProperty("warfile", data.getValue("factory.deploy.war.filename")); //$NON-NLS-1$

        // properly locate factory xml file
        WARprops.setProperty("webxmlFile", "../../web.xml"); //$NON-NLS-1$

        Vector targets = new Vector();

        targets.add("factoryWar"); //$NON-NLS-1$

        if (monitor.isCanceled()) {
          throw new InterruptedException();
        }

        String[] antTargets = (String[]) targets.toArray(new String [targets.size()]);

        StringBuffer sb = new StringBuffer();
        // Example: a web content folder at /ws/app/WebContent gives
        // /ws/app/WebContent/WEB-INF/bin/deployment/build_deployment.xml. Read from that
        // deployment folder, ../../web.xml then names WEB-INF/web.xml.
        sb.append(DeploymentUtils.getWebContentDir(project).getLocation().toOSString());
        sb.append(File.separator);
        
        // properly locate build xml file 
        sb.append("WEB-INF");				//$NON-NLS-1$
        sb.append(File.separator);
        sb.append("bin");				//$NON-NLS-1$
        sb.append(File.separator);
        sb.append("deployment");		//$NON-NLS-1$
        sb.append(File.separator);
        sb.append("build_deployment.xml");		//$NON-NLS-1$
        
        // Unlike the publish runs, the build file is named explicitly and WARprops are passed
        // directly, with no properties file written.
        EclipseAntRunner antRunner = new EclipseAntRunner(sb.toString(), antTargets, WARprops);
        antRunner.run();

      }
    catch (PublishException e)
    {
      // A PublishException is shown with the wrapped exception's message and marked on the
      // project; it does not leave the method.
      Throwable displayExc = e;
      if (e.getTargetException() != null)
        displayExc = e.getTargetException();

      DesignerContext.getInstance().handleException(displayExc.getLocalizedMessage(), displayExc);
      markers.createError(Messages.getString("PublishHelper.Create_factory_deployment_WAR_failed")); //$NON-NLS-1$
    }
    catch (InvocationTargetException e)
    {
      // The failure is marked on the project and then rethrown, so the caller still sees it.
      markers.createError(Messages.getString("PublishHelper.Create_factory_deployment_WAR_failed")); //$NON-NLS-1$
      throw e;
    }
  }

  /**
   * Loads all the values from the given project's configuration properties into a wizard
   * data object that can be passed into the ant process.
   * @return wizard data with properties
   */
  private WizardData genWizardDataFromProject(IProject project) {
    WizardData data = new WizardData();
    try {
      // A null project or one without the web app nature gives empty data, not null. Null is kept
      // for failures caught below.
      if ((project == null) || (!project.hasNature("com.valvatia.designer.webapp.nature"))) { //$NON-NLS-1$
          return data;
      }
      
      Properties props = ConfigurationProperties.getInstance().loadProjectProperties(project);
      Enumeration e = props.keys();
      String key = null;
      while (e.hasMoreElements()) {
        // Every stored key becomes a wizard value of the same name, which is how republish gets
        // wpf.servertype, j2ee.version and the rest.
        key = e.nextElement().toString();
        data.addValue(key,props.getProperty(key));
      }
    } catch (Exception ex) {
      DesignerContext.getInstance().handleException(Messages.getString("PublishHelper.Problems_publishing"), ex); //$NON-NLS-1$
      return null;
    }
    return data;
  }

  /**
   * Reads the wasOutput file in the plugin state folder and throws PublishException unless the
   * text shows ADMA5013I; the message is chosen from other codes found. PublishException is thrown
   * with no throws clause, so it is unchecked.
   */
  private void checkWasReturn() {
    FileReader reader = null;
    try {
      File output = new File(DesignerWebAppPlugin.getDefault().getStateLocation() + File.separator +
                                 "wasOutput"); //$NON-NLS-1$

      if (!output.exists()) {
        // A missing output file also counts as failure; it is wrapped by the catch below like
        // every other error.
        throw new Exception(Messages.getString("PublishHelper.Output_not_found,_ensure_application_deployed_3")); //$NON-NLS-1$
      }

      reader = new FileReader(output);
      StringBuffer strBuffer = new StringBuffer();
      char [] buf = new char[256];

      // Reads 256-character chunks until read returns -1, appending only the count actually read
      // each time.
      int ret = reader.read(buf);
      while (ret != -1) {
        strBuffer.append(buf, 0, ret);
        ret = reader.read(buf);
      }

      String outString = strBuffer.toString();

      // A code counts as found only at an index above zero. Example: output lacking ADMA5013I but
      // holding WASX7279E gives the already-exists message; another WASX code gives the
      // unknown-problem message; neither gives the may-not-have-deployed message.
      if (outString.indexOf("ADMA5013I") <= 0) { //$NON-NLS-1$
        if (outString.indexOf("WASX7279E") > 0) { //$NON-NLS-1$
          throw new PublishException(Messages.getString("PublishHelper.Application_already_exists_on_server.__See_logs_for_more_details_4")); //$NON-NLS-1$
        } else if (outString.indexOf("WASX") > 0) { //$NON-NLS-1$
          throw new PublishException(Messages.getString("PublishHelper.Unkown_problem_trying_to_deploy_application_to_WAS_server,_check_log_for_details._6")); //$NON-NLS-1$
        } else {
          throw new PublishException(Messages.getString("PublishHelper.Application_may_not_have_deployed_to_WAS_server,_check_log_for_details._7")); //$NON-NLS-1$
        }
      }
    } catch (Exception e) {
      // Every exception, including the PublishExceptions thrown above, is wrapped in a new
      // PublishException.
      throw new PublishException(e);
    } finally {
      if (reader != null) {
        try{ reader.close();}catch (Exception ignored){}
      }
    }
  }

  /**
   * Tests a WAS admin server: it validates both inputs, writes publish.properties, and runs the
   * setPort and testWAS6App targets under a progress dialog. It then reads testWAS6Output and
   * shows a success or error dialog. A failure writing the properties file leaves as
   * WizardRuntimeException instead.
   */
  public static void checkWASInfo(final String server, final String installedDir) {
	    // Example: installedDir /opt/x/installedApps gives
	    // /opt/x/installedApps/../../installableApps with a slash separator. The path is built
	    // before the null checks, so a null installedDir starts from an empty string.
	    StringBuffer installableDir = new StringBuffer(installedDir == null ? "" : installedDir); //$NON-NLS-1$
	    installableDir.append(File.separator);
	    installableDir.append(".."); //$NON-NLS-1$
	    installableDir.append(File.separator);
	    installableDir.append(".."); //$NON-NLS-1$
	    installableDir.append(File.separator);
	    installableDir.append("installableApps"); //$NON-NLS-1$
	  	
	  // The server is checked before the directory, so an empty server is reported even when the
	  // directory is also empty.
	  if (server != null && server.length() != 0) {
	    if (installedDir != null && installedDir.length()!= 0) {
	      File outputFile = new File(DesignerWebAppPlugin.getDefault().
	                                 getStateLocation().toOSString(), "testWAS6Output"); //$NON-NLS-1$
	      // The previous output is deleted so that a stale file from an earlier test is not read
	      // as this run's result.
	      if (outputFile.exists()) {
	        outputFile.delete();
	      }
	      
	        // Build up properties file
	        IPath stateLoc = DesignerWebAppPlugin.getDefault().getStateLocation();
	        File propFile = new File(stateLoc.append("buildFiles").toOSString(), "publish.properties"); //$NON-NLS-1$ //$NON-NLS-2$
	        if (!propFile.getParentFile().exists()){
	        	propFile.getParentFile().mkdirs();
	        }
	        // add the property location for the log files.  
	        File logFolder = new File(stateLoc.toOSString(), "logs"); //$NON-NLS-1$
	        if (!logFolder.exists()){
	        	logFolder.mkdirs();
	        }

	        // Backslashes in state paths become forward slashes. The runner below receives these
	        // props directly.
	        final Properties props = new Properties();
	        props.setProperty("port.property.file", new StringBuffer().append(DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\','/')).append("/buildFiles/port.properties").toString()); //$NON-NLS-1$
	        props.setProperty("was.admin.server", server); //$NON-NLS-1$
	        props.setProperty("installed.dir", installedDir); //$NON-NLS-1$
	        props.setProperty("installable.dir", installableDir.toString()); //$NON-NLS-1$
	        
	        props.setProperty("state.area", DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\','/')); //$NON-NLS-1$

	        try{
	        	FileOutputStream os = new FileOutputStream(propFile);
	        	props.store(os, ""); //$NON-NLS-1$
	        	os.close();
	        }catch(Exception e){ 
	        	throw new WizardRuntimeException(e);
	        }

	      // Ant failures inside the runnable are wrapped in WizardRuntimeException. Any exception
	      // from running the dialog is reported and ends the check with no result dialog.
	      IRunnableWithProgress runnable = new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException {

	              try {
	                EclipseAntRunner antRunner = new EclipseAntRunner(new String [] {"setPort", "testWAS6App"}, props); //$NON-NLS-1$ //$NON-NLS-2$
	                antRunner.run();
	              } catch (Exception e) {
	                throw new WizardRuntimeException(e);
	              }
	            }
	          };

	      try {
	        new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true,true,runnable);
	      } catch (Exception ex) {
	        DesignerContext.getInstance().handleException(Messages.getString("PortalPublishHelper.Problem_testing_WP_Inputs._1"), ex); //$NON-NLS-1$
	        return;
	      }

	      File outFile = new File(DesignerWebAppPlugin.getDefault().
	                                 getStateLocation().toOSString(), "testWAS6Output"); //$NON-NLS-1$

	      // A missing or empty output file means the test targets produced nothing, which is
	      // reported as an error.
	      if (!outFile.exists() || outFile.length() == 0) {
	        showErrorDialog(Messages.getString("PublishHelper.3")); //$NON-NLS-1$
	        return;
	      } else {
	        FileReader reader = null;
	        try {
	          reader = new FileReader(outFile);
	          StringBuffer buffer = new StringBuffer();
	          char[] charBuf = new char[1024];
	          
	          int counter = reader.read(charBuf);
	          // Reads 1024 characters at a time until read returns a negative count.
	          while (counter >= 0) {
	            buffer.append(charBuf, 0,counter);            
	            counter = reader.read(charBuf);
	          }

	          String retValue = buffer.toString();
	          
	          if (retValue == null) {
	            retValue = ""; //$NON-NLS-1$
	          }

	          // Success needs both "name=" followed by the server value and "mbeanIdentifier=" in
	          // the output, each at an index above zero. Example: server "server1" looks for
	          // name=server1.
	          String testString1 = new StringBuffer().append("name=").append(server).toString(); //$NON-NLS-1$
	          String testString2 = "mbeanIdentifier="; //$NON-NLS-1$

	          if ((retValue.indexOf(testString1) > 0) &&
	              (retValue.indexOf(testString2) > 0)) {
	            showOkDialog();
	            return;
	          } else {
	            showErrorDialog(Messages.getString("PublishHelper.Could_not_connect_to_WAS_6_Admin_server._9")); //$NON-NLS-1$
	          }
	          
	        } catch (Exception e) {
	          showErrorDialog(Messages.getString("PublishHelper.Error_trying_to_verify_server_running._10")); //$NON-NLS-1$
	          DesignerContext.getInstance().logError(Messages.getString("PublishHelper.Error_trying_to_verify_server_running_11"), e); //$NON-NLS-1$
	          return;
	        } finally {
	          try{ reader.close();}catch (Exception ignored){}
	        }
	      }
	    } else {
	      showErrorDialog(Messages.getString("PublishHelper.Installed_Applications_Directory_must_be_specified_2")); //$NON-NLS-1$
	    }
	  } else {
	    showErrorDialog(Messages.getString("PublishHelper.WAS_Admin_Server_must_be_specified_1")); //$NON-NLS-1$
	  }
	}
  
  /**
   * Checks the Oracle portlet provider inputs: the admin URL and password must be given, the
   * Oracle root must be an existing directory, and the provider port on the server host must
   * accept a connection. The result is shown only in dialogs.
   */
  public static void checkOracleInfo(String adminUrl, String adminPasswd, String oracleRoot, String serverHost, String providerPort) {
    // Checks run in order and stop at the first failure, so at most one error dialog is shown.
    if (adminUrl == null || adminUrl.length() == 0) {
      showErrorDialog(Messages.getString("PublishHelper.Oracle_Admin_URL_must_be_specified")); //$NON-NLS-1$
    } else if (adminPasswd == null || adminPasswd.length() == 0) {
      showErrorDialog(Messages.getString("PublishHelper.Oracle_Admin_Password_must_be_specified")); //$NON-NLS-1$
    } else if (oracleRoot == null || !new File(oracleRoot).isDirectory()) {
      showErrorDialog(Messages.getString("PublishHelper.Oracle_root_directory_not_found")); //$NON-NLS-1$
    } else {
      try {
        // The socket is created unconnected so that connect can take a timeout, here 10000 ms.
        java.net.Socket socket = new java.net.Socket();
        // A null or non-numeric port, an out-of-range port, a null host, a timeout or a refused
        // connection all reach the catch and give the same connection error.
        socket.connect(new java.net.InetSocketAddress(serverHost, Integer.parseInt(providerPort.trim())), 10000);
        socket.close();
        showOkDialog();
      } catch (Exception e) {
        showErrorDialog(Messages.getString("PublishHelper.Could_not_connect_to_Oracle_server")); //$NON-NLS-1$
      }
    }
  }

  /**
   * Uses the same title text as the error dialog, with a fixed success message.
   */
  private static void showOkDialog() {
    MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.getString("PublishHelper.1"), Messages.getString("PublishHelper.2")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Every error dialog shares one title; only the message varies.
   */
  private static void showErrorDialog(String message) {
    MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("PublishHelper.1"), message); //$NON-NLS-1$
  }
  
}

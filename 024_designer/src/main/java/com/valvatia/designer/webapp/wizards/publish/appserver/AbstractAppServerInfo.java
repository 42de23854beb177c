/*
 * Supplies the publish behavior shared by the server-specific subclasses. calculateProps fills a
 * property set from wizard values and takes the target folder from getOutputLocation. It then
 * calls the addAppServerSpecificProps hook and the validateProps hook in that order, so a subclass
 * can add or overwrite keys and then reject the finished set with PublishException.
 * checkOutputLocation and validateWizardPage turn folder existence on disk into Eclipse IStatus
 * results. The port and installed-dir getters just return the subclass defaults.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.publish.IPublishConstants;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class for app server specific behavior
 * 
 */
public abstract class AbstractAppServerInfo implements IAppServerInfo, IPublishConstants {

	public AbstractAppServerInfo() {
		super();
	}

	public String getJ2EEVersion() {
		return "ask";
	}

	/**
	 * Defaults to no J2EE 1.4 support; WSADInfo, WSADPortletInfo and WebSphere6Info return true.
	 */
	public boolean canSupport14() {
		return false;
	}

	public String[] getAllowablePortletTypes() {
		
		return new String[] { "JSR 168" };

	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.webapp.wizards.publish.appserver.IAppServerInfo#getServerPort()
	 */
	public String getServerPort() {

		// No value is stored here, so the port is always the subclass default.
		return getDefaultServerPort();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.webapp.wizards.publish.appserver.IAppServerInfo#getInstAppDir()
	 */
	public String getInstAppDir() {

		return getDefaultInstAppDir();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.webapp.wizards.publish.appserver.IAppServerInfo#calculateProps(org.eclipse.core.resources.IProject, org.eclipse.core.resources.IResource, com.valvatia.designer.eclipse.wizards.WizardData)
	 */
	public Properties calculateProps(IProject project, IResource target, WizardData data) throws PublishException {
		// Precondition: the port, app context and wps_root wizard values must be non-null, since
		// Properties refuses null values.
		Properties props = new Properties();

		String outputLoc = getOutputLocation(data);
		props.setProperty("todir", outputLoc);
		props.setProperty("overwrite", "");
		// Backslashes become forward slashes, e.g. C:\ws\proj becomes C:/ws/proj.
		props.setProperty("project.location", target.getLocation().toOSString().replace('\\', '/'));
		props.setProperty("valvatia.designer.serverPort", data.getValue("valvatia.designer.serverPort"));
		props.setProperty("valvatia.designer.serverAppContext", data.getValue("valvatia.designer.serverAppContext"));
		props.setProperty("wps_root", data.getValue("wps_root").replace('\\', '/'));
		// The plugin state folder stays in OS form here; WebSphere5Info, WebSphere6Info and
		// WSExpressInfo replace it with a slash form when admin is on.
		props.setProperty("state.area", DesignerWebAppPlugin.getDefault().getStateLocation().toOSString());

		String sType = data.getValue("wpf.servertype");
		String webXmlProp = "web.xml";
		// Only the two embedded portal types switch to web.xml.factory; a null or any other server
		// type keeps web.xml.
		if (sType != null && (sType.equals("Embedded Test Portal Server") || sType.equals("Embedded Test Portal Server PTK 5.0.2.2")))
			webXmlProp = "web.xml.factory";
		props.setProperty("factory.web.xml", webXmlProp);

		String wpLinkPath = data.getValue("link.wp.path");

		// Copied only when non-empty, so a blank value leaves the key absent rather than empty.
		if (wpLinkPath != null && wpLinkPath.length() > 0) {
			props.setProperty("link.wp.path", wpLinkPath);
		}

		// Runs after the common keys, so an override can overwrite them; the base hook adds
		// nothing.
		addAppServerSpecificProps(props, project, data);

		// Validation sees the finished set; a PublishException from an override leaves the method
		// with no set returned.
		validateProps(props);

		return props;
	}

	/**
	 * Joins installed.dir and the app context, e.g. C:\apps with context shop gives C:\apps\shop
	 * on Windows; a null or empty installed.dir gives an empty string.
	 */
	public String getOutputLocation(WizardData data) {
		String instAppDir = data.getValue("installed.dir");
		if ( instAppDir == null || instAppDir.length() < 1 )
			return "";
		File dir = new File(instAppDir);
		File appDir = new File(dir, data.getValue("valvatia.designer.serverAppContext"));
		return appDir.getAbsolutePath();
	}

	public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {

	}

	public void validateProps(Properties props) throws PublishException {
	}

	/**
	 * Check to see whether the output location currently exists.  If it does, return an 
	 * IStatus with severity of WARNING and message indicating that the location exists.
	 *  
	 */
	public IStatus checkOutputLocation(IProject project, WizardData data) {

		// Unlike validateWizardPage, a null installed.dir counts as OK here.
		String instAppDir = data.getValue("installed.dir");
		if (instAppDir == null)
			return new Status(IStatus.OK, "com.valvatia.designer.webapp", IStatus.OK, "", null);
		File file = new File(instAppDir);
		File outputDir = new File(file, data.getValue("valvatia.designer.serverAppContext"));
		IStatus status = null;
		// An existing folder gives only a warning, never an error.
		if (outputDir.exists()) {
			status =
				new Status(
					IStatus.WARNING,
					"com.valvatia.designer.webapp",
					IStatus.WARNING,
					Messages.getString("AbstractAppServerInfo.Project_location_already_exists"),
					null);
		} else {
			status = new Status(IStatus.OK, "com.valvatia.designer.webapp", IStatus.OK, "", null);
		}

		return status;
	}

	/**
	 * Validate the various input values on the wizard page.
	 * 
	 */
	public IStatus validateWizardPage(WizardData data, IProject project) {

		// Checks run in order and each later hit replaces status, so the installed-dir error
		// outranks the output-location warning.
		String outputLocation = data.getValue("valvatia.designer.project.outputLocation");
		File file = outputLocation == null ? null : new File(outputLocation);
		IStatus status = null;
		if (file != null && file.exists()) {
			status =
				new Status(
					IStatus.WARNING,
					"com.valvatia.designer.webapp",
					IStatus.WARNING,
					Messages.getString("AbstractAppServerInfo.Project_location_already_exists"),
					null);
		}
		
		// make sure the installed app dir exists
		String instAppDir = data.getValue("installed.dir");
		// A null installed.dir is treated like a folder that does not exist.
		file = instAppDir == null ? null : new File(instAppDir);
		if ( file == null || !file.exists() ) {
			status = new Status(IStatus.ERROR, "com.valvatia.designer.webapp", IStatus.ERROR, Messages.getString("AbstractAppServerInfo.Installed_App_Dir_does_not_exist"), null);
		}

		if (status == null)
			status = new Status(IStatus.OK, "com.valvatia.designer.webapp", IStatus.OK, "", null);

		return status;
	}

}

/*
 * Publishes a war into <appContext>.ear under the installed-apps directory, with the doPublishWar
 * target and default port 9080. getOutputLocation keeps wpf.war unless the wizard's output
 * location lies under installed.dir; in that case it reuses that location's last segment as the
 * war name. The hook adds the installableApps folder, a META-INF folder chosen by J2EE version and
 * optional admin keys. validateWizardPage checks the output, installed and installable folders in
 * turn.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implementation for WebSphere 5
 * 
 */
public class WebSphere5Info extends AbstractAppServerInfo {

	public String getAppServerType() {
		return "WebSphere 5";
	}

	/**
	 * Determine the default Installed App Dir value
	 * <p>
	 * Check to see if the following directory "c:\Program Files\WebSphere\AppServer\installedApps" exists.
	 * If it exists, check to see if there are one or more directory inside this directory.  If yes, then take this
	 * as the cell name.
	 */
	public String getDefaultInstAppDir() {
		String cell = Messages.getString("WebSphere5Info.CELL_NAME");
		String root = "c:\\Program Files\\WebSphere\\AppServer\\installedApps";
		File file = new File(root);
		if (file.exists()) {
			File[] dirs = file.listFiles();
			if ( dirs.length > 0 && dirs[0].isDirectory() ) {
				cell = dirs[0].getName();
			}
		}
		// e.g. a first folder named myCell gives the root followed by \myCell.
		return root + "\\" + cell;
	}

	public String getDefaultServerPort() {
		return "9080";
	}

	public String getPublishTarget() {
		return "doPublishWar";
	}

	public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {

		props.setProperty("installable.dir", getInstallableAppsDir(data));

		// Only exactly J2EE 1.2 maps to META-INF12; all other versions get META-INF13.
		props.setProperty("meta.inf.dir", data.getValue("j2ee.version").equals("J2EE 1.2") ? "META-INF12" : "META-INF13");
		// The admin keys, including a slash-form state.area that overwrites the base value, are
		// added only when do.was.admin is set.
		if (data.getBoolean("do.was.admin")) {
			props.setProperty("was.admin.server", data.getValue("was.admin.server"));
			props.setProperty("state.area", DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\', '/'));
			props.setProperty(
				"port.property.file",
				DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\', '/') + "/buildFiles/port.properties");
		}

	}

	public String getOutputLocation(WizardData data) {

		String instAppDir = data.getValue("installed.dir");
		File file = new File(instAppDir);
		String appContext = data.getValue("valvatia.designer.serverAppContext");

		// calculate the war name
		String warName = "wpf.war";
		String outputLoc = data.getValue("valvatia.designer.project.outputLocation");
		// The prefix test is plain text and needs installed.dir to be set; any other output
		// location keeps wpf.war.
		if ( !StringUtil.isEmpty(outputLoc) && outputLoc.startsWith(instAppDir) ) {
			// take the war name from the last segment of the output location
			int colon = outputLoc.lastIndexOf(File.separatorChar);
			int slash = outputLoc.lastIndexOf('/');
			if ( colon > 0 || slash > 0 ) {
				colon = Math.max(slash, colon);
			}
			warName = outputLoc.substring(colon+1);
		}
		
		// e.g. context shop and name site.war give <installed.dir>\shop.ear\site.war on Windows.
		File warFile = new File(file, appContext + ".ear" + File.separator + warName);
		return warFile.getAbsolutePath();
	}

	private String getInstallableAppsDir(WizardData data) {
		File f = new File(getInstallableAppDir(data.getValue("installed.dir")));
		String dir = f.getAbsolutePath();
		return dir.replace('\\', '/');
	}


	public IStatus validateWizardPage(WizardData data, IProject project) {
		File file = new File(data.getValue("valvatia.designer.project.outputLocation"));
		IStatus status = null;
		if (file.exists()) {
			status =
				new Status(
					IStatus.WARNING,
					"com.valvatia.designer.webapp",
					IStatus.WARNING,
					Messages.getString("AbstractAppServerInfo.Project_location_already_exists"),
					null);
			// An existing output location returns its warning at once, skipping the folder checks.
			return status;
		}
		
		String installedAppDir = data.getValue("installed.dir");
		file = new File(installedAppDir);
		if ( !file.exists() ) {
			status = new Status(IStatus.ERROR, "com.valvatia.designer.webapp", IStatus.ERROR, Messages.getString("AbstractAppServerInfo.Installed_App_Dir_does_not_exist"), null);
		}
		
		file = new File(getInstallableAppDir(installedAppDir));
		// Checked last, so when both folders are missing this message replaces the installed-dir
		// error.
		if ( !file.exists() )
			status = new Status(IStatus.ERROR, "com.valvatia.designer.webapp", IStatus.ERROR, Messages.getString("WebSphere5Info.Cannot_resolve_Installable_Apps_Dir.__Ensure_Installed_Apps_Dir_input_is_correct._1"), null);
		
		if ( status == null )
			status = new Status(IStatus.OK, "com.valvatia.designer.webapp", IStatus.OK, "", null);

		return status;
	}

	private String getInstallableAppDir(String installedAppDir) {

		// Appends ..\..\installableApps unresolved; e.g. C:\AS\installedApps\cell resolves on disk
		// to C:\AS\installableApps.
		StringBuffer buffer = new StringBuffer(installedAppDir);
		buffer.append(File.separator);
		buffer.append("..");
		buffer.append(File.separator);
		buffer.append("..");
		buffer.append(File.separator);
		buffer.append("installableApps");
		return buffer.toString();

	}

}

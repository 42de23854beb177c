/*
 * Publishes with the doPublishWar target, default port 10000 and J2EE 1.4 support. The default
 * installed-apps directory comes from probing a fixed profile root for its first folder. The hook
 * adds the installableApps path, a META-INF folder for J2EE 1.2, 1.3 or 1.4, and admin keys when
 * do.was.admin is set. validateWizardPage checks the output, installed and installable folders in
 * that order.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * WebSphere 6 specific impl.
 * 
 */
public class WebSphere6Info extends WebSphereInfo {

	public String getAppServerType() {
		return "WebSphere 6";
	}

	public String getDefaultInstAppDir() {
		String cell = Messages.getString("WebSphere5Info.CELL_NAME");
		String root = "c:\\IBM\\WebSphere\\profiles\\wp_profile\\installedApps\\";
		File file = new File(root);
		if (file.exists()) {
			File[] dirs = file.listFiles();
			if ( dirs.length > 0 && dirs[0].isDirectory() ) {
				cell = dirs[0].getName();
			}
		}
		// root already ends in a backslash, so the cell name is appended directly; the localized
		// default stays if the root is missing or its first entry is a file.
		return root + cell;
	}

	public String getDefaultServerPort() {
		return "10000";
	}

	public String getPublishTarget() {
		return "doPublishWar";
	}

	public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {

		props.setProperty("installable.dir", getInstallableAppsDir(data));

		String version = data.getValue("j2ee.version");
		String metaInf = "META-INF13";
		// Unknown or null versions keep META-INF13, since equals is called on the literal; only
		// 1.4 gets META-INF14.
		if ( "J2EE 1.2".equals(version) )
			metaInf = "META-INF12";
		else if ( "J2EE 1.4".equals(version) )
			metaInf = "META-INF14";
		props.setProperty("meta.inf.dir", metaInf);
			
		if (data.getBoolean("do.was.admin")) {
			props.setProperty("was.admin.server", data.getValue("was.admin.server"));
			// Overwrites the base state.area with a slash form, and places port.property.file
			// under it.
			props.setProperty("state.area", DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\', '/'));
			props.setProperty(
				"port.property.file",
				DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\', '/') + "/buildFiles/port.properties");
		}

	}

	private String getInstallableAppsDir(WizardData data) {
		File f = new File(getInstallableAppDir(data.getValue("installed.dir")));
		String installedApps = f.getAbsolutePath();
		installedApps = installedApps.replace('\\', '/');

		return installedApps;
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

		// Appends ..\..\installableApps unresolved, two levels up from installed.dir, e.g.
		// C:\P\installedApps\cell reaches C:\P\installableApps.
		StringBuffer buffer = new StringBuffer(installedAppDir);
		buffer.append(File.separator);
		buffer.append("..");
		buffer.append(File.separator);
		buffer.append("..");
		buffer.append(File.separator);
		buffer.append("installableApps");
		return buffer.toString();
	}
	
	/**
	 * Overrides the base to allow J2EE 1.4, matching the META-INF14 choice above.
	 */
	public boolean canSupport14() {
		return true;
	}

}

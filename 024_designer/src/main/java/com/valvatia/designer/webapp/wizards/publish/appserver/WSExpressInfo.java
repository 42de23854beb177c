/*
 * Publishes a war named wpf.war inside <appContext>.ear under the installed-apps directory, with
 * the doPublishWar target and default port 9081. Its default directory comes from probing a fixed
 * installedApps root for its first folder. The hook adds the installableApps folder two levels
 * above installed.dir, a META-INF folder chosen by J2EE version and, when do.was.admin is set,
 * admin keys. validateWizardPage checks the output, installed and installable folders in that
 * order.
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
 * Implementation for WebSphere Express
 * 
 */
public class WSExpressInfo extends AbstractAppServerInfo {
	public String getAppServerType() {
		return "WebSphere Workplace Services Express";
	}

	public String getDefaultServerPort() {
		return "9081";
	}

	public String getPublishTarget() {
		return "doPublishWar";
	}

	public String getDefaultInstAppDir() {
		// The localized default cell name stays unless the root exists and its first entry is a
		// folder; listFiles gives no order guarantee, so with several folders any one may be
		// picked.
		String cell = Messages.getString("WebSphere5Info.CELL_NAME");
		String root = "c:\\Program Files\\IBM\\WorkplaceServicesExpress\\AppServer\\installedApps";
		File file = new File(root);
		if (file.exists()) {
			File[] dirs = file.listFiles();
			if (dirs.length > 0 && dirs[0].isDirectory()) {
				cell = dirs[0].getName();
			}

		}
		return root + "\\" + cell;
	}

	public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {

		props.setProperty("installable.dir", getInstallableAppsDir(data));

		// Only exactly J2EE 1.2 maps to META-INF12; every other value, 1.4 included, gets
		// META-INF13. j2ee.version must be set.
		props.setProperty("meta.inf.dir", data.getValue("j2ee.version").equals("J2EE 1.2") ? "META-INF12" : "META-INF13");
		if (data.getBoolean("do.was.admin")) {
			props.setProperty("was.admin.server", data.getValue("was.admin.server"));
			// Overwrites the base state.area with a slash form; port.property.file sits under it
			// at /buildFiles/port.properties.
			props.setProperty("state.area", DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\', '/'));
			props.setProperty(
				"port.property.file",
				DesignerWebAppPlugin.getDefault().getStateLocation().toOSString().replace('\\', '/') + "/buildFiles/port.properties");
		}

	}

	public String getOutputLocation(WizardData data) {

		File file = new File(data.getValue("installed.dir"));
		String warName = "wpf";

		String appContext = data.getValue("valvatia.designer.serverAppContext");
		String warFullName = warName + ".war";
		// e.g. installed.dir C:\apps and context shop give C:\apps\shop.ear\wpf.war on Windows.
		File warFile = new File(file, appContext + ".ear" + File.separator + warFullName);

		return warFile.getAbsolutePath();
	}

	private String getInstallableAppsDir(WizardData data) {
		File f = new File(getInstallableAppDir(data.getValue("installed.dir")));
		String installedApps = f.getAbsolutePath();
		// Slash form, matching the other path properties.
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
			// An existing output location returns its warning at once, skipping the folder checks
			// below.
			return status;
		}
		
		String installedAppDir = data.getValue("installed.dir");
		file = new File(installedAppDir);
		if ( !file.exists() ) {
			status = new Status(IStatus.ERROR, "com.valvatia.designer.webapp", IStatus.ERROR, Messages.getString("AbstractAppServerInfo.Installed_App_Dir_does_not_exist"), null);
		}
		
		// the installable apps dir must exist as well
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

		// Appends ..\..\installableApps without resolving it, e.g. C:\AS\installedApps\cell gives
		// C:\AS\installedApps\cell\..\..\installableApps, which the file system reads as
		// C:\AS\installableApps.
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

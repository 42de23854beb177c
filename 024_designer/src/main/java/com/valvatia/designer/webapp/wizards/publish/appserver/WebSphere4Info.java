package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * WebSphere4Info provides the WebSphere 4 specific information to support the
 * publish wizard. The installed apps dir is read from the wizard data; the
 * installable apps dir is derived from it.
 */
public class WebSphere4Info extends WebSphereInfo {
	public WebSphere4Info() {
	}

	public String getAppServerType() {
		return "WebSphere 4";
	}
	
	public String getDefaultInstAppDir() {
		return "c:\\WebSphere\\Appserver\\installedApps";
	}

	public String getJ2EEVersion() {
		return "J2EE 1.2";
	}

	public String getDefaultServerPort() {
		return "9080";
	}

	public String getPublishTarget() {
		return "doPublishWar";
	}

	/**
	 * Adds the appserver-specific properties.
	 * @param props the properties to append to
	 * @param project project that we are building to.
	 */
	public void addAppServerSpecificProps(Properties props, IProject project,
			WizardData data) {
		props.setProperty("installable.dir", getInstallableAppsDir(data));

		// This is always META-INF12, matching the J2EE 1.2 returned by getJ2EEVersion; the
		// wizard's j2ee.version is not read.
		props.setProperty("meta.inf.dir", "META-INF12");
	}

	/**
	 * Only one level up, written with literal backslashes. c:\WebSphere\Appserver\installedApps
	 * gives c:/WebSphere/Appserver/installedApps/../installableApps.
	 */
	private String getInstallableAppsDir(WizardData data) {
		File f = new File(data.getValue("installed.dir")
				+ "\\..\\installableApps");
		String fullPath = f.getAbsolutePath();
		fullPath = fullPath.replace('\\', '/');
		return fullPath;
	}
}

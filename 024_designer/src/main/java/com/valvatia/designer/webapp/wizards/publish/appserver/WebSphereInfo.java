package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.util.StringUtil;

import java.io.File;

/**
 * WebSphereInfo provides the WebSphere specific information to support the
 * publish wizard. All WebSphere flavors share some common functions. For now,
 * this is really only common support for getting the output location.
 */
public abstract class WebSphereInfo extends AbstractAppServerInfo {

	/**
	 * getOutputLocation returns the location of the war inside the
	 * application's ear directory under the installed apps dir; the ear is
	 * named after the application context from the wizard data. The war name
	 * is taken from the output location if that lies under the installed apps
	 * dir, else wpf.war. To change the behavior, override this method.
	 */
	public String getOutputLocation(WizardData data) {
		String installedAppsDir = data.getValue("installed.dir");
		File file = new File(installedAppsDir);
		String appName = data
				.getValue("valvatia.designer.serverAppContext");
		String warName = "wpf.war"; //$NON-NLS-1$
		String outputLocation = data.getValue("valvatia.designer.project.outputLocation");

		// see if the output location is under the installed app dir.
		if (!StringUtil.isEmpty(outputLocation)  && outputLocation.startsWith(installedAppsDir)) {
			int lastpos = outputLocation.lastIndexOf(File.separatorChar);
			int lastunix = outputLocation.lastIndexOf('/');

			// Taking the larger index handles both separators. With neither present, lastpos stays
			// -1 and the whole string is kept.
			if (lastpos > 0 || lastunix > 0) {
				lastpos = Math.max(lastunix, lastpos);
			}

			// For C:\apps\cell\shop.ear\shop.war under C:\apps\cell, warName becomes shop.war.
			warName = outputLocation.substring(lastpos + 1);
		}

		// With context shop the result is <installed.dir>\shop.ear\shop.war.
		File output = new File(file, appName + ".ear" + File.separator + warName); //$NON-NLS-1$
		return output.getAbsolutePath();
	}
}

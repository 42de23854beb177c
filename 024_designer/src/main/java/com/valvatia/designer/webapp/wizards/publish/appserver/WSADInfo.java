/*
 * Describes the embedded test application server: J2EE 1.4 support, default port 9080, and an
 * empty install directory, publish target and output location. validateWizardPage always answers
 * OK, so none of the base folder checks run for it.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * WSAD Embedded web application server support
 * 
 */
public class WSADInfo extends AbstractAppServerInfo {
	public String getAppServerType() {
		return "WSAD";
	}

	public boolean canSupport14() {
		return true;
	}
	
	public String getDefaultInstAppDir() {
		return "";
	}

	public String getDefaultServerPort() {
		return "9080";
	}

	public String getPublishTarget() {
		return "";
	}
	
	public String getOutputLocation(WizardData data) {
		return "";
	}
	
	public IStatus validateWizardPage(WizardData data, IProject project) {
		return new Status(IStatus.OK, "com.valvatia.designer.webapp", IStatus.OK, "", null);
	}


}

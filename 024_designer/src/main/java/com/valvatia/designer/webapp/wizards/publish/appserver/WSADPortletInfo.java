/*
 * Serves both embedded portal server types with port 9081, J2EE 1.4 support, an empty output
 * location and a wizard check that always answers OK. Its hook chooses the web.xml variant and
 * adds portlet keys.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * WSAD Embedded portlet support
 * 
 */
public class WSADPortletInfo extends AbstractAppServerInfo {

	public String getAppServerType() {
		return "WSADPortlet";
	}

	public boolean canSupport14() {
		return true;
	}

	public String getDefaultInstAppDir() {
		return "";
	}

	public String getDefaultServerPort() {
		return "9081";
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

	public void addAppServerSpecificProps(Properties props, IProject project, WizardData data) {

		String portletType = data.getValue("designer.portletType");
		boolean standAlone = data.getBoolean("run.standalone");

		String webXmlFile = null;

		// Chosen by portlet type, then by the stand-alone flag, e.g. JSR 168 Portlet with
		// run.standalone true gives web.xml.jsr168.sa; designer.portletType must be non-null.
		if (portletType.equals("WebSphere Portlet")) {
			if (standAlone) {
				webXmlFile = "web.xml.wp.sa";
			} else {
				webXmlFile = "web.xml.wp";
			}
		} else if (portletType.equals("JSR 168 Portlet")) {
			if (standAlone) {
				webXmlFile = "web.xml.jsr168.sa";
			} else {
				webXmlFile = "web.xml.jsr168";
			}
		}

		props.setProperty("web.xml.file", webXmlFile);
		// Also written back to data, so the choice stays in the wizard data after this call.
		data.addValue("web.xml.file", webXmlFile);

		// web-inf.dir takes the configured home directory, and unique_suffix reuses the app
		// context.
		props.setProperty("web-inf.dir", ConfigurationProperties.getInstance().getHomedir());
		props.setProperty("unique_suffix", data.getValue("valvatia.designer.serverAppContext"));

		// add the portlet jar
		props.setProperty("pb.portlet.lib", data.getValue("pb.portlet.lib"));

	}

}

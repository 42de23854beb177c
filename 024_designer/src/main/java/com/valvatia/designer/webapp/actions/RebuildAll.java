/*
 * Offers a rebuild of every target the project links. It is disabled when the project uses the
 * embedded test application server without portlets, or when it links to the portal with portal
 * administration enabled.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

/**
 * Rebuild all of the targets.
 */
public class RebuildAll extends AbstractRebuildAction {

	protected boolean isEnabled(IProject project) {
		String serverType = getProjProp(project, "wpf.servertype");
		if (serverType != null){
			if(serverType.equals("Embedded Test Application Server") && !ConfigurationProperties.getProjectPropertyBoolean(project, "wps.portlet") && !ConfigurationProperties.getProjectPropertyBoolean(project, "jsr.portlet")) {
				return false;
			}
		}
		// Both flags must be true to disable the action; either one alone leaves it enabled.
		if (ConfigurationProperties
				.getProjectPropertyBoolean(project, "link.wp")
				&& ConfigurationProperties.getProjectPropertyBoolean(project,
						"do.wps.admin")) {
			return false;
		}

		return true;
	}

	/**
	 * Action calls this method when it should run.
	 */
	public void run(IAction pAction) {
		IProject project = getCurrentProject();

		boolean factory = ConfigurationProperties.getProjectPropertyBoolean(
				project, "link.factory");
		boolean wp = ConfigurationProperties.getProjectPropertyBoolean(project,
				"link.wp");
		boolean jsr = ConfigurationProperties.getProjectPropertyBoolean(
				project, "link.jsr168");
		// The three link properties choose the targets, passed in the order factory, portal, JSR
		// 168.
		runAction(factory, wp, jsr);

	}

}

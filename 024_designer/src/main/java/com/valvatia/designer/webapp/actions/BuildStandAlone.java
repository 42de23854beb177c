/*
 * Deploys the stand-alone configuration of the current project. The action is enabled when a
 * standAlone.config property names a configuration that DeploymentUtils finds. run removes the
 * project's markers, then schedules a DeploymentRunner with the single Ant target
 * standAloneConfig.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.designer.webapp.wizards.publish.DeploymentRunner;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

/**
 * Main class for updating repository project for standAlone server
 */
public class BuildStandAlone extends AbstractUpdateProject {

	protected boolean isEnabled(IProject project) {
		boolean enabled = false;
		String standAloneConfig =
			ConfigurationProperties.getProjectProperty(project, "standAlone.config"); //$NON-NLS-1$
		if (standAloneConfig != null 
			&& standAloneConfig != "" 
			&& DeploymentUtils.configExists(standAloneConfig)) {
			enabled = true;
		}

		return enabled;
	}

	public void run(IAction action) {
		IProject project = getCurrentProject();
		ResourceMarkers marker = new ResourceMarkers(project);
		// Existing markers on the project are removed before the deployment starts.
		marker.clearAllMarkers();

		Vector targets = new Vector();
		targets.add("standAloneConfig"); //$NON-NLS-1$
		String[] antTargets =
			(String[]) targets.toArray(new String[targets.size()]);

		DeploymentRunner deploymentRunner = new DeploymentRunner(antTargets, project);
		// run returns once the runner is scheduled; the deployment itself happens in
		// DeploymentRunner.
		deploymentRunner.schedule(500);
		
	}

}

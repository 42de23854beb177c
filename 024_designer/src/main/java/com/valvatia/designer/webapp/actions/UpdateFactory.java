/*
 * Offers a factory-only update of the current project. It is enabled only when the project's
 * standAlone.config property is non-empty and DeploymentUtils finds that config, and it calls
 * runAction with only the first flag set.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

public class UpdateFactory extends AbstractUpdateProject {

	protected boolean isEnabled(IProject project) {
		boolean enabled = false;
		String standAloneConfig = ConfigurationProperties.getProjectProperty(project, "standAlone.config");
		if(standAloneConfig !=null && !standAloneConfig.equals("") && 
				DeploymentUtils.configExists(standAloneConfig))
			enabled = true;
		return enabled;
	}
	
    public void run(IAction action) {
        runAction(true, false, false);
        
    }
}

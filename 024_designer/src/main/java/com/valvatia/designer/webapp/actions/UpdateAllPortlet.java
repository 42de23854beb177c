/*
 * Offers a portlet-only update of the current project. It is enabled only when the project's
 * portal.config property is non-empty and DeploymentUtils reports that the config exists, and it
 * calls the inherited runAction with only the second flag set.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

/**
  * Action delegate so that the user can dispatch a portlet update
  * for the project.
  * 
  */
public class UpdateAllPortlet extends AbstractUpdateProject {

	protected boolean isEnabled(IProject project) {
		boolean enabled = false;
		String portalConfig = ConfigurationProperties.getProjectProperty(project, "portal.config");
		if(portalConfig !=null && !portalConfig.equals("") && 
				DeploymentUtils.configExists(portalConfig))
			enabled = true;
		return enabled;
	}
	
    public void run(IAction action) {    	
        runAction(false, true, false);        
    }
}

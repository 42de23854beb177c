package com.valvatia.designer.webapp.actions;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Revalidates the WAR path whenever its text changes and refreshes the wizard buttons.
 *
 */
class PathModifyListener implements ModifyListener {
	private final RebuildFactoryDeployment.DeploymentWARPropsPage page;
	PathModifyListener(RebuildFactoryDeployment.DeploymentWARPropsPage page){
		this.page=page;
	}
	public void modifyText(ModifyEvent e) {
		// Clears the old message and error first, so a stale one does not remain after the path is
		// corrected.
		page.setMessage (null);
		page.setErrorMessage (null);
		page.validatePath(); 
		// Makes the container ask isPageComplete again, which enables or disables Finish.
		page.getWizard().getContainer().updateButtons();
	}

}

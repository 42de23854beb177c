/*
 * Decides when a project needs upgrading and opens the upgrade wizard for it. isEnabled compares
 * the project's stored webapp version with the installed server version. If the versions match, or
 * either one is missing, it falls back to whether the project's configuration location is up to
 * date. run builds an AddWebAppProjectWizard for the current project, initializes it with the
 * workbench and the structured selection, and shows it in a dialog. The selection and active-part
 * callbacks add debug output after the superclass handling.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.ServerVersion;
import com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.project.AddWebAppProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
  * Action delegate for project update
  * 
  * Opens the WebApp project wizard in upgrade mode.
  * 
  */
public class UpdateProject extends AbstractAdaptableProjectAction {
    
    IProject project;
    	
    public void run(IAction action) {
        IProject project = getCurrentProject();
        // Both conditions are required because the wizard's init needs a structured selection; any
        // other selection leaves the action doing nothing.
        if (project != null && currentSelection instanceof IStructuredSelection) {
	        AddWebAppProjectWizard wizard = new AddWebAppProjectWizard(project);
	        wizard.setUpgrade(true);
	        wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) currentSelection);
            WizardDialog dialog = new WizardDialog(JavaPlugin.getActiveWorkbenchShell(), wizard);
            dialog.create();    // might not be needed
            dialog.open();
        }
    }
    
    
    
    
    
    /*
     * @see com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction#isEnabled(org.eclipse.core.resources.IProject)
     */
    protected boolean isEnabled(IProject project) {
		boolean show = false;
		// Records the project from the latest enablement check.
		this.project = project;
		String projectVersion = ConfigurationProperties.getProjectProperty(
				project, "valvatia.webapp.version");
		String installVersion = ServerVersion.getCurrentVersion();
		// For example, a project version of 1.2 against an installed 1.3 enables the action at
		// once, while equal versions or a missing value defer to the config-location check.
		if(projectVersion != null && installVersion != null) {
			if(!projectVersion.equals(installVersion)) {
				show = true;
			} else {
				show = false;
			}
		}
		if(!show) {
			boolean configUpToDate = ConfigurationProperties.isProjectConfigLocationUpToDate(project);
			if(!configUpToDate) {
				show = true;
			}
		}
		return show;
    }
       
    public void selectionChanged(IAction action, ISelection selection) {
    	super.selectionChanged(action, selection);
    	
    	debugSelection(selection);
    }
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    	super.setActivePart(action, targetPart);
    	
    	DesignerWebAppPlugin.getDefault().debugOut("action/selection", "AddWebAppProject setActivePart: " + targetPart.toString());    	
    }
    
    private void debugSelection(ISelection s) {
    	if (s instanceof IStructuredSelection) {
    		IStructuredSelection ss = (IStructuredSelection) s; 
    		// An empty selection is logged as "empty"; otherwise the first element's toString is
    		// logged.
    		DesignerWebAppPlugin.getDefault().debugOut("action/selection", "AddWebAppProject selectionChanged: " + (ss.isEmpty() ? "empty" : ss.getFirstElement().toString()));    	    		
    	}
    }
        
}

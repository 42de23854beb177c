/*
 * Opens the wizard that adds web application support to an existing project. The action is enabled
 * only for projects that carry none of the webapp, struts or JSF natures. Selection and
 * active-part changes are traced through the plugin's debug output under the action/selection
 * option.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction;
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


public class AddWebAppProject extends AbstractAdaptableProjectAction {
	public AddWebAppProject() {
		super();
	}

	public void run(IAction action) {
		IProject project = getCurrentProject();
		// The wizard opens only with a current project and a structured selection, since init
		// takes an IStructuredSelection.
		if (project != null && currentSelection instanceof IStructuredSelection){
			AddWebAppProjectWizard wizard = new AddWebAppProjectWizard(project);
			wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)currentSelection);
			WizardDialog dialog =
				new WizardDialog(
					JavaPlugin.getActiveWorkbenchShell(),
					wizard);
			// create builds the dialog controls before open shows them.
			dialog.create();
			dialog.open();
		}

	}
	
	protected boolean isEnabled(IProject project){
		if (project == null) return false;
			// A nature check that throws, for example on a closed project, disables the action.
			try {
				return !project.hasNature("com.valvatia.designer.webapp.nature") && !project.hasNature("com.valvatia.designer.struts.nature")  && !project.hasNature("com.valvatia.designer.jsf.nature"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (Exception e){
				return false;
			}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		debugSelection(selection);
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		super.setActivePart(action, targetPart);
		// Printed only when the plugin is debugging and the action/selection option is true.
		DesignerWebAppPlugin.getDefault().debugOut(
			DesignerWebAppPlugin.TRACE_ACTION_SELECTION,
			new StringBuffer("AddWebAppProject setActivePart: ").append(targetPart.toString()).toString()); //$NON-NLS-1$
	}
	
	private void debugSelection(ISelection s) {
		if (s instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) s;
			// Logs "empty" for an empty selection and the first element otherwise; other selection
			// types are not logged.
			DesignerWebAppPlugin.getDefault().debugOut(DesignerWebAppPlugin.TRACE_ACTION_SELECTION,
				new StringBuffer("AddWebAppProject selectionChanged: ").append(ss.isEmpty() ? "empty" : ss.getFirstElement().toString()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}	
}

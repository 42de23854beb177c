package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.project.AddValvatiaProjectWizard;
import com.valvatia.designer.model.ConfigurationProperties;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action to add the valvatia nature to a project.
 */
public class AddValvatiaProject extends AbstractAdaptableProjectAction {

	/**
	 * Checks run in order. An IOException while reading installed feature sets enables the action.
	 * With no active configuration project, properties are realized and the action is enabled.
	 * Otherwise it is enabled only when features exist for the current domain.
	 */
	protected boolean isEnabled(IProject project) {
		if (project == null) {
			trace("AddIBMProject: project==null");
			return false;
		}

		FeatureManager manager = null;

		try {
			manager = FeatureManager.getInstance();
		} catch (Exception e) {
			trace("AddIBMProject: FeatureManager.getInstance() exception");
			return false;
		}

		try {
			// The result is discarded; only whether the call throws matters here.
			ResourcePopulator.getInstalledFeatureSets(project);
		} catch (IOException e) {
			trace("AddIBMProject: ResourcePopulator.getInstalledFeatureSets() exception");
			return true;
		}

		IProject activeProject = ConfigurationProperties.getInstance().getCurrentProject();
		if (activeProject == null) {
			trace("AddIBMProject: current project is null");
			// Side effect on every selection change: properties are realized for the selected
			// project.
			ConfigurationProperties.getInstance().realizePropertiesForProject(project, true);
			return true;
		}

		String domain = ConfigurationProperties.getInstance().getCurrentProjectDomain();
		// The domain comes from the active configuration project, which may differ from the
		// selected one.
		if (manager.getFeatures(new String[] { domain }).length == 0) {
			trace("AddIBMProject: manager.getFeatures("+domain+").length==0");
			return false;
		}
		trace("AddIBMProject: enabled");
		return true;
	}

	/**
	 * Main action method; opens the add project wizard. Based on interface method
	 * by same name.
	 *
	 */
	public void run(IAction action) {
		IProject project = getCurrentProject();
		if (project != null
				&& currentSelection instanceof IStructuredSelection) {
			ConfigurationProperties.getInstance().realizePropertiesForProject(project);
			//set up an add project wizard for this project
			AddValvatiaProjectWizard wizard = new AddValvatiaProjectWizard(project);

			// initialize the wizard
			wizard.init(
					PlatformUI.getWorkbench(),
					(IStructuredSelection) currentSelection);
			//put the wizard into a dialog
			WizardDialog dialog =
				new WizardDialog(
					JavaPlugin.getActiveWorkbenchShell(),
					wizard);
			dialog.create();
		
			//open the dialog to collect information from the user
			dialog.open();
		}
	}
}

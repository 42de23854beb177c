/*
 * Adds an action that opens a wizard listing the feature sets installed in the selected project so
 * some can be removed. Enablement is checked case by case: a null project is disabled. A null or
 * single-entry installed-set list is also disabled. An IOException while reading the sets leaves
 * the action enabled, as does any other list. run builds a RemoveWizard on the active window's
 * shell, and the wizard reloads features before its single feature-list page is added.
 */
package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.AbstractFeatureListPage;
import com.valvatia.designer.eclipse.wizards.AbstractRemoveFeatureWizard;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action to remove the valvatia nature from a project.
 *
 **/
public class RemoveValvatiaProject extends AbstractAdaptableProjectAction {

	
	/**
	 * Wizard for remove page
	 */
	static class RemoveWizard extends AbstractRemoveFeatureWizard {
		private final RemoveValvatiaProject owner;
		public RemoveWizard(RemoveValvatiaProject owner, IProject project) {
			super(project);
			this.owner = owner;
			try {
				// A reload failure is reported, but the wizard is still built and shown.
				FeatureManager.getInstance().loadFeatures();
			} catch (Exception e) {
				DesignerContext.getInstance().handleException(Messages.getString("RemoveValvatiaProject.FeatureSetsError"), e);
			}
		}
		public String getTitle() {
			return Messages.getString("RemoveValvatiaProject.Remove_Feature_Sets");
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.wizard.IWizard#addPages()
		 */
		public void addPages() {
			// set the default image for all pages
			initializeDefaultPageImageDescriptor();
	
			String msg = Messages.getString("RemoveValvatiaProject.These_Feature_Sets_are_installed_Select_to_remove");
			String nomsg = Messages.getString("RemoveValvatiaProject.No_Feature_Sets");
			
			// add the pages	
			addPage(createFeatureListPage(new AbstractFeatureListPage.DefaultFilter(), Messages.getString("RemoveValvatiaProject.Remove_Feature_Sets"), msg, nomsg));
		}
		
		protected void initializeDefaultPageImageDescriptor() {
			URL imageURL = null;
			try {
				//set the banner image
				imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/BowProjectWizard.gif"); //$NON-NLS-1$
				ImageDescriptor bannerImage = ImageDescriptor.createFromURL(imageURL);
				setDefaultPageImageDescriptor(bannerImage);
			} catch (MalformedURLException e) {
			}
			
		}
	}

	protected boolean isEnabled(IProject project) {
		if (project == null) return false;
		try {
			String[] installedSets = ResourcePopulator.getInstalledFeatureSets(project);
			// Example: ["a"] disables the action, while ["a","b"] and an empty array both leave it
			// enabled.
			if (installedSets == null || installedSets.length == 1) {
				return false;
			}
		} catch (IOException exception) {
		}
		return true;
	}

    /**
     * @see com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
		IProject project = getCurrentProject();
        if (project != null) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			RemoveWizard wizard = new RemoveWizard(this, project);
			WizardDialog dialog =
				new WizardDialog(
					shell,
					wizard);
			// create builds the dialog's controls before open shows it and blocks.
			dialog.create();
			dialog.open();
        }

    }

}

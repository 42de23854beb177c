/*
 * Wizard page that lets the user pick a target folder inside a given project and records the
 * choice in the shared wizard data under the key "valvatia.designer.project.targetfolder".
 * Building the control first restores any previously stored folder as the tree selection. It then
 * fills the data entry on each change of the container field. The stored value is the selected
 * path with the project name stripped, or "" when the project itself is chosen.
 */
package com.valvatia.designer.eclipse.wizards.project;

import com.valvatia.designer.eclipse.composites.ContainerContentProvider;
import com.valvatia.designer.eclipse.composites.ContainerGroup;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class TargetFolderPage extends ValvatiaWizardPage {

    private IProject project;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean isResourceValid = false;

    private ContainerGroup container;

    public TargetFolderPage(IProject proj, String inTitle, WizardData inData) {
        super(inTitle, inData);

        project = proj;
    }

    /**
     * Always true, so the page is complete as soon as its control exists.
     */
    protected boolean validatePage() {
        return true;
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        ContainerContentProvider cProvider = new ContainerContentProvider(project, false);
        container = new ContainerGroup(parent, "Target Folder", project, cProvider);

        // Must run after the container group is built, because it writes the selection into that
        // group.
        setInitialContainerSelection();
        container.setContainerNameFieldEditable(false);

        container.addContainerModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // clear any messages
                TargetFolderPage.this.setMessage(null);
                TargetFolderPage.this.setErrorMessage(null);

                // store the selected folder relative to the project, or "" for the project itself
                String path = container.getContainerNameText();
                // For project "demo", "demo/src" is stored as "/src", keeping the leading
                // separator, while "demo" alone is stored as "".
                if (path.startsWith(project.getName()) && !path.equals(project.getName())) {
                    path = path.substring(project.getName().length());
                    data.addValue("valvatia.designer.project.targetfolder", path);
                } else {
                    data.addValue("valvatia.designer.project.targetfolder", "");
                }

                // Lets the wizard re-evaluate its Next/Finish buttons after the stored data
                // changes.
                TargetFolderPage.this.getContainer().updateButtons();
            }
        });

        setPageComplete(validatePage());
        setControl(container);
    }

    /**
     * Sets the initial selection in the file selection tree.
     */
    private void setInitialContainerSelection() {
        if (project != null) {
            IResource selectedResource = project;

            String selectedPath = data.getValue("valvatia.designer.project.targetfolder");
            // A null or empty stored value means the project itself is selected.
            if (selectedPath != null && selectedPath.length() > 0) {
                selectedResource = project.getFolder(selectedPath);
            }

            if (selectedResource == null)
                selectedResource = project;

            container.setSelectedContainer((IContainer) selectedResource);
        }
    }
}

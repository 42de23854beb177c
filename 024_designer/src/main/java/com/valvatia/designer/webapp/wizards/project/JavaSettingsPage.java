/*
 * Java project settings page for the web-app wizard. It is built on the project-name page so that
 * it takes the name and location from there, and it attaches a context-help id once its control
 * exists.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

class JavaSettingsPage extends NewJavaProjectWizardPage {

    private final WebAppProjectWizard wizard;

    JavaSettingsPage(WebAppProjectWizard wizard, IWorkspaceRoot root, WizardNewProjectCreationPage projectPage) {
        super(root, projectPage);
        this.wizard = wizard;
    }

    public void createControl(Composite parent) {
        super.createControl(parent);
        // The help id is attached only after the superclass has built the control, because
        // getControl has nothing to return before createControl runs.
        DesignerContext.getInstance().setHelpIDForControl(getControl(), "java_settings_page");
    }
}

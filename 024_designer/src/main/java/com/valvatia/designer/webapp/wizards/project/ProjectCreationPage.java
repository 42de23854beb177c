/*
 * First page of the web-app wizard. It is the standard new-project page for name and location,
 * with its own title, description and help id. Its validation also rejects project names that
 * contain a space character or any character outside ASCII.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

class ProjectCreationPage extends WizardNewProjectCreationPage {

    private final WebAppProjectWizard wizard;

    ProjectCreationPage(WebAppProjectWizard wizard, String title) {
        super(title);
        this.wizard = wizard;
    }

    public void createControl(Composite parent) {
        super.createControl(parent);
        // The title and description are set after the superclass has created the controls. This
        // replaces the title passed to the constructor.
        this.setTitle(Messages.getString("WebAppProjectWizard.NewProjectPage_Title"));
        setDescription(Messages.getString("WebAppProjectWizard.NewProjectPage_Description"));
        DesignerContext.getInstance().setHelpIDForControl(getControl(), "create_webapp_project");
    }

    /**
     * The superclass checks run first, and their error message stays when they fail. For example,
     * "my project" fails on the space. "café" passes the space test but fails the ASCII test, and
     * that failure is shown through setMessage with ERROR severity.
     */
    public boolean validatePage() {
        boolean validated = super.validatePage();
        if (!validated) {
            return validated;
        }

        char[] name = getProjectName().toCharArray();
        for (int i = 0; i < name.length; i++) {
            // isSpaceChar is true for Unicode space, line and paragraph separators, including the
            // no-break space, but not for a tab.
            if (Character.isSpaceChar(name[i])) {
                setErrorMessage(Messages.getString("WebAppProjectWizard.Project_name_cannot_contain_spaces"));
                return false;
            }
        }
        String projectName = this.getProjectName();
        // The project name must be plain ASCII
        for (int i = 0; i < projectName.length(); i++) {
            if (projectName.charAt(i) > 0x7F) {
                setMessage(Messages.getString("ProjectInfoPage.PROJECTNAME_REQUIRES_ASCII"), IMessageProvider.ERROR);
                return false;
            }
        }
        return true;
    }

}

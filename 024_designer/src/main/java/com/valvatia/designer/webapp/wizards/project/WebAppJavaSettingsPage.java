/*
 * Builds the Java build settings page of the web app project wizard, which takes the new project's
 * name and location from the creation page it is given. Once its controls exist, it attaches a
 * context help ID to them.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

class WebAppJavaSettingsPage extends NewJavaProjectWizardPage {
	
  
  private final WebAppProjectWizard wizard;


  /**
   * Constructor
   * @param workspaceRoot
   */
  WebAppJavaSettingsPage(WebAppProjectWizard wizard, IWorkspaceRoot workspaceRoot, WizardNewProjectCreationPage projectPage) {
    // The base page reads the project handle and location from the creation page, so that page
    // must be the one shown earlier in the same wizard.
    super(workspaceRoot, projectPage);
    this.wizard = wizard;
  }

  public void createControl(Composite parent){
	super.createControl(parent);
	// getControl() is set only by super.createControl, so the help ID must be attached after that
	// call.
	DesignerContext.getInstance().setHelpIDForControl(getControl(), "java_settings_page");
    
  }
}

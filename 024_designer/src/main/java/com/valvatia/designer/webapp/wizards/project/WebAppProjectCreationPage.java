/*
 * Builds the wizard's first page, where the user enters the project name and location. When its
 * controls are built, it sets a localized title, a description and a help ID. Its validation adds
 * one rule to the base checks: the name may contain no space characters.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

class WebAppProjectCreationPage extends WizardNewProjectCreationPage {


private final WebAppProjectWizard wizard;
  
  /**
   * @param title
   */
  WebAppProjectCreationPage(WebAppProjectWizard wizard, String title) {
    super(title);
    this.wizard = wizard;
  }


public void createControl(Composite parent){
	super.createControl(parent);
	setTitle(Messages.getString("WebAppProjectWizard.NewProjectPage_Title"));
	setDescription(Messages.getString("WebAppProjectWizard.NewProjectPage_Description"));
	
	DesignerContext.getInstance().setHelpIDForControl(getControl(), "create_webapp_project");
}
/* (non-Javadoc)
   * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#validatePage()
   */
  public boolean validatePage() {

	  boolean validated = super.validatePage();

	  // A base failure has already set its own error message, so returning at once keeps that
	  // message visible.
	  if(!validated)
		  return validated;

	  char [] name = getProjectName().toCharArray();

	  for(int i = 0; i < name.length; i++){
		  // isSpaceChar matches Unicode space separators, so "my app" fails at index 2, while tabs
		  // are not caught here.
		  if(Character.isSpaceChar(name[i])){
			  setErrorMessage(Messages.getString("WebAppProjectWizard.Project_name_cannot_contain_spaces"));
			  return false;
		  }
	  }


	  // Reached only when the base checks pass and no character is a space separator.
	  return true;
  }
}

/*
 * Collects and validates the new profile set's name, description and project on one wizard page
 * built around a NewProfilesetComposite. Each field has a cached valid flag; a field's modify
 * listener clears its own flag and the messages, re-runs the validators in a chained order and
 * asks the container to update its buttons, so the first failing check supplies the shown message.
 * isPageComplete reads the three flags directly, and that is what the wizard's canFinish consults.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.composites.NewProfilesetComposite;
import com.valvatia.designer.profiles.ProfileSetAccess;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewProfilesetPage1 extends WizardPage{

	/**
	 * Created in createControl; the getters and validators below assume it is set.
	 */
	NewProfilesetComposite npc = null;
	ProfileSetAccess psAccess;
	/**
	 * Cache flags: a validator re-checks its field only while its flag is false, so an edit to one
	 * field does not re-check the others.
	 */
	boolean isNameValid = false;
	boolean isDescriptionValid = false;
	boolean isProjectValid = false;
	
	public NewProfilesetPage1(ProfileSetAccess psAccess) {
		super("NewProfilesetPage1");	// $NON-NLS-1$
		setTitle(Messages.getString("NewProfilesetPage1.Profile_Set"));	// $NON-NLS-1$
		setDescription(Messages.getString("NewProfilesetPage1.Create_a_new_profile_set"));	// $NON-NLS-1$
		setPageComplete(false);
		this.psAccess = psAccess;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		
		npc = new NewProfilesetComposite(container, psAccess);
		
		// Add modify listeners for name, description, and project
		npc.addNameModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setMessage(null);
				setErrorMessage(null);
				isNameValid = false;
				// Example: clearing the name makes validateName set the prompt and return false,
				// so project and description are not checked, isNameValid stays false and Finish
				// is disabled.
				if (validateName() && validateProject()) validateDescription();
				getContainer().updateButtons();
			}
		});
		
		npc.addDescriptionModifylistener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setMessage(null);
				setErrorMessage(null);
				isDescriptionValid = false;
				if (validateDescription() && validateProject()) validateName();
				getContainer().updateButtons();
			}
		});

		npc.addProjectModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setMessage(null);
				setErrorMessage(null);				
				isProjectValid = false;
				if (validateProject() && validateName()) validateDescription();
				getContainer().updateButtons();
			}
		});
				
		// The value matters less than validatePage's side effects on messages and focus, because
		// isPageComplete is overridden to use the flags.
		setPageComplete(validatePage());
		setControl(container);
		DesignerContext.getInstance().setHelpIDForControl(container, "new_profileset"); //$NON-NLS-1$
	}
	
	private boolean validateName() {
		if(!isNameValid) {
			String psName = npc.getNewProfilesetName();
			// An empty field gets a plain prompt through setMessage, while content the composite
			// rejects gets setErrorMessage.
			if(psName==null || psName.equals("")) {	// $NON-NLS-1$
				setMessage(Messages.getString("NewProfilesetPage1.Enter_a_name_for_the_new_Profile_Set"));	// $NON-NLS-1$
				return false;
			} else if(!npc.validateProfilesetName()) {
				setErrorMessage(NewProfilesetComposite.INVALID_NAME_MSG);
				return false;
			}
			isNameValid = true;
		}
		return true;
	}

	private boolean validateDescription() {
		if (!isDescriptionValid) {
			String psDesc = npc.getNewProfilesetDescription();
			if(psDesc==null || psDesc.equals("")) {	// $NON-NLS-1$
				setMessage(Messages.getString("NewProfilesetPage1.Enter_a_brief_description"));	// $NON-NLS-1$
				return false;
			} else if(!npc.validateProfilesetDescription()) {
				setErrorMessage(NewProfilesetComposite.INVALID_DESC_MSG);
				return false;
			}
			isDescriptionValid = true;
		}
		return true;
	}
	
	private boolean validateProject() {
		if (!isProjectValid) {
			if (!npc.validateProject()) {
				setMessage(Messages.getString("NewProfilesetPage1.Select_Valid_Project"));	// $NON-NLS-1$
				return false;
			}
			isProjectValid = true;
		}
		return true;
	}
	
	/**
	 * Checks project, then name, then description, stopping at the first failure and moving focus
	 * to that control by its key.
	 */
	private boolean validatePage() {
		
		if (!validateProject()) {
			npc.setFocusOnControl("projectList");
			return false;
		} else if (!validateName()) {
			npc.setFocusOnControl("nameText");
			return false;
		}
		
		if (!validateDescription()) {
			npc.setFocusOnControl("descriptionText");
			return false;
		} 	

		return true;
	}

	/**
	 * Ignores the flag set by setPageComplete; completion is only the conjunction of the three
	 * cached flags.
	 */
	public boolean isPageComplete() {
		return isNameValid && isDescriptionValid && isProjectValid;
	}
	
	// Override to check for page complete after all
	// the page components have been initialized and set
	// to valid values
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		setPageComplete(validatePage());
	}
	
	/**
	 * Single-page wizard, so Next always stays disabled.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}
	
	public String getProfilesetName() {
		return npc.getNewProfilesetName();
	}
	
	public String getProfilesetDesc() {
		return npc.getNewProfilesetDescription();
	}
	
	public boolean copyExistingProfileset() {
		return npc.copyExistingProfileset();
	}
	
	public String getProfilesetToCopy() {
		return npc.getSelectedExistingPS();
	}

}

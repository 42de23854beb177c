/*
 * Wizard page that asks for a new name for a profile entry and decides whether the rename may
 * finish. The constructor reads the entry from the wizard and the profile definition from the
 * wizard data under "Profiles". Each completeness check re-runs validation, which also passes the
 * typed name to the wizard. Next is always disabled.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for renaming an existing profile entry
 *
 */
public class RenameProfilePage extends ValvatiaWizardPage 
{
    private ProfileDefEntry pEntry;
    private Text profileName;
    private RenameWizard rWizard;
    private ProfileDef profileDef;
    
    public RenameProfilePage(final String title, final RenameWizard wizard, final WizardData data) {
        super(title, data);
        this.setTitle(Messages.getString("RenameProfilePage.Rename_Profile"));
        this.setDescription(Messages.getString("RenameProfilePage.Rename_Description"));
        this.setPageComplete(false);
        rWizard = wizard;
        
        // The wizard must already hold the profile entry, and the data must contain a ProfileSet
        // under "Profiles".
        pEntry = rWizard.getProfileEntry();
        ProfileSet profiles = (ProfileSet)data.getObject("Profiles");
        profileDef = profiles.getProfileDef();
    }

    /**
     * @see com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage#validatePage()
     */
    protected boolean validatePage() {
        boolean bValid = false;
        
        // This reads the text field, so it works only after createControl has run; it also sends
        // every typed value to the wizard, valid or not.
        String newName = profileName.getText();
        
        // Set the new name to wizard
        rWizard.setNewName(newName);
        
        // If the names are the same, the page is not complete.
        // Otherwise the new name must be valid and not already in use.
        
        if (pEntry.getName().equals(newName))
        {
            // An unchanged name makes the page incomplete but does not change the current error
            // message.
            bValid=false;
        }
        else
        {
            if (ProfileSetContext.isSetNameValid(newName))
            {
                // A non-null lookup means another entry already uses this name, for example
                // renaming "A" to an existing "B".
                if (profileDef.getEntry(newName) != null)
                {
                    this.setErrorMessage(Messages.getString("RenameProfilePage.DuplicateNameError"));
                }
                else
                {
                    this.setErrorMessage(null);
                    bValid=true;
                }                             
            }
            else
            {
                this.setErrorMessage(Messages.getString("RenameProfilePage.NameError"));
            }            
        }
        // The result is true only when the name differs, passes the set-name check and is unused.
        return bValid;
    }

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
	    Composite container = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;

		container.setLayout(layout);

		GridData gdLeft = new GridData();
		gdLeft.widthHint = 80;
		Label availModelsLabel = createLabel(container, Messages.getString("RenameProfilePage.NewName"));
		availModelsLabel.setLayoutData(gdLeft);

		GridData gdRight = new GridData();
		gdRight.widthHint = 220;
		profileName = createText(container, "Name");
		profileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		// This later layout data replaces the FILL_HORIZONTAL data above, so the field uses the
		// fixed 220 width hint.
		profileName.setLayoutData(gdRight);
		// Because the field starts with the original name, the page starts incomplete until the
		// name is edited.
		profileName.setText(rWizard.getOriginalName());

		DesignerContext.getInstance().setHelpIDForControl(container, "profile_rename");
		this.setControl(container);
		
//		Set the default size of the wizard shell
		parent.getShell().setSize(375,220);
	}
	
	/**
	 * @see com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() 
	{
	    // Next is never enabled, regardless of whether the page is complete.
	    return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// Completeness is recomputed on every query rather than cached.
		return validatePage();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
	    return super.getNextPage();
	}
}

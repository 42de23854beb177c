/*
 * Collects a portal root directory and an admin URL, user and password for a wizard, in text
 * fields on a two-column page. createControl builds label and field pairs and marks the page
 * initialized; setupPage then fills each still-empty field once, from the shared WizardData or a
 * fixed default. validatePage rejects any empty field and only warns when the root directory does
 * not exist on disk.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.EclipseDesignerContext;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PortalAdminInfoPage extends ValvatiaWizardPage {
	
	private Label wpRootLabel;
	private Text wpRoot;
	
	private Text adminURL;
	private Text adminUser;
	private Text adminPassword;
	
	private Composite cntrl;
	/**
	 * isInitialized is set once the fields exist and isSetup once they have been filled, so
	 * setupPage does nothing before createControl or on a second call.
	 */
	private boolean isSetup = false;
	private boolean isInitialized = false;

	public PortalAdminInfoPage(WizardData data) {
		super(Messages.getString("PortalAdminInfoPage.Portal_Admin_Information_Page_1"), data);	// $NON-NLS-1$
		this.setDescription(Messages.getString("PortalAdminInfoPage.Portal_Admin_Info_Desc"));	// $NON-NLS-1$
	}

	protected boolean validatePage() {
		String errorMessage = null;
		String warningMessage = null;
		
		// Fields are checked in the order root, URL, user, password, and the first empty one sets
		// the error; null fields, as before createControl, are skipped.
		if (wpRoot != null && wpRoot.getCharCount() < 1) {
			errorMessage = Messages.getString("PortalAdminInfoPage.0");	// $NON-NLS-1$
		} else if (adminURL != null && adminURL.getCharCount() < 1) {
			errorMessage = Messages.getString("PortalAdminInfoPage.1");	// $NON-NLS-1$
		} else if (adminUser != null && adminUser.getCharCount() < 1) {
			errorMessage = Messages.getString("PortalAdminInfoPage.2");	// $NON-NLS-1$
		} else if (adminPassword != null && adminPassword.getCharCount() < 1) {
			errorMessage = Messages.getString("PortalAdminInfoPage.3");	// $NON-NLS-1$
		} else if (wpRoot != null) {
			// Reached only when no field check failed. Example: a root path that does not exist
			// gives a warning, but the page still validates as true.
			File wpsRootDir = new File(wpRoot.getText());
			
			if(!wpsRootDir.exists())
				warningMessage = Messages.getString("PortalAdminInfoPage.4");	// $NON-NLS-1$
		}
		
		
		if (errorMessage != null) {
			setErrorMessage(errorMessage);
			return false;
		} 
		if (warningMessage != null) {
			// Any earlier error is cleared so the warning becomes the visible message.
			setErrorMessage(null);
			setMessage(warningMessage, WizardPage.WARNING);
		} else {
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	public void createControl(Composite parent) {
		
		cntrl = this.createVisibleChildrenComposite(parent,2);
		wpRootLabel = createLabel(cntrl, Messages.getString("PortalAdminInfoPage.WP_Portal_Root_2")); //$NON-NLS-1$
		this.wpRoot = createMemoryChooser(cntrl,false,"wps_root_solutions","admin",true); //$NON-NLS-1$ //$NON-NLS-2$
		
		createLabel(cntrl, Messages.getString("PortalAdminInfoPage.WP_Portal_Admin_URL_4")); //$NON-NLS-1$
		this.adminURL = createMemoryText(cntrl,"wps.admin.url.solutions","admin",true); //$NON-NLS-1$ //$NON-NLS-2$
		// The layout data the helper attached is cast to GridData so the field can take the spare
		// width of its column.
		GridData gd = (GridData)this.adminURL.getLayoutData();
		gd.grabExcessHorizontalSpace=true;
		
		createLabel(cntrl, Messages.getString("PortalAdminInfoPage.WP_Portal_Admin_User_6")); //$NON-NLS-1$
		this.adminUser = createMemoryText(cntrl,"wps.admin.user.solutions","admin",true); //$NON-NLS-1$ //$NON-NLS-2$
		gd = (GridData)this.adminUser.getLayoutData();
		gd.grabExcessHorizontalSpace=true;
		
		createLabel(cntrl, Messages.getString("PortalAdminInfoPage.WP_Portal_Admin_Password_8")); //$NON-NLS-1$
		this.adminPassword = createMemoryPasswordInput(cntrl,"wps.admin.passwd.solutions","admin",true); //$NON-NLS-1$ //$NON-NLS-2$
		gd = (GridData)this.adminPassword.getLayoutData();
		gd.grabExcessHorizontalSpace=true;
		
		DesignerContext.getInstance().setHelpIDForControl(cntrl, "add_features_portal_admin_page");	// $NON-NLS-1$
		setControl(cntrl);
		// Lets setupPage run; before this point the fields are null.
		isInitialized = true;
	}
	
	public void setupPage() {
		if (!isInitialized || isSetup) return;
//	   if there's saved admin info, load it into these fields
        // Check if any of the values are empty
       	if (adminURL.getCharCount() < 1) {
       		String val = super.data.getValue("wps.admin.url"); //$NON-NLS-1$
       		if (val != null && val.length() > 0) {
       			adminURL.setText(val);
       		} else {
       			adminURL.setText("http://localhost:9081/wps/config"); //$NON-NLS-1$
       		}
       	}
       	if (adminUser.getCharCount() < 1) {
       		String val = super.data.getValue("wps.admin.user"); //$NON-NLS-1$
       		if (val != null && val.length() > 0) {
       			adminUser.setText(val);
       		} else {
       			adminUser.setText("wpsadmin"); //$NON-NLS-1$
       		}
       	}
       	if (adminPassword.getCharCount() < 1) {
       		String val = super.data.getValue("wps.admin.passwd"); //$NON-NLS-1$
       		if (val != null && val.length() > 0) {
       			// The stored password value goes through unobscurePassword before display, unlike
       			// the other three values.
       			adminPassword.setText(EclipseDesignerContext.unobscurePassword(val));
       		} else {
       			adminPassword.setText("wpsadmin"); //$NON-NLS-1$
       		}
       	}
       	if (wpRoot.getCharCount() < 1) {
       		String val = super.data.getValue("wps_root"); //$NON-NLS-1$
       		if (val != null && val.length() > 0) {
       			wpRoot.setText(val);
       		} else {
       			wpRoot.setText("c:/program files/WebSphere/PortalServer"); //$NON-NLS-1$
       		}       		
       	}
        isSetup = true;
       	return;
    }
}

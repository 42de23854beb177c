/*
 * Collects settings for an optional JSR 168 portlet WAR: whether to create it, its file name, its
 * output folder, whether to link the project to it, and a deployment folder. createControl builds
 * the widgets, binding most of them to WizardData keys such as "jsr.portlet" and
 * "jsr.portlet.name" through the base page's memory helpers, then fills in defaults and marks the
 * page initialized. setupPage fills in a default WAR name once, and setForServerType relabels the
 * page when the chosen server type changes. validatePage checks the inputs, including a clash with
 * the WPS portlet output chosen elsewhere in the wizard. The state of the create checkbox decides
 * whether the input group is enabled.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class JsrPortletPage extends ValvatiaWizardPage {
	
	// Portlet option widgets
	private Group jsrGroup;
	private Button jsrButton;
	private Composite jsrInputs;
	/**
	 * Prefix for the default WAR name built in setupPage; with server context "myapp" the name
	 * becomes "PF-myapp.war".
	 */
	public static final String JSR_168_PORTLET_PREFIX = "PF-";	
	private Text jsrPortletName;
	private Text jsrPortletLocation;
	
	private Button jsrLinkButton;

	/**
	 * Passed to every memory-backed widget created here and read only once, in the constructor.
	 */
	private boolean isModifyWebapp;
	
	/**
	 * Guards setupPage so the default name is filled in only on its first call.
	 */
	private boolean isSetup = false;
	
	/**
	 * Stays false until createControl finishes, so validatePage accepts the page while its widgets
	 * are not yet built.
	 */
	private boolean isInitialized = false;

	/**
	 * Last server type applied by setForServerType; it starts empty so that the first non-null
	 * type is always applied.
	 */
	private String serverType = "";


	/**
	 * Constructor for JsrPortletPage.
	 */
	public JsrPortletPage(WizardData data) {
		super(Messages.getString("JsrPortletPage.JSR_168_Portlet_Settings_1"), data); //$NON-NLS-1$
		setDescription(Messages.getString("PortletConfigPage.Description")); //$NON-NLS-1$
		// Requires the "wizard.isModifyWebapp" value to be present, since equals is called on it;
		// any value other than "true" counts as false.
		isModifyWebapp = data.getValue("wizard.isModifyWebapp").equals(String.valueOf(true)); //$NON-NLS-1$
	}

	/*
	 * @see WizardPage#createControl
	 */
	public void createControl(Composite parent) {

		Composite panel = createComposite(parent,2);
		
		//********** JSR option group **************
		jsrGroup = new Group(panel, SWT.NONE);
		jsrGroup.setLayout(new GridLayout(1, false));
		jsrGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		jsrGroup.setText(Messages.getString("PortletConfigPage.JSR_168_Portlet_WAR")); //$NON-NLS-1$
        
        // checkbox for creating JSR portlet
		jsrButton = createMemoryCheckBox(jsrGroup, "jsr.portlet", null, false, isModifyWebapp); //$NON-NLS-1$
		jsrButton.setText(Messages.getString("PortletConfigPage.Create_JSR_168_Portlet_WAR")); //$NON-NLS-1$
		jsrButton.addSelectionListener(
			new SelectionAdapter()
		    {
		    	public void widgetSelected(SelectionEvent e)
				{
					// Re-syncs the enabled state of the input group each time the checkbox is
					// toggled.
					setJsrControls();
				}
		    }
		);
		jsrInputs = createComposite(jsrGroup,2);
		// label and text field for JSR portletName
    	createLabel(jsrInputs, Messages.getString("PortletConfigPage.Portlet_WAR_Name")); //$NON-NLS-1$
		jsrPortletName = createText(jsrInputs, "jsr.portlet.name"); //$NON-NLS-1$
		// label and text field with browse button for JSR portlet output location
        createLabel(jsrInputs, Messages.getString("PortletConfigPage.Portlet_Output_Location")); //$NON-NLS-1$
		jsrPortletLocation = createMemoryChooser(jsrInputs, false, "jsr.portlet.output", null, isModifyWebapp); //$NON-NLS-1$
		
		// checkbox for linking the project to the JSR 168 Portlet
		jsrLinkButton = createMemoryCheckBox(jsrInputs, "link.jsr168", "wpf.servertype", false, isModifyWebapp); //$NON-NLS-1$ //$NON-NLS-2$
		jsrLinkButton.setText(Messages.getString("JsrPortletPage.Link_Project_to_JSR_Output_2")); //$NON-NLS-1$
		((GridData)jsrLinkButton.getLayoutData()).horizontalSpan = 2 ; 
		
		// label and text field with browse button for JSR portlet deployment location
		createLabel(jsrInputs, Messages.getString("JsrPortletPage.JSR_168_Portlet_WAR_Deployment_Location_3")); //$NON-NLS-1$
		createMemoryChooser(jsrInputs, false, "link.jsr168.path", "wpf.servertype", isModifyWebapp); //$NON-NLS-1$ //$NON-NLS-2$

		// Must run after all widgets exist, since it reads the location field and the checkbox.
		setDefaultValues();
		isInitialized = true;
		
		DesignerContext.getInstance().setHelpIDForControl(panel, "specify_jsr168_settings_page"); //$NON-NLS-1$
		setControl(panel);
	}

	public void setDefaultValues() {
		// Only an empty location is replaced, so a value restored from memory is kept.
		if (jsrPortletLocation.getCharCount() < 1) {
			String text = System.getProperty("user.home"); //$NON-NLS-1$
			if (text != null) {
				jsrPortletLocation.setText(text);
			}
		}
		// Applies the checkbox's initial state, which may come from memory, to the input group.
		setJsrControls();
	}

	/*
	 * Enables or disables control group based on checkbox status
	 */
	final void setJsrControls() {
		boolean enabled = jsrButton.getSelection();
		if (enabled) 
			enableControl(jsrInputs);
		else
			disableControl(jsrInputs);
	}

	/**
	 * @see ValvatiaWizardPage#validatePage()
	 */
	protected boolean validatePage() {
		// Before createControl completes, the widgets may be null, so the page is reported valid.
		if (!isInitialized)
			return true;
			
		boolean validated = true;
		String errorMessage = ""; //$NON-NLS-1$
		String warningMessage = ""; //$NON-NLS-1$
		File jsrOutputFile = null;
		
		// Nothing is checked when the JSR option is off, which clears any earlier message below.
		if (jsrGroup.isEnabled() && jsrButton.getSelection()) {
			jsrOutputFile = new File(jsrPortletLocation.getText(), jsrPortletName.getText()); 
			// Checks run in order and only the first failure is kept; an existing output file is
			// only a warning and is reached only when every earlier check passes.
			if (jsrPortletName.getCharCount() < 1) {
				errorMessage = Messages.getString("PortletConfigPage.JSR_Portlet_Name_must_be_specified"); //$NON-NLS-1$
			} else if (! jsrPortletName.getText().endsWith(".war")) { //$NON-NLS-1$
				errorMessage = Messages.getString("PortletConfigPage.Portlet_WAR_Name_must_end_with___.war___extension_2"); //$NON-NLS-1$
			} else if (jsrPortletLocation.getCharCount() < 1) {
				errorMessage = Messages.getString("PortletConfigPage.JSR_Portlet_Ouptut_Location_must_be_specified"); //$NON-NLS-1$
			} else if (! new File(jsrPortletLocation.getText()).exists()) {
				errorMessage = Messages.getString("PortletConfigPage.JSR_Portlet_Output_Location_does_not_exist"); //$NON-NLS-1$
			} else if (jsrOutputFile.exists()) {
				warningMessage = Messages.getString("PortletConfigPage.PortletExistsWarning"); //$NON-NLS-1$
			}

			// Runs after the chain above and overrides its message. If the WAR name equals
			// "wps.portlet.name" and the output folder compares equal to "wps.portlet.output",
			// both portlets would write the same file; for example, "PF-myapp.war" in the same
			// folder for both gives this error.
			if (jsrOutputFile.getName().equals(data.getValue("wps.portlet.name"))) { //$NON-NLS-1$
				String wpsFile = data.getValue("wps.portlet.output"); //$NON-NLS-1$
				if (wpsFile != null && wpsFile.length() > 0 && 
						jsrOutputFile.getParentFile().compareTo(new File(wpsFile)) == 0)
						errorMessage = Messages.getString("JsrPortletPage.WPS_and_JSR_168_portlet_name_and_output_locations_cannot_be_identical._1"); //$NON-NLS-1$
			}
		}

		// An error blocks the page; a warning is shown but the page still validates.
		if (errorMessage.length() > 0) {
			setMessage(errorMessage, WizardPage.ERROR);
			validated = false;
		} else if (warningMessage.length() > 0) {
			setMessage(warningMessage, WizardPage.WARNING);
		} else {
			setMessage(null, WizardPage.NONE);
		}
		
		return validated;
	}
		
	public void setupPage() {
		if (isSetup)
			return;

		// Runs at display time rather than in createControl so the server context entered on an
		// earlier page is available; a name the user has already typed is left alone.
		if (jsrPortletName.getCharCount() < 1) {
			// set the JSR168 portlet name when dialog is shown (so we can get the name from page 1)
			String portletName = JSR_168_PORTLET_PREFIX + data.getValue("valvatia.designer.serverAppContext") + ".war"; //$NON-NLS-1$ //$NON-NLS-2$
			jsrPortletName.setText(portletName);
		}
		
		isSetup = true;
	}
	
	public void setForServerType() {
		String sType = data.getValue("wpf.servertype"); //$NON-NLS-1$
		
		// Skips the relabel when the type is missing or unchanged.
		if (sType == null || sType.equals(serverType))
			return;

		serverType = sType;
		
		// The three embedded test server types get the alternate description and group label;
		// every other type gets the defaults also set in the constructor and in createControl.
		if ("Embedded Test Portal Server".equals(sType) || //$NON-NLS-1$
		    "Embedded Test Portal Server PTK 5.0.2.2".equals(sType) || //$NON-NLS-1$
			"Embedded Test Application Server".equals(sType)){ //$NON-NLS-1$
			setDescription(Messages.getString("JsrPortletPage.altDescription")); //$NON-NLS-1$
			jsrGroup.setText(Messages.getString("JsrPortletPage.altJsrGroupLabel")); //$NON-NLS-1$
		} else {
			setDescription(Messages.getString("PortletConfigPage.Description")); //$NON-NLS-1$
			jsrGroup.setText(Messages.getString("PortletConfigPage.JSR_168_Portlet_WAR")); //$NON-NLS-1$
		}
	}	
}

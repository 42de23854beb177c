/*
 * Builds a wizard page that gathers settings for generating an Oracle portlet EAR and, optionally,
 * deploying it automatically. createControl lays out the widgets through base-class helpers tied
 * to wizard data keys, and it hooks listeners so that the two checkboxes switch the dependent
 * inputs on or off. validatePage checks the root, output and context entries and shows the first
 * error, or a warning if the EAR already exists. setupPage fills empty fields with defaults only
 * once. The EAR file name always comes from the current provider-context text, and both validation
 * and the control-locking logic use it.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.wizards.publish.PublishHelper;

import java.io.File;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class is a wizard page which presents the portlet configuration panel.
 */
public class OraclePortletConfigPage extends ValvatiaWizardPage {
   
    public static final String ORACLE_PORTLET_PREFIX = "PF-";
    public static final String ORACLE_HOME_PROP = "WPS_HOME=";
    private Composite panel;
    private Label oracleRootLabel;
    private Text txt_OracleRoot;
    private Text txt_OracleProviderContext;
    private Text txt_OraclePortletOutputLocation;
    private Text txt_OracleAdminUrl;
    private Text txt_OracleAdminPasswd;
    private Text txt_OracleProviderPort;
    private Button bt_OracleButton;
    private Label oracleOutputLabel;
    private Label jsrOutputLabel;
    private Text txt_OracleOutputTxt;
    private Button bt_OracleAdmin;
    private Composite oracleAdminInputs;
    private Group oracleGroup;
    private Group oracleAdminGroup;
    private Composite oracleInputs;
    private Composite portletTypeRadioBox;
    /**
     * Set in the constructor and read in createControl and setOracleControls to decide whether
     * installed-EAR rows are shown and whether inputs get locked.
     */
    private boolean isModifyWebapp = false;
    /**
     * Stays false until createControl finishes, so validatePage does nothing while the widgets are
     * still null or half built.
     */
    private boolean isInitialized = false;
    /**
     * Makes setupPage run its defaulting logic only on the first call.
     */
    private boolean isSetup = false;
    private String currentServerType = Messages.getString("PortletConfigPage._1");
    private String currentOracleRoot = "";
    
    /**
     * creates the page by setting:
     * page title
     * page description
     * whether this is a new or existing project
     */
    public OraclePortletConfigPage(WizardData data) {
        super(Messages.getString("OraclePortletConfigPage.Title"),data);
        setDescription(Messages.getString("OraclePortletConfigPage.Description"));
        // Only the exact lowercase text "true" sets the flag, because String.equals is
        // case-sensitive, so a stored "TRUE" would leave it false.
        isModifyWebapp = data.getValue("wizard.isModifyWebapp").equals(String.valueOf(true));
    }

    /**
     * This method creates all of the GUI elements on the page
     * 
     */
    public void createControl(Composite parent) {
        panel = createVisibleChildrenComposite(parent,1);
        
        oracleGroup = new Group(panel, SWT.NULL);
        oracleGroup.setLayout(new GridLayout(1, false));
        oracleGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        oracleGroup.setText(Messages
                .getString("OraclePortletConfigPage.Oracle_Portlet_WAR")); //$NON-NLS-1$

        // The listener re-runs setOracleControls on every click, so the input and admin sections
        // follow this checkbox's state.
        bt_OracleButton = createMemoryCheckBox(oracleGroup, "oracle.portlet", null,false,isModifyWebapp);
        bt_OracleButton.setText(Messages
                .getString("OraclePortletConfigPage.Create_Oracle_Portlet_WAR")); //$NON-NLS-1$
        bt_OracleButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setOracleControls();
            }
        });
        oracleInputs = createVisibleChildrenComposite(oracleGroup, 2);
        oracleRootLabel = createLabel(oracleInputs,Messages
                .getString("OraclePortletConfigPage.Oracle_Root")); //$NON-NLS-1$
        txt_OracleRoot = createMemoryChooser(oracleInputs,false,"oracle_root",null,isModifyWebapp);
        createLabel(oracleInputs,Messages.getString("OraclePortletConfigPage.EAR_Context")); //$NON-NLS-1$
        txt_OracleProviderContext = createText(oracleInputs, "oracle.provider.context");
        createLabel(oracleInputs,Messages
                .getString("OraclePortletConfigPage.Portlet_Output_Location")); //$NON-NLS-1$
        txt_OraclePortletOutputLocation = createMemoryChooser(oracleInputs,false,"oracle.portlet.output",null,isModifyWebapp);

        // This row exists only when modifying a webapp that already has the Oracle portlet
        // enabled, so txt_OracleOutputTxt can stay null and later code checks for that.
        if (isModifyWebapp && super.data.getBoolean("oracle.portlet")){
            oracleOutputLabel = createLabel(oracleInputs,Messages
                    .getString("OraclePortletConfigPage.Installed_Oracle_Portlet_WAR_Location_1")); //$NON-NLS-1$
            txt_OracleOutputTxt = createMemoryChooser(oracleInputs,false,"link.oracle.path","valvatia.designer.project.serverType",isModifyWebapp);
        }
        /** oracle admin */
        oracleAdminGroup = new Group(oracleGroup, SWT.NULL);
        oracleAdminGroup.setLayout(new GridLayout(1, false));
        oracleAdminGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        bt_OracleAdmin = createMemoryCheckBox(oracleAdminGroup,"do.oracle.admin","valvatia.designer.project.serverType",false,isModifyWebapp);
        bt_OracleAdmin.setText(Messages.getString("OraclePortletConfigPage.AutoDeployButton"));
        bt_OracleAdmin.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setOracleAdminInputs();
                }
        });
        oracleAdminInputs = createComposite(oracleAdminGroup,2);
        
        createLabel(oracleAdminInputs,Messages.getString("OraclePortletConfigPage.Admin_URL_3"));
        txt_OracleAdminUrl = createMemoryText(oracleAdminInputs,"oracle.admin.url","valvatia.designer.project.serverType",isModifyWebapp);
        
        ((GridData) txt_OracleAdminUrl.getLayoutData()).grabExcessHorizontalSpace = true;
        createLabel(oracleAdminInputs,Messages.getString("OraclePortletConfigPage.Admin_Password_5"));
        txt_OracleAdminPasswd = createMemoryPasswordInput(oracleAdminInputs,"oracle.admin.passwd","valvatia.designer.project.serverType",isModifyWebapp);
        createLabel(oracleAdminInputs,Messages.getString("OraclePortletConfigPage.Portlet_Provider_Port"));
        txt_OracleProviderPort = createMemoryText(oracleAdminInputs,"oracle.provider.port","valvatia.designer.project.serverType",isModifyWebapp);
        Button testButton = createPushButton(oracleAdminInputs, Messages.getString("OraclePortletConfigPage.Test_Inputs_2"));
        testButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    checkPortalInfo();
                }
        });

        // Runs before isInitialized is set, so any validation triggered by these enablement
        // changes returns true immediately.
        setDefaultValues();
        isInitialized = true;
        DesignerContext.getInstance().setHelpIDForControl(panel,"oracle_provider_ear_settings");
        setControl(panel);
    }
    

    /**
     * Perform any additional page completion validation. 
     * If the page is not complete, or the page's controls 
     * have not been created yet, this returns true.
     * 
     * @return true if the page is complete.
     */
    protected boolean validatePage() {
        if (!isInitialized)
           return true;

        // Enablement is re-synced first because the lock below depends on whether the EAR exists,
        // and that can change between validations.
        setOracleControls();
        
        
        //if Oracle supported and the user wants to generate oracle portlet output
        boolean enableAdmin = true;
        boolean validated = true;
        String errorMessage = "";
        String warningMessage = "";
        super.data.getValue("valvatia.designer.project.serverType");
        panel.layout(true);
        String output = txt_OraclePortletOutputLocation.getText();
        File oc4jOutputFile = null;
        // When the group is disabled or the checkbox is cleared, no checks run and the page is
        // valid with no message.
        if (oracleGroup.isEnabled() && bt_OracleButton.getSelection()){
        	// For example, output "/tmp" and context "pf-app" give /tmp/pf-app.ear, which is
        	// tested for existence further down.
        	oc4jOutputFile = new File(txt_OraclePortletOutputLocation.getText(),getEarFileFromContext());
        	String oracleRootFile = txt_OracleRoot.getText();
        	int rootFileLength = oracleRootFile.length();
            // A root of zero or one character skips the existence check, so an empty root is
            // allowed here and caught later only when $server_root$ needs it.
            if (rootFileLength > 1 && !new File(oracleRootFile).exists()){
                errorMessage = Messages.getString("OraclePortletConfigPage.Oracle_Root_Location_does_not_exist"); //$NON-NLS-1$                                                    
            } else if ( txt_OraclePortletOutputLocation.getCharCount() < 1 ) {
                errorMessage = Messages.getString("OraclePortletConfigPage.ORACLE_Portlet_Output_Location_must_be_specified"); //$NON-NLS-1$
            } else if ( bt_OracleAdmin.isEnabled() && bt_OracleAdmin.getSelection() && txt_OracleAdminPasswd.getCharCount() == 0 ) {
                    errorMessage = Messages.getString("OraclePortletConfigPage.Admin_Password_must_be_specified._5"); //$NON-NLS-1$
            } else if ("Oracle Standalone OC4J".equals(super.data.getValue("valvatia.designer.project.serverType")) &&
                      txt_OracleProviderContext.getText().equals(super.data.getValue("valvatia.designer.serverAppContext"))){
            	errorMessage = Messages.getString("OraclePortletConfigPage.EAR_Context_must_1"); 
            } else if (txt_OraclePortletOutputLocation != null && txt_OracleRoot != null) {
    			// check that we aren't putting the output of the Oracle portlet project into the oracle applications folder
    			File oc4jAppDir = new File(txt_OracleRoot.getText(),"applications");
    			File outputDir = new File(txt_OraclePortletOutputLocation.getText());
    			// Both paths are made canonical so that forms like relative or redundant segments
    			// still compare equal; any exception leaves the check silently passed.
    			try {
    				if (oc4jAppDir.getCanonicalPath().equals(outputDir.getCanonicalPath())) {
    					errorMessage = Messages.getString("OraclePortletConfigPage.0");
    				}
    			} catch (Exception e) {
    				// skip if errors
    			}
            }
            
            if (errorMessage.length() <= 0) {
	            // The path checks run only if no earlier error was found, so the user sees one
	            // message at a time.
	            if (output.startsWith("$server_root$")) {
	            	if (oracleRootFile.length() < 1) {
	            		errorMessage = Messages.getString("OraclePortletConfigPage.Cannot_resolve_Portlet_Output_Location._Specify_Oracle_Root_or_full_path_for_Portlet_Output_Location._1");
	            	} else {
	            		// The token and one separator character are skipped;
	            		// "$server_root$/applications" (token length 13, so index 14) becomes
	            		// "applications" under the root. Math.min stops an out-of-range index when
	            		// the text is exactly the token.
	            		output = output.substring(Math.min("$server_root$".length() + 1, output.length()));
	            		oc4jOutputFile = new File(new File(oracleRootFile,output), getEarFileFromContext());
	            		if (!(new File(oracleRootFile,output)).exists()) {
	            			errorMessage = Messages.getString("OraclePortletConfigPage.Oracle_Portlet_Output_Location_does_not_exist");            			
	            		}
	            	}
	            } else if (!new File(txt_OraclePortletOutputLocation.getText()).exists()) {
	                errorMessage = Messages.getString("OraclePortletConfigPage.Oracle_Portlet_Output_Location_does_not_exist"); //$NON-NLS-1$
	            }
            }
            
            // An existing EAR produces only a warning, so the user can still continue and
            // overwrite it. Warnings are joined with a newline and asterisk.
            if (oc4jOutputFile.exists()) {
                String newMessage = Messages.getString("PortletConfigPage.PortletExistsWarning"); //$NON-NLS-1$
                if ( warningMessage.length() == 0 ) warningMessage = newMessage;
                else              warningMessage += "\n*" + newMessage; //$NON-NLS-1$ // add asterisk in case runs off side of screen
            }
        }
        
        currentOracleRoot = txt_OracleRoot.getText();

        // now set account for warnings or errors if present
        panel.layout(true);
        // An error takes precedence over a warning; only an error makes the page invalid.
        if ( errorMessage.length() > 0 ) {
            setMessage(errorMessage,DialogPage.ERROR);
            validated = false;
        } else if ( warningMessage.length() > 0 ) {
            setMessage(warningMessage,DialogPage.WARNING);
        } else setMessage(null,DialogPage.NONE); //$NON-NLS-1$
        return validated;
    }
    
    /**
     * This method resets viewers and input fields to default values for
     * this screen
     */
    public void setDefaultValues() {
       setOracleControls();
    }
        
    /**
     * Enables or disables the inputs and admin group to match the main checkbox. It does not read
     * the admin checkbox; that is handled only by setOracleAdminInputs on click.
     */
    final void setOracleControls() {
        boolean enabled = bt_OracleButton.getSelection();
        //if the user wants to generate the Oracle portlet
        if (enabled) {
            enableControl(oracleInputs);
            enableControl(oracleAdminGroup);
            //lock the context and output location once the EAR is installed
            if (isModifyWebapp) {
                // While modifying a webapp, finding <root>/applications/<context>.ear means the
                // EAR is installed, so the context and output locations are locked to keep them
                // matching the deployed file.
                File oc4jOutputFile = new File(txt_OracleRoot.getText() + "/applications", getEarFileFromContext());
                if (oc4jOutputFile.exists()) {
                    disableControl(txt_OracleProviderContext);
                    // The parent composite is toggled rather than the text alone, so the whole
                    // chooser row changes state together.
                    disableControl(txt_OraclePortletOutputLocation.getParent());
                    if (txt_OracleOutputTxt != null)
                        disableControl(txt_OracleOutputTxt.getParent());
                } else {
                    enableControl(txt_OracleProviderContext);
                    enableControl(txt_OraclePortletOutputLocation.getParent());
                    
                    if (txt_OracleOutputTxt != null) {
                        enableControl(txt_OracleOutputTxt.getParent());
                    }
                }
            }
           
        } else {
            disableControl(oracleInputs);
            // The output text is disabled on its own as well as through its container, so it ends
            // up disabled directly too.
            disableControl(txt_OraclePortletOutputLocation);
            disableControl(oracleAdminGroup);
        }
    }
    
    final void setOracleAdminInputs() {
        //enable automatic portlet deployment
        boolean enableGroup = bt_OracleAdmin.getSelection();
        if (enableGroup)
           enableControl(oracleAdminInputs);
        else{
           disableControl(oracleAdminInputs);
        }
           
    }

    /**
     * Fills only empty fields, so values already restored from the wizard data or typed by the
     * user are kept.
     */
    public void setupPage( ) {
        // avoid double calls
        if ( isSetup ) return;
        isSetup = true;
        super.data.getValue("valvatia.designer.project.serverType");
        if (txt_OracleRoot.getCharCount() < 1) {
            txt_OracleRoot.setText("c:/oc4j/j2ee/home");
        }

        if (txt_OraclePortletOutputLocation.getCharCount() < 1) {
            // Defaults to the JVM temp directory in canonical form, falling back to the raw
            // property if canonicalization fails, or to "c:/" if the property is missing.
            String defOutputLoc = System.getProperty("java.io.tmpdir");
            if (defOutputLoc == null) defOutputLoc = "c:/";
            else {
                try {
                    defOutputLoc = new File(defOutputLoc).getCanonicalPath();
                } catch (Exception e) {
                    // leave as is
                }
            }
            txt_OraclePortletOutputLocation.setText(defOutputLoc);
        }
        
        if (txt_OracleAdminUrl.getCharCount() < 1) {
        	StringBuffer buffer = new StringBuffer("ormi://");
            buffer.append(super.data.getValue("valvatia.designer.serverHostName"));
            buffer.append(":23791");
            txt_OracleAdminUrl.setText(buffer.toString());
        }
        
        if (txt_OracleAdminPasswd.getCharCount() > 0) {
            // A stored password is run through EclipseDesignerContext.unobscurePassword for
            // editing; a null result leaves the field text unchanged.
            String passwd = EclipseDesignerContext.unobscurePassword(txt_OracleAdminPasswd.getText());
            if (passwd != null) {
                txt_OracleAdminPasswd.setText(passwd);
            }
        }
        
        if (txt_OracleProviderContext.getCharCount() < 1) {
            // The default context prefixes the server app context, so "app" becomes "pf-app" and
            // the EAR name becomes pf-app.ear.
            txt_OracleProviderContext.setText("pf-" + super.data.getValue("valvatia.designer.serverAppContext"));
        }
        
        if (txt_OracleProviderPort.getCharCount() < 1) {
            txt_OracleProviderPort.setText("8888");        
        }

        panel.layout(true);
    }

  /**
   * Sends the current field values, plus the host parsed from the admin URL, to PublishHelper for
   * a live check; it does not change the page's validation state.
   */
  final void checkPortalInfo() {
    PublishHelper.checkOracleInfo(txt_OracleAdminUrl.getText(), 
                                  txt_OracleAdminPasswd.getText(), 
                                  txt_OracleRoot.getText(),
                                  getServerHost(), 
                                  txt_OracleProviderPort.getText());
  }
    
    // extracts the host name from an admin URL such as ormi://host:port
    private String getServerHost(){
	  String ret = txt_OracleAdminUrl.getText();
	  if (ret != null && ret.length() > 0){
	  	int startIndex = ret.indexOf("//");
	  	if (startIndex > 0){
			ret = ret.substring(startIndex + 2);
	  	}
	  	int endIndex = ret.indexOf(":");
	  	if (endIndex > 0){
			ret = ret.substring(0,endIndex);
	  	}
	  }
	  return ret;
    }
    
    /**
     * Nothing is trimmed or checked, so an empty context gives the bare name ".ear".
     */
    private String getEarFileFromContext(){
		String context = txt_OracleProviderContext.getText();
	    return context + ".ear";
    }
}

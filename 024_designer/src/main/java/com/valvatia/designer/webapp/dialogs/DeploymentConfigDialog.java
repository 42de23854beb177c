/*
 * Builds a JFace dialog that creates or edits one deployment configuration held as a Properties
 * set. The server-type combo picks a Properties entry from configsHash, or keeps the edited set in
 * edit mode, and serverTypeChanged swaps a portal-server or app-server input page into the
 * PageBook according to its wpf.servertype value. getConfigInputs writes the widget values back
 * into selectedProps. The test buttons and okPressed pass that set to DeploymentUtils checks, and
 * only when a check passes is it handed to the Handler, whose ok result decides whether the dialog
 * closes. Widget fields are created per page, so the methods that read them depend on which page
 * was built last.
 */
package com.valvatia.designer.webapp.dialogs;

import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.util.SimpleObscureHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.PageBook;

/**
 * The package-private fields are the state shared between the page builders, the listeners,
 * getConfigInputs and okPressed; a field belonging to a page that was never built stays null or
 * keeps its earlier value.
 */
public class DeploymentConfigDialog extends Dialog
{
    Composite dialogComposite = null;
    
    /**
     * The input page currently shown in the PageBook; it is disposed before a replacement is built
     * so only one input page's widgets stay alive.
     */
    Composite changeComp = null;
    
    Composite portletAPI;

    Handler handler;

    PageBook pbComposite;
    
    Text name;

    Combo serverTypeCombo;

    Combo serverInstance;

    Text installedAppsDir;

    Text serverPort;

    Text serverHost;

    Text wpRoot;
    
    Label wpRootLabel;

    Text warLocation;    
    
    Label c2aLabel;

    Text c2aLibDir;

    Text adminUrl;

    Text adminUser;

    Text adminPw;

    Text jreHome;

    Text description;
    
    Label nameError;

    /**
     * Filled by DeploymentUtils.getPlatformDefs while the combo is built, and looked up in
     * serverTypeChanged with the combo's item text as key.
     */
    HashMap configsHash = new HashMap();

    /**
     * In new mode this is replaced on every type change by the configsHash entry; in edit mode it
     * is the set passed to the constructor. getConfigInputs writes straight into this object.
     */
    Properties selectedProps = new Properties();

    Button autoDeploy;

    Button serverAvailable;

    String serverType;

    String serverName;

    boolean isNameValid;

    /**
     * True only while a portal or app-server page is shown; updateOKButton uses it as the sole
     * condition for enabling OK.
     */
    boolean isServerSet = false;
    
    /**
     * isJSR and isJSR4WP are always assigned together and to the same value in this class.
     */
    boolean isJSR = false;
	
	boolean isJSR4WP = false; 
    
    boolean isRAD = false;
    
    String portletApiTarget;
    
    String webXmlFile;
    
    Button testWAS;
    
    Button testWP;

    /**
     * Passed to getPlatformDefs to choose the combo entries; only the three-argument constructor
     * sets it, otherwise it stays 0.
     */
    private int configType;
    
    private boolean bEdit;
    
    private SimpleObscureHandler soh = new SimpleObscureHandler();
    
    /**
     * Static, so one value is shared by every instance; the test buttons, setTestPass and
     * okPressed all write it, and okPressed reads it to decide whether a connection test is run.
     */
    static boolean testpass = false;

    /**
     * New-configuration mode with configType left at 0.
     */
    public DeploymentConfigDialog(Shell parentShell, Handler handler)
    {
        super(parentShell);
        this.handler = handler;
        bEdit = false;
    }
    
    public DeploymentConfigDialog(Shell parentShell, Handler handler, int type)
    {
        super(parentShell);
        this.handler = handler;
        configType = type;
        bEdit = false;
    }

    /**
     * Edit mode: the given set becomes selectedProps and later receives the edited values;
     * configType stays 0.
     */
    public DeploymentConfigDialog(Shell parentShell, Handler handler, Properties configProps){
    	super(parentShell);
        this.handler = handler;
        selectedProps = configProps;
        bEdit = true;
    }

    /**
     * Builds the name, description and server-type controls, then a PageBook that starts on the
     * info page. It returns the PageBook rather than dialogComposite.
     */
    public Control createDialogArea(Composite parent)
    {
        dialogComposite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        dialogComposite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;

        dialogComposite.setLayoutData(gd);

        // xx config name xx
        DialogHelper.createLabel(dialogComposite, Messages
                .getString("DeploymentConfigDialog.configNameTxt"));
        name = DialogHelper.createTextInput(dialogComposite);
        // updateOKButton looks only at isServerSet, so the name's content does not itself change
        // the OK button state.
        name.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateOKButton();
            }
        });
        
        //xx config description xx
        DialogHelper.createLabel(dialogComposite, Messages.getString("DeploymentConfigDialog.description"));
        GridData dData = new GridData(GridData.FILL_HORIZONTAL);
        dData.heightHint = 30;
        description = new Text(dialogComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        description.setLayoutData(dData);

        // xx server type xx
        DialogHelper.createLabel(dialogComposite, Messages
                        .getString("DeploymentConfigDialog.serverType"));
        // The same call supplies the combo items and fills configsHash, so every item has an entry
        // to look up.
        serverTypeCombo = DialogHelper.createTypesSelect(dialogComposite, DeploymentUtils.getPlatformDefs(configsHash, configType));
        serverTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // serverTypeChanged runs first so isServerSet is already current when
                // updateOKButton reads it.
                serverTypeChanged(serverTypeCombo.getText());
                updateOKButton();
            }
        });

        // xx skeleton composite xx
        Group outputGroup = new Group(dialogComposite, SWT.NONE);
        outputGroup.setLayout(new GridLayout(1, false));
        GridData gData = new GridData(GridData.FILL_HORIZONTAL);
        gData.horizontalSpan = 2;
        outputGroup.setLayoutData(gData);
        outputGroup.setText(Messages.getString("DeploymentConfigDialog.ConfigInputs"));
        pbComposite = new PageBook(outputGroup, SWT.NONE);
        GridData gd2 = new GridData(GridData.FILL_BOTH);
        gd2.horizontalSpan = 2;
        gd2.heightHint = 250;
        gd2.widthHint = 500;
        pbComposite.setLayoutData(gd2);
        
        pbComposite.setVisible(true);
        pbComposite.showPage(createInfoPage(pbComposite, ""));
        
        return pbComposite;
    }

    /**
     * Replaces the shown input page with the one matching the selected configuration. Example: an
     * entry whose wpf.servertype is "portalserver" gets the portal page and isServerSet becomes
     * true; any other value gets the info page with the not-recognized message and OK is disabled.
     */
    final void serverTypeChanged(String selected)
    {
        if (changeComp != null)
        {
            // Disposing first keeps the previous type's widgets from remaining in the PageBook.
            changeComp.dispose();
        }

        changeComp = null;
        
        if (!bEdit) {
            // An item with no entry in configsHash yields null and leads to the plain info page
            // below.
            selectedProps = (Properties) configsHash.get(selected);
        }
        
        if (selectedProps != null)
        {
    		// serverType and serverName are kept in fields because getConfigInputs, okPressed and
    		// the page builders branch on them later.
    		serverType = selectedProps.getProperty("wpf.servertype");
    		serverName = selectedProps.getProperty("wpf.servername");
            if (serverType.equals("portalserver"))
            {
                changeComp = createPortalServerComposite(pbComposite);
                isServerSet = true;
            }
            else if (serverType.equals("appserver"))
            {
                changeComp = createAppServerComposite(pbComposite);
                isServerSet = true;
            }
            else
            {
                // server type not supported
                changeComp = createInfoPage(pbComposite, Messages
                                .getString("DeploymentConfigDialog.serverTypeNotRecognized"));
                isServerSet = false;
            }
        }
        else
        {
            // Instructional Message
            changeComp = createInfoPage(pbComposite, "");
            isServerSet = false;
        }

        pbComposite.setVisible(true);
        pbComposite.showPage(changeComp);
    }

    /**
     * Builds a read-only page: the given text as a header line, followed by fixed message lines
     * separated by blank labels.
     */
    private Composite createInfoPage(Composite parent, String text )
    {
        Composite inputComp = DialogHelper.createVisibleChildrenComposite(parent, 2);
        inputComp.setLayout(new GridLayout(1, false));
        inputComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        DialogHelper.createLabel(inputComp, text);
        DialogHelper.createLabel(inputComp, "");
        DialogHelper.createLabel(inputComp, Messages
                        .getString("DeploymentConfigDialog.0"));

        DialogHelper.createLabel(inputComp, Messages
                        .getString("DeploymentConfigDialog.1"));
        DialogHelper.createLabel(inputComp, "");
        DialogHelper.createLabel(inputComp, Messages
                        .getString("DeploymentConfigDialog.2"));
        DialogHelper.createLabel(inputComp, Messages
                        .getString("DeploymentConfigDialog.3"));
        DialogHelper.createLabel(inputComp, Messages
                        .getString("DeploymentConfigDialog.5"));
        DialogHelper.createLabel(inputComp, "");
        DialogHelper.createLabel(inputComp, Messages
                        .getString("DeploymentConfigDialog.4"));

        return inputComp;
    }

    /**
     * Builds the portal input page. A server name starting with "RAD" sets isRAD, and then the
     * wproot, auto-deploy, JRE, admin and test controls are not created, so those fields keep
     * whatever they held before.
     */
    private Composite createPortalServerComposite(Composite parent )
    {
    	boolean showC2AInput = false;
    	isRAD = serverName.startsWith("RAD");
        Composite inputComp = DialogHelper.createVisibleChildrenComposite(parent, 2);
        inputComp.setLayout(new GridLayout(2, false));
        inputComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        String [] portletAPIs = {
        		Messages.getString("DeploymentConfigDialog.javaStandardButtonTxt"), //$NON-NLS-1$
        		Messages.getString("DeploymentConfigDialog.WPNativeButtonTxt")};  //$NON-NLS-1$

		String [] portletAPIData = {"isJSR", "isWPApi"};  //$NON-NLS-1$ //$NON-NLS-2$	
		String selected;

		// Only the exact string "true" selects the isJSR branch; an absent or different value
		// selects isWPApi and shows the c2a input.
		if("true".equals(selectedProps.getProperty("isJSR"))) {
			selected = "isJSR";
			showC2AInput = false;
			this.isJSR = true;
			this.isJSR4WP = true;
			this.webXmlFile = "web.xml.portlet.standard";
			this.portletApiTarget = "buildStandardPortletWar";
		} else {
			selected = "isWPApi";
			showC2AInput = true;
			this.isJSR = false;  
			this.isJSR4WP = false;  
			this.webXmlFile = "web.xml.portlet.wpnative";
			this.portletApiTarget =  "buildWPNativePortletWar";
		}


        DialogHelper.createLabel(inputComp,Messages.getString("DeploymentConfigDialog.portletAPILabel"));  //$NON-NLS-1$
        // The listener sets the same four fields as the initial branch above and toggles the c2a
        // row, so getConfigInputs always reflects the last radio choice.
        portletAPI = DialogHelper.createRadioButton(inputComp, portletAPIs, portletAPIData, selected, new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Any button data other than "isJSR" takes the native branch.
        		if(e.widget.getData().equals("isJSR")) {  //$NON-NLS-1$
        			isJSR = true;
        			isJSR4WP = true;
        			webXmlFile = "web.xml.portlet.standard";  
        			portletApiTarget = "buildStandardPortletWar";  //$NON-NLS-1$
        			showC2AInput(false);
        		} else {
        			isJSR = false;
        			isJSR4WP = false;
        			webXmlFile = "web.xml.portlet.wpnative";  
        			portletApiTarget = "buildWPNativePortletWar";  //$NON-NLS-1$
        			showC2AInput(true);
        		}
        	}

        });
		if (!isRAD) {
	        wpRootLabel = DialogHelper.createLabel(inputComp, 
	                    Messages.getString("DeploymentConfigDialog.WPRootLabel")); //$NON-NLS-1$
	        wpRoot = DialogHelper.createDirectoryPicker(inputComp);
	        wpRoot.setText(selectedProps.getProperty("wpf.wproot"));		  //$NON-NLS-1$ 
		} 

    	c2aLabel = DialogHelper.createLabel(inputComp, 
                    Messages.getString("DeploymentConfigDialog.c2aLibLabel")); //$NON-NLS-1$
        c2aLibDir = DialogHelper.createDirectoryPicker(inputComp);
        String c2aPath = selectedProps.getProperty("c2a.lib.dir");
        // The c2a directory is filled in only when the property exists.
        if (c2aPath != null) {
        	c2aLibDir.setText(c2aPath);
        }
    	// Must come after both c2aLabel and c2aLibDir exist, because showC2AInput uses both of
    	// them.
    	showC2AInput(showC2AInput);

    	if (!isRAD) {

	        DialogHelper.createLabel(inputComp, 
	                    Messages.getString("DeploymentConfigDialog.autoDeployLabel")); //$NON-NLS-1$
	        autoDeploy = DialogHelper.createCheckBox(inputComp);
	        // Boolean.valueOf yields true only for "true" ignoring case, so a missing property
	        // leaves the box unchecked.
	        autoDeploy.setSelection(Boolean.valueOf(selectedProps.getProperty("wpf.autodeploy"))); //$NON-NLS-1$
	        autoDeploy.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                setAutoDeployInputs(autoDeploy.getSelection());
	            }
	        });
	
	        DialogHelper.createLabel(inputComp, Messages
	                        .getString("DeploymentConfigDialog.6")); //$NON-NLS-1$
	        jreHome = DialogHelper.createDirectoryPicker(inputComp);
	        if (bEdit) {
	        	// jre.home is saved with a trailing "/"; this strips it for display, for example
	        	// "C:\jdk\bin/" becomes "C:\jdk\bin". Any other "/" in the path is kept as
	        	// it is.
	        	jreHome.setText(selectedProps.getProperty("jre.home").replaceFirst("/$", "").trim()); //$NON-NLS-1$
	        } else {
	        	// New configurations get a default from getJreHome, which can be empty.
	        	jreHome.setText(getJreHome());
	        }
	
	        DialogHelper.createLabel(inputComp, 
	                    Messages.getString("DeploymentConfigDialog.AdminUrlLabel")); //$NON-NLS-1$
	        adminUrl = DialogHelper.createTextInput(inputComp);
	        adminUrl.setText(selectedProps.getProperty("wps.admin.url"));  //$NON-NLS-1$
	
			DialogHelper.createLabel(inputComp, 
						Messages.getString("DeploymentConfigDialog.AdminUserLabel")); //$NON-NLS-1$
			adminUser = DialogHelper.createTextInput(inputComp);
			String adminText = selectedProps.getProperty("wps.admin.user"); //$NON-NLS-1$
			if(bEdit && (adminText != null)) {
				adminUser.setText(adminText);
			}
	
			DialogHelper.createLabel(inputComp, 
						Messages.getString("DeploymentConfigDialog.AdminPasswordLabel")); //$NON-NLS-1$
			adminPw = DialogHelper.createTextInput(inputComp);
			adminPw.setEchoChar('*');			
			String pwText = selectedProps.getProperty("wps.admin.passwd"); //$NON-NLS-1$
			// In edit mode the stored password is passed through unobscure before it is shown
			// masked.
			if (bEdit && pwText.length() > 1) {
	            adminPw.setText(soh.unobscure(pwText));
			}
	
	
	        testWP = new Button(inputComp, SWT.PUSH);
	        testWP.setText(Messages.getString("DeploymentConfigDialog.7")); //$NON-NLS-1$
	        // Run portal connection test
	        testWP.addSelectionListener(new SelectionAdapter()
	        {
	            public void widgetSelected(SelectionEvent e)
	            {
                    // Resetting first means that if the test call throws, testpass is left false
                    // rather than keeping an earlier pass.
                    testpass = false;
	                // A passing result makes the next okPressed skip the connection test.
	                testpass = DeploymentUtils.testPortalInputs(getShell(), getConfigInputs(), true);
	            }
	        });
		
	        // Runs last because setAutoDeployInputs touches jreHome, adminUrl, adminUser, adminPw,
	        // testWP and wpRootLabel, which are all created above.
	        setAutoDeployInputs(autoDeploy.getSelection());
		}
        
        return inputComp;
    }
    
    /**
     * Only valid after a non-RAD portal page has been built, since every widget it touches exists
     * only there. Checking auto deploy enables the admin inputs and switches the wproot label to a
     * different message key.
     */
    final void setAutoDeployInputs(boolean show){
        jreHome.setEnabled(show);
        adminUrl.setEnabled(show);
        adminUser.setEnabled(show);
        adminPw.setEnabled(show);
        testWP.setEnabled(show);
        
        if (show) {
        	wpRootLabel.setText(Messages.getString("DeploymentConfigDialog.WPRootLabel")); //$NON-NLS-1$
        } else {
        	wpRootLabel.setText(Messages.getString("DeploymentConfigDialog.14")); //$NON-NLS-1$
        }
    }

    /**
     * Builds the app-server page: an installed-apps directory unless isRAD, host and port always,
     * and an admin block only for server names with the prefix checked below.
     */
    private Composite createAppServerComposite(Composite parent )
    {
    	isRAD = serverName.startsWith("RAD");
        Composite inputComp = DialogHelper.createVisibleChildrenComposite(parent, 2);
        inputComp.setLayout(new GridLayout(2, false));
        inputComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (!isRAD) {

        DialogHelper.createLabel(inputComp, Messages
                .getString("DeploymentConfigDialog.InstalledAppsDir")); //$NON-NLS-1$
        installedAppsDir = DialogHelper.createDirectoryPicker(inputComp);
        // Stored paths use "/" and are shown with "\"; getConfigInputs converts them back, e.g.
        // "C:/apps/installed" is shown as "C:\apps\installed" and saved again as
        // "C:/apps/installed".
        installedAppsDir.setText(selectedProps.getProperty("wpf.installedappsdir").replace('/', '\\')); //$NON-NLS-1$
        
		}
        
        DialogHelper.createLabel(inputComp, Messages
                .getString("DeploymentConfigDialog.serverHostLabel")); //$NON-NLS-1$
        serverHost = DialogHelper.createTextInput(inputComp);
        serverHost.setText(selectedProps.getProperty("wpf.serverUrl")); //$NON-NLS-1$

        DialogHelper.createLabel(inputComp, Messages
                .getString("DeploymentConfigDialog.serverPortLabel")); //$NON-NLS-1$
        serverPort = DialogHelper.createTextInput(inputComp);
        serverPort.setText(selectedProps.getProperty("wpf.serverport")); //$NON-NLS-1$
        		
		// getConfigInputs uses the same prefix check to decide whether these admin fields are read
		// back.
		if (serverName.startsWith("WebSphere")){
			
			DialogHelper
					.createLabel(
							inputComp,
							Messages.getString("DeploymentConfigDialog.autoDeployLabel")).setToolTipText(Messages.getString("DeploymentConfigDialog.13")); //$NON-NLS-1$ //$NON-NLS-2$
			autoDeploy = DialogHelper.createCheckBox(inputComp);
			autoDeploy.setSelection(Boolean.valueOf(selectedProps.getProperty("wpf.autodeploy"))); //$NON-NLS-1$
                autoDeploy
                .addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						setWASAutoDeployInputs(autoDeploy.getSelection());
					}
				});

			DialogHelper
					.createLabel(
							inputComp,
							Messages
									.getString("DeploymentConfigDialog.8")); //$NON-NLS-1$
	        // Offers two fixed instance names; the stored value is then set as the combo text.
	        serverInstance = DialogHelper
			.createTypesSelect(
					inputComp,
					new String[] {
							"server1", "WebSphere_Portal"}); //$NON-NLS-1$
			serverInstance.setText(selectedProps.getProperty("was.admin.server")); //$NON-NLS-1$

			DialogHelper
					.createLabel(
							inputComp,
							Messages
									.getString("DeploymentConfigDialog.11")); //$NON-NLS-1$
	        adminUser = DialogHelper.createTextInput(inputComp);
	        if (bEdit) {
	        	String adminS = selectedProps.getProperty("was.admin.user"); //$NON-NLS-1$
	        	if(adminS != null && adminS != "") {
	        		adminUser.setText(adminS);
	        	}
	        }

			DialogHelper
					.createLabel(
							inputComp,
							Messages
									.getString("DeploymentConfigDialog.12")); //$NON-NLS-1$
	        adminPw = DialogHelper.createTextInput(inputComp);
            adminPw.setEchoChar('*');
	        if (bEdit) {
	        	String pwS = selectedProps.getProperty("was.admin.password"); //$NON-NLS-1$
	        	// The password is decoded only when a non-empty value is stored and the dialog is
	        	// editing.
	        	if(pwS != null && pwS.length() >= 1) {
	        		adminPw.setText(soh.unobscure(pwS));
	        	}	        	
	        }
	        
			testWAS = new Button(inputComp, SWT.PUSH);		
			testWAS.setText(Messages.getString("DeploymentConfigDialog.10")); //$NON-NLS-1$
			// Run test WAS method
            testWAS.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {                          
                    // Same reset-then-assign pattern as the portal test button.
                    testpass = false;
                    testpass = DeploymentUtils.testWASInputs(getShell(), getConfigInputs(), true);
                }
            });
                // Called after testWAS exists because setWASAutoDeployInputs enables it.
                setWASAutoDeployInputs(autoDeploy.getSelection());
		  }
		
		return inputComp;
    }
    
    /**
     * Needs the admin widgets from the app-server page; it toggles them together with the
     * auto-deploy box.
     */
    final void setWASAutoDeployInputs(boolean show)
	 {
	     serverInstance.setEnabled(show);
	     testWAS.setEnabled(show);
	     adminUser.setEnabled(show);
	     adminPw.setEnabled(show);
	 }
    
    /**
     * The new Properties object is discarded at once, so all values are written into selectedProps
     * itself and that same object is returned. Keys not set on the current branch keep their
     * earlier values. Which keys are written depends on serverType, isRAD and the server name
     * prefix.
     */
    final Properties getConfigInputs()
    {
        SimpleObscureHandler soh = new SimpleObscureHandler();
    	Properties inputValues = new Properties();
		inputValues = selectedProps;
        inputValues.setProperty("wpf.configname", name.getText());  //$NON-NLS-1$
        inputValues.setProperty("wpf.description", description.getText()); //$NON-NLS-1$

        if (serverType.equals("portalserver"))
        {
        	if (!isRAD) {
	            inputValues.setProperty("wpf.wproot", wpRoot.getText());  //$NON-NLS-1$
	            // Derived from the wproot text, e.g. "C:\wp" gives "C:\wp" + File.separator +
	            // "installableApps" here and "...installedApps" on the next line.
	            inputValues.setProperty("wpf.portletwar.location", wpRoot.getText()+File.separator+"installableApps"); //$NON-NLS-1$ //$NON-NLS-2$
	            inputValues.setProperty("wpf.installedappsdir", wpRoot.getText()+File.separator+"installedApps"); //$NON-NLS-1$ //$NON-NLS-2$	                
	            inputValues.setProperty("wpf.autodeploy", String.valueOf(autoDeploy.getSelection()));  //$NON-NLS-1$
	            inputValues.setProperty("wps.admin.url", adminUrl.getText()); //$NON-NLS-1$
	            inputValues.setProperty("wps.admin.user", adminUser.getText()); //$NON-NLS-1$
	            // The password is stored in the form produced by obscure, which matches the
	            // unobscure call used when editing.
	            inputValues.setProperty("wps.admin.passwd" , soh.obscure(adminPw.getText())); //$NON-NLS-1$
	            // A trailing "/" is appended; the edit path strips it again on load.
	            inputValues.setProperty("jre.home", jreHome.getText().concat("/")); //$NON-NLS-1$ //$NON-NLS-2$
	        }
        	if (isRAD) {
	            // The ${project.location} placeholder is stored as literal text here.
	            inputValues.setProperty("wpf.portletwar.location", "${project.location}"+File.separator+"InstallableApps"); //$NON-NLS-1$ //$NON-NLS-2$
	        }
        	// These four values come from the radio selection, or from the initial branch when the
        	// radio was never touched.
        	inputValues.setProperty("wpf.portletapi.target", portletApiTarget);		 //$NON-NLS-1$
	        inputValues.setProperty("c2a.lib.dir", c2aLibDir.getText()); //$NON-NLS-1$
	        inputValues.setProperty("isJSR", String.valueOf(isJSR)); //$NON-NLS-1$
	        inputValues.setProperty("isJSR4WP", String.valueOf(isJSR4WP)); //$NON-NLS-1$
        	inputValues.setProperty("wpf.webxml.file", webXmlFile); //$NON-NLS-1$
        }
        else
        if (serverType.equals("appserver"))
        {
        	if (!isRAD) {
	           // Backslashes become forward slashes, the reverse of the conversion applied for
	           // display.
	           inputValues.setProperty("wpf.installedappsdir",installedAppsDir.getText().replace('\\','/'));  //$NON-NLS-1$
	        }
	        inputValues.setProperty("wpf.serverUrl",serverHost.getText());  //$NON-NLS-1$
	        inputValues.setProperty("wpf.serverport",serverPort.getText());  //$NON-NLS-1$
	
	        if (serverName.startsWith("WebSphere")){
	        	inputValues.setProperty("wpf.autodeploy", String.valueOf(autoDeploy.getSelection()));  //$NON-NLS-1$
	        	inputValues.setProperty("was.admin.server", serverInstance.getText());  //$NON-NLS-1$
	        	inputValues.setProperty("was.admin.user", adminUser.getText());  //$NON-NLS-1$
	        	inputValues.setProperty("was.admin.password", soh.obscure(adminPw.getText()));  //$NON-NLS-1$
	        }
        }
        return inputValues;
    }

    /**
     * On a first OK press testpass is false, so the checks run with testConnect true. If a check
     * fails, testpass is set to true and the dialog stays open, so the next press passes false. A
     * passing test-button run also leads to false.
     */
    protected void okPressed()
    {
    	
    	//Check if OK button is executed after test button is run
    	boolean testConnect = true;
    	//True if test passed or bypassed
    	if(testpass) {
    		testConnect = false;
    	}
    	
        if (serverType.equals("portalserver")) { //$NON-NLS-1$
			
			// Tests for proper inputs
			if (!DeploymentUtils.testPortalInputs(
					getShell(), getConfigInputs(), testConnect)) {
				testpass = true;
				return;
			}
		} else if (serverType.equals("appserver")) { //$NON-NLS-1$
			if (!DeploymentUtils.testWASInputs(
					getShell(), getConfigInputs(), testConnect)) {
				testpass = true;
				return;
			}
		}

    	// getConfigInputs writes into selectedProps again, so the handler receives the same object
    	// the checks saw; a false result keeps the dialog open.
    	boolean handlerOK = handler.ok(getShell(), name.getText(), getConfigInputs(), bEdit );
    	
    	// If handler is ok, perform close
    	if (handlerOK)
        {
            super.okPressed();
        }    	

    }
    
    /**
     * Static, so this changes the pending test state seen by every instance.
     */
    public static void setTestPass(boolean testResults) {
        testpass = testResults;
    }

    /**
     * The handler is told about the cancel before the dialog closes.
     */
    protected void cancelPressed()
    {
        handler.cancel();
        super.cancelPressed();
    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("DeploymentConfigDialog.DialogTitle"));  //$NON-NLS-1$
    }

	/**
	 * ok receives the edit flag so the callback can tell a new configuration from an edited one,
	 * and its return value decides whether the dialog closes.
	 */
	public interface Handler {
		public boolean ok(Shell shell, String name, Properties props, boolean bEdit);

		public void cancel();
	}

	/**
	 * Starts from the canonical install path of the default VM, falling back to java.home when
	 * that path is empty. It returns the bin subdirectory if it exists, otherwise jre/bin,
	 * otherwise "". E.g. "/opt/jdk" with "/opt/jdk/bin" present gives "/opt/jdk/bin". Any
	 * Throwable is printed and also gives "".
	 */
	private String getJreHome() {
		String ret = null;

		try {
			IVMInstall vmInst = JavaRuntime.getDefaultVMInstall();

			ret = vmInst.getInstallLocation().getCanonicalPath();
			if (ret == null || ret.length() == 0)
				ret = System.getProperty("java.home"); //$NON-NLS-1$
		} catch (Throwable e) {
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}

		File jreFile = new File(ret, "bin"); //$NON-NLS-1$
		if (jreFile.exists()) {
			ret = jreFile.getAbsolutePath();
		} else {
			jreFile = new File(ret, "jre" + File.separator + "bin"); //$NON-NLS-1$ //$NON-NLS-2$
			if (jreFile.exists()) {
				ret = jreFile.getAbsolutePath();
			} else {
				ret = ""; //$NON-NLS-1$
			}
		}

		if (ret.length() > 0) {
			return ret;
		}

		return ""; //$NON-NLS-1$
	}
    
	   /**
	    * Runs after super.createContents has built both the dialog area and the button bar, so
	    * updateOKButton can reach the OK button. In edit mode the name and server type are shown
	    * but locked.
	    */
	   protected Control createContents(Composite parent) 
	   {
	      Control contents = super.createContents(parent);
	      if (bEdit && selectedProps != null) {
		  	name.setText(selectedProps.getProperty("wpf.configname"));  //$NON-NLS-1$
		  	name.setEnabled(false);
		  	String serverName = selectedProps.getProperty("wpf.servername"); //$NON-NLS-1$
		  	// The combo item is matched by its exact text; if no item matches, no input page is
		  	// built and OK stays disabled.
		  	for(int x = 0; x < serverTypeCombo.getItemCount(); x++) {
		  		if(serverTypeCombo.getItem(x).equals(serverName)) {
		  			serverTypeCombo.select(x);
		  			// In edit mode serverTypeChanged keeps selectedProps rather than looking up
		  			// configsHash.
		  			serverTypeChanged(serverName);
		  			break;
		  		}
		  	}
		  	serverTypeCombo.setEnabled(false);
		  	String desc = selectedProps.getProperty("wpf.description");
		  	if (desc != null){
		  		description.setText(desc);
		  	}
	      }
	      updateOKButton();
	      return contents;
	   }
	   
	   /**
	    * Hides the parent of the directory text as well as the label, so every control sharing
	    * that parent is hidden too.
	    */
	   final void showC2AInput(boolean show) {
		   c2aLabel.setVisible(show);
	       c2aLibDir.getParent().setVisible(show);
	   }
	   
	   /**
	    * Must run after the button bar exists, because getButton gives no button before then.
	    */
	   final void updateOKButton() {
	       boolean enabledState = false;
           
	       if (isServerSet) {
	               enabledState = true;
	       }
	       this.getButton(IDialogConstants.OK_ID).setEnabled(enabledState);       
	   }

}

/*
 * Wizard page that collects the settings for building a portlet WAR from the web application:
 * whether to build one, which portlet API to use, the portal root directory, the WAR name and
 * output folder, and optional automatic-deployment admin credentials. createControl builds the
 * widgets, many of them remembered in the shared WizardData under string keys. Selection listeners
 * run setWpControls and validatePage, which enable or hide controls, write portlet flag values
 * back into WizardData and show error or warning messages. setupPage fills empty fields once from
 * server-type defaults, and setForServerType relabels the page when the server type changes. The
 * portal root counts as valid only when its wps.properties file has a version of at least three
 * characters.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.wizards.publish.AppServerInfo;
import com.valvatia.designer.webapp.wizards.publish.PortalPublishHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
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

public class PortletConfigPage extends ValvatiaWizardPage {

  /**
   * Prefix for the default WAR name when the non-JSR API is chosen; setupPage builds, for example,
   * "PF4WS-sales.war" from an app context of "sales".
   */
  public static final String WPS_PORTLET_PREFIX = "PF4WS-";

  /**
   * Prefix for the default WAR name for the JSR choice, for example "WPF-sales.war".
   */
  public static final String WP_JSR_PORTLET_PREFIX = "WPF-";

  public static final String WPS_HOME_PROP = "WPS_HOME=";

  private Composite panel;

  private Label wpsRootLabel;

  /**
   * Portal root directory; a wps.properties file inside it decides validity, the admin group's
   * state and the derived output location.
   */
  Text wpsRoot;

  private Label pbPortletLocLabel;

  private Text pbPortletLoc;

  private Text wpsPortletName;

  Text wpsPortletOutputLocation;

  private Text wpAdminUrl;

  private Text wpAdminUser;

  private Text wpAdminPasswd;

  private Text wpOutputTxt;

  private Button portletButton;

  private Button wpAdmin;

  Button serverAvailableButton;

  private Composite wpAdminInputs;

  private Group wpsGroup;

  private Group wpsAdminGroup;

  private Composite wpsInputs;
  private Composite portletAPIComposite;
  private Composite portletAPIRadioBox;

  /**
   * True only when the wizard value is exactly the string "true"; it is passed to the
   * memory-backed control helpers.
   */
  private boolean isModifyWebapp = false;

  /**
   * Stays false until createControl finishes, so validatePage returns at once while the widgets
   * are still being built.
   */
  private boolean isInitialized = false;

  /**
   * Makes setupPage run only once.
   */
  private boolean isSetup = false;

  /**
   * Lets the first setWpControls call on a new webapp clear the portlet checkbox, and no later
   * call.
   */
  private boolean setOnce = false;

  /**
   * Server type last applied by setForServerType; it starts as "", so the first non-null type
   * always triggers relabeling.
   */
  private String currentServerType = "";

  /**
   * Root path saved when "server available" is unchecked, so it can be put back if the box is
   * checked again while the field is empty.
   */
  String oldWpRoot = "";

  /**
   * With jsrAPI, the chosen portlet API; the radio listener keeps them opposite, and both stay
   * false until a radio click or setWpControls reads "portlet.api.name".
   */
  boolean wpAPI = false;

  boolean jsrAPI = false;

  public PortletConfigPage(WizardData data) {
    super(Messages.getString("PortletConfigPage.Title"), data);
    setDescription(Messages.getString("PortletConfigPage.Description"));
    // Any value other than "true", such as "false", leaves modify mode off.
    isModifyWebapp =
      data.getValue("wizard.isModifyWebapp").equals(
        String.valueOf(true));
  }

  public void createControl(Composite parent) {

    // Root composite of the page; validatePage lays it out again after showing or hiding rows.
    panel = createVisibleChildrenComposite(parent, 1);

    wpsGroup = new Group(panel, SWT.NONE);
    wpsGroup.setLayout(new GridLayout(1, false));
    wpsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    wpsGroup.setText(Messages.getString("PortletConfigPage.WebSphere_Portlet_WAR"));

    // Master "build portlet" checkbox, remembered under "portlet.for.wp" with a default of false.
    portletButton =
      createMemoryCheckBox(
        wpsGroup,
        "portlet.for.wp",
        null,
        false,
        isModifyWebapp);
    portletButton.setText(Messages.getString("PortletConfigPage.WPPortlets_checkbox"));
    // Validation runs first; setWpControls then updates the controls and flags, and calls
    // validatePage again at its end.
    portletButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            validatePage();
            setWpControls();
          }
        });

    portletAPIComposite = createVisibleChildrenComposite(wpsGroup, 2);
    
    // API choice is remembered under "portlet.api.name" and "portlet.api.key", with the JSR label
    // as the default.
    portletAPIRadioBox = createMemoryRadioBox(portletAPIComposite,
        new String[] { Messages.getString("PortletConfigPage.JSR168Select"),
            Messages.getString("PortletConfigPage.IBMPortletSelect") },
        "portlet.api.name", "portlet.api.key",
        Messages.getString("PortletConfigPage.JSR168Select"),
        new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // Widget data is compared with the localized JSR label, so any other radio counts as
            // the non-JSR API.
            if (e.widget.getData().equals(
                Messages.getString("PortletConfigPage.JSR168Select"))) {
              jsrAPI = true;
              wpAPI = false;
            } else {
              jsrAPI = false;
              wpAPI = true;
            }
            setWpControls();
          }}, isModifyWebapp);
    
    // Two-column grid of label and input pairs; setWpControls enables or disables the whole grid
    // as one unit.
    wpsInputs = createVisibleChildrenComposite(wpsGroup, 2);
    // Checked by default; when unchecked, validatePage hides the root row and clears the root.
    serverAvailableButton =
      createMemoryCheckBox(
        wpsInputs,
        "wps.server.available",
        null,
        true,
        isModifyWebapp);
    serverAvailableButton.setText(Messages.getString("PortletConfigPage.0"));
    ((GridData) serverAvailableButton.getLayoutData()).horizontalSpan = 2;
    serverAvailableButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // validatePage may have disabled the output field because the root was valid; with no
            // server it must be editable again.
            if (!serverAvailableButton.getSelection())
              enableControl(wpsPortletOutputLocation.getParent());
            if (serverAvailableButton.getSelection()
              && wpsRoot.getCharCount() < 1
              && oldWpRoot != null) {
              wpsRoot.setText(oldWpRoot);

            }
          }
        });

    wpsRootLabel =
      createLabel(wpsInputs, Messages.getString("PortletConfigPage.WP_Root"));
    // Root chooser remembered under "wps_root".
    wpsRoot = createMemoryChooser(wpsInputs, false, "wps_root", null, isModifyWebapp);

    pbPortletLocLabel =
      createLabel(
        wpsInputs,
        Messages.getString("PortletConfigPage.Pb_portlet_label"));
    pbPortletLoc =
      createMemoryChooser(
        wpsInputs,
        false,
        "ext.pb.portlet.lib",
        null,
        isModifyWebapp);

    createLabel(
      wpsInputs,
      Messages.getString("PortletConfigPage.Portlet_WAR_Name"));
    wpsPortletName =
      createText(wpsInputs, "wps.portlet.name");

    createLabel(
      wpsInputs,
      Messages.getString("PortletConfigPage.Portlet_Output_Location"));
    // When a server is available, validatePage overwrites this with the root plus
    // "\installableApps".
    wpsPortletOutputLocation =
      createMemoryChooser(
        wpsInputs,
        false,
        "wps.portlet.output",
        null,
        isModifyWebapp);

    // Only modify mode has this field; otherwise wpOutputTxt stays null, and validatePage checks
    // for that before using it.
    if (isModifyWebapp) {
      createLabel(
        wpsInputs,
        Messages
          .getString("PortletConfigPage.Installed_WP_Portlet_WAR_Location_1"));
      wpOutputTxt =
        createMemoryChooser(
          wpsInputs,
          false,
          "link.wp.path",
          "wpf.servertype",
          isModifyWebapp);
    }

    wpsAdminGroup = new Group(wpsGroup, SWT.NONE);
    wpsAdminGroup.setLayout(new GridLayout(1, false));
    wpsAdminGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Unchecked by default; setWpAdminInputs enables it only when a real portal root is present.
    wpAdmin =
      createMemoryCheckBox(
        wpsAdminGroup,
        "do.wps.admin",
        "wpf.servertype",
        false,
        isModifyWebapp);
    wpAdmin.setText(
      Messages
        .getString("PortletConfigPage.Automatic_Deployment_Administration_-_WebSphere_Portal_5_only_2"));
    wpAdmin.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setWpAdminInputs();
      }
    });

    // These inputs are enabled only when the admin group is enabled and wpAdmin is checked.
    wpAdminInputs = createComposite(wpsAdminGroup, 2);

    createLabel(wpAdminInputs, Messages.getString("PortletConfigPage.Admin_URL_3"));
    wpAdminUrl =
      createMemoryText(
        wpAdminInputs,
        "wps.admin.url",
        "wpf.servertype",
        isModifyWebapp);
    ((GridData) wpAdminUrl.getLayoutData()).grabExcessHorizontalSpace = true;

    createLabel(wpAdminInputs, Messages.getString("PortletConfigPage.Admin_User_4"));
    wpAdminUser =
      createMemoryText(
        wpAdminInputs,
        "wps.admin.user",
        "wpf.servertype",
        isModifyWebapp);

    createLabel(
      wpAdminInputs,
      Messages.getString("PortletConfigPage.Admin_Password_5"));
    wpAdminPasswd =
      createMemoryPasswordInput(
        wpAdminInputs,
        "wps.admin.passwd",
        "wpf.servertype",
        isModifyWebapp);

    // Sends the current URL, user and password to checkPortalInfo without validating them first.
    Button testButton =
      createPushButton(wpAdminInputs, Messages.getString("PortletConfigPage.Test_Inputs_2"));
    testButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        checkPortalInfo();
      }
    });

    // setDefaultValues runs before isInitialized is set, so the validatePage call inside
    // setWpControls returns at once here.
    setDefaultValues();

    isInitialized = true;
    DesignerContext.getInstance().setHelpIDForControl(
      panel,
      "specify_portlet_settings_page");

    setControl(panel);
  }

  /**
   * Guards against re-entry: validatePage sets widget text and calls setWpAdminInputs, and a
   * nested call returns true instead of running again.
   */
  private boolean isValidating = false;

  /**
   * Updates root visibility and the derived output path, then runs an ordered chain of checks
   * where the first failure sets the error. It adds a warning when the target WAR already exists,
   * and returns false only on an error. Any exception is logged and leaves the result true.
   */
  protected boolean validatePage() {
    if (!isInitialized  || isValidating)
		return true;
	
	this.isValidating = true;
	
    boolean validated = true;

    try {

      String errorMessage = "";
      String warningMessage = "";

      // With no server, the root row is hidden and cleared, and any typed text is saved first in
      // oldWpRoot.
      if (!serverAvailableButton.getSelection()) {
        wpsRoot.getParent().setVisible(false);
        wpsRootLabel.setVisible(false);
        if (wpsRoot.getCharCount() > 0)
          oldWpRoot = wpsRoot.getText();
        wpsRoot.setText("");
      } else if (portletButton.getSelection()) {
        wpsRoot.getParent().setVisible(true);
        enableControl(wpsRoot.getParent());
        enableControl(wpsRootLabel);
      
        wpsRootLabel.setVisible(true);
      }

      panel.layout(true);

      // Output location is rebuilt on every pass, so a root of C:\Portal gives
      // C:\Portal\installableApps; a valid root also locks the field.
      if (serverAvailableButton.getSelection()) {
        wpsPortletOutputLocation.setText(
          wpsRoot.getText() + "\\installableApps");
        if (isPortletRootValid(wpsRoot.getText()))
          disableControl(wpsPortletOutputLocation.getParent());
        }

        // Read after the overwrite above, so it holds the derived path when a server is available.
        String output = wpsPortletOutputLocation.getText();

        File wpsOutputFile = null;

        // Checks run only while the inputs are enabled, which setWpControls allows only when the
        // portlet checkbox is ticked.
        if (wpsInputs.isEnabled()) {
          // Any later check in the chain that fails replaces this message.
          if(!isJSRAllowed() && jsrAPI)
            errorMessage =Messages.getString("PortletConfigPage.Java_Standard_PortletAPI_Unsupported");

          wpsOutputFile =
          new File(
            wpsPortletOutputLocation.getText(),
            wpsPortletName.getText());
            String wpsRootFile = wpsRoot.getText();
          String version = getPortalVersion(wpsRootFile);
              if (version != null && version.length() > 2)
                version = version.substring(0, 3);
              else
                version = "";
          int rootFileLength = wpsRootFile.length();
          // Checks in order, with the first failure winning: empty visible root, missing root,
          // root without a version, missing libraries for the non-JSR API (using a separate
          // message for versions 5.0, 4.2 or unknown), WAR name empty or not ending in ".war",
          // empty output, an installed-link path ending in installedApps, then the admin fields.
          if (wpsRoot.isVisible() && wpsRoot.getCharCount() == 0)
                errorMessage = Messages.getString("PortletConfigPage.1");
              else if (rootFileLength > 1
                && !new File(wpsRootFile).exists())
                errorMessage =Messages.getString("PortletConfigPage.WPS_Root_Location_does_not_exist");
              else if (rootFileLength > 1
                && !isPortletRootValid(wpsRootFile))
                errorMessage =Messages.getString("PortletConfigPage.WPS_Root_does_not_point_at_a_valid_location._1");
              else if (wpAPI && !c2aLibsExist(wpsRootFile))
                if( version.length()>0 && 
                    !version.equals("5.0") && 
                    !version.equals("4.2")
                )
                  errorMessage = Messages.getString("PortletConfigPage.PB_Portlet_Lib_Location_does_not_point_at_a_valid_location_6");
                else
                  errorMessage = Messages.getString("PortletConfigPage.2");              
              else if (wpsPortletName.getCharCount() < 1)
                errorMessage =Messages.getString("PortletConfigPage.WPS_Portlet_Name_must_be_specified");
              else if (!wpsPortletName.getText().endsWith(".war"))
                errorMessage =Messages.getString("PortletConfigPage.Portlet_WAR_Name_must_end_with___.war___extension_2");
              else if (wpsPortletOutputLocation.getCharCount() < 1)
                      errorMessage = Messages.getString("PortletConfigPage.WPS_Portlet_Output_Location_must_be_specified"); 
              else if (wpOutputTxt != null
                && wpOutputTxt.getText().endsWith("installedApps"))
                errorMessage =Messages.getString("PortletConfigPage.Invalid_wpLink_dir");
              else if ( wpAdmin.isEnabled() && wpAdmin.getSelection()) {
                // Admin checks apply only when the admin box is enabled and ticked; the URL must
                // end in /wps/config or /lwp/config, and the user and password must not be empty.
                if ( !wpAdminUrl.getText().endsWith("/wps/config") &&
                     !wpAdminUrl.getText().endsWith("/lwp/config"))
                  errorMessage =Messages.getString("PortletConfigPage.WP_Admin_Url_must_end_with___/wps/config__8");
                else if ( wpAdminUser.getCharCount() == 0)
                  errorMessage =Messages.getString("PortletConfigPage.Admin_User_must_be_specified_4");
                  else if ( wpAdminPasswd.getCharCount() == 0)
                    errorMessage =  Messages.getString("PortletConfigPage.Admin_Password_must_be_specified._5");
              }
          // Output is checked only if no error exists yet. A "$server_root$" prefix is resolved
          // under the root: "$server_root$/installableApps" drops 14 characters to leave
          // "installableApps". Math.min keeps the bare prefix in range, giving "".
          if( errorMessage.length() > 0 )
            ; // do nothing
          else if (output.startsWith("$server_root$")) {
            if (wpsRootFile.length() < 1)
              errorMessage =Messages.getString("PortletConfigPage.Cannot_resolve_Portlet_Output_Location._Specify_WP_Root_or_full_path_for_Portlet_Output_Location._1");
            else {
              output =
                output.substring(
                  Math.min("$server_root$".length() + 1, output.length()));
              wpsOutputFile = new File(new File(wpsRootFile, output), wpsPortletName.getText());
              if (!new File(wpsRootFile, output).exists())
                errorMessage =Messages.getString("PortletConfigPage.WPS_Portlet_Output_Location_does_not_exist");
              }
            } else if (
                  !new File(wpsPortletOutputLocation.getText()).exists())
                    errorMessage =
                      Messages.getString("PortletConfigPage.WPS_Portlet_Output_Location_does_not_exist");

                // A WAR already at the target adds a warning; further warnings would be joined
                // with a newline and "*".
                if (wpsOutputFile.exists()) {
                  String newMessage =
                    Messages.getString("PortletConfigPage.PortletExistsWarning");
                  if (warningMessage.length() == 0)
                    warningMessage = newMessage;
                  else
                    warningMessage += "\n*" + newMessage;
                }
              }

              // Refreshes the admin group, since the root or the checkboxes may have changed
              // above.
              setWpAdminInputs();
              String wpRoot = wpsRoot.getText();

              panel.layout(true);

              // An error takes priority over a warning, and only an error makes the page invalid.
              if (errorMessage.length() > 0) {
                setMessage(errorMessage, IMessageProvider.ERROR);
                validated = false;
              } else if (warningMessage.length() > 0)
                setMessage(warningMessage, IMessageProvider.WARNING);
              else
                setMessage(null, IMessageProvider.NONE);
            } catch (Exception e) {
              EclipseDesignerContext.getInstance().logError(
                Messages.getString("PortletConfigPage.3"),
                e);
            } finally {
		// Cleared in finally, so an exception cannot leave validation blocked for later calls.
		this.isValidating = false;	
            } 
        return validated;
  }
  

  public void setDefaultValues() {
    setWpControls();
  }

  /**
   * Applies the checkbox and API choice to the controls and to the WizardData flags "wps.portlet",
   * "jsr.portlet", "isJSR4WP" and "link.jsr168", then refreshes the admin group and validates.
   */
  final void setWpControls() {
    String wpRoot = wpsRoot.getText();

    String sType = data.getValue("wpf.servertype");
    
    // When neither flag is set yet, both are derived from the remembered radio label; a value
    // matching neither label leaves both false.
    if( !wpAPI && !jsrAPI ){
    	wpAPI = data.getValue("portlet.api.name").equals(Messages.getString("PortletConfigPage.IBMPortletSelect"));
    	jsrAPI = data.getValue("portlet.api.name").equals(Messages.getString("PortletConfigPage.JSR168Select"));
    }

    // A new webapp always starts with the portlet checkbox off, whatever was remembered; this
    // happens only on the first call.
    if (!isModifyWebapp && !setOnce) {
      portletButton.setSelection(false);
      setOnce = true;
    }

    // With the portlet checkbox ticked, the API, server and root controls come on, and a valid
    // root keeps the output location locked.
    if (portletButton.getSelection()) {
      enableControl(portletAPIRadioBox);
      enableControl(serverAvailableButton);
      enableControl(wpsRoot);
      enableControl(wpsInputs);
      if(isPortletRootValid(wpsRoot.getText()))
          disableControl(wpsPortletOutputLocation.getParent());
    }
    else {
      disableControl(portletAPIRadioBox);
      disableControl(serverAvailableButton);
      disableControl(wpsRoot);
      disableControl(wpsInputs);
      disableControl(pbPortletLoc.getParent());
      disableControl(pbPortletLocLabel);
      if ( jsrAPI ) {
      pbPortletLocLabel.setVisible(false);
      pbPortletLoc.getParent().setVisible(false);
      }
      // With no portlet build, every portlet flag is written as "false".
      data.addValue("jsr.portlet", "false");
      data.addValue("wps.portlet", "false");
      data.addValue("isJSR4WP", "false");
      data.addValue("link.jsr168","false");
    }
    // Non-JSR choice: shows the library-location row and, for two specific server type strings,
    // fills an empty path under the root.
    if ( wpAPI && portletButton.getSelection() ) {
      data.addValue("wps.portlet", "true");
      data.addValue("jsr.portlet", "false");
      data.addValue("isJSR4WP", "false");
      data.addValue("link.jsr168","false");
      data.addValue("link.jsr168.path", "");
      pbPortletLocLabel.setVisible(true);
      pbPortletLoc.getParent().setVisible(true);
      enableControl(pbPortletLoc.getParent());
      enableControl(pbPortletLocLabel);
      if("WebSphere5".equals(sType) && ("".equals(pbPortletLoc.getText()) || pbPortletLoc.getText()==null))
        pbPortletLoc.setText(wpRoot+"\\installedApps\\Abstract B_r Portlets_PA_1_0_46.ear\\BOBuilderPortlet.war\\WEB-INF\\lib");
      if("WebSphere6".equals(sType) && ("".equals(pbPortletLoc.getText()) || pbPortletLoc.getText()==null))  {
    	 pbPortletLoc.setText(wpRoot+"\\pb\\lib");
      }
      
    }
    // JSR choice copies the output location and WAR name into the jsr.* keys and hides the library
    // row, which this API does not use.
    if ( jsrAPI && portletButton.getSelection() ) {
      data.addValue("jsr.portlet", "true");
      data.addValue("wps.portlet", "false");
      data.addValue("isJSR4WP", "true");
      data.addValue("jsr.portlet.output", data.getValue("wps.portlet.output"));
      data.addValue("jsr.portlet.name", data.getValue("wps.portlet.name"));
      data.addValue("link.jsr168","true");
      disableControl(pbPortletLoc.getParent());
      disableControl(pbPortletLocLabel);
      pbPortletLocLabel.setVisible(false);
      pbPortletLoc.getParent().setVisible(false);
    }
    setWpAdminInputs();
    validatePage();
  }
  
/**
 * Returns false if any selected feature id ends with either dashboard suffix, since the whole set
 * is scanned. It also stores the result under "isJSRAllowed". It expects the feature set object to
 * be present in the wizard data.
 */
private boolean isJSRAllowed() {
	boolean result = true;
	Set fsets = (Set) data.getObject("wizard.features.selected.set");
	Iterator i = fsets.iterator();
	while(i.hasNext()) {
		String value = i.next().toString();
		if(value.endsWith(".Sales_Dashboard") || value.endsWith(".Executive_Dashboard"))
			result = false;
	}
	data.addValue("isJSRAllowed", String.valueOf(result));
	return result;
}

  /**
   * Admin group is enabled only when a server is available, the portlet checkbox is ticked, and
   * the root is non-empty with a wps.properties file; its inputs also need wpAdmin checked.
   */
  final void setWpAdminInputs() {
    boolean enableGroup = true;
    String wpsRootText = wpsRoot.getText();
    if (!serverAvailableButton.getSelection()
      || !portletButton.getSelection()
      || wpsRootText.length() < 1
      || !new File(wpsRootText, "wps.properties").exists())
      enableGroup = false;

    if (enableGroup)
      enableControl(wpsAdminGroup);
    else
      disableControl(wpsAdminGroup);

    boolean enableInputs = enableGroup && wpAdmin.getSelection();

    if (enableInputs)
      enableControl(wpAdminInputs);
    else
      disableControl(wpAdminInputs);

  }

  /**
   * Runs once and fills only empty fields, so values the user typed or that were remembered are
   * kept.
   */
  public void setupPage() {
    if (isSetup)
      return;
    isSetup = true;

    String sType = data.getValue("wpf.servertype");

    // Root default comes from AppServerInfo for the current server type; the output default below
    // builds on it.
    if (wpsRoot.getCharCount() < 1)
      wpsRoot.setText(AppServerInfo.getWpsRootDir(sType));

    if (wpsPortletOutputLocation.getCharCount() < 1)
      wpsPortletOutputLocation.setText(
        wpsRoot.getText() + "\\installableApps");

    if (wpAdminUrl.getCharCount() < 1) {
      StringBuffer buffer = new StringBuffer("http://");
      buffer.append(
        data.getValue("valvatia.designer.serverHostName"));
      if("WebSphere6".equals(sType))
    	  buffer.append(":10038");
    	else
    		buffer.append(":9081");
      if ("WebSphere Workplace Services Express".equals(sType))
    	  buffer.append("/lwp/config");
      else
    	  buffer.append("/wps/config");
      wpAdminUrl.setText(buffer.toString());
    }

    // Stored password text is obscured; it is replaced by its plain form unless unObscureValue
    // returns null.
    if (wpAdminPasswd.getCharCount() > 0) {
      String passwd = BSConfig.unObscureValue(wpAdminPasswd.getText());
      if (passwd != null)
        wpAdminPasswd.setText(passwd);
    }

    // Default name is the prefix plus app context plus ".war"; any choice that is not the non-JSR
    // API uses the JSR prefix.
    if (wpsPortletName.getCharCount() < 1) {
      String portletName = "";
      if ( wpAPI )
        portletName = WPS_PORTLET_PREFIX + data.getValue("valvatia.designer.serverAppContext") + ".war";
      else
        portletName = WP_JSR_PORTLET_PREFIX + data.getValue("valvatia.designer.serverAppContext") + ".war";        
      wpsPortletName.setText(portletName);
    }
    // Library default: a fixed path for one server type, or else the remembered "pb.portlet.lib"
    // value, or else a search of installedApps.
    if (pbPortletLoc.getCharCount() < 1) {
      String pbData = data.getValue("pb.portlet.lib");
      // WebSphere Workplace Services Express
      if("WebSphere Workplace Services Express" .equals(sType))
    	  pbPortletLoc.setText("c:\\program files\\IBM\\WorkplaceServicesExpress\\PortalServer\\pb\\lib");
      else    	  
        if( pbData != null && pbData.length() > 0 ) {
          // Removes the jar name plus the separator before it, so ".../lib/pbportlet.jar" becomes
          // ".../lib".
          if( pbData.endsWith("pbportlet.jar") )
            pbData = pbData.substring(0, pbData.length() - ("pbportlet.jar".length()+1));
          pbPortletLoc.setText(pbData);
        }
        else
          setPbPortletDefault();
    }
  }
  
  /**
   * Relabels only when the type changes; the three embedded test types get the alternate texts and
   * all other types get the defaults.
   */
  public void setForServerType() {
    String sType = data.getValue("wpf.servertype");

    if (sType == null || sType.equals(currentServerType))
      return;

    currentServerType = sType;
    if ("Embedded Test Portal Server".equals(sType)
      || "Embedded Test Portal Server PTK 5.0.2.2".equals(sType)
      || "Embedded Test Application Server".equals(sType)) {
        setDescription(Messages.getString("PortletConfigPage.alt_description"));
        wpsGroup.setText(Messages.getString("PortletConfigPage.altGroupLabel"));
        wpAdmin.setText(Messages.getString("PortletConfigPage.altWpAdminTxt"));
        wpsRootLabel.setText(Messages.getString("PortletConfigPage.External_WP_Root_1"));    
    }
    else {
        setDescription(Messages.getString("PortletConfigPage.Description"));
        wpAdmin.setText(
          Messages.getString("PortletConfigPage.Automatic_Deployment_Administration_-_WebSphere_Portal_5_only_2"));
        wpsGroup.setText(Messages.getString("PortletConfigPage.WebSphere_Portlet_WAR"));
        wpsRootLabel.setText(Messages.getString("PortletConfigPage.WP_Root"));
    }
  }
    
  /**
   * True if the feature template ships Tools/libs/pbportlet.jar. Otherwise it is true if the root
   * has c2a/lib or pb/lib, or if the library-location field names an existing path.
   */
  private boolean c2aLibsExist(String wpsRootDir) {
    // First verify we can find the test libs as part of the Feature
    File lib = new File(getOSFilePath(new String[] {
                TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp"),
                "Tools",
                "libs",
                "pbportlet.jar"}));
    boolean result = false;
    if (!lib.exists()) {
    	File c2aDir = new File( getOSFilePath(new String[]{wpsRootDir, "c2a", "lib"} ));
    	File pbDir = new File( getOSFilePath(new String[]{wpsRootDir, "pb", "lib"} ));
    	
    	if(c2aDir.exists()||pbDir.exists())
    	  result = true;
    	else {
          String location = pbPortletLoc.getText();
          if(location!=null && new File(location).exists())
        	  result = true;
        }
    }
    else {
      result = true;
    }
    return result;
  }
   
  /**
   * Delegates to PortalPublishHelper with the raw field text and null as its second argument.
   */
  final void checkPortalInfo() {
    PortalPublishHelper helper = new PortalPublishHelper(data,null);
    helper.checkPortalInfo(wpAdminUser.getText(), wpAdminPasswd.getText(),
      wpAdminUrl.getText());
  }

  /**
   * Returns false before the root widget exists; on success it also records the version under
   * "wps.version".
   */
  private boolean isPortletRootValid(String wpsRootString) {
    if (wpsRoot == null)
      return false;
    String version = getPortalVersion(wpsRootString);
    if (version != null && version.length() >= 3){
      data.addValue("wps.version",version);
      return true;
      }

    return false;
  }

  /**
   * Returns "" when wps.properties is missing or cannot be read, and null when it has no "version"
   * property.
   */
  private String getPortalVersion(String wpsRoot) {
    File wpsPropFile = new File(wpsRoot, "wps.properties");
    if (!wpsPropFile.exists())
      return "";

    String portalVersion = "";
    FileInputStream fis = null;
    try {
      Properties wpsProps = new Properties();
      fis = new FileInputStream(wpsPropFile);
      wpsProps.load(fis);
      portalVersion = wpsProps.getProperty("version");
    } catch (IOException ioe) {
    } finally {

      try {
        fis.close();
      } catch (Exception e) {
      }
    }
    return portalVersion;

  }

  private void setPbPortletDefault() {
    //calculate the default pbportlet.jar location
    try {
      File installedAppsDir =
        new File(wpsRoot.getText(), "installedApps");
      if (installedAppsDir.exists()) {
        File apps[] = installedAppsDir.listFiles();
        File currentApp = null;
        File jarFile = null;
        File currentFileSet[] = null;
        boolean found = false;
        // Entries that are not directories give a null listing and are skipped.
        for (int i = 0; i < apps.length; i++) {
          currentFileSet = apps[i].listFiles();
          if (currentFileSet == null
            || currentFileSet.length == 0)
            continue;
          for (int j = 0; j < currentFileSet.length; j++) {
            currentApp = currentFileSet[j];
            if (currentApp.getName().endsWith(".war")) {
              jarFile =
                new File(
                  currentApp.getCanonicalPath()
                    + File.separator
                    + getOSFilePath(new String[] {
                      "WEB-INF","lib", "pbportlet.jar"}));
              if (jarFile.exists()) {
                found = true;
                // Breaks out of the inner loop only; the found check below stops the outer loop
                // and returns.
                break;
              }
            }
          }
          if (found) {
            pbPortletLoc.setText(
              jarFile.getParentFile().getCanonicalPath());
            return;
          }
        }
      }
    } catch (Exception e) {
    }

  }

}

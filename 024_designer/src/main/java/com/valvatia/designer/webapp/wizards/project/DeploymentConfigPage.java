/*
 * A wizard page that lets the user pick one stand-alone application deployment configuration and
 * one portal deployment configuration, each from a combo filled by DeploymentUtils. createContents
 * builds both halves the same way: a combo, a read-only description box, and Add and Edit buttons
 * that open DeploymentConfigDialog and then refresh the combo or description. The appConfigs and
 * portalConfigs maps are read by name by the description methods and the Edit listeners.
 * Selections are remembered in the wizard data under "standAlone.config" and "portal.config".
 * validatePage, setDefaults and the update methods use the combos, so createContents must run
 * first.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.dialogs.DeploymentConfigDialog;
import com.valvatia.designer.webapp.dialogs.DeploymentConfigHandler;
import com.valvatia.designer.webapp.properties.ValvatiaDeploymentPropertySheet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;

public class DeploymentConfigPage extends ValvatiaWizardPage {



  /**
   * Public so callers can read the chosen names; validatePage and the description methods read the
   * current text or selection index from these combos.
   */
  public Combo standAloneSelect;
  public Combo portalConfigSelect;

  private Group configGroup;

  private Composite configAppGroupComposite;
  private Composite configPortalGroupComposite;

  private StyledText appDesc;
  private StyledText portalDesc;

  /**
   * Maps a configuration name to its Properties; this class fills it only by passing it to
   * DeploymentUtils.getStandAloneConfigs and reads it back with a cast to Properties.
   */
  HashMap appConfigs = new HashMap();
  HashMap portalConfigs = new HashMap();

  private Button editAppConfig;
  private Button editPortalConfig;

  /**
   * Prefix put in front of each description line so the text sits slightly indented inside the
   * bordered box.
   */
  private String textSpace = "  ";

  /**
   * Set to true when an Edit dialog for that kind of configuration closes with OK; nothing in this
   * class sets them back to false.
   */
  boolean portalEdit = false;
  boolean appEdit = false;

  // when present, validation results are reported on the property page
  private ValvatiaDeploymentPropertySheet propertyPage = (ValvatiaDeploymentPropertySheet)data.getObject("propertyPage");



  /**
   * Field initializers such as propertyPage run after super(...) returns, so they see whatever the
   * superclass constructor left in data.
   */
  public DeploymentConfigPage(WizardData data) {
    super(Messages.getString("DeploymentConfigPage.title"), data);
    setDescription(Messages.getString("DeploymentConfigPage.description"));
  }

  /**
   * Loads both selected configurations and reads their "wpf.configid" values; only the pair
   * stand-alone "2" with portal "1" is rejected, and any other pair, including missing ids,
   * passes. A read failure surfaces as an IOException, which shows its message and fails the page.
   */
  public boolean validatePage() {
  	try {
  		Properties saConfigProps = DeploymentUtils.getConfigProps(standAloneSelect.getText());
  		String saConfigID = saConfigProps.getProperty("wpf.configid");
  		Properties portalConfigProps = DeploymentUtils.getConfigProps(portalConfigSelect.getText());
  		String pConfigID = portalConfigProps.getProperty("wpf.configid");
  		//
  		//  A stand-alone config with id 2 cannot be combined with a portal config with id 1
  		//
  		if (("2".equals(saConfigID)) && ("1".equals(pConfigID))) {
    		  // With a property sheet present, the error and the invalid state go to that sheet
    		  // instead of to this wizard page.
    		  if (propertyPage != null) {
    		  	propertyPage.setMessage(Messages.getString("DeploymentConfigPage.26"), DialogPage.ERROR);
    		  	propertyPage.setValid(false);
    	        return false;    	
    		  }
    		  else {
   		  	    setMessage(Messages.getString("DeploymentConfigPage.26"), DialogPage.ERROR);
   		  	    return false;    	
  		      }
  		  }
  		  else {
  		  	// On success any earlier error is cleared from whichever place reported it, so a fixed
  		  	// choice does not keep showing a stale message.
  		  	if (propertyPage != null) {
  		  		propertyPage.setMessage(null, DialogPage.NONE);
  		  		propertyPage.setValid(true);
    		  }
    		  else {
     		  	  setMessage(null,DialogPage.NONE);
    		  }
  		  }
  		}
  	catch (IOException e) {
   	   setMessage(e.getMessage(), DialogPage.ERROR);
  	   return false;
  	}
  	return true;
  }

  public void createControl(Composite parent) {
    setControl(createContents(parent));
  }

  /**
   * Builds the panel top to bottom: an info text spanning both columns, then a group holding the
   * application section and the portal section. The Edit buttons are created late, so earlier
   * calls to enableAppEdit or enablePortalEdit hit their null checks and change nothing; the
   * enable calls made after each Edit button exists decide its final state.
   */
  public Control createContents(Composite parent) {
  	
    Composite panel = createVisibleChildrenComposite(parent, 2);
   
    StyledText info = new StyledText(panel, SWT.MULTI | SWT.WRAP | SWT.FLAT);
    info.setText(Messages.getString("DeploymentConfigPage.22"));
    info.setEditable(false);
    info.setFont(parent.getFont());
    info.setBackground(parent.getBackground());
    info.setLayout(new GridLayout(1, false));
    GridData infoGD = new GridData(GridData.FILL_HORIZONTAL);
    infoGD.horizontalSpan = 2;
    info.setLayoutData(infoGD);
    
    GridData gData = new GridData(GridData.FILL_BOTH);
    gData.horizontalSpan = 2;

    // Group for deployment configuration

    configGroup = new Group(panel, SWT.NONE);
    configGroup.setLayout(new GridLayout(1, false));
    configGroup.setLayoutData(gData);
    configGroup.setText(Messages.getString("DeploymentConfigPage.21"));

    // config group composite
    configAppGroupComposite = createVisibleChildrenComposite(configGroup, 2);
    configAppGroupComposite.setLayout(new GridLayout(2, false));
    configAppGroupComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    String[] standAloneConfigs = DeploymentUtils.getStandAloneConfigs(appConfigs);

    // use factory method to create a label
    createLabel(configAppGroupComposite, Messages.getString("DeploymentConfigPage.standAloneConfigsLabel"));

    // create a stand alone config combo box
    standAloneSelect = createMemoryCombo(configAppGroupComposite, false, standAloneConfigs, "standAlone.config", null, true);

    // A stored name is applied only when DeploymentUtils.configExists accepts it, or when it is
    // the empty string; for example, a stored "" clears the combo text, while null or an unknown
    // name leaves the combo as createMemoryCombo set it up.
    String standAloneConfig = data.getValue("standAlone.config");
    if ((standAloneConfig != null && DeploymentUtils.configExists(standAloneConfig)) || "".equals(standAloneConfig)) {
      standAloneSelect.setText(standAloneConfig);
    }
    else {
      // editAppConfig is still null here, so this call does nothing.
      enableAppEdit(false);
    }
    standAloneSelect.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updateAppDescription();
      }
    });

    // text describing app configurations

    appDesc = new StyledText(configAppGroupComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.FLAT);
    GridData descData = new GridData(GridData.FILL_BOTH);
    descData.heightHint = 100;
    descData.horizontalSpan = 2;
    appDesc.setLayoutData(descData);
    appDesc.setBackground(parent.getBackground());
    appDesc.setEditable(false);
    // Fills the description once for the initial selection; later refreshes come from the
    // selection listener and the Add and Edit buttons.
    updateAppDescription();

    Composite appButtonComposite = createVisibleChildrenComposite(configAppGroupComposite, 2);

    Button newAppConfig = createPushButton(appButtonComposite, Messages.getString("DeploymentConfigPage.Add"));
    newAppConfig.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
        DeploymentConfigDialog dcd = new DeploymentConfigDialog(Display.getDefault().getActiveShell(), configHandler, DeploymentUtils.APPS_ONLY);
        // Only an OK result reloads the list; Cancel leaves the combo and the stored value
        // unchanged.
        if (dcd.open() == Window.OK) {
          // Reload the configs, selecting the new one or keeping the previous selection.
          String newConfig = configHandler.getConfigName();
          boolean foundNewConfig = false;
          String selectedSA = standAloneSelect.getText();
          String[] standAloneConfigs = DeploymentUtils.getStandAloneConfigs(appConfigs);
          standAloneSelect.removeAll();
          // A match on the new name always wins and sets foundNewConfig, so the earlier selection
          // is restored only when the new name has not been seen yet. For example, with items A,
          // B, C, previous B and new C, B is selected at index 1 and then replaced by C at index
          // 2. With new A and previous B, A is selected first and B is skipped.
          for (int x = 0; x < standAloneConfigs.length; x++) {
            standAloneSelect.add(standAloneConfigs[x]);
            if (standAloneConfigs[x].equals(newConfig)) {
              standAloneSelect.select(x);
              foundNewConfig = true;
            }
            else if (!foundNewConfig && standAloneConfigs[x].equals(selectedSA)) {
              standAloneSelect.select(x);
            }
            updateAppDescription();
          }
          // Stores the resulting text so the same name is found again the next time the page is
          // built.
          data.addValue("standAlone.config", standAloneSelect.getText());
        }
      }
    });

    editAppConfig = createPushButton(appButtonComposite, Messages.getString("DeploymentConfigPage.Edit"));
    editAppConfig.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Looks up the Properties of the selected item by its name; the dialog opens only when the
        // map holds an entry for that name.
        String itemName = standAloneSelect.getItem(standAloneSelect.getSelectionIndex()).toString();
        Properties info = (Properties) appConfigs.get(itemName);
        if (info != null) {
          DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
          DeploymentConfigDialog dcd = new DeploymentConfigDialog(Display.getDefault().getActiveShell(), configHandler, info);
          if (dcd.open() == Window.OK) {
            // The returned name array is discarded, so the combo items stay as they were;
            // updateAppDescription then rereads appConfigs under the selected name.
            DeploymentUtils.getStandAloneConfigs(appConfigs);
            updateAppDescription();
            appEdit = true;
          }
        }
      }
    });
    // The Edit button starts enabled only when the stored value names something; null or ""
    // disables it until a selection with known Properties re-enables it in updateAppDescription.
    if (standAloneConfig != null && !"".equals(standAloneConfig)) {
      enableAppEdit(true);
    }
    else {
      enableAppEdit(false);
    }

    // config group composite
    configPortalGroupComposite = createVisibleChildrenComposite(configGroup, 2);
    configPortalGroupComposite.setLayout(new GridLayout(2, false));
    configPortalGroupComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    String[] portalConfigNames = DeploymentUtils.getPortalConfigs(portalConfigs);

    // use factory method to create a label
    createLabel(configPortalGroupComposite, Messages.getString("DeploymentConfigPage.portalServerConfigLabel"));

    // create a portal config combo box
    portalConfigSelect = createMemoryCombo(configPortalGroupComposite, false, portalConfigNames, "portal.config", null, true);

    String portalAloneConfig = data.getValue("portal.config");
    // Same rule as for the stand-alone combo, but with no else branch, so a missing or unknown
    // name changes nothing here.
    if ((portalAloneConfig != null && DeploymentUtils.configExists(portalAloneConfig)) || "".equals(portalAloneConfig)) {
      portalConfigSelect.setText(portalAloneConfig);
    }

    portalConfigSelect.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updatePortalDescription();
      }
    });

    // text describing portal configurations
    portalDesc = new StyledText(configPortalGroupComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.FLAT);
    // Uses its own GridData with the same settings as appDesc.
    GridData portalDescData = new GridData(GridData.FILL_BOTH);
    portalDescData.heightHint = 100;
    portalDescData.horizontalSpan = 2;
    portalDesc.setLayoutData(portalDescData);
    portalDesc.setBackground(parent.getBackground());
    portalDesc.setEditable(false);
    updatePortalDescription();

    Composite portalButtonComposite = createVisibleChildrenComposite(configPortalGroupComposite, 2);

    Button newPortalConfig = createPushButton(portalButtonComposite, Messages.getString("DeploymentConfigPage.Add"));
    newPortalConfig.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
        DeploymentConfigDialog dcd = new DeploymentConfigDialog(Display.getDefault().getActiveShell(), configHandler, DeploymentUtils.PORTALS_ONLY);
        // Same reload as for the stand-alone list: a new config name found in the list is
        // selected, otherwise the previous selection is kept.
        if (dcd.open() == Window.OK) {
          // Reload the configs, selecting the new one or keeping the previous selection.
          String newConfig = configHandler.getConfigName();
          boolean foundNewConfig = false;
          String[] portalConfigNames = DeploymentUtils.getPortalConfigs(portalConfigs);
          String selectedPortal = portalConfigSelect.getText();
          portalConfigSelect.removeAll();
          for (int i = 0; i < portalConfigNames.length; i++) {
            portalConfigSelect.add(portalConfigNames[i]);
            if (portalConfigNames[i].equals(newConfig)) {
              portalConfigSelect.select(i);
              foundNewConfig = true;
            }
            else if (!foundNewConfig && portalConfigNames[i].equals(selectedPortal)) {
              portalConfigSelect.select(i);
            }
            updatePortalDescription();
          }
          data.addValue("portal.config", portalConfigSelect.getText());
        }
      }
    });

    editPortalConfig = createPushButton(portalButtonComposite, Messages.getString("DeploymentConfigPage.Edit"));
    editPortalConfig.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        String itemName = portalConfigSelect.getItem(portalConfigSelect.getSelectionIndex()).toString();
        Properties info = (Properties) portalConfigs.get(itemName);
        DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
        DeploymentConfigDialog dcd = new DeploymentConfigDialog(Display.getDefault().getActiveShell(), configHandler, info);
        // The returned names are discarded here too; only the description is refreshed and
        // portalEdit is recorded.
        if (dcd.open() == Window.OK) {
          DeploymentUtils.getPortalConfigs(portalConfigs);
          updatePortalDescription();
          portalEdit = true;
        }
      }
    });
    // Enabled only for a non-empty stored portal name, mirroring the stand-alone rule.
    if (portalAloneConfig != null && !"".equals(portalAloneConfig)) {
      enablePortalEdit(true);
    }
    else {
      enablePortalEdit(false);
    }

    DesignerContext.getInstance().setHelpIDForControl(panel, "deployment_config_page");

    return panel;
  }

  /**
   * The null check lets this run before the button exists, which happens while createContents is
   * still building the page.
   */
  private void enableAppEdit(boolean enabled) {
    if (editAppConfig != null) {
      editAppConfig.setEnabled(enabled);
    }
  }

  private void enablePortalEdit(boolean enabled) {
    if (editPortalConfig != null) {
      editPortalConfig.setEnabled(enabled);
    }
  }

  public void setupPage() {
  }

  /**
   * Builds a multi-line summary of the selected stand-alone configuration from its Properties. An
   * unknown name clears the box and disables Edit. With no selection, getSelectionIndex returns -1
   * and SWT's Combo.getItem throws IllegalArgumentException for an out-of-range index; the catch
   * shows message 0 instead.
   */
  final void updateAppDescription() {
    StringBuffer configDetails = new StringBuffer();
    try {
      String itemName = standAloneSelect.getItem(standAloneSelect.getSelectionIndex()).toString();
      Properties info = (Properties) appConfigs.get(itemName);
      if (info != null) {
        enableAppEdit(true);
        String desc = info.getProperty("wpf.description");
        if (desc == null)
          desc = "";

        // Archive extension for the last line: ".ear" by default, ".war" when "wpf.servername"
        // starts with "Tomcat". For example, project "Shop" on a server named "Tomcat 5" gives
        // "Shop.war".
        String archiveExtension = ".ear";
        if (info.getProperty("wpf.servername").startsWith("Tomcat"))
          archiveExtension = ".war";

        // Only the exact string "true" selects message 23; null, "TRUE" or any other value gives
        // message 24.
        String deployText = info.getProperty("wpf.autodeploy");
        if (deployText != null && deployText.equals("true")) {
          deployText = Messages.getString("DeploymentConfigPage.23");
        }
        else {
          deployText = Messages.getString("DeploymentConfigPage.24");
        }

        configDetails.append(textSpace + desc);
        configDetails.append("\n\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.4") + " " + info.getProperty("wpf.serverport"));
        configDetails.append("\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.6") + " " + info.getProperty("wpf.serverUrl"));
        configDetails.append("\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.8") + " " + deployText);
        configDetails.append("\n");
        // Unlike the lines above, no space is put between this label and the project file name.
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.19") + data.getValue("project.name") + archiveExtension);

        appDesc.setText(configDetails.toString());
      }
      else {
        appDesc.setText("");
        enableAppEdit(false);
      }
    }
    catch (IllegalArgumentException iae) {
      appDesc.setText(textSpace + Messages.getString("DeploymentConfigPage.0"));
    }
  }

  /**
   * Same structure as updateAppDescription, with three differences: the portlet API text is chosen
   * from "isJSR", the "wpf.wproot" value is shown, and the last line ends with message 20 rather
   * than a computed archive extension.
   */
  final void updatePortalDescription() {
    StringBuffer configDetails = new StringBuffer();
    try {
      String itemName = portalConfigSelect.getItem(portalConfigSelect.getSelectionIndex()).toString();
      Properties info = (Properties) portalConfigs.get(itemName);
      if (info != null) {
        enablePortalEdit(true);
        String desc = info.getProperty("wpf.description");
        if (desc == null)
          desc = "";

        String portletAPI;
        // "isJSR" equal to "true" selects message 11; null or any other value selects message 12.
        if ("true".equals(info.getProperty("isJSR"))) {
          portletAPI = Messages.getString("DeploymentConfigPage.11");
        }
        else {
          portletAPI = Messages.getString("DeploymentConfigPage.12");
        }

        String deployText = info.getProperty("wpf.autodeploy");
        if (deployText != null && deployText.equals("true")) {
          deployText = Messages.getString("DeploymentConfigPage.23");
        }
        else {
          deployText = Messages.getString("DeploymentConfigPage.24");
        }

        configDetails.append(textSpace + desc);
        configDetails.append("\n\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.14") + portletAPI);
        configDetails.append("\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.16") + info.getProperty("wpf.wproot"));
        configDetails.append("\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.18") + deployText);
        configDetails.append("\n");
        configDetails.append(textSpace + Messages.getString("DeploymentConfigPage.19") + data.getValue("project.name") + Messages.getString("DeploymentConfigPage.20"));

        portalDesc.setText(configDetails.toString());
      }
      else {
        portalDesc.setText("");
        enablePortalEdit(false);
      }
    }
    catch (IllegalArgumentException iae) {
      portalDesc.setText(Messages.getString("DeploymentConfigPage.0"));
    }
  }

  /**
   * Tells callers whether an application configuration was changed through the Edit dialog while
   * this page existed.
   */
  public boolean getAppEdit() {
    return appEdit;
  }

  public boolean getPortalEdit() {
    return portalEdit;
  }

  public boolean isPageShowing() {
    return isCurrentPage();
  }
  
  /**
   * Selects the first entry of each combo and refreshes both descriptions. On an empty combo SWT
   * ignores select(0), the index stays -1, and the update methods fall into their
   * IllegalArgumentException handlers, showing message 0.
   */
  public void setDefaults() {
    standAloneSelect.select(0);
    updateAppDescription();
    portalConfigSelect.select(0);
    updatePortalDescription();
  }
}

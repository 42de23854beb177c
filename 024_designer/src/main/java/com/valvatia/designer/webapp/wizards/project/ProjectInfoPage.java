/*
 * Builds and validates a wizard page that collects how a web project is deployed: server type,
 * installed-applications directory, application name, output location, host, port, J2EE level,
 * automatic admin deployment and embedded-portal settings. createControl builds every widget, most
 * of them bound to keys in the shared WizardData and given "wpf.servertype" as a second key.
 * setupPage then calls setFieldsForServerType, which shows, hides, enables and fills controls for
 * the chosen type from StateManager values saved per type. validatePage checks the entries, asks
 * checkWas whether the installed-apps directory lies inside a local server install, and sets the
 * page message. The skipValidate, setup and doneSetup flags keep this order: validation passes
 * while controls are being built, and text fields are only overwritten after the first setup.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.composites.VisibleChildrenComposite;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.StateManager;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.publish.AppServerInfo;
import com.valvatia.designer.webapp.wizards.publish.PublishHelper;
import com.valvatia.designer.webapp.wizards.publish.appserver.AppServerInfoFactory;
import com.valvatia.designer.webapp.wizards.publish.appserver.IAppServerInfo;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * Page for getting information about the server used for a project.
 */
public class ProjectInfoPage extends ValvatiaWizardPage 
{
  /**
   * Preference key read by checkWsadPref; when its value is "true" in any case, the plain
   * "Embedded Test Portal Server" entry stays in the server list even without its portlet tools
   * plugin.
   */
  public static final String PORTLET_PREFERENCE_KEY = "valvatia.showPortletProjectType";
  /**
   * Preference key read by checkWsad5022Pref; it plays the same role for the PTK embedded portal
   * entry.
   */
  public static final String PORTLET_5022_PREFERENCE_KEY = "valvatia.showPortlet5022ProjectType";
  /**
   * Preference key holding the comma-separated server type names that getServerTypes starts from
   * before filtering.
   */
  public static final String PORTLET_SUPPORTED_APPSERVERS = "valvatia.designer.supportedAppServers";
  
  /**
   * Package-visible; its text drives setFieldsForServerType on every selection and is read again
   * by validatePage.
   */
  Combo serverType;
  Text installedAppsDir;
  private Text appContext;
  private Text serverHost;
  private Text serverPort;
  /**
   * Recalculated from wizard data by setOutputLocation, the recalculate button,
   * setFieldsForServerType and validatePage, so manual edits can be replaced by any of them.
   */
  Text outputLocation;
  private Composite j2eeType;
  private Label j2eeLabel;
  private Button recalc;
  private Composite panel;
  private Button j2ee14;
  private Label appContextLabel;
  private Label installedAppLabel;
  private Label outputLocationLabel;
  private Label warLabel;
  private Text warText;
  /**
   * Holds the server name used for automatic deployment; the test-connection button sends its text
   * to PublishHelper.checkWASInfo.
   */
  Combo wpAdminServer;
  private Label wpAdminLabel;
  private Button wpAdminButton;
  private Button wpAdminTestServer;
  private Composite wpGroupComposite;
  private Composite outputGroupComposite;
  private Composite serverComposite;
  private Composite portletInfoComposite;
  private Group portletInfoGroup;
  private Text pbPortletLoc;
  private Label   earProjectLabel;
  private Combo   earProject;
  private Group wpAdminGroup;
  private Group outputGroup;
  private Composite addlAntFile;
  private Text addlAntFileText;
  private Label addlAntFileLabel;
  private Composite  warningComposite;
  private Label  wsadWarningLabel1;
  private Label  wsadWarningLabel2;

  /**
   * Null until setProject is called; getServerTypes, initControlDefaults and checkValidProjectName
   * skip their project-based steps while it is null.
   */
  private IProject project;
  /**
   * True only while createControl runs, so any validatePage call made while widgets are half built
   * returns true.
   */
  private boolean skipValidate = false;
  /**
   * Both mode flags come from the wizard data in the constructor and never change afterwards.
   */
  private boolean isAddWizard = false;
  private boolean isModifyWebapp = false;
  /**
   * Set by getServerTypes when either of two product plugins is installed; setFieldsForServerType
   * shows the EAR project choice only when it is true.
   */
  private boolean isRad6 = false;

  /**
   * @param data shared wizard data
   */
  public ProjectInfoPage(WizardData data) 
  {
    // The title and description come from the Messages bundle.
    super(Messages.getString("ProjectInfoPage.Title"), data ); //$NON-NLS-1$
    setDescription(Messages.getString("ProjectInfoPage.Description")); //$NON-NLS-1$
    // Each flag is true only when the stored value is exactly "true"; both keys must already be
    // present, because equals is called on whatever getValue returns.
    isAddWizard = data.getValue("wizard.isAddWizard").equals(String.valueOf(true)); //$NON-NLS-1$
    isModifyWebapp = data.getValue("wizard.isModifyWebapp").equals(String.valueOf(true)); //$NON-NLS-1$
  } 
    
  /**
   * Set the project associated with this page.
   * 
   * @param newProject The new project
   */
  public void setProject(IProject newProject)
  {
    // Passing the same project again changes nothing, so a name the user has typed is not replaced
    // with the project name.
    if (project == newProject) return;
    project = newProject;
    if (project != null )
    {
      // appContext is null before createControl runs; in modify mode the stored application name
      // is kept instead of the project name.
      if ( appContext != null && ! isModifyWebapp)
      {
        String projName = project.getName();
        appContext.setText(projName);
        // The data value is written along with the text so the two stay equal.
        data.addValue("valvatia.designer.serverAppContext", projName); //$NON-NLS-1$
        
      }

      // outputLocation is null before createControl; otherwise the location is recomputed for the
      // new project.
      if (outputLocation != null) setOutputLocation();

      // Change the EAR project name
      if ( earProject != null )
      {
        // For a project named "Shop" the default is "ShopEAR"; it is inserted at index 0 and
        // selected only when the combo lacks that exact name, so an existing entry is left
        // unselected.
        String defaultEarName = project.getName() + "EAR"; //$NON-NLS-1$
        String[] items = earProject.getItems();
        boolean found = false;
        for (int i = 0; i < items.length; i++)
          if (items[i].equals(defaultEarName)) found = true;
        if (!found) { earProject.add(defaultEarName,0); earProject.select(0); }
      }
    }
  }
  
  /**
   * Returns false when any character code is above 127; "café" fails because 'é' is 233, while an
   * empty name passes.
   */
  private boolean isValidAppContext()
  {
    boolean result = true;
    String appName = appContext.getText();
    for (int i = 0; i < appName.length(); i++)
    {
      if (appName.charAt(i) > 127) result = false;
    }
    return result;
  }
  
  /*
   * @see ValvatiaWizardPage#canFlipToNextPage()
   */
  public boolean canFlipToNextPage()
  {
    // Next is offered exactly when the page is complete, so any page validity state carries
    // straight over to the Next button.
    return isPageComplete();
  }
  
  /*
   * @see IDialogPage#createControl(Composite)
   */
  public void createControl( Composite parent )
  {
    // Set first so listeners fired while controls are created and filled do not run validation on
    // a half-built page; cleared again after setControl.
    skipValidate = true;
    // Two columns throughout: a label on the left and its input on the right, with wide items
    // spanning both.
    panel = createVisibleChildrenComposite(parent, 2);

    String[] serverItems;

    createLabel(panel, Messages.getString("ProjectInfoPage.Server_Type")); //$NON-NLS-1$
    
    // Computed before the combo exists, so the list reflects the project set so far and the
    // installed plugins; the call also sets isRad6.
    serverItems = getServerTypes();
    // The combo is bound to "wpf.servertype", the same key the other memory controls are given as
    // their second key.
    serverType = createMemoryCombo(panel, false, serverItems,
           "wpf.servertype", //$NON-NLS-1$
           null, isModifyWebapp );

    /********************************************************Output Group******************************************************/
    outputGroup = new Group(panel, SWT.NONE);
    // The output group spans both columns of the panel and holds the directory, name, WAR, output
    // and admin controls.
    outputGroup.setLayout(new GridLayout(1,false));
    GridData gData = new GridData(GridData.FILL_HORIZONTAL);
    gData.horizontalSpan = 2;
    outputGroup.setLayoutData(gData);
    outputGroup.setText(Messages.getString("ProjectInfoPage.GroupTitle"));
    outputGroupComposite = createVisibleChildrenComposite(outputGroup,2);
    outputGroupComposite.setLayout(new GridLayout(2,false));
    outputGroupComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    /*********************************************************Installed Apps*************************************************************/
    installedAppLabel = createLabel(outputGroupComposite, Messages.getString("ProjectInfoPage.Installed_Applications_Directory")); //$NON-NLS-1$
    // setFieldsForServerType enables or disables this chooser through its parent composite, not
    // the text alone.
    installedAppsDir = createMemoryChooser (outputGroupComposite,  
        false, "installed.dir", //$NON-NLS-1$
        "wpf.servertype", //$NON-NLS-1$
         isModifyWebapp);
    /*********************************************************AppContext***************************************************************/
    appContextLabel = createLabel( outputGroupComposite, Messages.getString("ProjectInfoPage.Application_Name")); //$NON-NLS-1$
    // Bound to the key that setProject and initControlDefaults also write when they default the
    // name to the project name.
    appContext = createText( outputGroupComposite, "valvatia.designer.serverAppContext"); //$NON-NLS-1$
    
    // In modify mode the name is fixed; the background is set to the group colour so the disabled
    // text blends into the group.
    if (isModifyWebapp) 
    { 
      appContext.setEnabled(false);
      appContextLabel.setEnabled(false);
      appContext.setBackground(outputGroupComposite.getBackground());
    }
    /********************************************************SunOne War Location******************************************************/
    warLabel = createLabel(outputGroupComposite, Messages.getString("ProjectInfoPage.Installable_WAR_Location_1"));  //$NON-NLS-1$
    // Shown only for a single named server type, which also gets its value from the saved
    // "war.location" state.
    warText = createMemoryChooser(outputGroupComposite,true,"installable.dir",//$NON-NLS-1$
                                   "wpf.servertype",isModifyWebapp); //$NON-NLS-1$|
    /********************************************************Output Location**********************************************************/
    outputLocationLabel = createLabel(outputGroupComposite, Messages.getString("ProjectInfoPage.Output_Location")); //$NON-NLS-1$
    // Bound to the output-location key so the typed or computed value is stored in wizard data.
    outputLocation = createText(outputGroupComposite,"valvatia.designer.project.outputLocation"); //$NON-NLS-1$
    /********************************************************Recalculate Output Location**********************************************/
    recalc = new Button (outputGroupComposite, SWT.PUSH);
    recalc.setText( Messages.getString("ProjectInfoPage.Recalculate_Output_Location")); //$NON-NLS-1$
    // Recomputes from the current wizard data, replacing whatever is in the field.
    recalc.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected( SelectionEvent e )
      {
        outputLocation.setText( AppServerInfo.calclulateOutputLocation(data));
      }
    });
    // The button spans both columns so it sits on its own row below the output location.
    GridData recalcData = new GridData();
    recalcData.horizontalSpan = 2;
    recalc.setLayoutData(recalcData);
    
    /********************************************************WAS Administration*********************************************************/
    wpAdminGroup = new Group(outputGroupComposite, SWT.NONE);
    GridData wpGroupData = new GridData(GridData.FILL_HORIZONTAL);
    wpGroupData.horizontalSpan=2;
    wpAdminGroup.setLayoutData(wpGroupData);
    wpAdminGroup.setLayout(new GridLayout(1, false));
    wpAdminGroup.setText(Messages.getString("ProjectInfoPage.Automatic_Deployment_of_Project_To_WAS_Server_2")); //$NON-NLS-1$
    wpGroupComposite = createVisibleChildrenComposite(wpAdminGroup,2);
    // The checkbox value is stored under "do.was.admin"; validatePage clears it and writes "false"
    // when deployment cannot work locally.
    wpAdminButton = createMemoryCheckBox(wpGroupComposite, "do.was.admin", //$NON-NLS-1$
         "wpf.servertype",false, isModifyWebapp); //$NON-NLS-1$
    wpAdminButton.setText(Messages.getString("ProjectInfoPage.Automatically_Deploy_Project_to_WAS_Server_3")); //$NON-NLS-1$
    ((GridData)wpAdminButton.getLayoutData()).horizontalSpan = 2;

    wpAdminLabel = createLabel(wpGroupComposite, Messages.getString("ProjectInfoPage.WAS_Server_To_Deploy_To_4")); //$NON-NLS-1$
    // Editable combo offering two preset server names; setFieldsForServerType selects the first
    // when it is empty.
    wpAdminServer = createMemoryCombo(wpGroupComposite, true,
           new String[] { "server1", "WebSphere_Portal" },
           "was.admin.server",  //$NON-NLS-1$
           "wpf.servertype",isModifyWebapp); //$NON-NLS-1$
    
    // Shown only for one specific server type name and enabled only while the deploy checkbox is
    // ticked.
    wpAdminTestServer = createPushButton(wpGroupComposite, Messages.getString("ProjectInfoPage.Test_Server_Connection_1"));
    wpAdminTestServer.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected( SelectionEvent e )
      {
        // Sends the current combo text and the installed-apps text, not the stored wizard values.
        PublishHelper.checkWASInfo(wpAdminServer.getText(),installedAppsDir.getText()); 
      }
    });

    /*********************************************************Server Settings************************************************************/

    setProject(project);
    // Created hidden at the next steps and made visible only by setupPage.
    serverComposite = createVisibleChildrenComposite(panel, 2);
    ((GridData)serverComposite.getLayoutData()).horizontalSpan = 2;
    
    createLabel(serverComposite, Messages.getString("ProjectInfoPage.Server_Host")); //$NON-NLS-1$
    serverHost = createMemoryText( serverComposite, "valvatia.designer.serverHostName", //$NON-NLS-1$
        "wpf.servertype", isModifyWebapp ); //$NON-NLS-1$

    // Hidden here even though more controls are added to it below; setupPage reveals the whole
    // composite at once.
    serverComposite.setVisible(false);
    createLabel(serverComposite, Messages.getString("ProjectInfoPage.Server_Port")); //$NON-NLS-1$
    serverPort = createMemoryText( serverComposite, "valvatia.designer.serverPort", //$NON-NLS-1$
            "wpf.servertype", isModifyWebapp); //$NON-NLS-1$
    
    // The WTE check runs before the fields change, so a cancelled dialog can end the wizard before
    // the page is rearranged.
    serverType.addSelectionListener( new SelectionAdapter()
      {
        public void widgetSelected( SelectionEvent e )
        {
          // May show a blocking dialog and cancel the wizard.
          checkWsad();
          // Applies the visibility, defaults and saved values for the newly chosen type.
          setFieldsForServerType( serverType.getText() );
        }
      } 
    );
	
    // The label and radio box are shown only when the server info answers "ask" for the J2EE
    // version.
    j2eeLabel = createLabel(serverComposite, Messages.getString("ProjectInfoPage.J2EE_Version")); //$NON-NLS-1$
    // "J2EE 1.3" is the default choice; buttons are created in the listed order.
    j2eeType = createMemoryRadioBox(serverComposite,
                      new String[] {"J2EE 1.4", "J2EE 1.3"}, //$NON-NLS-2$ //$NON-NLS-1$
                      "j2ee.version", //$NON-NLS-1$
                      "wpf.servertype", //$NON-NLS-1$
                      "J2EE 1.3", //$NON-NLS-1$
                      null, isModifyWebapp);
    // Taken as the first child of the radio composite; setFieldsForServerType enables or disables
    // it depending on server support.
    j2ee14 = (Button ) j2eeType.getChildren()[0];
    
  /*****************************************************Specify Ant/Copy to Server features*****************************************/
    addlAntFile = createComposite(serverComposite, 2);
    ((GridData)addlAntFile.getLayoutData()).horizontalSpan = 2;    
    // The Ant file row is hidden at the end of createControl and shown only for the "Generic"
    // type.
    addlAntFileLabel = createLabel(addlAntFile, Messages.getString("ProjectInfoPage.Ant_File_to_Run_1")); //$NON-NLS-1$
    // setFieldsForServerType fills this from saved state or a template default, and clears it for
    // every other type.
    addlAntFileText = createMemoryChooser(addlAntFile,  
        true,"addl.ant.file", //$NON-NLS-1$
        "wpf.servertype",isModifyWebapp); //$NON-NLS-1$
    
    // Shown only for the two embedded portal types.
    portletInfoGroup = new Group(serverComposite, SWT.NONE);
    portletInfoGroup.setLayout(new GridLayout(1, false));
    GridData portletGroupData = new GridData(GridData.FILL_HORIZONTAL);
    portletGroupData.horizontalSpan=2;
    portletInfoGroup.setLayoutData(portletGroupData);
    portletInfoGroup.setText(Messages.getString("ProjectInfoPage.Embedded_Portal_Settings_1")); //$NON-NLS-1$
    // A two-column composite inside the group, matching the layout of the rest of the page.
    portletInfoComposite = createVisibleChildrenComposite(portletInfoGroup, 2);
  /*****************************************************Portlet Choice (WebSphere or JSR168)*****************************************/
    createLabel(portletInfoComposite, Messages.getString("ProjectInfoPage.Portlet_Type_1")); //$NON-NLS-1$
    // The radio value is stored under "designer.portletType" and remembered per server type.
    createMemoryRadioBox(portletInfoComposite, new String[] {"WebSphere Portlet","JSR 168 Portlet"}, "designer.portletType", //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3$
                                                    "wpf.servertype", null ,isModifyWebapp); //$NON-NLS-1$

    
    createLabel(portletInfoComposite, Messages.getString("ProjectInfoPage.Pb_Portlet_Label")); //$NON-NLS-1$
    // validatePage requires this path to end in "pbportlet.jar" and to exist when an embedded
    // portal type is chosen.
    pbPortletLoc = createMemoryChooser(portletInfoComposite,
           true, "pb.portlet.lib", //$NON-NLS-1$
           "wpf.servertype",isModifyWebapp); //$NON-NLS-1$
    
    // The EAR label and combo are shown only for the PTK portal type in a non-add wizard when
    // isRad6 is set.
    earProjectLabel = createLabel(portletInfoComposite, Messages.getString("ProjectInfoPage.Ear_Project_Label")); //$NON-NLS-1$
    // Filled once from the workspace's EAR projects; setProject may later insert a default name at
    // the top.
    earProject = createCombo(portletInfoComposite, true, getEarProjectChoices(), "ear.name"); //$NON-NLS-1$
    // Only the label is hidden here; setFieldsForServerType sets the visibility of both.
    earProjectLabel.setVisible(false);

    // Set up the standalone mode checkbox
    final Button standalone = createMemoryCheckBox(portletInfoComposite, "run.standalone", //$NON-NLS-1$
        "wpf.servertype", true, isModifyWebapp); //$NON-NLS-1$  
    // The checkbox spans both columns so its text is not squeezed into the label column.
    GridData saData = (GridData ) standalone.getLayoutData();
    saData.horizontalSpan = 2;
    standalone.setText(Messages.getString("ProjectInfoPage.standalone")); //$NON-NLS-1$
    
/****************************************************Composite for Warnings*************************************************************/
    warningComposite = new LabelComposite( this, serverComposite, SWT.NONE );
    // A LabelComposite caps its reported width at the wizard shell so the wrapping warnings do not
    // widen the dialog.
    warningComposite.setLayout( new GridLayout() );
    GridData warningCompositeData = new GridData(GridData.FILL_BOTH);
    warningCompositeData.horizontalSpan = 2;
    warningComposite.setLayoutData(warningCompositeData);
    
    /********************************************************WSAD Warnings**********************************************************/
    wsadWarningLabel1 = new Label(warningComposite, SWT.WRAP);
    // Each warning label wraps and spans both columns, in dark blue text.
    GridData dat1 = new GridData(GridData.FILL_HORIZONTAL);
    dat1.horizontalSpan = 2;
    wsadWarningLabel1.setLayoutData(dat1);
    wsadWarningLabel1.setText(Messages.getString("ProjectInfoPage.WSAD_Warning_1")); //$NON-NLS-1$
    // The colour comes from the display's system colours, so it is not disposed here.
    wsadWarningLabel1.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));  

    // Second warning line, set up the same way as the first.
    wsadWarningLabel2 = new Label(warningComposite, SWT.WRAP);
    GridData dat2 = new GridData(GridData.FILL_HORIZONTAL);
    dat2.horizontalSpan = 2;
    wsadWarningLabel2.setLayoutData(dat2);
    wsadWarningLabel2.setText(Messages.getString("ProjectInfoPage.WSAD_Warning_3")); //$NON-NLS-1$
    wsadWarningLabel2.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));  

/******************************************Set help for the panel*********************************************************/
    DesignerContext.getInstance().setHelpIDForControl(panel, "server_settings_page"); //$NON-NLS-1$

    // Validation is re-enabled only after the control is registered with the page.
    setControl( panel );
    skipValidate = false;
    // Warnings and the Ant file row start hidden; setFieldsForServerType decides their state
    // later.
    warningComposite.setVisible(false);
    addlAntFile.setVisible(false);
    // Runs last so the app name and host fields already exist when their defaults are filled.
    initControlDefaults();
  }
  
  
  /**
   * Returns the selectable server types. In modify mode with a stored embedded portal type, only
   * that type; with a portlet tools plugin and a project carrying the portal nature, only one
   * embedded portal type. Otherwise the preference list is filtered: without the core J2EE plugin
   * all three embedded types are removed, and with it each embedded portal type is removed unless
   * its portlet plugin or preference is present.
   */
  private String[] getServerTypes()
  {
    String[] types = null;
    // The preference store returns the stored string for the supported-server key.
    String prop = DesignerWebAppPlugin.getDefault().getPreferenceStore().getString(PORTLET_SUPPORTED_APPSERVERS);
    String sType = ""; //$NON-NLS-1$
    
    // Without a project the stored type stays "", so neither modify-mode shortcut below applies.
    if (project != null) 
    	sType = ConfigurationProperties.getProjectProperty(project,"wpf.servertype"); //$NON-NLS-1$

    // An existing embedded portal project being modified may only keep its own type.
    if (isModifyWebapp && "Embedded Test Portal Server".equals(sType)) { //$NON-NLS-1$
        return new String[] { "Embedded Test Portal Server" }; //$NON-NLS-1$
    }
    if (isModifyWebapp && "Embedded Test Portal Server PTK 5.0.2.2".equals(sType)) { //$NON-NLS-1$
        return new String[] { "Embedded Test Portal Server PTK 5.0.2.2" }; //$NON-NLS-1$
    } 

    // Splits the preference on commas, e.g. "Generic,Embedded Test Portal Server" gives two
    // entries.
    if ( prop != null) types = StringUtil.tokenize(prop, ",", false ); //$NON-NLS-1$
    // Platform.getPlugin returns null when the plugin is not present, so each variable below
    // records whether that tool set is installed.
    Plugin wsadPlugin = Platform.getPlugin("com.ibm.etools.j2ee.core"); //$NON-NLS-1$
    Plugin wsadPortletPlugin = Platform.getPlugin("com.ibm.pvctools.portlettools"); //$NON-NLS-1$
    Plugin wsadPortletPluginPtk5022 = Platform.getPlugin("com.ibm.etools.portal.portlettools"); //$NON-NLS-1$
    Plugin radPlugin = Platform.getPlugin("com.ibm.rational.application.developer.product"); //$NON-NLS-1$
    Plugin rsaPlugin = Platform.getPlugin("com.ibm.rational.software.architect"); //$NON-NLS-1$
    // Either product plugin marks the environment for the EAR project choice in
    // setFieldsForServerType.
    if (radPlugin != null || rsaPlugin != null) {
          this.isRad6 = true;
    }
    
    // hasNature throws CoreException for a project that is closed or missing; that exception skips
    // the shortcuts and falls through to the general list.
    try 
    {
      // Checked in this order, so when both portlet plugins exist the plain embedded portal type
      // wins.
      if ( wsadPortletPlugin!= null && project != null &&
            project.hasNature("com.ibm.wcm.resource.wizards.wcpnature")) //$NON-NLS-1$
      {
        return new String[] { "Embedded Test Portal Server" }; //$NON-NLS-1$
      }
      else if ( wsadPortletPluginPtk5022 != null && project != null && 
                project.hasNature("com.ibm.wcm.resource.wizards.wcpnature")) //$NON-NLS-1$
      {
          return new String[]{"Embedded Test Portal Server PTK 5.0.2.2"}; //$NON-NLS-1$
      }
      else if (radPlugin != null || rsaPlugin != null) {
    	  // Recorded in wizard data only when neither portal shortcut returned early.
    	  data.addValue("is.rad6", "true"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    } catch (CoreException ignored){}

    // Reused by each filter pass below; cleared before the second and third passes.
    List list = new ArrayList();
    // Example: list "Generic,Embedded Test Application Server,Embedded Test Portal Server" with
    // the core plugin absent gives {"Generic"}.
    if ( wsadPlugin == null  )
    {
      for (int i=0; i<types.length; i++)
        if ( ! types[i].equals( "Embedded Test Application Server" ) //$NON-NLS-1$
                && ! types[i].equals( "Embedded Test Portal Server" ) //$NON-NLS-1$
                && ! types[i].equals( "Embedded Test Portal Server PTK 5.0.2.2" ) ) //$NON-NLS-1$
          list.add( types[i] );
      types = new String[list.size()];    
      list.toArray( types );
    } else
	{
	   // Keeps the plain embedded portal type only if its portlet plugin exists or the preference
	   // says "true".
	   if ( wsadPortletPlugin == null && ! this.checkWsadPref() )
	   {
	     list.clear();
	     for (int i=0; i<types.length; i++)
	       if ( ! types[i].equals( "Embedded Test Portal Server" ) ) //$NON-NLS-1$
	         list.add( types[i] );
	     types = new String[list.size()];    
	     list.toArray( types );
	   }
          // Filters the output of the previous pass, so both removals can apply in turn.
          if ( wsadPortletPluginPtk5022 == null && ! this.checkWsad5022Pref() ) {
            list.clear();
            for (int i=0; i<types.length; i++)
              if ( ! types[i].equals( "Embedded Test Portal Server PTK 5.0.2.2" ) ) //$NON-NLS-1$
                list.add( types[i] );
            types = new String[list.size()];    
            list.toArray( types );
          }
	}
    // Order from the preference string is preserved; only entries are removed.
    return types;
  }
  
  /**
   * Set values relevant for particular server types
   * @param sType - server type combo text
   */
    final void setFieldsForServerType( String sType )
    {
        // The server info object decides the J2EE handling and the default values used below.
        IAppServerInfo serverInfo = AppServerInfoFactory.getAppServerInfo(sType);
        String j2eeVer = serverInfo.getJ2EEVersion();
        // Laid out both before and after the changes so the panel reflects the new visibility.
        panel.layout( true );
        // "ask" means the user picks the J2EE version; any other answer is fixed by the server
        // type.
        if ( "ask".equals( j2eeVer ) ) //$NON-NLS-1$
        {
          j2eeType.setVisible( true );
          j2eeLabel.setVisible( true ); 
          boolean supports14 =  serverInfo.canSupport14();
          // The helper may be absent from wizard data; then only the type name can allow the first
          // version button.
          IJ2EEProjectHelper j2eeHelper = (IJ2EEProjectHelper )data.getObject( "com.valvatia.j2eeHelper" ); //$NON-NLS-1$
          
          // Allowed for one specific type name, or when bit 2 (value 4) of the helper's level mask
          // is set: mask 6 gives 6 & 4 = 4, allowed; mask 3 gives 0, not allowed. The button also
          // needs canSupport14.
          boolean allow14 = ( "WebSphere6".equals( sType ) || //$NON-NLS-1$
                              ( j2eeHelper != null &&
                              ( j2eeHelper.getSupportedJ2EELevel() & (1<<2) ) != 0 ) );
          j2ee14.setEnabled( supports14 && allow14);
        } else 
        {
          // With no choice to make, the version for the type is written straight into wizard data.
          data.addValue( "j2ee.version", AppServerInfo.getJ2EEVersion( sType ) ); //$NON-NLS-1$
          j2eeType.setVisible( false );
          j2eeLabel.setVisible( false );
        }
        
        // Server types other than the three embedded ones use the output group and the application
        // name.
        if ( ! sType.equals( "Embedded Test Application Server" ) && !sType.equals( "Embedded Test Portal Server" ) && !sType.equals( "Embedded Test Portal Server PTK 5.0.2.2" )) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
          recalc.setEnabled(true);
          enableControl( installedAppsDir.getParent() );
          installedAppLabel.setEnabled(true);
          outputGroup.setVisible(true);
          appContextLabel.setVisible(true);
          appContext.setVisible(true);
        }
        else 
        {
          recalc.setEnabled(false);
          // For embedded types the output location takes the project location and the whole output
          // group is hidden.
          disableControl( installedAppsDir.getParent() );
          installedAppLabel.setEnabled(false);
          appContextLabel.setVisible(false);
          appContext.setVisible(false);
          outputLocation.setText(data.getValue("project.location"));  //$NON-NLS-1$
          outputGroup.setVisible(false);
        }

        //  Add the warning for Embedded WSAD server
        if ( ! sType.equals( "Embedded Test Application Server" ) && ! sType.equals( "Embedded Test Portal Server" ) && ! sType.equals( "Embedded Test Portal Server PTK 5.0.2.2" ) || isModifyWebapp || isAddWizard ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          // Because && binds tighter than ||, this branch runs for any non-embedded type, and for
          // any type in modify or add mode; warnings therefore show only for an embedded type in a
          // new-project wizard.
          warningComposite.setVisible(false);
          wsadWarningLabel1.setVisible(false);
          wsadWarningLabel2.setVisible(false);
        } else 
        {
          warningComposite.setVisible(true);
          wsadWarningLabel1.setVisible(true);
          wsadWarningLabel2.setVisible(true);
        }

        // The embedded-portal settings group appears for exactly the two portal types.
        if (  sType.equals( "Embedded Test Portal Server" ) || sType.equals( "Embedded Test Portal Server PTK 5.0.2.2" )) //$NON-NLS-1$ //$NON-NLS-2$
        {
          portletInfoGroup.setVisible(true);
          portletInfoComposite.setVisible( true );
        }
        else 
        {
          portletInfoGroup.setVisible(false);
          portletInfoComposite.setVisible( false );
        }
        
        // In modify mode the combo shows the stored "ear.name" and is disabled, so the EAR cannot
        // change.
        if ( sType.equals( "Embedded Test Portal Server PTK 5.0.2.2" ) && this.isRad6 && ! isAddWizard ) { //$NON-NLS-1$
            earProjectLabel.setVisible(true);
            earProject.setVisible(true);
            if (isModifyWebapp) {
                earProject.setText(data.getValue("ear.name")); //$NON-NLS-1$
                earProject.setEnabled(false);
            }
        } else {
            earProjectLabel.setVisible(false);
            earProject.setVisible(false);
        }
        
        // Hides the chooser's parent composite rather than the text, so the whole WAR row hides
        // together.
        if ( sType.equals( "SunOne" ) ) //$NON-NLS-1$
        {
          warLabel.setVisible( true );
          warText.getParent().setVisible( true );
        }
        else 
        {
          warLabel.setVisible( false );
          warText.getParent().setVisible( false );
        }
        

          // StateManager holds the remembered values per server type that fill the fields below.
          StateManager stateManager = StateManager.getStateManager();   
          if ( AppServerInfo.isWASGreaterThan4(sType) ) 
        	  { 
        		   // Enabled first so the isEnabled test below can pass; the combo is then set to
        		   // match the deploy checkbox.
        		   wpAdminServer.setEnabled(true);
      		 	  wpAdminGroup.setVisible(true);
      		 	  wpGroupComposite.setVisible(true);
        		   wpAdminServer.setVisible(true);
        		   wpAdminLabel.setVisible(true);
        		   
	        	  wpAdminGroup.layout(true);
	        	  // An empty combo gets its first item, and the wizard data is updated because
	        	  // select does not change the stored value.
	        	  if ( wpAdminServer.isEnabled() && wpAdminServer.getText().length() == 0 && wpAdminServer.getItemCount() > 0 )             
	        	  { 
	        	    wpAdminServer.select( 0 );
	        	    data.addValue("was.admin.server", wpAdminServer.getText()); //$NON-NLS-1$
	        	  }
	        	  // The server combo, label and test button follow the checkbox state.
	        	  boolean enable = wpAdminButton.getSelection();
	        	  wpAdminServer.setEnabled(enable);
	        	  wpAdminLabel.setEnabled(enable);
	        	  // The test button exists only for one specific type name.
	        	  if ("WebSphere6".equals( sType )) { //$NON-NLS-1$
	        	    wpAdminTestServer.setVisible(true);
	                wpAdminTestServer.setEnabled(enable);
	        	  } else {
	        	    wpAdminTestServer.setVisible(false);
	        	  }
	          } else {
	       	  	  wpAdminGroup.setVisible(false);
	          }
          

          
          // Saved per-type value first, then the type's default; during setupPage's first call
          // doneSetup is still false, so the restored field values are kept and only later type
          // changes replace them.
          String value = stateManager.getState("installed.dir", sType); //$NON-NLS-1$
          if ( value == null || value.length() < 1 ) 
            value = AppServerInfo.getDefInstalledAppsDir( sType );
          if (doneSetup)installedAppsDir.setText( value );
          installedAppsDir.setFocus();

          // Host falls back to "localhost" when nothing is saved for this type.
          value = stateManager.getState("valvatia.designer.serverHostName", sType); //$NON-NLS-1$
          if ( value == null || value.length() < 1 ) 
            value = "localhost"; //$NON-NLS-1$
          if (doneSetup)serverHost.setText( value );
          serverHost.setFocus();
          
          // Port falls back to the default port AppServerInfo gives for the type.
          value = stateManager.getState("valvatia.designer.serverPort", sType); //$NON-NLS-1$
          if ( value == null || value.length() < 1 ) 
            value = AppServerInfo.getDefaultPort( sType );
          if (doneSetup)serverPort.setText( value );
          serverPort.setFocus();
          
          if ( sType.equals( "SunOne" ) ) //$NON-NLS-1$
          {
            value = stateManager.getState( "war.location", sType); //$NON-NLS-1$
            if ( value== null || value.length() < 1 )
              value =  System.getProperty( "user.home", "c://" ); //$NON-NLS-1$ //$NON-NLS-2$
            warText.setText( value );
          }
      
          // Version order: saved for this type, then wizard data, then "J2EE 1.3". Only the button
          // whose label matches is selected and stored; if none matches, all are cleared and the
          // data is left unchanged.
          if ( "ask".equals( j2eeVer ) ) //$NON-NLS-1$
          {
            value = stateManager.getState( "j2ee.version", sType); //$NON-NLS-1$
            if ( value == null || value.length() < 1 )
              value =  data.getValue("j2ee.version"); //$NON-NLS-1$
            if ( value == null || value.length() < 1)
                value = "J2EE 1.3"; //$NON-NLS-1$
            Button child = null;
            if ( value != null )
            {
              Control[] children = j2eeType.getChildren();
              for (int i=0; i< children.length; i++)
              {
                if ( children[i] instanceof Button )
                {
                  child = (Button ) children[i];
                  if ( child.getText().equals( value ) )
                  {
                    child.setSelection( true );
                    data.addValue( "j2ee.version", value ); //$NON-NLS-1$
                  }
                  else
                    child.setSelection( false );
                }
              }
            }
          }
          // Only the "Generic" type shows the Ant file row and the output location row with its
          // recalculate button.
          if ( "Generic".equals( sType ) ) //$NON-NLS-1$
          {
            addlAntFileText.setFocus();
            addlAntFile.setVisible(true);
            addlAntFileText.setVisible(true);
            addlAntFileLabel.setVisible(true);
            value = stateManager.getState("addl.ant.file", sType); //$NON-NLS-1$
            
            if (value != null && value.length() >= 1) addlAntFileText.setText(value);
            else 
            {
              // Without a saved value the default is a copy script under the newest template path,
              // joined with backslashes.
              String templatepath = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp"); //$NON-NLS-1$
              String buildFile = templatepath + "\\Tools\\antScripts\\templates\\copy_to_server.xml"; //$NON-NLS-1$
              addlAntFileText.setText(buildFile);
            }
            outputLocationLabel.setVisible(true);
            outputLocation.setVisible(true);
            recalc.setVisible(true);
          } 
          else 
          {
            // Other types clear the Ant file text and hide the output location row.
            addlAntFile.setVisible(false);
            addlAntFileText.setText(""); //$NON-NLS-1$
            outputLocationLabel.setVisible(false);
            outputLocation.setVisible(false);
            recalc.setVisible(false);
          }

          // Recomputed last, after the earlier steps have written their values into wizard data.
          outputLocation.setText( AppServerInfo.calclulateOutputLocation(data) );
        panel.layout( true );
    }
    
    /**
     * Fills an empty application name from the project and an empty host with "localhost"; text
     * already present is kept.
     */
    private void initControlDefaults()
    {
      if ( project != null && appContext != null && appContext.getCharCount() < 1)
      {
        String projName = project.getName();
        appContext.setText( projName );
        data.addValue("valvatia.designer.serverAppContext", projName); //$NON-NLS-1$
      }
      // Needs serverHost to exist, so this runs only at the end of createControl.
      if ( serverHost.getCharCount() < 1 )
      {
        serverHost.setText( "localhost" ); //$NON-NLS-1$
      }
    }
    
  /**
   * Returns false and sets an error when the project is named "WPS" in any case, e.g. "wps", and
   * the type passes isWASGreaterThan4; a null project always passes.
   */
  private boolean checkValidProjectName() 
  {
    boolean isOK = true;
    if (project == null) return isOK;
    String projName = project.getName();
    // The type is read from wizard data rather than from the combo.
    String sType = data.getValue("wpf.servertype"); //$NON-NLS-1$
       
    if ( AppServerInfo.isWASGreaterThan4(sType) && 
         projName.equalsIgnoreCase("WPS")) { //$NON-NLS-1$
       isOK = false;
       // MessageFormat puts the project name into the bundle message's first placeholder.
       String message= MessageFormat.format( Messages.getString("ProjectInfoPage.invalidProjectSuffix"), new Object[] { projName } );  //$NON-NLS-1$
       this.setMessage( message, DialogPage.ERROR );
    }
    return isOK;
  }
      
  /*
   * Validates the server settings entered on this page.
   */
    protected boolean validatePage() 
    {   
    	// Set only inside createControl, so validation never runs on a half-built page.
    	if (skipValidate) return true;
    	
	    	// Checks run in order and the first failure returns: ASCII name, unsupported embedded
	    	// app server, project name, then type-specific checks.
	    	String sType = serverType.getText();
	  
	        if ( ! isValidAppContext() )
	        {
	          setMessage( Messages.getString("ProjectInfoPage.APPNAME_REQUIRES_ASCII"), DialogPage.ERROR ); //$NON-NLS-1$
	          return false;
	        }
	        
	        // The embedded app server is rejected only in a new-project wizard without a J2EE
	        // helper.
	        if ( sType.equals( "Embedded Test Application Server" ) && ! isAddWizard && !isModifyWebapp && //$NON-NLS-1$
	        	 !data.getBoolean("com.valvatia.j2eeHelperExists"))
	        { 
	          this.setMessage( Messages.getString("ProjectInfoPage.WebSphere_Test_Environment_Server_not_supported._1"), DialogPage.ERROR ); //$NON-NLS-1$
	          return false; 
	        }

          // checkValidProjectName sets its own error message before returning false.
          boolean isOK = checkValidProjectName();
	        if (!isOK) return false;

	        // Both portal types return here: "C:/lib/pbportlet.jar" passes only if that file
	        // exists, and the later field and AppServerInfo checks are skipped.
	        if ( sType.equals( "Embedded Test Portal Server" ) || sType.equals( "Embedded Test Portal Server PTK 5.0.2.2" ) ) //$NON-NLS-1$ //$NON-NLS-2$
	        {
	          String pbPortletLocTxt = pbPortletLoc.getText();
	          if ( pbPortletLocTxt != null && pbPortletLocTxt.endsWith("pbportlet.jar") && //$NON-NLS-1$	  
	              (new File(pbPortletLocTxt)).exists() )
	          {
	            setMessage( "" );return true; //$NON-NLS-1$
	          }
	          else { setMessage( Messages.getString("ProjectInfoPage.PB_Portlet_Lib_does_not_point_at_valid_location._6"), DialogPage.ERROR ); return false; } //$NON-NLS-1$	            
	        }
	        else
	        {
		      // Set only when checkWas fails, to show an information message at the end instead of
		      // an error.
		      boolean isRemote = false;
		      if ( AppServerInfo.isWASGreaterThan4(sType) )
		      {
		    	  // The output location comes from the server info object for this type, using the
		    	  // current wizard data.
		    	  String output = AppServerInfoFactory.getAppServerInfo(sType).getOutputLocation(data);
		        boolean checkWas = checkWas();
		        // Deployment is turned off when the output already exists, the installed-apps text
		        // is empty or missing on disk, or checkWas fails; the cleared checkbox is also
		        // written to data.
		        if ((output != null && (new File(output).exists())) || installedAppsDir.getCharCount() == 0 || 
		    		              ! ( new File(installedAppsDir.getText())).exists() || ! checkWas )
		        {
		       	  disableControl( wpAdminGroup );
		          wpAdminButton.setSelection( false ); 
		          data.addValue("do.was.admin",String.valueOf( wpAdminButton.getSelection() )); //$NON-NLS-1$
		          if ( ! checkWas) isRemote = true;
		        }
		        else {
		        	  // Otherwise the group is enabled and the server combo and label follow the
		        	  // checkbox.
		        	  enableControl( wpAdminGroup );
		        	  if ( wpAdminButton.getSelection() ) 
		        	  {
			        	  wpAdminServer.setEnabled( true );
			        	  wpAdminLabel.setEnabled( true );
		        	  }
		        	  else 
		        	  {
			        	  wpAdminServer.setEnabled( false );
			        	  wpAdminLabel.setEnabled( false );
		        	  }
		        }
		      }
	          // An empty type is always incomplete; other than the embedded app server, every type
	          // needs a name, port and installed-apps directory. setMessage(null) leaves no error
	          // text, only an incomplete page.
	          if ( ( sType.length() < 1 ) || 
	               ( ! sType.equals( "Embedded Test Application Server" ) && //$NON-NLS-1$
	                 ( appContext.getText().length() < 1 ||
	                   serverPort.getText().length() < 1 ||
	                   installedAppsDir.getText().length() < 1 ) 
	                  ) 
	             ) { setMessage(null); return false;}
	          
	          // A disabled output field keeps the project location set for embedded types.
	          if (outputLocation.isEnabled()) outputLocation.setText(AppServerInfo.calclulateOutputLocation(data));
	          // A warning still completes the page with its message shown; an error blocks it.
	          IStatus status = AppServerInfo.validateWizardPage(data, project);
	          int severity = status.getSeverity();
	          if ( severity == IStatus.WARNING ) { setMessage( status.getMessage(), DialogPage.WARNING); return true; }
	          else if ( severity == IStatus.ERROR ) { setMessage( status.getMessage(), DialogPage.ERROR); return false; }
	          // Remote installs complete the page but explain that automatic deployment needs a
	          // local server.
	          if (isRemote) 
	        	  { 
	        	    setMessage( Messages.getString("ProjectInfoPage.Auto_deploy_to_WebSphere_Application_Server_5_is_only_supported_for_a_locally_installed_server._1"), DialogPage.INFORMATION ); 
	        	    return true; 
	        	  } 
	          else { setMessage( null ); return true; }
	        }
	  }
    
    final void checkWsad() 
    {
      // Reads the type from wizard data, not the combo, and shows the dialog only when no J2EE
      // helper is present.
      if (  ! data.getBoolean("com.valvatia.j2eeHelperExists") && //$NON-NLS-1$
            data.getValue("wpf.servertype").equals( "Embedded Test Application Server" ) ) //$NON-NLS-1$ //$NON-NLS-2$
      {
        // Add and modify wizards never show this dialog.
        if(isAddWizard || isModifyWebapp) return;
        Runnable runnable = new Runnable()
        {
          public void run()
          {
            // The dialog text is built by joining six bundle strings in order.
            String message = Messages.getString("ProjectInfoPage.WTE_Msg_1") + //$NON-NLS-1$
                             Messages.getString("ProjectInfoPage.WTE_Msg_3") + //$NON-NLS-1$
                             Messages.getString("ProjectInfoPage.WTE_Msg_5") + //$NON-NLS-1$
                             Messages.getString("ProjectInfoPage.WTE_Msg_6") + //$NON-NLS-1$
                             Messages.getString("ProjectInfoPage.WTE_Msg_7") + //$NON-NLS-1$
                             Messages.getString("ProjectInfoPage.WTE_Msg_8"); //$NON-NLS-1$
            // Cancel ends the wizard through WebAppProjectWizard.cancel, so the page must belong
            // to that wizard class.
            MessageBox dialog = new MessageBox( getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING); 
            dialog.setMessage(message);
            int ret = dialog.open(); 
            if(ret == SWT.CANCEL) 
            {
              ((WebAppProjectWizard) getWizard()).cancel();
            }
          }
        };
        // syncExec runs the dialog on the UI thread and waits until it closes.
        Display.getDefault().syncExec(runnable);
      }
    }
    
   /**
    * Guards setupPage so it runs once.
    */
   private  boolean setup = false;
   /**
    * False until setupPage finishes; setFieldsForServerType writes installed-apps, host and port
    * text only when it is true.
    */
   private boolean doneSetup = false;
   
   /**
    * Shows the server settings and applies the current type once; later calls return at once.
    */
   public void setupPage()
   {
     if (setup ) return;
     setup = true;
     serverComposite.setVisible(true);
     setFieldsForServerType( serverType.getText() );
     // Uses the alternate description when a J2EE helper is present.
     if (data.getBoolean("com.valvatia.j2eeHelperExists")) 
     {
       setDescription(Messages.getString("ProjectInfoPage.altDesc")); //$NON-NLS-1$
     }
     doneSetup = true;
   }
         

     
  /**
   * Needs createControl to have run, since outputLocation is created there.
   */
  public void setOutputLocation()
  {
    outputLocation.setText( AppServerInfo.calclulateOutputLocation(data) );
  }
  
  /**
   * @return Returns true if the installed applications directory belongs to the
   * local WebSphere installation named in setUpCmdLine.bat.
   */
  private boolean checkWas() 
  {
    // Stays null when the method returns before opening the file; the finally block ignores any
    // failure from close.
    RandomAccessFile file = null;
    try {
      // Uses the stored "installed.dir" value rather than the text field.
      String installedApps = data.getValue("installed.dir"); //$NON-NLS-1$
      if ( installedApps == null|| installedApps.length() == 0  ) 
        return false;
      else {
    	  // The script sits two levels above installed-apps, e.g. "/srv/profiles/p1/apps" gives
    	  // "/srv/profiles/bin/setUpCmdLine.bat".
    	  File setUpFile = new File( getOSFilePath(new String[]{installedApps,"..","..","bin","setUpCmdLine.bat"}));
    	  if (!setUpFile.exists()) return false;
    	  file = new RandomAccessFile(setUpFile, "r"); //$NON-NLS-1$
    	  String line = file.readLine();
    	  
    	  int i = -1;
    	  // Stops at the first line containing "WAS_HOME=" past its first character; if none, line
    	  // ends as null.
    	  while ( line != null )
    	  {
    		  i = line.indexOf( "WAS_HOME=" ); //$NON-NLS-1$
                if ( i > 0 ) break;
                line = file.readLine();
          }
          // Reread the file from the start for the install root
          file.close();
          file = new RandomAccessFile(setUpFile, "r"); //$NON-NLS-1$
          String installRoot = file.readLine();
          int j = -1;
          while ( installRoot != null )
          {
            // Same rule as above for "USER_INSTALL_ROOT=", leaving installRoot null when not
            // found.
            j = 
              installRoot.indexOf( "USER_INSTALL_ROOT=" ); //$NON-NLS-1$
                if (j > 0) {
                    break;
                }
                installRoot = file.readLine();
          }
          // Continues when either search set its index.
          if ( i >= 0 || j >= 0)
             {
        	  String installRootValue = null;
          		if (j > 0) {
          		    // Everything after the key, made canonical, is the install root.
          		    installRootValue = new File(installRoot.substring( j + "USER_INSTALL_ROOT=".length() )).getCanonicalPath(); //$NON-NLS-1$
          		}
                  // Everything after "WAS_HOME=" becomes a canonical path, or null when no such
                  // line was found.
                  String value = line == null ? null : (new File(line.substring(i+"WAS_HOME=".length()))).getCanonicalPath(); //$NON-NLS-1$
                   // For "/srv/base/profiles/p1/apps", two levels up is "/srv/base/profiles" and
                   // four levels up is "/srv".
                   File appsDir = new File( getOSFilePath(new String[]{installedApps,"..",".."})); //$NON-NLS-1$ //$NON-NLS-2$
                   File was6File = new File(getOSFilePath(new String[]{installedApps,"..","..", "..", ".."})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                   File installRootFile = new File(getOSFilePath(new String[]{installedApps,"..",".."})); //$NON-NLS-1$ //$NON-NLS-2$
                   // True when two or four levels up equals the home value, or two levels up
                   // equals the install root, ignoring case.
                   if ((appsDir.getCanonicalPath().equalsIgnoreCase(value)) || 
                           (was6File.getCanonicalPath().equalsIgnoreCase(value)) || 
                           installRootFile.getCanonicalPath().equalsIgnoreCase(installRootValue)) 
                       return true; 
             }
      }
    } catch ( Exception e ) { e.printStackTrace(); } 
    finally {
      // Closes the reader opened last; a failure here is ignored.
      try {
        file.close();
      } catch (Exception ignored ){}
    }
  // Reached when no candidate matched or any step above threw.
  return false;
  }
  
  /**
   * True only when the preference is "true" in any letter case, e.g. "TRUE"; anything else,
   * including an empty value, is false.
   */
  private boolean checkWsadPref()
  {
    String prop = DesignerWebAppPlugin.getDefault().getPreferenceStore().getString(PORTLET_PREFERENCE_KEY);
    if ( prop == null ) return false;
    else if ( String.valueOf(true).equalsIgnoreCase(prop)  ) return true;
    return false;
  }
  
  /**
   * Same rule as checkWsadPref, applied to the PTK preference key.
   */
  private boolean checkWsad5022Pref() {
    String prop = DesignerWebAppPlugin.getDefault().getPreferenceStore().getString(PORTLET_5022_PREFERENCE_KEY);
    if (prop == null) return false;
    else if (String.valueOf(true).equalsIgnoreCase(prop)) return true;
    return false;
  }
  
  /**
   * Lists the names of accessible workspace projects that carry the EAR nature, in workspace
   * order.
   */
  private String[] getEarProjectChoices()
  {
    ArrayList list = new ArrayList();
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    IProject current = null;
    for ( int i = 0; i<projects.length; i++ )
    {
      current = projects[i];
      // Errors are caught per project, so one failing project does not stop the list.
      try {
        if ( current.isAccessible() && 
             current.getNature("com.ibm.wtp.j2ee.EARNature") != null ) { //$NON-NLS-1$
          list.add( current.getName() );
          }
      } catch (Exception ignored ) { ignored.printStackTrace(); }
    }
    // Copies the names into a String array for the combo.
    String[] ret = new String[list.size()];
    for (int i=0; i<ret.length; i++) ret[i] = (String) list.get( i );
    return ret;
  }
  
  /**
   * Composite whose preferred width never exceeds the wizard shell, used for the wrapping warning
   * labels.
   */
  static class LabelComposite extends VisibleChildrenComposite
  {
  	private final ProjectInfoPage page;
  	
    public LabelComposite(ProjectInfoPage page, Composite parent, int style) 
    {
      super(parent, style);
      this.page = page;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
     */
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
      Point sz = super.computeSize(wHint, hHint, changed);
      // Needs the page to be attached to a wizard with a container.
      Point parentSize = page.getWizard().getContainer().getShell().getSize();
      // Example: content 700 wide in a 500-wide shell is reported as 480; a zero width is left
      // alone.
      if (sz.x != 0 && sz.x > parentSize.x)
      {
        sz.x = parentSize.x - 20; // keep the width inside the wizard shell
      }
      return sz;
    }
    
  }
}

/*
 * Builds the main tab of a model launch configuration, where the user runs either the model of the
 * active editor or a named model file, with or without applied profiles, and sees a read-only
 * preview of the run URL. initializeFrom copies three configuration attributes into the radio
 * buttons and text field and performApply copies them back; both rebuild the preview through
 * generateRunURL. That method takes server settings either from project properties or from the
 * shared WizardData, and writes project-derived host, port and app context back into that
 * WizardData. The model part of the URL comes from getModelName, which asks registered debug
 * status handlers for profile suffixes or the active editor's model. createControl must run first,
 * since the other methods use its widgets.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.dialogs.ResourceSelectionDialog;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ModelMainTab 
    extends AbstractLaunchConfigurationTab
    implements IModelLaunchConfigurationConstants {
	  
	private static final String THIS_TAB_NAME = Messages.getString("ModelMainTab.Main"); //$NON-NLS-1$
	/**
	 * Project property keys that generateRunURL reads when default server settings are in use.
	 */
	public static final String PROP_SERVER_PORT = "valvatia.designer.serverPort"; //$NON-NLS-1$
    public static final String PROP_SERVER_HOST_NAME = "valvatia.designer.serverHostName"; //$NON-NLS-1$
    public static final String PROP_APP_CONTEXT = "valvatia.designer.serverAppContext"; //$NON-NLS-1$

	protected Label currentNamedModelLabel;
	protected Button useCurrentModelButton;
	protected Button useNamedModelButton;
	protected Label modelNameLabel;
	protected Text modelNameText;
	protected Button modelBrowseButton;
	protected Button withProfilesButton;
	protected Button withoutProfilesButton;
	/**
	 * Read-only preview of the run URL; only generateRunURL sets its text.
	 */
	protected Text runURLText;
    
    /**
     * Values keyed by launch constants; generateRunURL reads server settings from it and, in
     * default mode, writes project-derived ones into it.
     */
    protected WizardData data;
	
	private static final String CONFIG_ATTR_EXCEPTION = Messages.getString("ModelMainTab.exception_getting_config_attribute"); //$NON-NLS-1$
	
	public ModelMainTab(WizardData data)
	{
		this.data = data;
	}
	
	/**
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout compLayout = new GridLayout();
		compLayout.numColumns = 1;
		comp.setLayout(compLayout);
		GridData gd;
        
        createVerticalSpacer(comp, 1);
        
        // The two model-source radios get their own parent, so SWT groups them apart from the
        // profile radios in modelComp.
        Composite radioComp = new Composite(comp, SWT.NONE);
        GridLayout radioLayout = new GridLayout();
        radioLayout.marginHeight = 0;
        radioLayout.marginWidth = 0;
        radioComp.setLayout(radioLayout);

        currentNamedModelLabel = new Label(radioComp, SWT.NONE);
        currentNamedModelLabel.setText(Messages.getString("ModelMainTab.Model_to_run")); //$NON-NLS-1$
        gd = new GridData();
        gd.horizontalSpan = 2;
        currentNamedModelLabel.setLayoutData(gd);
        
        useCurrentModelButton = new Button(radioComp, SWT.RADIO);
        useCurrentModelButton.setText(Messages.getString("ModelMainTab.run_model_from_current_active_model_editor")); //$NON-NLS-1$
        
        useNamedModelButton = new Button(radioComp, SWT.RADIO);
		useNamedModelButton.setText(Messages.getString("ModelMainTab.run_named_model")); //$NON-NLS-1$
        // SWT sends a selection event to a radio both when it gains and when it loses selection,
        // so this one listener covers switching either way.
        useNamedModelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleNamedModelButtonSelected();
            }
        });
		
        createVerticalSpacer(comp, 1);
        
		Composite modelComp = new Composite(comp, SWT.NONE);
		GridLayout modelLayout = new GridLayout();
		modelLayout.numColumns = 2;
		modelLayout.marginHeight = 0;
		modelLayout.marginWidth = 0;
		modelComp.setLayout(modelLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		modelComp.setLayoutData(gd);

		modelNameLabel = new Label(modelComp, SWT.NONE);
		modelNameLabel.setText(Messages.getString("ModelMainTab.Model")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		modelNameLabel.setLayoutData(gd);

		modelNameText = new Text(modelComp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		modelNameText.setLayoutData(gd);
		// Each edit re-runs isValid through the dialog refresh, so a blank name blocks launch
		// while the named-model radio is on.
		modelNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		
        modelBrowseButton = createPushButton(modelComp, Messages.getString("ModelMainTab.Browse_button_text"), null); //$NON-NLS-1$
        modelBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleModelBrowseButtonSelected();
            }
        });

		// These two radios share modelComp, so selecting one clears the other.
		withProfilesButton = createRadioButton(modelComp, Messages.getString("ModelMainTab.run_with_applied_profile")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		withProfilesButton.setLayoutData(gd);

		withoutProfilesButton = createRadioButton(modelComp, Messages.getString("ModelMainTab.run_with_Default_profile")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		withoutProfilesButton.setLayoutData(gd);

        Label runUrl = new Label(comp, SWT.NONE);
        runUrl.setText(Messages.getString("ModelMainTab.Run_URL")); //$NON-NLS-1$
        gd = new GridData();
        runUrl.setLayoutData(gd);

		runURLText = new Text(comp, SWT.MULTI);
        gd = new GridData(GridData.FILL_HORIZONTAL);
		runURLText.setLayoutData(gd);
		// A multi-line, non-editable text with the parent's background reads like a label but can
		// still be selected.
		runURLText.setBackground(comp.getBackground());
		runURLText.setEditable(false);
        DesignerContext.getInstance().setHelpIDForControl(comp, "launch_configuration"); //$NON-NLS-1$
	}
	
	final void handleNamedModelButtonSelected() {
		// Enables or disables the named-model controls to match the radio, then refreshes so
		// isValid sees the new mode.
		setNamedModelEnabled(useNamedModel());
		updateLaunchConfigurationDialog();
	}
	
    final void handleModelBrowseButtonSelected() {
        IContainer bsModelsContainer = EclipseDesignerContext.getValvatiaModelsContainer();
        ResourceSelectionDialog rsd = new ResourceSelectionDialog(getShell(), Messages.getString("ModelMainTab.Model_to_Run_Dialog_Title"), bsModelsContainer); //$NON-NLS-1$
        String modelName = modelNameText.getText();
        if (modelName != null && modelName.length() > 0) {
            // Stored names are relative to the models container, so the container path is prefixed
            // to preselect the file: "/proj/models" plus "/sub/a.model".
            modelName = bsModelsContainer.getFullPath().toString() + modelName;
            rsd.setInitialTreeSelection(modelName);
        }
        // Shows folders for navigation and only files whose extension is exactly "model".
        rsd.addViewerFilter(new ModelFileViewerFilter(this, ".model")); //$NON-NLS-1$
        int result = rsd.open();
        // Cancel leaves the field untouched; a selected folder or other non-file is ignored below.
        if (result == Window.CANCEL) {
            return;
        }
        IAdaptable selection = rsd.getCurrentSelection();
        if (selection != null && selection instanceof IFile) {
            String filePath = ((IFile)selection).getFullPath().toString();
            // Cuts the container path off to keep the name relative: "/proj/models/sub/a.model"
            // becomes "/sub/a.model".
            filePath = filePath.substring(bsModelsContainer.getFullPath().toString().length());
            modelNameText.setText(filePath);
        }
    }
	
	/**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// New configurations run the active editor's model with profiles applied, the same
		// fallbacks initializeFrom uses.
		config.setAttribute(ATTR_USE_NAMED_MODEL, false);
		config.setAttribute(ATTR_RUN_WITH_PROFILES, true);
	}

	/**
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config) {
        boolean useNamedModel = false;
        try {
            // A CoreException is logged and the fallback kept, so one unreadable attribute does
            // not stop the rest from loading.
            useNamedModel = config.getAttribute(ATTR_USE_NAMED_MODEL, false);
        } catch (CoreException ce) {
            DesignerContext.getInstance().logInfo(CONFIG_ATTR_EXCEPTION + ATTR_USE_NAMED_MODEL, ce);
        }
		if (useNamedModel) {
			useNamedModelButton.setSelection(true);
			useCurrentModelButton.setSelection(false);
		} else {
			useCurrentModelButton.setSelection(true);
			useNamedModelButton.setSelection(false);
		}
		// Reads the button just set, so the name field, browse button and profile radios are
		// greyed out in active-editor mode.
		setNamedModelEnabled(useNamedModel());

		String modelName = ""; //$NON-NLS-1$
		try {
			modelName = config.getAttribute(ATTR_MODEL_NAME, ""); //$NON-NLS-1$
		} catch (CoreException ce) {
			DesignerContext.getInstance().logInfo(CONFIG_ATTR_EXCEPTION + ATTR_MODEL_NAME, ce);
		}
		modelNameText.setText(modelName);
		
		boolean applyProfiles = true;
		try {
            applyProfiles = config.getAttribute(ATTR_RUN_WITH_PROFILES, true);
		} catch (CoreException ce) {
			DesignerContext.getInstance().logInfo(CONFIG_ATTR_EXCEPTION + ATTR_RUN_WITH_PROFILES, ce);
		}
		if (applyProfiles) {
		    withProfilesButton.setSelection(true);
            withoutProfilesButton.setSelection(false);
		} else {
			withProfilesButton.setSelection(false);
            withoutProfilesButton.setSelection(true);
		}
        // The preview is best effort; any exception, such as the CoreException from getModelName,
        // leaves the preview text as it was.
        try {
          generateRunURL();
        } catch ( Exception e ) {
          //we don't care at this point, just wont display the run URL
        }
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
        try {
          // Refreshes the preview to match what is about to be saved; the URL itself is not stored
          // in the configuration.
          generateRunURL();
        } catch ( Exception e ) {
          //doesnt matter if we cant, worst case we just wont see the preview run url.
        }
		// Saves the two radio states and the raw model name, extension included; getModelName
		// strips the extension only when building the URL.
		config.setAttribute(ATTR_USE_NAMED_MODEL, useNamedModel());
		config.setAttribute(ATTR_MODEL_NAME, modelNameText.getText());
        config.setAttribute(ATTR_RUN_WITH_PROFILES, runWithProfiles());
	}

	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return THIS_TAB_NAME;
	}

	/**
	 * @see ILaunchConfigurationTab#getImage()
	 */
	public Image getImage() {
		return super.getImage();
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration config) {
		// Active-editor mode is always valid; named mode needs a name with at least one
		// non-whitespace character.
		if (useNamedModel()) {
			String name = modelNameText.getText();
			if (name == null || name.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
	

	private boolean useNamedModel() {
		return useNamedModelButton.getSelection();
	}

	private boolean runWithProfiles() {
		return withProfilesButton.getSelection();
	}

	/**
	 * All five controls follow the named-model radio together; getModelName reads the profile
	 * radios only for a named model.
	 */
	private void setNamedModelEnabled(boolean enabled) {
		modelNameLabel.setEnabled(enabled);
		modelNameText.setEnabled(enabled);
		modelBrowseButton.setEnabled(enabled);
		withProfilesButton.setEnabled(enabled);
		withoutProfilesButton.setEnabled(enabled);
	}

    /**
     * Tree filter for the resource dialog: folders and other non-file elements pass so they can be
     * expanded, while a file passes only on a case-sensitive extension match.
     */
    private static class ModelFileViewerFilter extends ViewerFilter {
        
        private String allowExtension;
        private final ModelMainTab modelTab;
        
        public ModelFileViewerFilter(ModelMainTab modelTab, String ext) {
            this.modelTab = modelTab;
            allowExtension = ext;
            // Accepts ".model" or "model"; the leading dot is dropped because
            // IFile.getFileExtension returns only the text after the dot.
            if (allowExtension.startsWith(".")) {
                allowExtension = allowExtension.substring(1);
            }
        }
        
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IFile) {
                // files without an extension are filtered out
                if (allowExtension.equals(((IFile)element).getFileExtension())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

    }
    
  private String generateRunURL() throws CoreException{
    StringBuffer runURL = new StringBuffer();
    String serverHost = null;
    String serverPort = null;
    String appContext = null;
    String servletName = null;
    // Default settings stay on unless ATTR_USE_DEFAULT reads "false" in any case: "FALSE" turns
    // them off, "true" or other text keeps them on.
    boolean useDefault =
        !data.getValue( IModelLaunchConfigurationConstants.ATTR_USE_DEFAULT ).equalsIgnoreCase( String.valueOf( false ) );

    if( useDefault ) {
      IProject project = getProject();
      // With no workspace project for the home directory, returns "" before touching runURLText,
      // so the old preview stays.
      if( project == null ) {
        return "";
      }
      serverHost =
          ConfigurationProperties.getProjectProperty( project, PROP_SERVER_HOST_NAME );
      // Host, port and, below, the app context are written into data, so later readers of data see
      // the project values.
      data.addValue( IModelLaunchConfigurationConstants.ATTR_SERVER_HOST, serverHost );
      serverPort =
          ConfigurationProperties.getProjectProperty( project, PROP_SERVER_PORT );
      data.addValue( IModelLaunchConfigurationConstants.ATTR_SERVER_PORT, serverPort );
      appContext =
          ConfigurationProperties.getProjectProperty( project, PROP_APP_CONTEXT );
      String serverType = ConfigurationProperties.getProjectProperty( project,
                                                                      "valvatia.designer.project.serverType" );
      // For this one server type value the context gets a leading dot.
      if( "Embedded Test Portal Server PTK 5.0.2.2".equals(
          serverType ) ) {
        appContext = "." + appContext;
      }
      // data receives the context before the trailing slash is added.
      data.addValue( IModelLaunchConfigurationConstants.ATTR_APP_CONTEXT, appContext );
      // "app" becomes "app/" and a null or empty context becomes "", so the URL gets no double
      // slash.
      appContext = ( appContext == null || appContext.length() == 0 ) ? "" : appContext + "/";
      // The default branch always uses this fixed servlet name; the other branch takes it from
      // ATTR_SERVLET_PATH.
      servletName = "webengine";
    }
    else {
      serverHost = data.getValue( IModelLaunchConfigurationConstants.ATTR_SERVER_HOST );
      serverPort = data.getValue( IModelLaunchConfigurationConstants.ATTR_SERVER_PORT );
      // Explicit settings come straight from data, with getAppContext adding the trailing slash.
      appContext = getAppContext();
      servletName = data.getValue( IModelLaunchConfigurationConstants.ATTR_SERVLET_PATH );
    }

    runURL.append( "http://" );
    runURL.append( serverHost );
    runURL.append( ":" );
    runURL.append( serverPort );
    runURL.append( "/" );
    runURL.append( appContext );
    runURL.append( servletName );
    String modelName = getModelName();
    // Adds the separator only when missing: "/sub/a" is appended as is, while "a" gets "/" first.
    if( !modelName.startsWith( "/" ) ) {
      runURL.append( "/" );
    }
    runURL.append( modelName );

    runURLText.setText( runURL.toString() );
    return runURL.toString();
  }


	private IProject getProject()
	{
		IProject project = null;
	    // Maps the filesystem home directory to a workspace file; getFileForLocation gives null
	    // for a location outside the workspace, and then null is returned.
	    String currentHomeDir = ConfigurationProperties.getInstance().getHomedir();
	    IFile file = ResourcesPlugin.getWorkspace().getRoot().
	    	getFileForLocation(new Path(currentHomeDir));
	    
	    if (file != null)
	    	project = file.getProject();

		return project;
	}
  
	/**
	 * Returns the app context from data with a trailing slash, or "" when it is null or empty;
	 * "app" gives "app/".
	 */
	private String getAppContext() throws CoreException {
		String appContext = ""; //$NON-NLS-1$
		String appContextValue = data.getValue( IModelLaunchConfigurationConstants.ATTR_APP_CONTEXT);
		if (!(appContextValue == null) && appContextValue.length() > 0) {
			appContext = appContextValue + "/"; //$NON-NLS-1$
		}
		return appContext;
	}

	/**
	 * In named mode, returns the name without extension plus any profile suffix from a status
	 * handler; otherwise asks a status handler for the active editor's model name.
	 */
	private String getModelName() throws CoreException {
		String modelName = null;
		boolean useNamedModel = useNamedModel();
  		if (useNamedModel) {
			modelName = modelNameText.getText();
			// Cuts at the last dot of the file name, unless the dot is at index 0. Example:
			// "/sub/a.model" becomes "/sub/a".
			int dotIndex = modelName.lastIndexOf('.');
			if (dotIndex > 0 && dotIndex > modelName.lastIndexOf('/')) {
				modelName = modelName.substring(0, dotIndex);
			}
			// The code depends on the profile radio; the model name travels as the message of the
			// attached Throwable, and the status has an empty message of its own.
			int statusCode = 1006;
			boolean applyProfiles = runWithProfiles();
			if (applyProfiles) {
				statusCode = 1005;
			}
            IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), statusCode, "", new Throwable(modelName)); //$NON-NLS-1$
			// Looks up the handler registered for this plugin id and code; with none, the name is
			// used without a suffix.
			IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
			if(handler != null) {
				String appliedProfiles = (String)handler.handleStatus(status,null);
				if (appliedProfiles != null && appliedProfiles.length() > 0) {
					// A null or empty answer leaves the name unchanged; otherwise the answer is
					// appended directly to the extension-free name.
					modelName += appliedProfiles;
				}
			}
		} else {
            IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(),
                 1004,
                 Messages.getString("ModelLaunchConfigurationDelegate.Cannot_run_model_from_current_active_model_editor"), null); //$NON-NLS-1$
			IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
			if(handler != null) {
				// Here the handler's answer is the model name itself; a null or blank answer ends
				// the call with a CoreException carrying this status.
				modelName = (String)handler.handleStatus(status,null);
				if (modelName == null || modelName.trim().length() == 0) {
                    throw new CoreException(status); 
				}
			}
		}
		// In active-editor mode with no registered handler, this is still null.
		return modelName;
	}
}

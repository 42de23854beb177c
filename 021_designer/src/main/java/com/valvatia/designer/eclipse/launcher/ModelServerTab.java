/*
 * Edits the server connection settings of a model launch configuration: host, port, application
 * context and servlet path, plus a checkbox that chooses between the values shared through
 * WizardData and the configuration's own values. createControl builds the widgets, initializeFrom
 * fills them from either source, performApply writes them back, and isValid decides whether the
 * dialog may accept them. Each field copies its text into the shared WizardData under the same
 * attribute key when it loses focus. Each edit also asks the launch dialog to update its buttons
 * and messages. createControl must run before initializeFrom, performApply, isValid or setEnabled,
 * because they all use the widget fields it creates.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Launch configuration tab for the server settings.
 * 
 * The ATTR_USE_DEFAULT attribute determines which settings are used. If set
 * to true, the host, port and application context are taken from the wizard
 * data. If set to false, the launch configuration's values are used.
 */
public class ModelServerTab extends AbstractLaunchConfigurationTab
		implements
			IModelLaunchConfigurationConstants,
			IDesignerConstants {
	private static final String THIS_TAB_NAME = Messages.getString("ModelServerTab.Server"); //$NON-NLS-1$
	protected Text serverHostText;
	protected Text serverPortText;
	protected Text appContextText;
	protected Text servletPathText;
	protected Button useDefaults;
	/**
	 * The same instance is passed to ModelMainTab by ModelTabGroup, so values written here can be
	 * read by that tab.
	 */
	protected WizardData wizardData;
	/**
	 * Read from plugin preferences in setDefaults and in the custom branch of initializeFrom, and
	 * written on every performApply; it stays null until one of those two readers has run on this
	 * instance.
	 */
	private String redirectJSP;
	public ModelServerTab(WizardData data) {
		wizardData = data;
	}
	/**
	 * Uses a two-column grid: each label sits in the left cell and its text box in the right, and
	 * a one-column spacer before each hint fills the left cell so the example text lines up under
	 * its box.
	 */
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout compLayout = new GridLayout();
		compLayout.numColumns = 2;
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 10;
		comp.setLayout(compLayout);

		createVerticalSpacer(comp, 2);
		// The checkbox spans both columns; toggling it disables the four fields when defaults are
		// chosen, records the choice in WizardData as the string "true" or "false", then refreshes
		// the dialog.
		useDefaults = new Button(comp, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		useDefaults.setLayoutData(gd);
		useDefaults.setText(Messages.getString("ModelServerTab.Use_Project_Defaults")); //$NON-NLS-1$
		useDefaults.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean useDef = useDefaults.getSelection();
				setEnabled(!useDef);
				wizardData.addValue(ATTR_USE_DEFAULT, new Boolean(useDef)
						.toString());
				updateLaunchConfigurationDialog();
			}
		});

		createVerticalSpacer(comp, 2);
		final Label serverHostLabel = new Label(comp, SWT.NULL);
		serverHostLabel.setText(Messages.getString("ModelServerTab.Server_Host")); //$NON-NLS-1$
		serverHostText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		serverHostText.setLayoutData(gd);
		serverHostText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		// The text reaches WizardData only when focus leaves the field, not on each keystroke, so
		// the shared value lags behind typing until then.
		serverHostText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				wizardData.addValue(ATTR_SERVER_HOST, serverHostText.getText());
			}
		});

		createVerticalSpacer(comp, 1);
		final Label serverHostHint = new Label(comp, SWT.NULL);
		serverHostHint.setText(Messages.getString("ModelServerTab.Example_host")); //$NON-NLS-1$

		createVerticalSpacer(comp, 2);
		final Label serverPortLabel = new Label(comp, SWT.NULL);
		serverPortLabel.setText(Messages.getString("ModelServerTab.Server_Port")); //$NON-NLS-1$
		serverPortText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		serverPortText.setLayoutData(gd);
		serverPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		serverPortText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				wizardData.addValue(ATTR_SERVER_PORT, serverPortText.getText());
			}
		});

		createVerticalSpacer(comp, 1); // space after server port
		final Label serverPortHint = new Label(comp, SWT.NULL);
		serverPortHint.setText(Messages.getString("ModelServerTab.Example_port")); //$NON-NLS-1$

		createVerticalSpacer(comp, 2); // space before group

		// The group spans both outer columns and has its own two-column grid, so the context and
		// servlet path rows align inside it the same way as the outer rows.
		Group advGroup = new Group(comp, SWT.NONE);
		GridLayout gLayout = new GridLayout();
		gLayout.numColumns = 2;
		gLayout.marginHeight = 10;
		gLayout.marginWidth = 10;
		advGroup.setLayout(gLayout);
		advGroup.setLayout(gLayout);
		GridData advData = new GridData(GridData.FILL_HORIZONTAL);
		advData.horizontalSpan = 2;
		advGroup.setLayoutData(advData);
		advGroup.setText(Messages.getString("ModelServerTab.Advanced_Settings")); //$NON-NLS-1$

		final Label appContextLabel = new Label(advGroup, SWT.NULL);
		appContextLabel.setText(Messages.getString("ModelServerTab.Application_Context")); //$NON-NLS-1$
		appContextText = new Text(advGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		appContextText.setLayoutData(gd);
		appContextText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		appContextText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				wizardData.addValue(ATTR_APP_CONTEXT, appContextText.getText());
			}
		});

		createVerticalSpacer(advGroup, 1); // space after app
								// context
		final Label appContextHint = new Label(advGroup, SWT.NULL);
		appContextHint.setText(Messages.getString("ModelServerTab.Example_app_context")); //$NON-NLS-1$

		createVerticalSpacer(advGroup, 2); // space before servlet
								// path
		final Label servletPathLabel = new Label(advGroup, SWT.NULL);
		servletPathLabel.setText(Messages.getString("ModelServerTab.Servlet_Path")); //$NON-NLS-1$
		servletPathText = new Text(advGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		servletPathText.setLayoutData(gd);
		servletPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		servletPathText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				wizardData.addValue(ATTR_SERVLET_PATH, servletPathText.getText());
			}
		});

		createVerticalSpacer(advGroup, 1); // space after servlet
								// path
		final Label servletPathHint = new Label(advGroup, SWT.NULL);
		servletPathHint.setText(Messages.getString("ModelServerTab.Example_servlet_path")); //$NON-NLS-1$      

		// Links the whole tab to the "launch_configuration" help ID, the same ID the tracing tab
		// uses.
		DesignerContext.getInstance().setHelpIDForControl(comp, "launch_configuration"); //$NON-NLS-1$
	}
	/**
	 * Only the four text fields are toggled; the checkbox itself stays enabled so the user can
	 * always switch modes back.
	 */
	final void setEnabled(boolean enable) {
		serverHostText.setEnabled(enable);
		serverPortText.setEnabled(enable);
		appContextText.setEnabled(enable);
		servletPathText.setEnabled(enable);
	} // setEnabled
	/**
	 * New configurations start in default mode, stored as the string "true" rather than a boolean
	 * attribute, and take the redirect JSP from the preference's current value.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		Preferences prefs = DesignerUIPlugin.getDefault()
				.getPluginPreferences();
		config.setAttribute(ATTR_USE_DEFAULT, String.valueOf(true));

		redirectJSP = prefs
				.getString("valvatia.designer.redirectJSP"); //$NON-NLS-1$
		config.setAttribute(ATTR_REDIRECT_JSP, redirectJSP);
	} // setDefaults()
	/**
	 * An empty or case-insensitive "true" flag selects default mode, so a configuration that lacks
	 * the attribute opens in default mode; for example "TRUE" gives default mode and "false" gives
	 * custom mode. Default mode fills host, port and context from WizardData, sets the servlet
	 * path to the fixed "webengine" and disables the fields.
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		String s;
		Preferences prefs;

		String useDefault = getConfigAttribute(config, ATTR_USE_DEFAULT);

		if (useDefault.equals("") || useDefault.equalsIgnoreCase(String.valueOf(true))) { //$NON-NLS-1$
			useDefaults.setSelection(true);
			serverHostText.setText(wizardData.getValue(ATTR_SERVER_HOST));
			serverPortText.setText(wizardData.getValue(ATTR_SERVER_PORT));
			appContextText.setText(wizardData.getValue(ATTR_APP_CONTEXT));
			servletPathText.setText("webengine"); //$NON-NLS-1$
			setEnabled(false);
		} else {
			// In custom mode an empty stored value clears its field.
			s = null;
			// getConfigAttribute returns null only when the read threw, so a failed read leaves
			// that field's current text in place.
			s = getConfigAttribute(config, ATTR_SERVER_HOST);
			if (s != null) {
				serverHostText.setText(s);
			} // if (s!=null)
			s = getConfigAttribute(config, ATTR_SERVER_PORT);
			if (s != null) {
				serverPortText.setText(s);
			} // if (s!=null)
			s = getConfigAttribute(config, ATTR_APP_CONTEXT);
			if (s != null) {
				appContextText.setText(s);
			} // if (s!=null)
			s = getConfigAttribute(config, ATTR_SERVLET_PATH);
			if (s != null) {
				servletPathText.setText(s);
			} // if (s!=null)

			// In custom mode the redirect JSP comes from the preference's default value, while the
			// default-mode branch leaves the field as it was.
			prefs = DesignerUIPlugin.getDefault()
					.getPluginPreferences();
			redirectJSP = prefs
					.getDefaultString("valvatia.designer.redirectJSP"); //$NON-NLS-1$
		} // else
	} // initializeFrom()

	/**
	 * Reads a string attribute with "" for a missing key; on CoreException it logs the failure
	 * together with the attribute name and returns null.
	 */
	private String getConfigAttribute(ILaunchConfiguration config,
			String attributeName) {
		String s = null;
		try {
			s = config.getAttribute(attributeName, ""); //$NON-NLS-1$
		} catch (CoreException ce) {
			DesignerContext.getInstance().logInfo(
					Messages.getString("ModelServerTab.exception_getting_config_attribute") + attributeName, //$NON-NLS-1$
					ce);
		}
		return s;
	} // getConfigAttribute

	/**
	 * The mode flag and redirect JSP are written on every apply, but the four fields are written
	 * only in custom mode, so after switching to defaults the previously stored host, port,
	 * context and path stay in the configuration unchanged.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		boolean useDefs = useDefaults.getSelection();
		config.setAttribute(ATTR_USE_DEFAULT, new Boolean(useDefs).toString());
		if (!useDefs) {
			config.setAttribute(ATTR_SERVER_HOST, serverHostText.getText());
			config.setAttribute(ATTR_SERVER_PORT, serverPortText.getText());
			config.setAttribute(ATTR_APP_CONTEXT, appContextText.getText());
			config.setAttribute(ATTR_SERVLET_PATH, servletPathText.getText());
		} // if
		config.setAttribute(ATTR_REDIRECT_JSP, redirectJSP);
	} // performApply()
	public String getName() {
		return THIS_TAB_NAME;
	} // getName()
	/**
	 * Default mode is always valid; custom mode needs a host and a port that are not blank after
	 * trimming, so a port of "  " fails. The context and servlet path may be empty, and the port
	 * is not checked for being numeric.
	 */
	public boolean isValid(ILaunchConfiguration config) {
		if (useDefaults.getSelection()) {
			return true;
		} //if
		String s = serverHostText.getText();
		if (s == null || s.trim().length() == 0) {
			return false;
		} // if
		s = serverPortText.getText();
		if (s == null || s.trim().length() == 0) {
			return false;
		} // if
		return true;
	} // isValid()
} // class ModelServerTab

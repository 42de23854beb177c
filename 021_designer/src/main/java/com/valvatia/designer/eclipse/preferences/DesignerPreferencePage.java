/*
 * Builds the designer's two-column preference page. createContents first checks the factory
 * license to decide whether the two portlet auto-publish checkboxes exist, then lays out labels,
 * chooser fields, checkboxes and a radio pair, and fills them from the stored values. Most
 * settings live in the UI plug-in's preference store, but the override-properties location lives
 * in the core plug-in's Preferences. storeValues copies widget state into both stores on OK, and
 * initializeDefaults and initializeValues load default or current values back into the widgets,
 * checking each optional checkbox for null first. The bold note font is created when the page is
 * built and released in dispose.
 */
package com.valvatia.designer.eclipse.preferences;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.webapp.util.License;
import com.valvatia.webapp.util.LicenseUtils;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DesignerPreferencePage extends PreferencePage implements
				IWorkbenchPreferencePage, IDesignerConstants {

	/**
	 * Subcomponent keys compared in setLicenses against the factory license; a match enables the
	 * matching portlet publish checkbox.
	 */
	public static final String WPS_ID = "0004";
	public static final String ORACLE_PORTLET_ID = "0016";

	Text tBrowserCommand;
	Text tOverrideProperties;
	Button tShowHidden;
	Button radioButtonDialog;
	Button radioButtonTabbed;
	Button wrapViewers;
	Font noteFont;
	Button autoPublishServer;
	Button autoPublishWPPortlet;
	Button autoPublishOraclePortlet;
	Button disableWsadWarning;
	/**
	 * Set by setLicenses before any widget is built; while false, the matching checkbox is never
	 * created and its field stays null.
	 */
	boolean wpIsLicensed = false;
	boolean oracleIsLicensed = false;
	
	/**
	 * The constructor.
	 */
	public DesignerPreferencePage() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {	
		// Must run before the layout below, because the two license flags decide which portlet
		// rows are added.
		setLicenses();
		// Two columns: each row is a label on the left and its control on the right, so rows
		// depend on creation order.
		Composite panel = createComposite(parent,2);

		Label l = createLabel(panel,Messages.getString("DesignerPreferencePage.General_settings"));
		GridData gd = (GridData)l.getLayoutData();
		// Spanning both columns keeps the header on its own row, so the following label/control
		// pairs start aligned.
		gd.horizontalSpan = 2;
		
		createLabel(panel,Messages.getString("DesignerPreferencePage.Browser_Command"));
		// Passing true makes the Browse button open a file dialog rather than a directory dialog.
		tBrowserCommand = createChooserPanel(panel,true);
		grabExcessSpace(tBrowserCommand);

		createLabel(panel,Messages.getString("DesignerPreferencePage.Override_Properties_Location_1"));
		tOverrideProperties = createChooserPanel(panel,true);
		grabExcessSpace(tOverrideProperties);
		
		createLabel(panel,Messages.getString("DesignerPreferencePage.Automatically_Publish_Resources_to_Server_Output_1"));
		autoPublishServer = createCheckBox(panel);
		grabExcessSpace(autoPublishServer);

		// The label and checkbox are skipped together, so the two-column pairing of later rows
		// stays intact.
		if (wpIsLicensed) {
			createLabel(panel,Messages.getString("DesignerPreferencePage.Automatically_Publish_Resources_to_WP_Portlet_Output_2"));
			autoPublishWPPortlet = createCheckBox(panel);
			grabExcessSpace(autoPublishWPPortlet);
		}
		if (oracleIsLicensed) {
			createLabel(panel,Messages.getString("DesignerPreferencePage.0"));
			autoPublishOraclePortlet = createCheckBox(panel);
			grabExcessSpace(autoPublishOraclePortlet);
		}

		createLabel(panel,Messages.getString("DesignerPreferencePage.Show_Hidden_Objects"));
		tShowHidden = createCheckBox(panel);
		grabExcessSpace(tShowHidden);
		
		createLabel(panel,Messages.getString("DesignerPreferencePage.Wrap_Viewers"));
		wrapViewers = createCheckBox(panel);
		grabExcessSpace(wrapViewers);

		createLabel(panel,Messages.getString("DesignerPreferencePage.Builder_Call_Editor"));
		// Both radio buttons share the panel as parent, so SWT groups them and selecting one
		// clears the other.
		radioButtonTabbed = createRadioButton(panel,Messages.getString("DesignerPreferencePage.Tabbed_Panel")); //$NON-NLS-1$
		grabExcessSpace(radioButtonTabbed);
		// An empty filler cell in the left column puts the second radio button under the first in
		// the right column.
		new Label(panel,SWT.NONE);
		radioButtonDialog = createRadioButton(panel,Messages.getString("DesignerPreferencePage.Dialog_Windows")); //$NON-NLS-1$
		grabExcessSpace(radioButtonDialog);

		Composite noteComposite = new Composite(panel,SWT.NONE);
		GridData noteData = new GridData();
		noteData.horizontalSpan = 2;
		noteComposite.setLayoutData(noteData);
		noteComposite.setLayout(new RowLayout());

		Label noteLabel = new Label(noteComposite, SWT.NONE);
		noteLabel.setText(Messages.getString("DesignerPreferencePage.Note__4"));

		Label note = new Label(noteComposite, SWT.NONE);
		note.setText(Messages.getString("DesignerPreferencePage.The_Builder_Call_Editor_value_is_only_applied_on_Workbench_restart._5"));

		// The bold font copies the height of the note's current font so the prefix matches the
		// text size; a new Font holds a system resource that dispose frees.
		FontData fData = new FontData();
		fData.setStyle(SWT.BOLD);
		fData.setHeight(note.getFont().getFontData()[0].getHeight());
		noteFont = new Font(Display.getDefault(), fData);
		noteLabel.setFont(noteFont);


		// Runs only after every widget exists, since it dereferences all but the optional
		// checkboxes without a null check.
		initializeValues();
		
		DesignerContext.getInstance().setHelpIDForControl(panel, "preferences_designer");
		parent.layout(true);
		
		return panel;
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Makes getPreferenceStore() return the UI plug-in's store, which storeValues and both
	 * initialize methods read through.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return DesignerUIPlugin.getDefault().getPreferenceStore(); 
	}

	/**
	 * Holds the override-properties location, which is kept apart from the UI store.
	 */
	protected Preferences getDesignerCorePreferences() {
		return DesignerCorePlugin.getDefault().getPluginPreferences(); 
	}
	
	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		super.performDefaults();
		// Only refreshes the widgets with default values; nothing is written until performOk calls
		// storeValues.
		initializeDefaults();
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Writes the widgets into both stores, then saves the UI plug-in preferences and notifies
		// listeners of the change.
		storeValues();
		DesignerUIPlugin.getDefault().savePluginPreferences();
		
		DesignerUIPlugin.getDefault().notifyPropertiesListeners();
		return true;
	}

	protected void storeValues() {
		IPreferenceStore store = getPreferenceStore();
		store.setValue("valvatia.designer.browserCommand",tBrowserCommand.getText());
		// Only the dialog choice is stored; false implies the tabbed editor, which both initialize
		// methods map back to the tabbed button.
		store.setValue("valvatia.designer.useDialogEditor",radioButtonDialog.getSelection());		
		store.setValue("valvatia.designer.showHiddenObjects",tShowHidden.getSelection());		
		store.setValue("valvatia.designer.wrapViewers",wrapViewers.getSelection());		
		store.setValue("valvatia.designer.publish.server",autoPublishServer.getSelection());		
		// Skipped when the license check left this checkbox uncreated, so the stored value is left
		// as it was.
		if (autoPublishWPPortlet != null)	
			store.setValue("valvatia.designer.publish.wpPortlet",autoPublishWPPortlet.getSelection());		
		if (autoPublishOraclePortlet != null)	
			store.setValue("valvatia.designer.publishOraclePortlet",autoPublishOraclePortlet.getSelection());		
		if (disableWsadWarning != null)	
			store.setValue("valvatia.designer.disableWSADWarning",disableWsadWarning.getSelection());		
		// The one value written to the core plug-in's preferences instead of the UI store.
		getDesignerCorePreferences().setValue("valvatia.overrideProperties",tOverrideProperties.getText());
	}

	protected void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		tBrowserCommand.setText(store.getDefaultString("valvatia.designer.browserCommand"));		
		boolean bceUseDialog = store.getDefaultBoolean("valvatia.designer.useDialogEditor");
		// Either branch leaves exactly one radio button selected, mirroring the single stored
		// flag.
		if (bceUseDialog) {
			radioButtonDialog.setSelection(true);
			radioButtonTabbed.setSelection(false);
		} else {
			radioButtonTabbed.setSelection(true);
			radioButtonDialog.setSelection(false);				
		}
		tShowHidden.setSelection(store.getDefaultBoolean("valvatia.designer.showHiddenObjects"));		
		wrapViewers.setSelection(store.getDefaultBoolean("valvatia.designer.wrapViewers"));		
		autoPublishServer.setSelection(store.getDefaultBoolean("valvatia.designer.publish.server"));		
		if (autoPublishWPPortlet != null)	
			autoPublishWPPortlet.setSelection(store.getDefaultBoolean("valvatia.designer.publish.wpPortlet"));		
		if (autoPublishOraclePortlet != null)	
			autoPublishOraclePortlet.setSelection(store.getDefaultBoolean("valvatia.designer.publishOraclePortlet"));		
		if (disableWsadWarning != null)	
			disableWsadWarning.setSelection(store.getDefaultBoolean("valvatia.designer.disableWSADWarning"));		
		tOverrideProperties.setText(getDesignerCorePreferences().getDefaultString("valvatia.overrideProperties"));
	}
	
	protected void initializeValues() {
		IPreferenceStore store = getPreferenceStore();
		tBrowserCommand.setText(store.getString("valvatia.designer.browserCommand"));		
		tOverrideProperties.setText(store.getString("valvatia.overrideProperties"));

		//If the UseDialogEditor preference is false, then use the Tabbed Editor.
		boolean bceUseDialog = store.getBoolean("valvatia.designer.useDialogEditor");
		if (bceUseDialog) {
			radioButtonDialog.setSelection(true);
			radioButtonTabbed.setSelection(false);
		} else {
			radioButtonTabbed.setSelection(true);
			radioButtonDialog.setSelection(false);				
		}
		tShowHidden.setSelection(store.getBoolean("valvatia.designer.showHiddenObjects"));		
		wrapViewers.setSelection(store.getBoolean("valvatia.designer.wrapViewers"));		
		autoPublishServer.setSelection(store.getBoolean("valvatia.designer.publish.server"));		
		if (autoPublishWPPortlet != null)	
			autoPublishWPPortlet.setSelection(store.getBoolean("valvatia.designer.publish.wpPortlet"));		
		if (autoPublishOraclePortlet != null)	
			autoPublishOraclePortlet.setSelection(store.getBoolean("valvatia.designer.publishOraclePortlet"));		
		if (disableWsadWarning != null)	
			disableWsadWarning.setSelection(store.getBoolean("valvatia.designer.disableWSADWarning"));		
		// Replaces the text set at the start of this method, so the field shows the core plug-in
		// value, the same place storeValues writes it.
		tOverrideProperties.setText(getDesignerCorePreferences().getString("valvatia.overrideProperties"));
	}

	/**
	 * Creates a new composite and sets the defaults.
	 */
	protected Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);
		GridData data = new GridData();
		// Filling both directions lets the panel stretch with the page.
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);    
		return composite;
	}
	
	/**
	 * A factory method for Labels
	 */
	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		//alignment
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	} 

	/**
	 * A factory method for Text Fields
	 */
	protected Text createText(Composite parent) {
		Text t = new Text(parent,SWT.SINGLE | SWT.LEFT | SWT.BORDER);
		//alignment
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		t.setLayoutData(data);
		t.setFont(parent.getFont());
		// White background so the field looks editable whatever the parent's colour is.
		t.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return t;
	}

	protected Button createRadioButton(Composite parent, String label) {
		//Radio buttons are added to a Composite
		Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
		button.setText(label);
		 GridData data = new GridData();
		 button.setLayoutData(data);
		
		// Starts unselected; initializeValues later selects one of the pair from the stored flag.
		button.setSelection(false);
		return button;
	}
	
	/**
	 * Returns a Check Box in a group with the appropriate layout 
	 * @param group The group
	 */
	protected Button createCheckBox(Composite group) {
		Button button= new Button(group, SWT.CHECK | SWT.LEFT);
		GridData data = new GridData();
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Grab any excess horizontal space in the passed control.
	 * @param control The control being grabbed.
	 */
	protected void grabExcessSpace(Control control){
		// Every creator in this class sets a GridData, so the cast holds for them; a control with
		// no layout data is left unchanged.
		GridData gd = (GridData)control.getLayoutData();
		if (gd != null)
			gd.grabExcessHorizontalSpace = true;
	}

	/**
	 * Create the folder or file chooser panel
	 * @param parent the composite for the panel
	 * @param file if true a file dialog is shown, otherwise a directory dialog
	 */
	protected Text createChooserPanel(Composite parent,final boolean file) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two zero-margin columns hold the text field and its Browse button side by side, so the
		// pair lines up with the plain rows.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData();
		// Preferred width of 250 pixels for the path field.
		gd.widthHint = 250;
		text.setLayoutData(gd);
		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("DesignerPreferencePage.Browse_Label")); //$NON-NLS-1$
		final Text text2 = text;
		final boolean showFileDialog = file;
		button.addSelectionListener(new SelectionListener(){
			// Holds the last dialog result; null means the dialog was cancelled, which leaves the
			// text untouched.
			String ret = null;
			public void widgetSelected(SelectionEvent e) {
				if (showFileDialog) {
					// Parented to the active shell so the dialog opens over the preference window.
					FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
					ret = dialog.open();
				} else {
					DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
					ret = dialog.open();			
				}
				if (ret != null) {
					text2.setText(ret);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		return text;
	}

	public void dispose() {
		super.dispose();
		// The bold font was created in createContents; SWT fonts are not released by garbage
		// collection, so it is disposed here.
		noteFont.dispose();
	}
	
	/**
	 * This will check the current licenses to see if the Oracle Portlet and/or
	 * WebSphere Portal licensed components are installed. 
	 */
	private void setLicenses() {
		// The rootDirectory configuration property is pointed at its default while the license is
		// verified, and the finally block puts the earlier value back.
		Preferences prefs = DesignerCorePlugin.getDefault().getPluginPreferences();
		ConfigurationProperties config = ConfigurationProperties.getInstance();
		String currentRoot = config.getProperty("valvatia.rootDirectory");
		String defaultRoot = prefs.getDefaultString("valvatia.rootDirectory");
		config.setProperty("valvatia.rootDirectory", defaultRoot);

		try {
			License license = LicenseUtils.verifyFactoryLicense();
			// Each key is compared through toString with the two IDs; any other subcomponent is
			// ignored.
			Set components = license.getSubcomponents().keySet();

			Iterator i = components.iterator();
			while (i.hasNext()) {
				String comp = i.next().toString();
				if (comp.equals(WPS_ID)) {
					wpIsLicensed = true;
				} else if (comp.equals(ORACLE_PORTLET_ID)) {
					oracleIsLicensed = true;
				}
			}
		} catch (Exception e) {
			//If the license cannot be verified, both options are shown.
			wpIsLicensed = true;
			oracleIsLicensed = true;
		} finally {
			// When there was no earlier value, the default stays in the configuration after this
			// method returns.
			if (currentRoot != null)
				config.setProperty("valvatia.rootDirectory", currentRoot);
		}
}

}

/*
 * Static factories that build SWT widgets for the deployment-configuration dialogs, each giving
 * the new control grid layout data so it fills its row horizontally inside a GridLayout parent.
 * Callers get back the widget they need to read (a Text, Combo or Button) or the composite holding
 * a group, and attach their own listeners to it. Text fields made by createTextInput share state
 * with DeploymentConfigDialog: every edit clears its static test-passed flag, so a connection test
 * has to be run again after any change.
 */
package com.valvatia.designer.webapp.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class contains static helper methods for creating dialogs.
 */
public class DialogHelper {
	/**
	 * Builds one radio button per choice in a single-column panel with no margins; data must hold
	 * at least as many entries as choices, and defaultValue must be non-null, since it is compared
	 * against each data entry to preselect the matching button.
	 */
	public static Composite createRadioButton(Composite parent, String[] choices, String[] data, String defaultValue, SelectionListener listener) {		
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		for (int i = 0; i < choices.length; i++){
			Button radio = new Button(panel, SWT.RADIO);
			radio.setText(choices[i]);
			// Each button carries its data value, so a listener can read the chosen value from the
			// event's widget instead of from its label.
			radio.setData (data[i]);
			radio.setBackground(parent.getBackground());
			if (listener != null)
				radio.addSelectionListener(listener);
			if (defaultValue.equals(data[i]))
				radio.setSelection(true);
		}
		return panel;
	}
	public static Label createLabel(Composite parent, String text){
		Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);
		label.setText(text);
		return label;
	}
	public static Text createDirectoryPicker(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		final Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("DialogHelper.0"));
		// The browse button opens a directory chooser that starts at the path already typed, and
		// it only overwrites the text field when the user confirms a folder, because open returns
		// null on cancel.
		button.addSelectionListener(new SelectionListener(){
			String ret = null;
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
				String path = text.getText();
				if (path != null && path.length() > 0)
					dialog.setFilterPath(path);
				ret = dialog.open();
				if (ret != null)
					text.setText(ret);
				text.setFocus();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return text;
	}
	public static Text createTextInput(Composite parent){
		Text textInput = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		textInput.setLayoutData(gd);
		textInput.setFont(parent.getFont());
		textInput.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// SWT fires this for programmatic setText calls as well as for typing, so filling the
		// field from code also clears the test result.
		textInput.addModifyListener(new ModifyListener(){
		public void modifyText(ModifyEvent e){
			// Clear out the validation data any time the connection
			// data changes.
			DeploymentConfigDialog.setTestPass(false);
		}
	});
		return textInput;
	}
	public static Combo createTypesSelect(Composite parent, String [] items){
		Combo combo = new Combo (parent, SWT.DROP_DOWN);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		combo.setLayoutData(gd);
		combo.setItems(items);
		// The item array is also kept as widget data, so callers can map a selection index back to
		// the array they passed in.
		combo.setData(items);
		return combo;
	}
	public static Composite createVisibleChildrenComposite(
		Composite parent,
		int numColumns){
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(gd);
		return composite;
	}
	public static Button createCheckBox(Composite group) {
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gd);
		return button;
	}
}

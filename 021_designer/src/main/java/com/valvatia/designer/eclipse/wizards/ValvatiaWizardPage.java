package com.valvatia.designer.eclipse.wizards;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A base class for all wizard pages. Provides basic widgets and listeners.
 */
public abstract class ValvatiaWizardPage extends WizardPage {

	/**
	 * Wizard data shared with the other pages. Every helper that takes a name reads its initial
	 * value from here and writes user changes back under that name.
	 */
	protected WizardData data;

	/**
	 * The first input control built by any helper on this page. Each helper sets it only while it
	 * is still null, and setVisible gives it focus each time the page is shown.
	 */
	Control firstInputControl = null;

	public ValvatiaWizardPage(String pageName,
							  WizardData data) {

		// The page name also serves as the visible title.
		super(pageName);
		setTitle(pageName);
		this.data = data;
	}

	/**
	 * Returns true if the page contains valid state to enable the finish button.
	 */
	protected abstract boolean validatePage();

	/**
	 * Creates a label with the given name
	 */
	protected Label createLabel(Composite parent, String name) {

		Label label = new Label(parent, SWT.LEFT);
		label.setText(name);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);

		return label;
	}

	/**
	 * Creates a standard text field. If an internal name is supplied, a modify
	 * listener will be added to the control to automatically update the wizard
	 * data object.
	 */
	protected Text createText(Composite parent, String name) {

		Text t = new Text(parent, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		t.setLayoutData(gd);
		t.setFont(parent.getFont());
		// The explicit white background is the color enableControl restores after disableControl.
		t.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if (name != null) {
			t.setText(data.getValue(name));
			t.addModifyListener(new BasicTextListener(t, name));
		}
		t.addListener(SWT.Modify, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = t;
		return t;
	}

	/**
	 * Creates a password field. If an internal name is supplied, a modify
	 * listener will be added to the control to automatically update the wizard.
	 */
	protected Text createPassword(Composite parent, String name) {

		Text t = new Text(parent, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		t.setLayoutData(gd);
		t.setFont(parent.getFont());
		t.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The echo character hides what is typed. The wizard data still receives the value through
		// BasicPasswordListener.
		t.setEchoChar('*');
		if (name != null) {
			t.setText(data.getValue(name));
			t.addModifyListener(new BasicPasswordListener(t, name));
		}
		t.addListener(SWT.Modify, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = t;
		return t;
	}

	/**
	 * Creates a combo with the given items. If an internal name is supplied, a
	 * selection listener will be added to the control to automatically update
	 * the wizard data object.
	 */
	protected Combo createCombo(Composite parent, boolean add, String[] items, String name) {

		// Without add the combo is read-only, so its value can only be one of items.
		int style = SWT.DROP_DOWN;
		if (!add)
			style |= SWT.READ_ONLY;
		Combo combo = new Combo(parent, style);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		combo.setLayoutData(gd);
		combo.setItems(items);
		// The wizard data is updated on selection events only. Text typed into an editable combo
		// reaches the data only through a later selection.
		if (name != null) {
			combo.setText(data.getValue(name));
			BasicComboListener listener = new BasicComboListener(this, combo,
					name);
			combo.addSelectionListener(listener);
			combo.addSelectionListener(listener);
		}
		combo.addListener(SWT.Modify, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = combo;
		return combo;
	}

	/**
	 * Creates a radio button with the given label.
	 */
	protected Button createRadioButton(Composite parent, String label) {

		Button button = new Button(parent, SWT.LEFT | SWT.RADIO);
		button.setText(label);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);
		button.setSelection(false);
		button.addListener(SWT.Selection, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = button;
		return button;
	}

	/**
	 * Create a checkbox. If an internal name is supplied, a selection listener
	 * will be added to the control to automatically update the wizard object.
	 */
	protected Button createCheckBox(Composite group, String name) {

		Button button = new Button(group, SWT.LEFT | SWT.CHECK);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(gd);

		if (name != null) {
			// Boolean parses "true" in any case as true, and anything else, including null, as
			// false.
			button.setSelection(new Boolean(data.getValue(name)).booleanValue());
			button.addSelectionListener(new BasicButtonListener(this, button,
					name));
		}
		button.addListener(SWT.Selection, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = button;
		return button;
	}

	/**
	 * Create a list. If an internal name is supplied, a selection listener will
	 * be added to the control to automatically update the wizard object.
	 */
	protected List createList(Composite parent, boolean multiSelection, String name) {

		int style = SWT.BORDER;
		if (multiSelection)
			style |= SWT.MULTI;
		else
			style |= SWT.SINGLE;
		List list = new List(parent, style);
		list.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		if (name != null) {
			// Preselects the list item equal to the stored value. If no item matches, nothing is
			// selected.
			list.setSelection(new String[] { data.getValue(name)});
			list.addSelectionListener(new BasicListListener(this, list, name));
		}
		list.addListener(SWT.Selection, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = list;
		return list;
	}

	/**
	 * Causes the given control to grow horizontally upon page growth
	 */
	protected void grabExcessSpace(Control control) {
		// Works only when the layout data is a GridData. A control with no layout data is left as
		// it is.
		GridData data = (GridData) control.getLayoutData();
		if (data != null)
			data.grabExcessHorizontalSpace = true;
	}

	/**
	 * Creates a composite with the given number of columns.
	 * 
	 * @param parent parent composite
	 * 
	 * @param numColumns
	 *            the number of columns
	 */
	protected Composite createComposite(Composite parent, int numColumns) {

		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		// Page completion is rechecked when the composite is shown, because a section becoming
		// visible can change what validatePage accepts.
		composite.addListener(SWT.Show, new CheckCompletion());
		return composite;
	}

	/**
	 * Creates a SizedComposite with the given number of columns.
	 * 
	 * @param parent parent composite
	 * 
	 * @param numColumns
	 *            the number of columns
	 */
	protected Composite createVisibleChildrenComposite(Composite parent, int numColumns) {

		Composite composite = new SizedComposite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		composite.addListener(SWT.Show, new CheckCompletion());
		return composite;
	}

	/**
	 * Creates a chooser comprised of a text field and a chooser button. If an
	 * internal name is supplied, a listener will be added to automatically
	 * update the wizard data object.
	 */
	protected Text createChooserPanel(Composite parent, boolean add, String name) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		final Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(data.getValue(name));
		if (name != null)
			text.addModifyListener(new BasicTextListener(text, name));
		text.addListener(SWT.Modify, new CheckCompletion());

		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("ValvatiaWizardPage.Choose"));

		// add picks the chooser type: true opens a file dialog, false opens a directory dialog. A
		// non-empty current path seeds the dialog.
		final boolean showFileDialog = add;
		button.addSelectionListener(new SelectionListener() {
			String ret = null;

			public void widgetSelected(SelectionEvent e) {
				if (showFileDialog) {
					FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
					String path = text.getText();
					if (path != null && path.length() > 0) {
						dialog.setFileName(path);
					}
					ret = dialog.open();
				} else {
					DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
					String path = text.getText();
					if (path != null && path.length() > 0) {
						dialog.setFilterPath(path);
					}
					ret = dialog.open();
				}
				// open returns null on cancel, which leaves the text unchanged.
				if (ret != null)
					text.setText(ret);
				// Focus returns to the text field so that a later focus-lost event lets
				// MemoryTextListener remember the chosen path.
				text.setFocus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		if (firstInputControl == null)
			firstInputControl = text;
		return text;
	}

	/**
	 * Creates a chooser comprised of a combo box and a chooser button. A
	 * listener is added to automatically update the wizard data object.
	 */
	protected Combo createComboChooserPanel(Composite parent, boolean add, final String name) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		final Combo combo = new Combo(composite, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setText(data.getValue(name));
		// Unlike createChooserPanel, every edit updates the wizard data, including text set from
		// the dialog.
		combo.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent me) {
				data.addValue(name, combo.getText());
			}
		});
		combo.addListener(SWT.Modify, new CheckCompletion());

		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("ValvatiaWizardPage.Choose"));

		final boolean showFileDialog = add;
		button.addSelectionListener(new SelectionListener() {
			String ret = null;

			public void widgetSelected(SelectionEvent e) {
				if (showFileDialog) {
					FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
					ret = dialog.open();
				} else {
					DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
					ret = dialog.open();
				}
				if (ret != null)
					combo.setText(ret);
				combo.setFocus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		if (firstInputControl == null)
			firstInputControl = combo;
		return combo;
	}

	protected Composite createRadioBox(Composite parent, String choices[], String name, SelectionListener listener) {

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);

		String selected = data.getValue(name);

		// Each radio stores its own label in its data, and a selection writes that label to the
		// wizard data under name. The extra listener, if given, runs after the built-in ones.
		for (int i = 0; i < choices.length; i++) {
			Button radio = new Button(panel, SWT.RADIO);
			radio.setText(choices[i]);
			radio.setData(choices[i]);
			radio.setBackground(parent.getBackground());
			radio.setToolTipText(parent.getToolTipText());
			radio.addSelectionListener(new BasicRadioGroupListener(this, radio, name));
			radio.addListener(SWT.Selection, new CheckCompletion());
			if (listener != null) {
				radio.addSelectionListener(listener);
			}
			// Selection is set programmatically, which sends no event, so the wizard data is
			// written here. When several radios are selected, the data ends up holding the label
			// of the last one.
			if (i == 0 || selected.equals(choices[i])) {
				radio.setSelection(true);
				data.addValue(name, radio.getText());
			}
			if (firstInputControl == null && i == 0)
				firstInputControl = radio;
		}

		return panel;
	}
	/**
	 * Creates a push button with the given text.
	 */
	protected Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, new CheckCompletion());
		if (firstInputControl == null)
			firstInputControl = button;
		return button;
	}
	
	/**
	 * Creates a text field pre-filled with a value from memory and adds a focus listener
	 * to store the user input in memory.
	 * 
	 * @param parent
	 * @param label text field
	 * @param id memory id for remembering this value
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return text widget
	 */
	protected Text createMemoryText(Composite parent, String label, String id, boolean initFromWizardData) {
		// createText already loaded the wizard data value. When initFromWizardData is false, the
		// remembered value replaces it and is also written to the data.
		Text text = createText(parent, label);
		if (!initFromWizardData) {
			String value = StateManager.getStateManager().getState(label, getKeyValueFromData(id)); 
			text.setText(value);
			data.addValue(label, value);
		}
		text.addFocusListener(new MemoryTextListener(this, text, label, id));
		if (firstInputControl == null)
			firstInputControl = text;
		return text;
	}		

	/**
	 * Creates a password field pre-filled with a value from memory and adds a focus listener
	 * to store the user input in memory.
	 * 
	 * @param parent
	 * @param label text field
	 * @param id memory id for remembering this value
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return text widget
	 */
	protected Text createMemoryPasswordInput(Composite parent, String label, String id, boolean initFromWizardData) {
		Text text = createPassword(parent, label);
		// The remembered value is kept in obscured form. It is shown to the user un-obscured,
		// while the wizard data keeps the obscured form, which matches what BasicPasswordListener
		// writes on each edit. An empty remembered value leaves the field as createPassword filled
		// it.
		if (!initFromWizardData) {
			String value = StateManager.getStateManager().getState(label, getKeyValueFromData(id));
			if (value != null && value.length() > 0) {
				text.setText(BSConfig.unObscureValue(value));
			}
			data.addValue(label, value);
		}
		text.addFocusListener(new MemoryPasswordListener(this, text, label, id));
		if (firstInputControl == null)
			firstInputControl = text;
		return text;
	}		
	
	/**
	 * Creates a text field pre-filled with a value from memory along with a chooser button
	 * and adds a focus listener to store the user input in memory.
	 * 
	 * @param parent
	 * @param file or directory chooser
	 * @param label text field
	 * @param id memory id for remembering this value
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return text widget
	 */
	protected Text createMemoryChooser(Composite parent, boolean file, 
						String label, String id, boolean initFromWizardData) {
		Text text = createChooserPanel(parent, file, label);
		if (!initFromWizardData) {
			String value = StateManager.getStateManager().getState(label, getKeyValueFromData(id)); 
			text.setText(value);
			data.addValue(label, value);
		}
		text.addFocusListener(new MemoryTextListener(this, text, label, id));
		if (firstInputControl == null)
			firstInputControl = text;
		return text;
	}

	
	/**
	 * Creates a radio button group pre-filled with a value from memory and adds a selection listener
	 * to store the user input in memory.
	 * 
	 * @param parent
	 * @param label radio group
	 * @param id memory id for remembering this value
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return radio box composite
	 */
	protected Composite createMemoryRadioBox(Composite parent, String[] items, 
										 String label, String id, SelectionListener selectionListener, 
										 boolean initFromWizardData) {

		return createMemoryRadioBox(parent, items, label, id, null, selectionListener, initFromWizardData);
	}
	
	/**
	 * Creates a radio button group pre-filled with a value from memory or default value and adds a selection listener
	 * to store the user input in memory.
	 * 
	 * @param parent
	 * @param label radio group
	 * @param id memory id for remembering this value
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return radio box composite
	 */
	protected Composite createMemoryRadioBox(Composite parent, String[] items, 
										 String label, String id, String defaultSelection, 
										 SelectionListener selectionListener, boolean initFromWizardData) {

		// Precedence when initFromWizardData is false: a non-empty remembered value first, then
		// defaultSelection. When it is true, only the current wizard data value counts. The wizard
		// data is written explicitly for each selection, because a programmatic setSelection sends
		// no Selection event and so no listener would record it.
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);

		String selected = data.getValue(label);
		String stateSelection = StateManager.getStateManager().getState(label, getKeyValueFromData(id)); 
		boolean itemSelected = false;
		
		for (int i = 0; i < items.length; i++) {
			Button radio = new Button(panel, SWT.RADIO);
			radio.setText(items[i]);
			radio.setData(items[i]);
			radio.setBackground(parent.getBackground());
			radio.setToolTipText(parent.getToolTipText());
			if (selectionListener != null)
				radio.addSelectionListener(selectionListener);
			radio.addSelectionListener(new MemoryRadioListener(this, radio, label, id));
			radio.addListener(SWT.Selection, new CheckCompletion());
			if (!initFromWizardData) {
				if (stateSelection != null && stateSelection.length() > 0) {
					if (stateSelection.equals(items[i])) {
						radio.setSelection(true);
						itemSelected = true;
						data.addValue(label, radio.getText());
					}
				} else if (defaultSelection != null && defaultSelection.equals(items[i])) {
					radio.setSelection(true);
					itemSelected = true;
					data.addValue(label, radio.getText());
				}
			} else {
				if (selected.equals(items[i])) {
					radio.setSelection(true);
					itemSelected = true;
					data.addValue(label, radio.getText());
				}
			}
			if (firstInputControl == null && i == 0)
				firstInputControl = radio;
		}

		// old state or wizard data selection is not among the selection choices;
		// default to first radio button
		if (!itemSelected) {
			Control[] allChildren = panel.getChildren();
			for (int i = 0; i < allChildren.length; i++) {
				if (allChildren[i] instanceof Button) {
					Button firstSelection = (Button) allChildren[i];
					firstSelection.setSelection(true);
					data.addValue(label, firstSelection.getText());
					break;
				}
			}
		}
		return panel;
	}
	
	/**
	 * Returns a concatenated string representing a path on disk.
	 * 
	 * @param allParts array of path parts (e.g., { "foo", "tmp" } )
	 * @return string path in current OS (e.g., "foo\tmp" on Windows)
	 */
	protected String getOSFilePath(String[] allParts) {
		// A null array gives null and an empty array gives "". Parts are joined with the platform
		// separator, so {"foo", "tmp"} becomes "foo/tmp" on Unix and "foo\tmp" on Windows, with no
		// separator added at either end.
		if (allParts == null)
			return null;
		
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < allParts.length; i++) {
			buf.append(allParts[i]);
			if (i != allParts.length - 1) {
				buf.append(File.separator);
			}
		}	
		return buf.toString();
	}

	
	/**
	 * Creates a combo box pre-filled with a value from memory and adds a selection listener
	 * to store the user input in memory.
	 * 
	 * @param parent
	 * @param has add button
	 * @param combo items
	 * @param label combo box
	 * @param id memory id for remembering this value
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return combo box
	 */
	protected Combo createMemoryCombo(Composite parent, boolean add, String[] items, 
									  String label, String id, boolean initFromWizardData) {

		// The combo's data listener reacts only to selection events. setText fires only Modify, so
		// after loading a remembered value the wizard data has to be updated explicitly.
		Combo combo = createCombo(parent, add, items, label);
		combo.addSelectionListener(new MemoryComboListener(this, combo, label, id));
		if (!initFromWizardData) {
			combo.setText(StateManager.getStateManager().getState(label, getKeyValueFromData(id)));
			data.addValue(label, combo.getText());
		}
		if (firstInputControl == null)
			firstInputControl = combo;
		return combo;
	}
	
	/**
	 * Creates a check box pre-filled with a value from memory and adds a selection listener
	 * to store the user input in memory.
	 * 
	 * @param parent
	 * @param label check box
	 * @param id memory id for remembering this value
	 * @param default check box setting
	 * @param initFromWizardData flag indicating whether page should be re-filled from wizard data
	 * @return memory check box
	 */
	protected Button createMemoryCheckBox(Composite parent, String label, String id, boolean defaultSetting, boolean initFromWizardData) {
		Button button = createCheckBox(parent, label);
		button.addSelectionListener(new MemoryButtonListener(this, button, label, id));
		if (!initFromWizardData) {
			// An empty remembered string means nothing was stored, so the caller's default
			// applies. Any other value selects the box only if it equals "true", ignoring case.
			// Because setSelection sends no event, the resulting "true" or "false" is written to
			// the wizard data here.
			String isSelected = StateManager.getStateManager().getState(label, getKeyValueFromData(id));
			if (isSelected.length() == 0)
				button.setSelection(defaultSetting);
			else
				button.setSelection(isSelected.equalsIgnoreCase(String.valueOf(true)));
			data.addValue(label, new Boolean(button.getSelection()).toString());
		}
		if (firstInputControl == null)
			firstInputControl = button;
		return button;
	}

	
	/**
	 * Disables the given control. Text fields and combo boxes are greyed out to
	 * emulate a disabled state.
	 */
	protected void disableControl(Control control) {

		// One color, the top control's parent background, is used for every nested Text and Combo.
		// This makes them look disabled, because SWT does not grey their background by itself.
		Color bkgdColor = control.getParent().getBackground();
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Composite) {
					// Nested composites are handled recursively, so every level of children is
					// disabled before the composite itself.
					disableControl(children[i]);
				} else {
					children[i].setEnabled(false);
					if (children[i] instanceof Text	|| children[i] instanceof Combo)
						children[i].setBackground(bkgdColor);
				}
			}
			control.setEnabled(false);
		} else {
			control.setEnabled(false);
			if (control instanceof Text || control instanceof Combo)
				control.setBackground(bkgdColor);
		}
	}

	/**
	 * Enables the given control. Text fields and combo boxes are returned to
	 * their normal state.
	 */
	protected void enableControl(Control control) {

		// White matches the background that createText and createPassword set, so enabling
		// restores the original look.
		Color bkgdColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Composite) {
					enableControl(children[i]);
				} else {
					children[i].setEnabled(true);
					if (children[i] instanceof Text	|| children[i] instanceof Combo)
						children[i].setBackground(bkgdColor);
				}
			}
			control.setEnabled(true);
		} else {
			control.setEnabled(true);
			if (control instanceof Text || control instanceof Combo)
				control.setBackground(bkgdColor);
		}
	}

	/**
	 * Resolves the key that remembered values are stored under. If the wizard data holds a
	 * non-empty value for id, that value is the key; otherwise id itself is. For example, id
	 * "server" with data value "host1" gives key "host1", and with no value gives "server". This
	 * lets one remembered field keep separate values per value of another field.
	 */
	private String getKeyValueFromData(String id) {
		String keyValue = data.getValue(id);
		if (keyValue == null || keyValue.length() < 1)
			keyValue = id;
		return keyValue;
	}
	/**
	 * Recomputes page completion after any input change. The flag stops re-entry while this
	 * listener is already running, in case setPageComplete or updateButtons raises another event
	 * on the same control. The finally block clears the flag even when validatePage throws.
	 */
	class CheckCompletion implements Listener {
		boolean inHandleEvent =false;
		public void handleEvent(Event event) {
			try{
				if(inHandleEvent)
					return;
				inHandleEvent =true;
				setPageComplete(validatePage());
				try{
					// While the page is still being built, the container may have no current page
					// yet, so buttons are updated only once one exists. A failure here is logged
					// rather than rethrown, so it cannot break the widget event.
					if(getWizard().getContainer().getCurrentPage()!=null)
						getWizard().getContainer().updateButtons();
				}catch(Exception e){
					DesignerContext.getInstance().logError(Messages.getString("ValvatiaWizardPage.ValvatiaWizardPage.CheckCompletion.handleEvent"), e);					 //		$NON-NLS-1$
				}
			}finally{
				inHandleEvent=false;
			}
		}
	}

	class BasicTextListener implements ModifyListener {

		private Text control;

		private String name;

		BasicTextListener(Text control, String name) {
			this.control = control;
			this.name = name;
		}

		public void modifyText(ModifyEvent e) {
			data.addValue(name, control.getText());
		}
	}

	class BasicPasswordListener implements ModifyListener {

		private Text control;

		private String name;

		BasicPasswordListener(Text control, String name) {
			this.control = control;
			this.name = name;
		}

		public void modifyText(ModifyEvent e) {
			// The wizard data never holds the plain password text, only the result of
			// BSConfig.obscurePropertyValue.
			data.addValue(name, BSConfig.obscurePropertyValue(control.getText()));
		}
	}

	static class MemoryComboListener extends SelectionAdapter {
		Combo combo;
		String name;
		String key;
		private final ValvatiaWizardPage page;

		MemoryComboListener(ValvatiaWizardPage page, Combo combo, String name, String key) {
			this.page = page;
			this.combo = combo;
			this.key = key;
			this.name = name;
		}

		public void widgetSelected(SelectionEvent e) {
			String text = combo.getText();

			// An empty combo text is not remembered.
			if (text.length() < 1) {
				return;
			}
			String value = combo.getText();

			if (value.length() < 1) {
				return;
			}

			String keyValue = page.data.getValue(key);
			if (keyValue == null || keyValue.length() < 1)
				keyValue = key;
			// The key is resolved the same way as in getKeyValueFromData, so a value saved here is
			// found again by createMemoryCombo.
			StateManager.getStateManager().addStateValue(name, keyValue, value);
		}
	}

	static class MemoryTextListener extends FocusAdapter {
		private Text text;
		private String name;
		private String key;
		private final ValvatiaWizardPage page;

		MemoryTextListener(ValvatiaWizardPage page, Text text, String name, String key) {
			this.page = page;
			this.text = text;
			this.name = name;
			this.key = key;
		}

		public void focusLost(FocusEvent event) {
			String value = text.getText();

			// An empty field is never remembered, so clearing it keeps the earlier remembered
			// value.
			if (value.length() < 1) {
				return;
			}

			String keyValue = page.getKeyValueFromData(key);


			StateManager.getStateManager().addStateValue(name, keyValue, value);

		}
	}

	static class MemoryPasswordListener extends FocusAdapter {
		private Text text;
		private String name;
		private String key;
		private final ValvatiaWizardPage page;

		MemoryPasswordListener(ValvatiaWizardPage page, Text text, String name, String key) {
			this.page = page;
			this.text = text;
			this.name = name;
			this.key = key;
		}

		public void focusLost(FocusEvent event) {
			String value = text.getText();

			if (value.length() < 1) {
				return;
			}

			String keyValue = page.getKeyValueFromData(key);


			// Stored in the same obscured form that createMemoryPasswordInput un-obscures when it
			// reads it back.
			StateManager.getStateManager().addStateValue(name, keyValue, BSConfig.obscurePropertyValue(value));

		}
	}

	static class MemoryRadioListener extends SelectionAdapter {
		Button button;
		String name;
		String key;
		private final ValvatiaWizardPage page;

		MemoryRadioListener(ValvatiaWizardPage page, Button button, String name, String key) {
			this.page = page;
			this.button = button;
			this.name = name;
			this.key = key;
		}

		public void widgetSelected(SelectionEvent e) {
			String value = button.getText();

			// Radios with empty labels are not remembered. Otherwise the label is both remembered
			// and written to the wizard data.
			if (value.length() < 1) {
				return;
			}

			String keyValue = page.data.getValue(key);
				if (keyValue == null || keyValue.length() < 1)
					keyValue = key;
			StateManager.getStateManager().addStateValue(name, keyValue, value);
			page.data.addValue(name, value);
		}
	}
	
	static class BasicComboListener extends SelectionAdapter {
		private String name;

		private Combo control;

		private final ValvatiaWizardPage page;

		BasicComboListener(ValvatiaWizardPage page, Combo control, String name) {
			this.page = page;
			this.name = name;
			this.control = control;
		}

		public void widgetSelected(SelectionEvent e) {
			page.data.addValue(name, control.getText());
		}
	}

	static class BasicListListener extends SelectionAdapter {
		private String name;

		private List control;

		private final ValvatiaWizardPage page;

		BasicListListener(ValvatiaWizardPage page, List control, String name) {
			this.page = page;
			this.name = name;
			this.control = control;
		}

		public void widgetSelected(SelectionEvent e) {
			// Only the first selected item is stored, even for a multi-selection list. An empty
			// selection stores the empty string.
			String[] ret = control.getSelection();
			if (ret.length > 0) {
				page.data.addValue(name, ret[0]);
			} else {
				page.data.addValue(name, ""); //$NON-NLS-1$
			}
		}
	}

	static class MemoryButtonListener extends SelectionAdapter {
		private String name;

		private Button control;
		
		private String key;

		private final ValvatiaWizardPage page;
		
		MemoryButtonListener(ValvatiaWizardPage page, Button control, String name, String key) {
			this.page = page;
			this.name = name;
			this.control = control;
			this.key = key;
		}

		public void widgetSelected(SelectionEvent e) {
			// Stored as "true" or "false", the form createMemoryCheckBox reads back.
			String value = new Boolean(control.getSelection()).toString();
			StateManager.getStateManager().addStateValue(name, page.getKeyValueFromData(key), value);
		}
	}

	static class BasicButtonListener extends SelectionAdapter {
		private String name;

		private Button control;

		private final ValvatiaWizardPage page;

		BasicButtonListener(ValvatiaWizardPage page, Button control, String name) {
			this.page = page;
			this.name = name;
			this.control = control;
		}

		public void widgetSelected(SelectionEvent e) {
			page.data.addValue(name, new Boolean(control.getSelection()).toString());
		}
	}
	
	static class BasicRadioGroupListener extends SelectionAdapter {
		private String name;

		private Button control;

		private final ValvatiaWizardPage page;

		BasicRadioGroupListener(ValvatiaWizardPage page, Button control, String name) {
			this.page = page;
			this.name = name;
			this.control = control;
		}

		public void widgetSelected(SelectionEvent e) {
			page.data.addValue(name, control.getText());
		}
	}

	/**
	 * Each time the page is shown, focus goes to the first input control built by the helpers.
	 * Controls made by createComposite or createLabel are never chosen.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (firstInputControl != null)
			firstInputControl.setFocus();
	}
}

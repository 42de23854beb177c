/*
 * Builds a two-column grid of label and control pairs, filled from the constructor values or from
 * a ProfileDefEntry. The handler only takes part when the dialog is opened through open(Handler).
 * In that case OK passes the control values to Handler.ok, and its answer decides whether the
 * dialog closes, while Cancel calls Handler.cancel before closing. With plain open() the handler
 * stays null and OK closes with no values passed on. setEditableName may be called before or after
 * the controls are built.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.profiles.ProfileDefEntry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the fields of a profile entry: its name, its UI type, prompt and extra data (the
 * choices of a select or radio box), whether it is set at runtime, and its default value. The
 * handler adds or changes the entry on OK.
 */
public class EntryDialog extends Dialog {

	/**
	 * Adds or changes the entry from the dialog's values.
	 */
	public interface Handler {
		/**
		 * @return false to keep the dialog open
		 */
		boolean ok(String name, String type, String prompt, String extradata, boolean isruntime, String defaultvalue);

		void cancel();
	}

	/** The entry types offered, in the order shown. */
	private static final String[] TYPES = { EditableProfileSet.TYPE_TEXTINPUT, EditableProfileSet.TYPE_CHECKBOX,
		EditableProfileSet.TYPE_SELECT, EditableProfileSet.TYPE_RADIOBOX, EditableProfileSet.TYPE_TEXTAREA,
		EditableProfileSet.TYPE_ENABLE, EditableProfileSet.TYPE_SELECTABLE };

	private String profileSetID;
	private String name, type, prompt, extradata, defaultvalue;
	private boolean isruntime;
	/** The field that gets the focus first: 1 name, 2 type, 3 prompt, 4 extra data, 5 runtime, 6 default value. */
	private int field;
	/**
	 * Applied to the name field when the area is built, and again on any later call to
	 * setEditableName.
	 */
	private boolean editableName = true;
	private Handler handler;

	private Text textName, textPrompt, textExtra, textDefault;
	private Combo comboType;
	private Button checkRuntime;

	public EntryDialog(Shell shell, String profileSetID, String name, String type, String prompt, String extradata,
			boolean isruntime, String defaultvalue) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.profileSetID = profileSetID;
		this.name = name;
		this.type = type;
		this.prompt = prompt;
		this.extradata = extradata;
		this.isruntime = isruntime;
		this.defaultvalue = defaultvalue;
		// Field 1 puts the focus on the name field. The ProfileDefEntry constructor replaces this
		// value after delegating here.
		this.field = 1;
	}

	public EntryDialog(Shell shell, String profileSetID, ProfileDefEntry entry, String defaultvalue) {
		this(shell, profileSetID, entry, defaultvalue, 1);
	}

	public EntryDialog(Shell shell, String profileSetID, ProfileDefEntry entry, String defaultvalue, int field) {
		this(shell, profileSetID, entry.getName(), entry.getUIType(), entry.getUIPrompt(), entry.getUIExtraData(),
				entry.isRuntime(), defaultvalue);
		this.field = field;
	}

	public void setEditableName(boolean editableName) {
		this.editableName = editableName;
		if (textName != null && !textName.isDisposed())
			textName.setEditable(editableName);
	}

	public int open(Handler handler) {
		this.handler = handler;
		return open();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("EntryDialog.Profile_Entry") + " - " + profileSetID); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));
		DesignerContext.getInstance().setHelpIDForControl(comp, "profile_entry_dialog"); //$NON-NLS-1$

		textName = createText(comp, "EntryDialog.Name", name, SWT.BORDER); //$NON-NLS-1$
		textName.setEditable(editableName);
		new Label(comp, SWT.NONE).setText(Messages.getString("EntryDialog.Type")); //$NON-NLS-1$
		comboType = new Combo(comp, SWT.READ_ONLY);
		comboType.setItems(TYPES);
		comboType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Index starts at 0, so a null or unknown type selects TYPES[0]. For example, TYPE_SELECT
		// gives index 2.
		int index = 0;
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(type))
				index = i;
		comboType.select(index);
		textPrompt = createText(comp, "EntryDialog.Prompt", prompt, SWT.BORDER); //$NON-NLS-1$
		textExtra = createText(comp, "EntryDialog.Extra_data", extradata, SWT.BORDER); //$NON-NLS-1$
		// An empty label fills the first column, so the check box lines up with the other controls
		// in the second column.
		new Label(comp, SWT.NONE);
		checkRuntime = new Button(comp, SWT.CHECK);
		checkRuntime.setText(Messages.getString("EntryDialog.Runtime")); //$NON-NLS-1$
		checkRuntime.setSelection(isruntime);
		textDefault = createText(comp, "EntryDialog.Default_value", defaultvalue, SWT.BORDER); //$NON-NLS-1$

		// The order must match the numbering of field: field 6 focuses fields[5], textDefault.
		// Out-of-range values leave the default focus, and field 1 is skipped when the name cannot
		// be edited.
		Control[] fields = { textName, comboType, textPrompt, textExtra, checkRuntime, textDefault };
		if (field >= 1 && field <= fields.length && !(field == 1 && !editableName))
			fields[field - 1].setFocus();
		return comp;
	}

	/**
	 * The label argument is a message key, not the text itself. A null value is shown as an empty
	 * field, so the handler gets "" rather than null.
	 */
	private Text createText(Composite comp, String label, String value, int style) {
		new Label(comp, SWT.NONE).setText(Messages.getString(label));
		Text text = new Text(comp, style);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 250;
		text.setLayoutData(gd);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	protected void okPressed() {
		// Only the name is trimmed; the other texts go to the handler as typed. The combo is
		// read-only, so its text is always one of TYPES.
		boolean ok = handler == null || handler.ok(textName.getText().trim(), comboType.getText(), textPrompt.getText(),
				textExtra.getText(), checkRuntime.getSelection(), textDefault.getText());
		if (ok)
			super.okPressed();
	}

	protected void cancelPressed() {
		if (handler != null)
			handler.cancel();
		super.cancelPressed();
	}
}

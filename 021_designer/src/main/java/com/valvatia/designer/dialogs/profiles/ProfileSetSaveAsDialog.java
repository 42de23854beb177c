/*
 * Collects a name and description for saving a profile set, in a title-area dialog.
 * createDialogArea builds two text fields, and each field's modify listener re-runs validation.
 * That validation shows one error message and enables OK only when
 * ProfileSetContext.isSetNameValid accepts the name and the description is not blank.
 * createContents runs the base layout and then disables OK, so the dialog opens with OK off until
 * the first edit passes. okPressed copies the fields into newname/newdesc for
 * getSetName/getSetDescription to read after close, and cancelPressed resets both to null.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.profiles.ProfileSetContext;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for selecting a Profile Set Name / Description when saving a profile
 * set.
 * 
 */
public class ProfileSetSaveAsDialog extends TitleAreaDialog {

	/**
	 * Registry key and file name for the title image, used both to look it up and to load it.
	 */
	public static final String IMAGE_PROFILE_SET = "profile_set_big.gif";

	/**
	 * Resolved once when the class loads and used both as the shell text and as the title-area
	 * heading.
	 */
	public static final String TITLE = Messages.getString("ProfileSetSaveAsDialogSave_Profile_Set_As");

	Text name;

	Text desc;

	/**
	 * Null until OK is pressed, and set back to null by cancel, so callers can tell a cancelled
	 * dialog by a null name.
	 */
	String newname;

	String newdesc;

	public ProfileSetSaveAsDialog(Shell parentShell) {
		super(parentShell);
	}

	public String getSetName() {
		return newname;
	}

	public String getSetDescription() {
		return newdesc;
	}

	private boolean nameValid() {
		String n = name.getText();
		return ProfileSetContext.isSetNameValid(n);
	}

	/**
	 * The name check wins: when both fields are invalid, only the special-characters message
	 * shows, and the blank-description message appears only once the name passes. Returns true
	 * only if both pass, and clears the error line in that case.
	 */
	private boolean validateWthMessages() {
		boolean nv = nameValid();
		boolean dv = descValid();
		if (!nv) {
			setErrorMessage(Messages.getString("ProfileSetSaveAsDialogmust_not_contains_special_characters"));
		} else if (!dv) {
			setErrorMessage(Messages.getString("ProfileSetSaveAsDialogThe_description_must_not_be_blank"));
		} else {
			setErrorMessage(null);
		}
		return nv && dv;
	}

	private boolean descValid() {
		String d = desc.getText();
		// Whitespace-only input counts as blank, e.g. "   " trims to length 0 and fails.
		boolean valid = d.trim().length() > 0;
		return valid;
	}

	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}

	protected Control createContents(Composite parent) {

		Control contents = super.createContents(parent);

		// Set the dialog title
		setTitle(TITLE);

		// Set the title image
		Image image = ImageUtil.getImageFromRegistry(IMAGE_PROFILE_SET);
		// The first dialog loads the image and puts it in the registry, and later dialogs reuse
		// the registered instance.
		if (image == null) {
			image = ImageUtil.getImage(IMAGE_PROFILE_SET);
			ImageUtil.addImageToRegistry(IMAGE_PROFILE_SET, image);
		}
		setTitleImage(image);

		setMessage(Messages.getString("ProfileSetSaveAsDialogChoose_a_new_name"));

		// We won't enable it until we've validated
		getButton(IDialogConstants.OK_ID).setEnabled(false);

		return contents;
	}

	protected Control createDialogArea(Composite parent) {

		// The base dialog area is a Composite, and the field grid is nested inside it.
		Composite parentComposite = (Composite) super.createDialogArea(parent);

		Composite comp = new Composite(parentComposite, SWT.NONE);
		// Two columns give each row a label beside its text field.
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Set the help id for this dialog
		DesignerContext.getInstance().setHelpIDForControl(comp, "profileset_saveas_dialog");

		// Set the fields
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("ProfileSetSaveAsDialogProfile_Set_Name"));
		label.setLayoutData(new GridData());
		name = new Text(comp, SWT.BORDER);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Validation runs on every change, so the error line and the OK button track each
		// keystroke.
		name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				boolean valid = validateWthMessages();
				getButton(IDialogConstants.OK_ID).setEnabled(valid);
			}
		});

		label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("ProfileSetSaveAsDialogProfile_Set_Description"));
		label.setLayoutData(new GridData());
		desc = new Text(comp, SWT.BORDER);
		desc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		desc.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				boolean valid = validateWthMessages();
				getButton(IDialogConstants.OK_ID).setEnabled(valid);
			}
		});

		return parentComposite;
	}

	protected void cancelPressed() {
		newname = null;
		newdesc = null;
		super.cancelPressed();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * The values are stored before the check, so a rejected name still leaves newname set while
	 * the dialog stays open. The description is not re-checked here and relies on the OK button
	 * being disabled.
	 */
	protected void okPressed() {
		newname = name.getText();
		newdesc = desc.getText();

		if (ProfileSetContext.isSetNameValid(newname)) {
			super.okPressed();
		}
	}
}

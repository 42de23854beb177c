/*
 * Asks a yes/no question that may also apply to all remaining items. It shows the title and
 * message in the title area, and open() returns the id of the button that was pressed.
 */
package com.valvatia.designer.eclipse.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class YesNoAllDialog extends TitleAreaDialog {
	// button ids
	public static final int YES_ID = 2;
	public static final int NO_ID = 3;
	public static final int YES_TO_ALL_ID = 4;
	/**
	 * One of the four button ids returned by open(); callers compare the result against these
	 * constants.
	 */
	public static final int NO_TO_ALL_ID = 1025;

	// private variables
	private String theMessage;
	private String theTitle;

	public YesNoAllDialog(Shell parentShell, String title, String message) {
		super(parentShell);
		theTitle = title;
		theMessage = message;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Yes is the default button.
		createButton(parent, YES_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, NO_ID, IDialogConstants.NO_LABEL, false);
		createButton(parent, YES_TO_ALL_ID, IDialogConstants.YES_TO_ALL_LABEL, false);
		createButton(parent, NO_TO_ALL_ID, IDialogConstants.NO_TO_ALL_LABEL, false);
	}
	protected void buttonPressed(int buttonId) {
		// Any of the four buttons closes the dialog, and the button's id becomes the return code.
		setReturnCode(buttonId);
		close();
	}
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The title and message are set after super.createContents because the title area widgets
		// exist only once it has run.
		setMessage(theMessage, IMessageProvider.INFORMATION);
		setTitle(theTitle);
		return contents;

	}

}

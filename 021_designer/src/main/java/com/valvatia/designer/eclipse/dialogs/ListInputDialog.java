/*
 * Modal dialog that asks the user to pick or type one value. createDialogArea fills an editable
 * drop-down with the string form of each choice and shows the initial one, okPressed copies the
 * combo text, and openInputDialog waits in open() and then returns that text, which stays null if
 * the dialog is cancelled.
 */
package com.valvatia.designer.eclipse.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ListInputDialog extends Dialog {
	
	private String title;
	private String message;
	private Object[] choices;
	private Object initialChoice;
	private String choice;
	private Combo choiceCombo;
	
	
	
	public ListInputDialog(Shell parent, String title, String message, Object[] choices, Object initialChoice) {
		super(parent);
		this.title = title;
		this.message = message;
		this.choices = choices;
		this.initialChoice = initialChoice;
	}

	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the combo.
		choice = this.choiceCombo.getText();
		super.okPressed();
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NULL);
		label.setText(message);
		choiceCombo = new Combo(composite, SWT.DROP_DOWN);
		for (int i = 0; i < choices.length; i++) {
			// String concatenation turns a null choice into the text "null" instead of failing;
			// the initial choice below is handled the same way.
			choiceCombo.add("" + choices[i]);
		}
		choiceCombo.setText("" + initialChoice);
		return composite;
	}
	
	public String openInputDialog() {
		open();
		return this.choice;
	}

}

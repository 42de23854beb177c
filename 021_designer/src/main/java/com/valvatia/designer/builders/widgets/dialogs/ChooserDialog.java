/*
 * Chooser dialog whose content and result text both come from its IChooserWidget. The widget
 * builds the control, which is laid out to fill the dialog in both directions, and it also formats
 * the returned value.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IChooserWidget;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ChooserDialog extends AbstractChooserDialog {

	public ChooserDialog(IChooserWidget chooser) {
		super(chooser);
		this.chooser = chooser;

	}
	protected void populateChooserData(Shell shell) {
		Control control = chooser.createChooserData(shell, this);
		GridData gd = new GridData(GridData.FILL_BOTH);
        control.setLayoutData(gd);
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractChooserDialog#getReturnString(java.lang.String)
	 */
	protected String getReturnString(String value) {
		// All result formatting is left to the chooser.
		return chooser.formatReturnString(value);
	}
}

package com.valvatia.designer.eclipse.wizards.project;

import org.eclipse.swt.widgets.Shell;

/**
 * The progress dialog that the project wizards and actions run their long operations in.
 */
public class ProgressMonitorDialog extends org.eclipse.jface.dialogs.ProgressMonitorDialog {

	public ProgressMonitorDialog(Shell parent) {
		super(parent);
	}
}

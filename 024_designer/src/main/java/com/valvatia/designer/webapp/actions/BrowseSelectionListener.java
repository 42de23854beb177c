/*
 * Opens a file dialog preset to the page's current WAR path and, when the user chooses a file,
 * writes that path back into the page's path field.
 */
package com.valvatia.designer.webapp.actions;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Listener to pop up the dialog for browsing for the WAR file
 *
 */
class BrowseSelectionListener implements SelectionListener {
	/**
	 * Holds the most recent dialog result; null before the first selection and after a cancelled
	 * dialog.
	 */
	String ret;
	private final RebuildFactoryDeployment.DeploymentWARPropsPage page;
	BrowseSelectionListener(RebuildFactoryDeployment.DeploymentWARPropsPage page){
		this.page=page;
		this.ret=null;
	}
	public void widgetDefaultSelected(SelectionEvent e) {}
	public void widgetSelected(SelectionEvent e) {
		//Get Current display
		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
		dialog.setText(Messages.getString("RebuildFactoryDeployment.Factory_deployment_WAR")); //$NON-NLS-1$
		dialog.setFileName(page.path.getText());
		ret=dialog.open();
		// A cancelled dialog returns null, so the path field keeps its earlier text.
		if(ret!=null){
			page.path.setText(ret);
		}
	}
}

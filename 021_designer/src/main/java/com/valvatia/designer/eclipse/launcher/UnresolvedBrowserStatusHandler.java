/*
 * Asks the user for a browser command when a launch cannot resolve one, and returns the chosen
 * command to the caller. handleStatus stores any given command in a fresh working copy of the
 * model launch configuration type, runs a BrowserDialog on the display thread and then reads the
 * command back from that copy. The dialog embeds a ModelBrowserTab bound to the copy through the
 * handler's tempConfig field, and pressing OK applies the tab into it.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.DesignerUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Handles prompting the user for the browser location when it could not be found.
 */
public class UnresolvedBrowserStatusHandler
		implements
			IStatusHandler,
			IModelLaunchConfigurationConstants {
	/**
	 * Replaced on every handleStatus call; BrowserDialog reads it through its handler reference,
	 * so it must be set before the dialog is created.
	 */
	protected ILaunchConfigurationWorkingCopy tempConfig;

	public Object handleStatus(final IStatus status, Object browserCommand)
			throws CoreException {
		String bc = null;
		if (browserCommand != null) {
			bc = (String) browserCommand;
		}
		ILaunchConfigurationType configType = DebugPlugin.getDefault()
				.getLaunchManager()
				.getLaunchConfigurationType(IModelLaunchConfigurationConstants.ID_WEBAPP_MODEL);
		// A new working copy with no container, named "TEMP_CONFIG"; it is used only as a scratch
		// store and is never saved here.
		tempConfig = configType.newInstance(null, "TEMP_CONFIG"); //$NON-NLS-1$      
		if (bc != null) {
			tempConfig.setAttribute(ATTR_BROWSER_COMMAND, bc);
		} // if
		// prompt user in UI thread
		Runnable r = new Runnable() {
			public void run() {
				BrowserDialog d = new BrowserDialog(UnresolvedBrowserStatusHandler.this, status);
				d.open();
			}
		};

		// syncExec runs the dialog code on the display thread and waits for run() to return before
		// the attribute is read below.
		DesignerUIPlugin.getStandardDisplay().syncExec(r);
		// If the dialog was cancelled, performApply never ran, so this returns the command set
		// above, or "" when none was passed in.
		bc = ((ILaunchConfiguration) tempConfig).getAttribute(ATTR_BROWSER_COMMAND, ""); //$NON-NLS-1$
		return bc;
	}

	static class BrowserDialog extends ErrorDialog {
		private ModelBrowserTab browserTab;

		private final UnresolvedBrowserStatusHandler statusHandler;

		public BrowserDialog(UnresolvedBrowserStatusHandler statusHandler,
				IStatus status) {
			super(
					DesignerUIPlugin.getActiveWorkbenchShell(),
					Messages.getString("UnresolvedBrowserStatusHandler.Missing_or_invalid_browser_command"), //$NON-NLS-1$
					Messages.getString("UnresolvedBrowserStatusHandler.Browser_path_prompt"), //$NON-NLS-1$
					status,
					IStatus.ERROR);
			this.statusHandler = statusHandler;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent) {
			Composite comp = (Composite) super.createDialogArea(parent);

			browserTab = new ModelBrowserTab();
			browserTab.createControl(comp);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			browserTab.getControl().setLayoutData(gd);
			// Defaults are written into the working copy first, then the widgets are filled from
			// it, matching the usual tab lifecycle.
			browserTab.setDefaults(statusHandler.tempConfig);
			browserTab.initializeFrom(statusHandler.tempConfig);

			return comp;
		} //end createDialogArea

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		protected void okPressed() {
			// Applying must come before super.okPressed, which closes the dialog and disposes the
			// widgets that performApply reads.
			browserTab.performApply(statusHandler.tempConfig);
			super.okPressed();
		}
	}
}

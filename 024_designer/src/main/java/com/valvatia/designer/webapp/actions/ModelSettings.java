/*
 * Opens the model settings dialog for the active model editor and regenerates the model when the
 * user confirms. setActiveEditor stores the editor and enables the action only for a model editor
 * in the webapp domain. run relies on that stored editor.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.webapp.dialogs.ModelSettingsDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Plugin action delegate for the application model settings.
 */
public class ModelSettings
	extends ActionDelegate
	implements IEditorActionDelegate {

	private ModelEditor targetEditor = null;
	/**
	 * Set by the dialog's callbacks and read once open returns; it keeps its last value between
	 * runs.
	 */
	private boolean okPressed = false;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		Shell shell =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ModelSettingsDialog msd =
			new ModelSettingsDialog(
					shell,
					targetEditor,
					new ModelSettingsDialog.ActionHandler() {
						public void okPressed() {
							okPressed = true;
						}
						public void cancel() {
							okPressed = false;
						}
					});
		msd.open();
		
		// Regeneration happens only after OK; a GenerationException is shown through
		// DesignerContext rather than thrown.
		if (okPressed) {
			try {
				targetEditor.getModelContext().generateModel();
			} catch (GenerationException ge) {
				DesignerContext.getInstance().handleException(Messages.getString("ModelSettings.Error_generating_model"), ge);  //$NON-NLS-1$
			}			
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.targetEditor = (ModelEditor) targetEditor;
		
		// A null editor disables the action; otherwise the cast editor decides through
		// isValvatiaWebAppDomain.
		action.setEnabled(
			targetEditor != null && this.targetEditor.isValvatiaWebAppDomain());
	}

}

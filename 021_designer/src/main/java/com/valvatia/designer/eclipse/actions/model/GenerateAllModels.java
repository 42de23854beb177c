/*
 * Editor action that regenerates the model of every editor on the active workbench page that is a
 * ModelEditor. The static run can be called without an action instance. A GenerationException from
 * any model goes to the designer context's exception handler.
 */
package com.valvatia.designer.eclipse.actions.model;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GenerationException;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Regenerates every model that is currently open in a model editor.
 */
public class GenerateAllModels extends ActionDelegate implements IEditorActionDelegate {

	private ModelEditor targetEditor = null;

	public void run(IAction action) {
		run();
	}
	public static void run() {
		// The try wraps the whole loop, so the first model that fails to generate stops generation
		// of the editors after it.
		try {
			// Find all the active editors, that happen to be model editors ...

			IEditorReference[] openEditorRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences();
			for (int i = 0; i < openEditorRefs.length; i++) {
				// Passing true restores editors that are listed but not yet created, so they are
				// checked and generated too.
				IEditorPart curEditor = openEditorRefs[i].getEditor(true);
				if (curEditor instanceof ModelEditor) {
					((ModelEditor)curEditor).getModelContext().generateModel();
				}
			}
		} catch (GenerationException ge) {
			DesignerContext.getInstance().handleException(Messages.getString("GenerateAllModels.Error_generating_all_models"), ge); //$NON-NLS-1$
		}
	}
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.targetEditor = (ModelEditor)targetEditor;
	}
}

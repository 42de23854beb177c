/*
 * Opens the builder calls selected in the outline table by handing the structured selection and
 * the model editor to BuilderListOutlinePage.openSelectedBuilderCalls.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;

public class OpenBuilderAction extends AbstractBuilderAction {

	private ModelEditor modelEditor;

	public OpenBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl, ModelEditor modelEditor) {
		super(modelContext, bcl, Messages.getString("OpenBuilderAction.Open_1")); //$NON-NLS-1$
		this.modelEditor = modelEditor;
	}

	/**
	 * Runs this action.
	 */
	public void run() {

		Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
		// A missing model context, table viewer or editor makes the action do nothing, and a
		// selection that is not structured is ignored as well.
		if (super.modelContext == null || viewer == null || modelEditor == null) {
			return;
		} else {
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				BuilderListOutlinePage.openSelectedBuilderCalls(ss, modelEditor);
			}
		}
	}
}

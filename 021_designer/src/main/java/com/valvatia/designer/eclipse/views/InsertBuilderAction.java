/*
 * Opens the builder palette and, when a builder definition is chosen, asks the model editor to
 * insert a new builder call before the first selected row of the outline table. run captures the
 * insertion point before the palette opens, and the palette's ok callback reads it back.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.designer.palette.BuilderPalette;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

public class InsertBuilderAction extends AbstractBuilderAction {
	
	private ModelEditor modelEditor;
	
	private BuilderCall insertBefore;
	
	public InsertBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl, ModelEditor modelEditor) {
		super(modelContext, bcl, Messages.getString("InsertBuilderAction.Insert_1")); //$NON-NLS-1$
		this.modelEditor = modelEditor;
	}

	/**
	 * Runs this action.
	 */
	public void run() {

		// Reset on each run so that an insertion point from an earlier run is never reused.
		insertBefore = null;
		
		Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
		if (super.modelContext == null || viewer == null || modelEditor == null) {
			// it's ok, we can still open the palette without an insertion point
		} else {
		    insertBefore = getFirstSelectedBuilderCall();
		}

		Shell shell = DesignerUIPlugin.getActiveWorkbenchShell();		
		BuilderPalette palette = new BuilderPalette(shell, new BuilderPalette.ActionHandler() {
			// Called by the palette on OK; nothing is inserted without an editor or a chosen
			// definition.
			public void ok(BuilderDef def) {
				if (modelEditor == null || def == null) {
					return;
				} else {
					modelEditor.insertBuilderCall(def, insertBefore);
				}
			}
			public void cancel() {
			}
        });
        palette.open();
	}

	/**
	 * Returns the builder call for the first element of the structured selection, or null when
	 * there is no viewer, no structured selection or nothing selected.
	 */
	private BuilderCall getFirstSelectedBuilderCall()
	{
        Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
		if (viewer != null)
		{
			ISelection selection = viewer.getSelection();
			
			if (selection instanceof IStructuredSelection) {
				List selected = ((IStructuredSelection)selection).toList();
				if (selected.size() > 0) {
					Object o = selected.get(0);
					return getBuilderCall(o);
				}
			}
		}
		return null;
	}

	/**
	 * Always enabled; the palette can be opened without a selection.
	 */
	public boolean isEnabled() {
		return true;
	}

}

/*
 * Always-enabled action that selects every builder of the model context's builder call list in the
 * outline page's table viewer.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.BuilderCallList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;

public class SelectAllBuilderAction extends AbstractBuilderAction {
	
	public SelectAllBuilderAction (ModelContext modelContext, BuilderListOutlinePage bcl) {
		super (modelContext, bcl, Messages.getString ("SelectAllBuilderAction.Select_All_1"));  //$NON-NLS-1$
	}

	public void run () {
		// Does nothing when the page, its viewer or the model context is null. The selection holds
		// the objects from getBuilderArray just as they are.
		Viewer viewer = (super.bcl != null ? super.bcl.getBuilderListTableViewer() : null);
		if (viewer != null && modelContext != null) {
			BuilderCallList builderCallList = this.modelContext.getBuilderCallList();
			StructuredSelection selection = new StructuredSelection(builderCallList.getBuilderArray()); 
			viewer.setSelection(selection);
		}
	}

	public boolean isEnabled () {
		return true;
	}
}

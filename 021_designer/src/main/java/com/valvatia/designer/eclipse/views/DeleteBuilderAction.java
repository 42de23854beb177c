/*
 * Removes the builder calls selected in the outline page's table from the model. run maps each
 * selected element to a builder call through the inherited getBuilderCall. It removes the
 * XmlBuilderCall ones while the model context's change propagation is off, then turns propagation
 * back on and has the context update and notify once.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.XmlBuilderCall;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;

public class DeleteBuilderAction extends AbstractBuilderAction {
	
	public DeleteBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl) {
		super(modelContext, bcl, Messages.getString("DeleteBuilderAction.Delete_1")); //$NON-NLS-1$
	}

	/**
	 * Runs this action.
	 */
	public void run() {
		Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
		// Without a model context or a table viewer there is nothing to act on, so the action
		// silently does nothing.
		if (super.modelContext == null || viewer == null) {
			return;
		} else {
			ISelection selection = viewer.getSelection();
			try {
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection) selection;
					BuilderCall bc;

					super.modelContext.setPropagateChanges(false);

					for (Iterator it = ss.iterator(); it.hasNext();) {
						Object element = it.next();
						bc = getBuilderCall(element);
						// Elements that are not XmlBuilderCall instances, including null results
						// from getBuilderCall, are skipped.
						if (bc instanceof XmlBuilderCall) {
							// only the last removal triggers an update
							super.modelContext.removeBuilderCall((XmlBuilderCall) bc, !it.hasNext());
						}
					}

					super.modelContext.setPropagateChanges(true);

					super.modelContext.updateAndNotify(); 
				}
			} catch (GenerationException e) {
                DesignerContext.getInstance().handleException(Messages.getString("DeleteBuilderAction.Delete_builder_call_operation_failed_2"), e); //$NON-NLS-1$
			}
		}
	}

}

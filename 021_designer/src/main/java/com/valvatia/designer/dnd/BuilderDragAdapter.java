/*
 * Supplies drag data from a structured viewer. dragStart vetoes the drag when dragging is switched
 * off or the selection is empty. dragSetData then turns the viewer's current selection into an
 * XmlBuilderCall array for BuilderTransfer.
 */
package com.valvatia.designer.dnd;

import com.valvatia.designer.eclipse.views.AdaptableBuilderCall;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.implementation.XmlBuilderCall;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Provides data for a drag operation. An XmlBuilderCall is populated by
 * dragging an AdaptableBuilderCall, which in turn contains a Builder Call.
 * 
 */
public class BuilderDragAdapter extends DragSourceAdapter {

	StructuredViewer viewer;
	ModelContext modelcontext;
	boolean allowDrag = true;

	public BuilderDragAdapter(StructuredViewer viewer, ModelContext modelContext) {
		super();
		this.viewer = viewer;
		this.modelcontext = modelContext;
	}

	public void dragSetData(DragSourceEvent event) {
		try {
			// Only the builder-call transfer type gets data; for any other type, event.data is
			// left untouched.
			if (BuilderTransfer.getInstance().isSupportedType(event.dataType)) {
				IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
				Object[] items = sel.toArray();
				XmlBuilderCall[] data = new XmlBuilderCall[items.length];
				for (int i = 0; i < items.length; i++) {
					// Each selected item must be an AdaptableBuilderCall holding an
					// XmlBuilderCall. Any other item throws a cast exception, which the catch
					// below swallows, leaving event.data unset.
					data[i] = (XmlBuilderCall) ((AdaptableBuilderCall) items[i]).getBuilderCall();
				}
				event.data = data;
				return;
			}
		} catch (Exception e) {
		}
	}

	public void dragStart(DragSourceEvent event) {
		IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
		// Setting doit to false cancels the drag before any data is requested.
		if (!allowDrag || sel.size() < 1) {
			event.doit = false;
		}
	}

	/**
	 * @param b true if this viewer allows dragging BCs
	 */
	public void setAllowDrag(boolean b) {
		allowDrag = b;
	}

}

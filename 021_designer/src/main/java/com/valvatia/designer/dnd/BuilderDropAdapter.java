package com.valvatia.designer.dnd;

import com.valvatia.designer.eclipse.views.AdaptableBuilderCall;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.designer.model.ModelException;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.XmlBuilderCall;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Provides a Drop Behaviour for BuilderCalls.
 * 
 */
public class BuilderDropAdapter extends DropTargetAdapter {

	StructuredViewer viewer;
	ModelContext modelcontext;

	public BuilderDropAdapter(StructuredViewer viewer, ModelContext modelContext) {
		super();
		this.viewer = viewer;
		this.modelcontext = modelContext;
	}

	public void drop(DropTargetEvent event) {

		// figure out what we dropped on
		
		Object draggedTo = (event.item == null) ? null : event.item.getData();
		// Stays null when the drop is not on an item. It is passed as-is to moveNewBuilderCalls.
		BuilderCall insertBefore = null;
		if (draggedTo != null){
			BuilderCall bcDraggedTo = null;
			if (draggedTo instanceof AdaptableBuilderCall){
				bcDraggedTo = ((AdaptableBuilderCall)draggedTo).getBuilderCall();
			} else if (draggedTo instanceof BuilderCall){
				bcDraggedTo = (BuilderCall)draggedTo;
			}
			// A target item that is neither an AdaptableBuilderCall nor a BuilderCall cancels the
			// whole drop.
			if (bcDraggedTo == null){
				// we couldn't get the BC so don't allow the move
				return;
			} else {
				insertBefore = bcDraggedTo;
			}
		}
		if (event.data instanceof XmlBuilderCall[]) {
			XmlBuilderCall[] calls = (XmlBuilderCall[]) event.data;

      // If we are dropping on one of the dragged items, return
      if (insertBefore != null) {
      	for (int i = 0; i < calls.length; i++) {
      		if (calls[i].getBuilderCallID().equals(insertBefore.getBuilderCallID())) {
      			return;
      		}
      	}
      }
      
			try {
				
				// First figure out if this is a copy or a move
				BuilderCallList builderCallList = modelcontext.getBuilderCallList();
				// Calls whose ID is already in the list are removed first, so a drop within the
				// same list is a move. IDs not found are inserted as new calls. Drops that
				// include the target item were already stopped above.
				for (int i = 0; i < calls.length; i++) {
					String bcID = calls[i].getBuilderCallID();
					BuilderCall call = builderCallList.get(bcID);
					if (call != null){
						// we found it in the list so remove it.
						builderCallList.remove(call);
					}
				}
				// now add the calls where the user dropped them
				modelcontext.moveNewBuilderCalls(calls, insertBefore);
			} catch (ModelException e) {
			}
		}

	}

	/*
	 * Make sure that the drop will be inserted between items. (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.dnd.DropTargetAdapter#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void dragOver(DropTargetEvent event) {
		// Requests insert-before feedback on every drag-over, on top of any feedback already set.
		event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
	}
}

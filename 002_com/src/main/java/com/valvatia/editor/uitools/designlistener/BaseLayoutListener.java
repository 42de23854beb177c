package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.util.StringUtil;

/**
 * Base class for an IModelEditorLayoutListener.  Override the methods you want.  This shields
 * you from future modifications to the interface.  Each method either does nothing, or 
 * returns an integer so that other implmentations can be called.  See information in classes
 * derived from this one.
 */
public class BaseLayoutListener implements IModelEditorLayoutListener {

	/** The designer.*/
	protected IDesigner designer = null;

	/** 
	 * Captures the IDesigner for later use. 
	 * @see editor.IModelEditorLayoutListener#setDesigner(editor.IDesigner)
	 */
	final public void setDesigner(IDesigner designer) {
		this.designer = designer;
	}

	/** 
	 * Does nothing. 
	 * @see editor.IModelEditorLayoutListener#moveItem(com.valvatia.editor.MoveListenerInfo)
	 */
	public int moveItem(MoveListenerInfo mInfo) {
		return EVENT_NOT_HANDLED;
	}

	/** 
	 * Does nothing. 
	 * @see editor.uitools.IModelEditorLayoutListener#resizeItem(com.valvatia.editor.ResizeListenerInfo)
	 */
	public int resizeItem(ResizeListenerInfo rIndo) {
		return EVENT_NOT_HANDLED;
	}
	
	/**
	 * Gets the BuilderCall related to the builder id provided.
	 * @param builderId The builder id.
	 * @return The BuilderCall used to create it, or null if there is no corresponding GenElement.
	 */
	protected BuilderCall getRelatedBuilderCall(String builderId) {
		// setDesigner must have been called first. A missing id yields null from the list.
		BuilderCallList builderCallList = designer.getBuilderCallList();
		return builderCallList.get(builderId);
	}

	/** 
	 * Prompts the user to delete a builder call.
	 * @see editor.IModelEditorLayoutListener#deleteItem(com.valvatia.generation.GenElement)
	 */
	public int deleteItem(GenElement genEl) {
		int rVal = EVENT_NOT_HANDLED;
		
		// Does this have a parent with a matching builder id?
		GenElement parent = genEl.getParent();
		// The lookup happens before the parent test. If it finds nothing, the later dereference
		// throws inside the try, is swallowed, and nothing is removed.
		BuilderCall bc = getRelatedBuilderCall(genEl.getBuilderId());
		// A child that shares its parent's builder id belongs to the parent's call, so it is left
		// to other listeners unhandled.
		if (parent != null && parent.getBuilderId().equals(genEl.getBuilderId())) {
			return rVal;
		}
		
		// If the call was made in Xml, then do not allow the method to pass through to
		// the delete mechanism.
		if (bc instanceof XmlBuilderCall) {
			// XML-made calls are marked handled whatever the user answers, so the default delete
			// never runs for them.
			rVal = EVENT_HANDLED;
		}

		// Ask if the user wants to delete it.
		try {
			// Any exception in the dialog or removal is dropped, and the already chosen return
			// value stands.
			if (designer.openQuestion(
					Messages.getString("LISTENER.DELETE_TITLE"), 
					StringUtil.printf(
						Messages.getString("LISTENER.DELETE_MESSAGE"), 
						bc.getReadableName(), 
						bc.getBuilderDef().getName()))) {
				designer.removeBuilderCall(bc);
			}
		} catch (Exception e) {
			// Do nothing in case of an error.
		}
		return rVal;
	}

}

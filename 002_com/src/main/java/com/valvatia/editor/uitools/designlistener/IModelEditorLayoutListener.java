package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.GenElement;

/**
 * Interface for a listener to layout events.  Implementations of this interface allow
 * users to specify code so that drag and drop and moving has custom PBML
 * reorganization.
 *
 * The listener impl has a default no-arg constructor.
 */
public interface IModelEditorLayoutListener {
	
	/** Value indicating that this listener did not fully handle an event.*/
	int EVENT_NOT_HANDLED = 0;
	
	/** Value indicating that this listener fully handled an event, so no one else should get a chance to handle it.*/
	int EVENT_HANDLED = 1;
	
	/** Value indicating that this listener did some handling, but hasn't consumed the event.  Continue passing it to other listeners.*/
	int EVENT_PARTIALLY_HANDLED = 2;
	
    /**
	 * Passes the IDesigner instance to the IModelEditorLayoutListener so that it can 
	 * perform some common actions, like use the user interface in the designer.
	 * @param designer The IDesigner currently requesting the palette items.
	 */
	void setDesigner(IDesigner designer);
	
	/**
	 * Allows your code to handle a drag of an element in the Generation Model to a new location.
	 * This may trigger a cut paste operation. Typical things this might be used for are to
	 * relocate imports or forwards to be at the page level with the moved element.
	 * 
	 * @param mInfo The MoveListenerInfo that describes what the elements are, and how they 
	 *        are to be moved.
	 * @return EVENT_HANDLED if the event was handled, EVENT_PARTIALLY_HANDLED if this listener
	 *         did something while the event is still being passed around, and EVENT_NOT_HANDLED
	 *         otherwise.  This is not completely implemented, so can just return EVENT_NOT_HANDLED.
	 */
	int moveItem(MoveListenerInfo mInfo);

	/**
	 * Allows your code to handle a resize of an element in the Generation Model.
	 * This may trigger a cut paste operation, or it could do builder call updating.
	 * 
	 * @param rInfo The ResizeListenerInfo that describes what the elements are, and how they 
	 *        are to be resized.
	 * @return EVENT_HANDLED if the event was handled, EVENT_PARTIALLY_HANDLED if this listener
	 *         did something while the event is still being passed around, and EVENT_NOT_HANDLED
	 *         otherwise.  This is not completely implemented, so can just return EVENT_NOT_HANDLED.
	 */
	int resizeItem(ResizeListenerInfo rInfo);
	
	/**
     * Allow the listener to handle the deletion of this GenElement.
     * The GenElement is passed.  Handling may or may not actually involves deleting
     * this element.
	 * @param genEl <code>GenElement</code>
	 * @return EVENT_HANDLED if the event was handled, EVENT_PARTIALLY_HANDLED if this listener
	 *         did something while the event is still being passed around, and EVENT_NOT_HANDLED
	 *         otherwise.
	 */
	public int deleteItem(GenElement genEl);	
	
}

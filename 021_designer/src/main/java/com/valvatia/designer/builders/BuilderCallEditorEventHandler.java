/*
 * Keeps a Vector of BuilderCallEditorActionListeners and broadcasts applied and closed events to
 * each in registration order, passing the same event object to all. A listener registered twice is
 * called twice, and remove drops only its first occurrence.
 */
package com.valvatia.designer.builders;

import java.util.Iterator;
import java.util.Vector;

public class BuilderCallEditorEventHandler {
	protected Vector builderCallEditorActionListeners = new Vector();
	
	public void addBuilderCallEditorActionListener(BuilderCallEditorActionListener listener){
		this.builderCallEditorActionListeners.add(listener);
	}
	
	public void removeBuilderCallEditorActionListener(BuilderCallEditorActionListener listener){
		this.builderCallEditorActionListeners.remove(listener);
	}
	
	public void notifyAllApplied(BuilderCallEditorActionEvent event){
		Iterator listenerIterator = builderCallEditorActionListeners.iterator();
		while (listenerIterator.hasNext()){
			BuilderCallEditorActionListener curListener = (BuilderCallEditorActionListener)listenerIterator.next();
			// The Vector iterator is fail-fast, so a listener that adds or removes listeners
			// during this loop causes a ConcurrentModificationException.
			curListener.editorApplied(event);
		}
	}
	
	public void notifyAllClosed(BuilderCallEditorActionEvent event){
		Iterator listenerIterator = builderCallEditorActionListeners.iterator();
		while (listenerIterator.hasNext()){
			BuilderCallEditorActionListener curListener = (BuilderCallEditorActionListener)listenerIterator.next();
			curListener.editorClosed(event);
		}
	}
	
	
}

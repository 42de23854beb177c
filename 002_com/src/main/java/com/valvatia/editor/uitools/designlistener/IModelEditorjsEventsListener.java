package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderDef;

/**
 * All implementors of this interface must have a public no argument constructor.
 * This interface is used both to manipulate javascript events from and give us the ability
 * to set events on a particular element.
 * @see BasejsEventListener
 */
public interface IModelEditorjsEventsListener extends IModelEditorjsEvents {
	/**
	 * Passes the BuilderDef to the IModelEditorjsEventsListener so that it can 
	 * be used to do things like pass it to the designer when it is to be inserted.
	 * @param def The BuilderDef for this listener.
	 */
	void setBuilderDef(BuilderDef def);
	
	/**
	 * Passes the IDesigner instance to the IModelEditorjsEventsListener so that it can 
	 * perform some common actions, like use the user interface in the designer.
	 * @param designer The IDesigner currently requesting the palette items.
	 */
	void setDesigner(IDesigner designer);
}

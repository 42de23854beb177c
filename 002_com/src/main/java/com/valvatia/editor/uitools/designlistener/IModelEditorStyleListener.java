package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderDef;

/**
 * This interface is used to provide a listener class
 * to handle style/styleclass changes. All implementors of this interface 
 * must have a public no argument constructor.
 */
public interface IModelEditorStyleListener {	
	/**
	 * Passes the BuilderDef to the IModelEditorStyleListener so that it can 
	 * be used to do things like pass it to the designer when it is to be inserted.
	 * @param def The BuilderDef for this listener.
	 */
	void setBuilderDef(BuilderDef def);
	
	/**
	 * Passes the IDesigner instance to the IModelEditorStyleListener so that it can 
	 * perform some common actions, like use the user interface in the designer.
	 * @param designer The IDesigner currently requesting the palette items.
	 */
	void setDesigner(IDesigner designer);

}

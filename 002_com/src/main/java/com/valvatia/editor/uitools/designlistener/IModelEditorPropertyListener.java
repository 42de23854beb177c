package com.valvatia.editor.uitools.designlistener;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;

/**
 * All implementors of this interface must have a public no argument constructor.
 * This interface is used both to determine if an element should be added to the 
 * palette and to provide a listener class that will catch adds from the palette.
 */
public interface IModelEditorPropertyListener extends IModelEditorAddFromPaletteListener {
	
	
	/**
	 * The base implementation returns null, so callers must accept null as well as an array.
	 */
	AddFromPaletteEntryInfo[] getPropertyPages(GenElement[] element);
	
	/**
	 * In the base class, these are the elements from the most recent getPropertyPages call.
	 */
	GenElement[] getRelatedGenElements();
	
	BuilderDef getBuilderDef();
	
	boolean supportsMultiSelect();
	
	String getHelpFile(String id);
	
	BuilderCall getBuilderCall(String id);
	
	int getPriority(String id);
	
	boolean isIndented(String id);
	
	String getLabel(String id);

	boolean isNewBuilderCall(String id);
	
	void doApply(String id, BuilderCall bc, GenElement genElements[]);
	
	boolean hasCustomDoApply(String id);
	
	String getClassForPage(String id);
	
	void setControl(String id, IGetData getData);
	
	void setCurGenElement(GenElement genEl);

}

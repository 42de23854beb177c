package com.valvatia.editor.uitools.designlistener;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;

/**
 * This base class has all methods on the IModelEditorPropertyListener, but each method just returns.
 * Use this instead of implementing the interface to shield a class from any new method.
 */
public class BasePropertyListener extends BaseAddFromPaletteListener implements IModelEditorPropertyListener {

	/** The related GenEls. */
	protected GenElement[] genEls;
	
	/** The current GenElement for controls. */
	protected GenElement curGenEl;
	
	/**
	 * Constructor.
	 */
	public BasePropertyListener() {
	}
	
	/** 
	 * Does Nothing.
	 * @see editor.uitools.IModelEditorPropertyListener#getPropertyPages(com.valvatia.generation.GenElement[])
	 */
	public AddFromPaletteEntryInfo[] getPropertyPages(GenElement[] element) {
		// Records the selection as a side effect for getRelatedGenElements. Returns null, not an
		// empty array, so callers must accept null.
		genEls = element;
		return null;
	}

	/** 
	 * Does Nothing.
	 * @see editor.uitools.IModelEditorPropertyListener#getHelpFile(String)
	 */
	public String getHelpFile(String id) {
		return null;
	}

	/** 
	 * Gets the elements related.
	 * @return getRelatedGenElements
	 */
	public GenElement[] getRelatedGenElements() {
		// Whatever the last getPropertyPages call stored; null before the first call.
		return genEls;
	}

	/** 
	 * Returns 0.
	 * @return 0.
	 * @see                editor.uitools.IModelEditorPropertyListener#getPriority(String)
	 */
	public int getPriority(String id) {
		return 0;
	}

	/** 
	 * Returns null.
	 * @return null.
	 * @see                editor.uitools.IModelEditorPropertyListener#getBuilderCall(String)
	 */
	public BuilderCall getBuilderCall(String id) {
		return null;
	}

	/** 
	 * Gets the builder def.
	 * @see editor.uitools.IModelEditorPropertyListener#getBuilderDef()
	 */
	public BuilderDef getBuilderDef() {
		// Set through the inherited setBuilderDef; null until then.
		return builderDef;
	}

	/** 
	 * Returns false.
	 * @return false.
	 * @see                editor.uitools.IModelEditorPropertyListener#isIndented(String)
	 */
	public boolean isIndented(String id) {
		return false;
	}

	/** 
	 * Returns true. 
	 * @see editor.uitools.IModelEditorPropertyListener#isNewBuilderCall(String)
	 */
	public boolean isNewBuilderCall(String id) {
		// Defaults to treating each page as creating a new builder call.
		return true;
	}

	/** 
	 * Returns false.  Override if needed. 
	 * @return false.
	 * @see                editor.uitools.IModelEditorPropertyListener#hasCustomDoApply(String)
	 */
	public boolean hasCustomDoApply(String id) {
		return false;
	}

	/** 
	 * Does Nothing. 
	 * @see editor.uitools.IModelEditorPropertyListener#doApply(String, com.valvatia.generation.BuilderCall, com.valvatia.generation.GenElement[])
	 */
	public void doApply(String id, BuilderCall bc, GenElement[] genElements) {
	}

	/** 
	 * Returns false. 
	 * @see editor.uitools.IModelEditorPropertyListener#supportsMultiSelect()
	 */
	public boolean supportsMultiSelect() {
		// By default only single selections are supported.
		return false;
	}

	/** 
	 * Returns null.
	 * @return null.
	 * @see                editor.uitools.IModelEditorPropertyListener#getClassForPage(String)
	 */
	public String getClassForPage(String id) {
		return null;
	}

	/** 
	 * Does nothing. 
	 * @see editor.uitools.IModelEditorPropertyListener#setControl(String, IGetData)
	 */
	public void setControl(String id, IGetData getData) {
		
	}

	/** 
	 * Does nothing. 
	 */
	public void setData(Object data) {
		
	}

	/** 
	 * Sets the current genelement.
	 * @param genEl The GenElement.
	 * @see editor.uitools.IModelEditorPropertyListener#setCurGenElement(com.valvatia.generation.GenElement)
	 */
	public void setCurGenElement(GenElement genEl) {
		// Only stored here; nothing in this class reads it.
		curGenEl = genEl;
	}

	/** 
	 * Does nothing.  Return null. 
	 * @see editor.uitools.IModelEditorPropertyListener#getLabel(String)
	 */
	public String getLabel(String id) {
		return null;
	}

}

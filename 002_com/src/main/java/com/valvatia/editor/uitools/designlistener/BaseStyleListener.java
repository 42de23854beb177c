package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderDef;

/**
 * This base class has all methods on the IModelEditorStyleListener,
 * so that implementors do not need to be affected by API changes.
 * Also methods that operate on the builderDef and the designer are provided.
 */
public class BaseStyleListener implements IModelEditorStyleListener {

	/** The name for the icon. */
	protected static final String ICON_NAME = "IconName";

	/** The BuilderDef associated with this listener.*/
	protected BuilderDef builderDef = null;

	/** The IDesigner. */
	protected IDesigner designer = null;
	
	/**
	 * Constructor.
	 */
	public BaseStyleListener() {
	}

	/** 
	 * Captures the BuilderDef for later use.
	 * 
	 * @param def
	 *            editor.IModelEditorAddFromPaletteListener#setBuilderDef(BuilderDef)
	 */
	public void setBuilderDef(BuilderDef def) {
		// Only stored here; nothing in this class reads it. Subclasses rely on it being set before
		// use.
		builderDef = def;
	}

	/** 
	 * Captures the IDesigner for later use.
	 * 
	 * @param designer
	 *            editor.IModelEditorAddFromPaletteListener#setDesigner(IDesigner)
	 */
	public void setDesigner(IDesigner designer) {
		// Stays null until called, so subclasses must not use designer earlier.
		this.designer = designer;
	}
	
}

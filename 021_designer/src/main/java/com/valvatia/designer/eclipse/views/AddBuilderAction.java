package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.generation.BuilderDef;

import org.eclipse.jface.action.Action;

/**
 * 
 * This is the Add Builder/Menu Action class
 * 
 */
public class AddBuilderAction extends Action {
	private ModelEditor modelEditor;
	private String name;
	private BuilderDef def;

	public AddBuilderAction(String name, BuilderDef def, ModelEditor modelEditor) {
		super(name);
		this.name = name;
		this.def  = def;
		this.modelEditor = modelEditor;
	}
	/**
	 * The editor creates the call. The label comes from super(name).
	 */
	public void run() {
		//just pass on the work
		modelEditor.createBuilderCall(def);
	}

}

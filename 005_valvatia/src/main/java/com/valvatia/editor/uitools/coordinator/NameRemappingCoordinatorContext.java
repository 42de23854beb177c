/*
 * Wraps another CoordinatorContext and passes its calls on to it, renaming inputs on the way
 * through a lookup map, so that a coordinator can work with input names that differ from the ones
 * the wrapped context uses. Only the name and previousBuilderName arguments of the add, find and
 * remove input-definition calls are translated; every other argument and call goes through
 * unchanged. getPageId is the one method that does not consult the wrapped context.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

import java.util.Map;

public class NameRemappingCoordinatorContext implements CoordinatorContext {

	/**
	 * Receives every delegated call; it is not null-checked, so a null context fails on the first
	 * delegated call.
	 */
	protected CoordinatorContext ctx;
	/**
	 * Keys are the names the caller uses and values are the names handed to ctx. The map is kept
	 * by reference, not copied, so later changes to the caller's map affect lookups.
	 */
	protected Map nameMap;
	/**
	 * Constructor for NameRemappingCoordinatorContext.
	 */
	public NameRemappingCoordinatorContext(CoordinatorContext ctx, Map nameMap) {
		super();
		this.ctx = ctx;
		this.nameMap = nameMap;			
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#getGenContainer()
	 */
	public GenContainer getGenContainer() {
		return ctx.getGenContainer();
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#getBuilderCall()
	 */
	public BuilderCall getBuilderCall() {
		return ctx.getBuilderCall();
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#addInputDefinition(String, String, String, int, int)
	 */
	public DynamicBuilderInputDefinition addInputDefinition(
		String name,
		String prompt,
		String helpText,
		int type,
		int profileType) {
		// Only the input name is translated; prompt, help text and both type codes reach ctx
		// unchanged.
		return ctx.addInputDefinition(
			this.getMappedName(name),
			prompt,
			helpText,
			type,
			profileType); 
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#addInputDefinition(String, String, String, int, int, String)
	 */
	public DynamicBuilderInputDefinition addInputDefinition(
		String name,
		String prompt,
		String helpText,
		int type,
		int profileType,
		String previousBuilderName) {
		// previousBuilderName goes through the same map as name, so both arguments refer to the
		// wrapped context's names.
		return ctx.addInputDefinition(
			this.getMappedName(name),
			prompt,
			helpText,
			type,
			profileType,
			this.getMappedName(previousBuilderName));
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#addPseudoInputDefinition(DynamicBuilderInputDefinition, IXml, String, String, int, String, boolean, IXml, String)
	 */
	public DynamicBuilderInputDefinition addPseudoInputDefinition(
		DynamicBuilderInputDefinition base,
		IXml editorNode,
		String name,
		String prompt,
		int profileType,
		String helpText,
		boolean required,
		IXml dataNode,
		String previousBuilderName) {
		// base, editorNode and dataNode are forwarded untouched; only the two name arguments are
		// translated.
		return ctx.addPseudoInputDefinition(
			base, 
			editorNode, 
			this.getMappedName(name),
			prompt, 
			profileType, 
			helpText, 
			required,  
			dataNode,  
			this.getMappedName(previousBuilderName));
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#findInputDefinition(String)
	 */
	public DynamicBuilderInputDefinition findInputDefinition(String name) {
		// With nameMap {"x" -> "y"}, asking for "x" returns ctx's definition named "y".
		return ctx.findInputDefinition(this.getMappedName(name));
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#removeInputDefinition(String)
	 */
	public void removeInputDefinition(String name) {
		// Removal uses the translated name, so it removes the same definition that
		// findInputDefinition would return for this name.
		ctx.removeInputDefinition(this.getMappedName(name));
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#isStaticInput(DynamicBuilderInputDefinition)
	 */
	public boolean isStaticInput(DynamicBuilderInputDefinition def) {
		// No name is involved here, so the definition object is passed straight through.
		return ctx.isStaticInput(def);
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#getBuilderDef()
	 */
	public BuilderDef getBuilderDef() {
		return ctx.getBuilderDef();
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#setError(String)
	 */
	public com.valvatia.editor.Error setError(String message) {
		return ctx.setError(message);
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#getError()
	 */
	public com.valvatia.editor.Error getError() {
		return ctx.getError();
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#messageBox(String)
	 */
	public void messageBox(String message) {
		ctx.messageBox(message);
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#messageBox(String, String)
	 */
	public void messageBox(String message, String detailedMessage) {
		ctx.messageBox(message, detailedMessage);
	}

	/**
	 * @see com.valvatia.editor.CoordinatorContext#messageBox(String, Throwable)
	 */
	public void messageBox(String message, Throwable throwable) {
		ctx.messageBox(message, throwable);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.editor.CoordinatorContext#getDesigner()
	 */
	public IDesigner getDesigner() {
		return ctx.getDesigner();
	}

	/**
	 * Returns the mapped value if nameMap has one, otherwise the name itself. For example, with
	 * {"title" -> "pageTitle"}, "title" becomes "pageTitle" and "body" stays "body". A key mapped
	 * to null is treated like an absent key.
	 */
	protected String getMappedName(String name) {
		String mappedName = (String)nameMap.get(name);
		if (mappedName != null) {
			return mappedName;	
		}
		return name;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.editor.CoordinatorContext#getPropertyPageGenElements()
	 */
	public GenElement[] getPropertyPageGenElements() {
		return ctx.getPropertyPageGenElements();
	}

	/**
	 * Unlike the other accessors, this does not ask ctx and returns null for every call.
	 */
	public String getPageId() {
		return null;
	}

}

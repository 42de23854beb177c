/*
 * Wraps a Coordinator so that it works against a proxy CoordinatorContext, which renames inputs
 * through the xlat map before delegating to the real context. The constructor hands the proxy and
 * the inputs list to the coordinator at once. From then on, every lookup, addition or removal the
 * coordinator makes by name passes through getInputName. Calls that take no name are forwarded
 * unchanged, except getPageId, which returns null.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

import java.util.List;
import java.util.Map;

public class CoordinatorContainer {

	private CoordinatorContext context;
	private Coordinator coordinator;
	private Map xlat;
	
	public CoordinatorContainer(Coordinator coordinator,
							    CoordinatorContext context,
							    List inputs,
							    Map xlat) {
		
		this.coordinator = coordinator;
		this.context = context;
		this.xlat = xlat;
		
		this.coordinator.setContext(new CoordinatorContextProxy(), inputs);
	}
	
	/**
	 * Example: with xlat mapping "MenuItems" to "Items2", "MenuItems" becomes "Items2" and "Other"
	 * is returned unchanged. A null map leaves every name as it is. Map values must be Strings, or
	 * the cast throws ClassCastException.
	 */
	private String getInputName(String name) {
		if (xlat == null)
			return name;
		String newName = (String)xlat.get(name);
		if (newName == null)
			return name;
		return newName;
	}
	
	/**
	 * Inner class, so it reads the enclosing container's context and xlat; only its name
	 * parameters are translated.
	 */
	class CoordinatorContextProxy implements CoordinatorContext {

		public GenContainer getGenContainer() {
			return context.getGenContainer();
		}

		public BuilderCall getBuilderCall() {
			return context.getBuilderCall();
		}

		public DynamicBuilderInputDefinition addInputDefinition(
				String name,
				String prompt,
				String helpText,
				int displayType,
				int valueType) {
			return context.addInputDefinition(getInputName(name),
											  prompt,
											  helpText,
											  displayType,
											  valueType);
		}

		public DynamicBuilderInputDefinition addInputDefinition(
				String name,
				String prompt,
				String helpText,
				int displayType,
				int valueType,
				String previousBuilderName) {
			// previousBuilderName is translated here as in addPseudoInputDefinition.
			return context.addInputDefinition(getInputName(name),
											  prompt,
											  helpText,
											  displayType,
											  valueType,
											  getInputName(previousBuilderName));			
		}

		public DynamicBuilderInputDefinition addPseudoInputDefinition(
				DynamicBuilderInputDefinition argument,
				IXml editor,
				String name,
				String prompt,
				int valueType,
				String helpText,
				boolean required,
				IXml docTemplate,
				String previousBuilderName) {
			return context.addPseudoInputDefinition(argument,
													editor,
													getInputName(name),
													prompt,
													valueType,
													helpText,
													required,
													docTemplate,
													getInputName(previousBuilderName));
		}

		public DynamicBuilderInputDefinition findInputDefinition(String name) {
			return context.findInputDefinition(getInputName(name));
		}

		public void removeInputDefinition(String name) {
			context.removeInputDefinition(getInputName(name));
		}

		/**
		 * Takes the definition object rather than a name, so nothing needs translating.
		 */
		public boolean isStaticInput(DynamicBuilderInputDefinition input) {
			return context.isStaticInput(input);
		}

		public BuilderDef getBuilderDef() {

			return context.getBuilderDef();
		}

		public com.valvatia.editor.Error setError(String errorMessage) {
			return context.setError(errorMessage);
		}

		public com.valvatia.editor.Error getError() {
			return context.getError();
		}

		public void messageBox(String message) {
			context.messageBox(message);
		}

		public void messageBox(String message, String details) {
			context.messageBox(message, details);
		}

		public void messageBox(String message, Throwable throwable) {
			context.messageBox(message, throwable);
		}

		public IDesigner getDesigner() {
			return context.getDesigner();
		}

		public GenElement[] getPropertyPageGenElements() {
			return context.getPropertyPageGenElements();
		}

		/**
		 * Returns null instead of forwarding to the wrapped context.
		 */
		public String getPageId() {
			return null;
		}
	}
}

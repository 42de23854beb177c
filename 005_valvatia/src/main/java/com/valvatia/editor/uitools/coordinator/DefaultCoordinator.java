/*
 * Implements Coordinator with no behavior: setContext and terminate do nothing, and each query
 * returns the neutral result.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.List;

/**
 * Trivial coordinator implementation that does nothing.
 */
public class DefaultCoordinator
		implements Coordinator {

	public DefaultCoordinator() {
	}
	
	/**
	 * @see com.valvatia.editor.Coordinator#setContext(CoordinatorContext, List)
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs) {
	}

	/**
	 * @see com.valvatia.editor.Coordinator#initializeInputs(boolean)
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		// A null result is read by BuilderEditorCoordinatorController as no error.
		return null;
	}
	
	/**
	 * @see com.valvatia.editor.Coordinator#processInputChange(DynamicBuilderInputDefinition)
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Reports that no input change needed an update.
		return false;
	}

	/**
	 * @see com.valvatia.editor.Coordinator#terminate()
	 */
	public void terminate() {
	}
}

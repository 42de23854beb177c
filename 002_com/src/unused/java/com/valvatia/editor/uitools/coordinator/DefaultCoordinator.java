/*
 * Provides a Coordinator that does nothing: it ignores the context, initializeInputs returns null,
 * processInputChange reports no change, and terminate is empty, so subclasses override only what
 * they need.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.List;

public class DefaultCoordinator implements Coordinator {

	public void setContext(CoordinatorContext context, List builderInputDefs) {
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		return false;
	}

	public void terminate() {
	}
}

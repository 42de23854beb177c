/*
 * Fetches the Name input definition from the inherited context at initialization and stores it;
 * input changes are always accepted and termination does nothing.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class WorkplaceFormEmbedCoordinator extends WebAppBaseCoordinator {
	InputDefinitions defs = new InputDefinitions();
	
	public String initializeInputs(boolean isNewBuilderCall) {
		this.defs.name = this.context.findInputDefinition("Name");
		return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		return true;
	}
	
	public void terminate() {
		
	}

	/**
	 * Field name stays null until initializeInputs has run.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
	}

}

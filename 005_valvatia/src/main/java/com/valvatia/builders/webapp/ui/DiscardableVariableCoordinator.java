/*
 * Shows or hides a builder's inputs based on two of its values: the caching flag and the selection
 * type. initializeInputs looks up every input definition by name into one holder and applies
 * visibility once. After that, processInputChange reapplies it only when one of those two inputs
 * changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class DiscardableVariableCoordinator extends WebAppBaseCoordinator {
	InputDefinitions defs = new InputDefinitions();
	public String initializeInputs(boolean newBuilder) {
		defs.selectionType = context.findInputDefinition("SelectionType");
		defs.serviceOperation = context.findInputDefinition("ServiceOperation");
		defs.variableName = context.findInputDefinition("VariableName");
		defs.reloadingMethod = context.findInputDefinition("ReloadingMethod");
		defs.enableCaching = context.findInputDefinition("EnableCaching");
		defs.cacheSize = context.findInputDefinition("CacheSize");
		defs.cacheName = context.findInputDefinition("CacheName");
		updateVisibility();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		boolean anyChange = false;
		// Returning true tells the caller that visibility was changed; a change to any other input
		// returns false.
		if ((changed == defs.enableCaching) || (changed == defs.selectionType)) {
			updateVisibility();
			anyChange = true;
		}
		return anyChange;
	}

	private void updateVisibility() {
		// cache size
		defs.cacheSize.setVisible(defs.enableCaching.getBoolean());
		// cache name
		defs.cacheName.setVisible(defs.enableCaching.getBoolean());
		// Only the exact value "DataServiceOperation" shows the service operation. Any other
		// value, including null, shows the reloading method and variable name instead.
		boolean useDataServiceSelection = "DataServiceOperation".equals(defs.selectionType.getString());
		// reloading method
		defs.reloadingMethod.setVisible(!useDataServiceSelection);
		// service operation
		defs.serviceOperation.setVisible(useDataServiceSelection);
		// variable name
		defs.variableName.setVisible(!useDataServiceSelection);
	}

	public void terminate() {
	}

	static class InputDefinitions {
		DynamicBuilderInputDefinition selectionType;
		DynamicBuilderInputDefinition serviceOperation;
		DynamicBuilderInputDefinition variableName;
		DynamicBuilderInputDefinition reloadingMethod;
		DynamicBuilderInputDefinition enableCaching;
		DynamicBuilderInputDefinition cacheSize;
		DynamicBuilderInputDefinition cacheName;
	}
}

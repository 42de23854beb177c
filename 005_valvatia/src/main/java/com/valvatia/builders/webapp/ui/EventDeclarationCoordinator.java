/*
 * Shows ClientSideEventPrefix and ServerDelivery only when client-side delivery is chosen, both
 * when the editor opens and each time ClientSideDelivery changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class EventDeclarationCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean isNewBuilderCall) {

        showHide();
        
        return super.initializeInputs(isNewBuilderCall);
	}


	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
	
		if (changed != null && changed.getName().equals("ClientSideDelivery")) {
			showHide();
		} else {
			return false;
		}
		return true;
	}

	private void showHide() {
        DynamicBuilderInputDefinition isClientDef = context.findInputDefinition("ClientSideDelivery");
		// A missing ClientSideDelivery input counts as false, so both inputs are hidden.
		boolean isClientDelivery = isClientDef != null && isClientDef.getBoolean();
		safeSetVisible("ClientSideEventPrefix", isClientDelivery);
		safeSetVisible("ServerDelivery", isClientDelivery);
		
	}

}

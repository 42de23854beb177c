/*
 * Controls the inputs of a service documentation builder call. Unset model selection and report
 * type get defaults. The pattern input shows only for "ServiceModelsMatchingPattern" and the
 * model-name input only for "SpecificModel". That visibility is recomputed at initialization and
 * on each ModelSelection change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ServiceDocumentationCoordinator extends WebAppBaseCoordinator
{

    static class InputDefinitions
    {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition modelSelection;
        DynamicBuilderInputDefinition reportType;
        DynamicBuilderInputDefinition serviceModelName;
        DynamicBuilderInputDefinition serviceModelPattern;
    }
    
    InputDefinitions defs = new InputDefinitions();
    
    public ServiceDocumentationCoordinator()
    {
        super();
    }
    
    public String initializeInputs(boolean isNewBuilderCall)
    {
        defs.name = context.findInputDefinition("Name");
        defs.modelSelection = context.findInputDefinition("ModelSelection");
        defs.serviceModelName = context.findInputDefinition("ServiceModelName");
        defs.serviceModelPattern = context.findInputDefinition("ServiceModelPattern");
        defs.reportType = context.findInputDefinition("ReportType");
        
        // Only a null value is replaced; an empty string is kept as set.
        if (defs.modelSelection.getString() == null) {
			defs.modelSelection.setString("AllServiceModels");
		}
        if (defs.reportType.getString() == null) {
			defs.reportType.setString("Implemented");
		}

        showHide();
        
        return null;
    }
    
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Returns true only when ModelSelection changed; other inputs need no work here.
        if (changed == defs.modelSelection) {
            showHide();
            return true;
        }
        return false;
    }

	/**
	 * Any other selection, including the default "AllServiceModels", hides both inputs.
	 */
	private void showHide() {
		String modelSelection = defs.modelSelection.getString();
		defs.serviceModelName.setVisible("SpecificModel".equals(modelSelection));
		defs.serviceModelPattern.setVisible("ServiceModelsMatchingPattern".equals(modelSelection));
	}
}

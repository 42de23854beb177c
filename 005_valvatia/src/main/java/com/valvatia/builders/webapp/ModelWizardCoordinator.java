/*
 * Coordinator for model wizards, layered on the imported-model coordinator. Before delegating
 * initialization, it forces the SetProfiledInputValues input to true when that input exists.
 * Afterwards it caches five input definitions in defs. Input changes go straight to the
 * superclass.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.ui.ImportedModelCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Coordinator for Model wizards. 
 * 
 */
public class ModelWizardCoordinator extends ImportedModelCoordinator
{
    /**
     * Refilled by every initializeInputs call with the definitions the context holds at that time.
     */
    InputDefinitions defs = new InputDefinitions();


    public String initializeInputs(boolean isNewBuilderCall)
    {
        DynamicBuilderInputDefinition doMetaInput = context.findInputDefinition("SetProfiledInputValues");
        // Set before super runs so the base initialization already sees the value true.
        if (doMetaInput != null)
            doMetaInput.setBoolean(true);
        // The superclass result is dropped, and this method always returns null.
        super.initializeInputs(isNewBuilderCall);
        defs.name = context.findInputDefinition("Name");
        defs.modelName = context.findInputDefinition("ModelName");
        defs.targetModel = context.findInputDefinition("TargetModel");
        defs.setProfiledInputValues = context.findInputDefinition("SetProfiledInputValues");
        defs.resetInputsFromProfile = context.findInputDefinition("ResetInputsFromProfile");
        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        return super.processInputChange(changed);
    }

    static class InputDefinitions
    {
        // Model Wizard Coordinator Inputs
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition modelName;
        DynamicBuilderInputDefinition targetModel;
        DynamicBuilderInputDefinition setProfiledInputValues;
        DynamicBuilderInputDefinition resetInputsFromProfile;
    }

}

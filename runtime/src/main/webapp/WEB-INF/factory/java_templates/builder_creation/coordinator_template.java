package com.valvatia.builders.webapp;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * The input coordinator of a builder made by the Builder Skeleton builder.
 */
public class TemplateCoordinator extends WebAppBaseCoordinator
{
    InputDefinitions defs = new InputDefinitions();

    /**
     * Finds the input definitions when the builder editor opens.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        String result = super.initializeInputs(isNewBuilderCall);
        /*##GENERATED_PLACEHOLDER#CoordinatorDefInitCode#*/
        return result;
    }

    /**
     * Called when an input changes; returns true to refresh the editor.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        return super.processInputChange(changed);
    }
}

package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Implements a coordinator for the subtab of a form submitted action
 * builder
 */
public class FormSubmitActionCoordinator extends ActionBuilderCoordinator{

    /**
     * shows the input mappings only for model actions
     */
    public boolean setControlVisibility(){
        
        // The superclass result is returned unchanged; the InputMappings visibility does not
        // change it.
        boolean rv = super.setControlVisibility();
        DynamicBuilderInputDefinition def = context.findInputDefinition("IsModelAction");
        boolean isModelAction = def.getBoolean();
        boolean showArgs;
        // showArgs always equals isModelAction.
        if(isModelAction)
            showArgs = true;
        else
            showArgs = false;
        def = context.findInputDefinition("InputMappings");
        def.setVisible(showArgs);   
        return rv;
    }
    
    /**
     * always hides the early argument evaluation input
     */
    protected void setEvalTypeVisibility(){
        DynamicBuilderInputDefinition def=context.findInputDefinition("EarlyArgumentEvaluation");
        // The input may be absent from the form, so it is only hidden when found.
        if(def!=null)
       	    def.setVisible(false);
    }
}

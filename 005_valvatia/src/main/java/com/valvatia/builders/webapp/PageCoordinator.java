package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.List;

/**
 * 
 * Coordinator for the PageBuilder. Hides the FullyParse input when all pages are
 * fully parsed, and keeps the RenameExisting and ReplaceExisting inputs mutually
 * exclusive; i.e., only one can be set at a time.
 * 
 */
public class PageCoordinator implements Coordinator {
    private CoordinatorContext context;

    public PageCoordinator() {
    }

    public String initializeInputs(boolean isNewBuilderCall) {
        
        // When every page is fully parsed, the FullyParse input is hidden. It needs setContext to
        // have run first.
        boolean fullyParse = BSConfig.getPropertyBoolean("valvatia.FullyParseAllPages");
        
        if (fullyParse) {
            context.findInputDefinition("FullyParse").setVisible(false);
        }

        return null;
    }

    /**
     * Returns true only for the two overwrite inputs; every other change is left alone.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInputDef) {
        String name = changedInputDef.getName();
        if (name.equals("RenameExisting") || name.equals("ReplaceExisting")) {
            setOverwiteState(name);
            return true;
        }
        return false;
    }

    /**
     * Ensures that the rename and replace inputs have a mutually exclusive relationship
     * @param name Whichever was last changed
     */
    protected void setOverwiteState(String name) {
        DynamicBuilderInputDefinition renameDdef = context.findInputDefinition("RenameExisting");
        DynamicBuilderInputDefinition replaceDef = context.findInputDefinition("ReplaceExisting");
        
        if (name.equals("RenameExisting")){
            replaceDef.setBoolean(false);
        } else {
            renameDdef.setBoolean(false);
        }   
    }

    public void setContext(CoordinatorContext context, List args) {
        this.context = context;
    }

    public void terminate() {
    }
}

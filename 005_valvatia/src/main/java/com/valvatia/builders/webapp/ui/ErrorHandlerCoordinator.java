/*
 * Sets up the editor inputs of an error handler builder: whether it watches one specific action,
 * which action that is, and defaults for nested handlers and post-handler processing.
 * initializeInputs fixes defaults and visibility when the editor opens, and processInputChange
 * keeps ErrorAction consistent when the watch toggle changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.util.Iterator;

public class ErrorHandlerCoordinator extends WebAppBaseCoordinator {

    public String initializeInputs(boolean isNewBuilderCall) {
        DynamicBuilderInputDefinition watchSpecificDef = context.findInputDefinition("WatchSpecificAction");
        boolean watchSpecific = true;
        if (watchSpecificDef != null) {
            watchSpecific = watchSpecificDef.getBoolean();
        }
        // New builder calls, and saved calls that lack the watch input, default to watching a
        // specific action.
        if (isNewBuilderCall || !isInputPresent("WatchSpecificAction")) {
            watchSpecific = true;
        }
        if (watchSpecificDef != null) {
            watchSpecificDef.setBoolean(watchSpecific);
        }
        DynamicBuilderInputDefinition tryDef = context.findInputDefinition("ErrorAction");
        if (tryDef != null) {
            tryDef.setVisible(watchSpecific);
        }
        // Saved calls with blank values get "allow" and "continue" as their nested-handler and
        // post-processing defaults.
        if (!isNewBuilderCall) {
            DynamicBuilderInputDefinition allowNestedHandlersDef = context.findInputDefinition("AllowNestedHandlers");
            if (allowNestedHandlersDef != null && StringUtil.isEmpty(allowNestedHandlersDef.getString())) {
                allowNestedHandlersDef.setString("allow");
            }
            DynamicBuilderInputDefinition postHandlerProcessingDef = context.findInputDefinition("PostHandlerProcessing");
            if (postHandlerProcessingDef != null && StringUtil.isEmpty(postHandlerProcessingDef.getString())) {
                postHandlerProcessingDef.setString("continue");
            }
        }
        return super.initializeInputs(isNewBuilderCall);
    }
    
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		if (changed != null && changed.getName().equals("WatchSpecificAction")) {
            boolean watchSpecific = changed.getBoolean();
            
            DynamicBuilderInputDefinition tryDef = context.findInputDefinition("ErrorAction");
            if (tryDef == null) return false;
            
            tryDef.setVisible(watchSpecific);
            
            // When not watching a specific action, ErrorAction becomes "*" and is hidden;
            // switching back clears it for a new choice.
            if (!watchSpecific) {
                tryDef.setString("*");
            } else {
                tryDef.setString("");
            }
        } else {
            // Returns false for every other input, and also when the ErrorAction input is missing.
            return false;
        }
        return true;
    }
    
    /**
     * Checks the names of the inputs stored in the current builder call, which tells a saved call
     * without this input apart from one set to false.
     */
    private boolean isInputPresent(String name) {
        BuilderCall builderCall = context.getBuilderCall();
        if (builderCall == null) return false;
        BuilderInputs inputs = builderCall.getBuilderInputs();
        if (inputs == null) return false;
        Iterator i = inputs.getIterator();
        while (i.hasNext()) {
            if (name.equals(i.next())) return true;
        }
        return false;
    }

}

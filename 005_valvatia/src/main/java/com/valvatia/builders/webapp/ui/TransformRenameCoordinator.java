/*
 * Keeps the rename transform's element chooser pointed at the schema of the chosen variable.
 * initializeInputs resolves the input definitions and then calls updateSchema, as
 * processInputChange does when Variable changes. initializeInputs must run first, since
 * processInputChange compares against defs.variable.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;

public class TransformRenameCoordinator  extends WebAppBaseCoordinator {

    static class InputDefinitions {
    	DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition variable;
        DynamicBuilderInputDefinition elementToRename;
        DynamicBuilderInputDefinition newElementName;
        DynamicBuilderInputDefinition targetVariable;
    }

    InputDefinitions defs = new InputDefinitions();

    /**
     * @see com.valvatia.editor.uitools.coordinator.DynamicBuilderUICoordinator#initializeInputs(boolean)
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name =  context.findInputDefinition("Name");
    	defs.variable = context.findInputDefinition("Variable");
        defs.elementToRename = context.findInputDefinition("ElementToRename");
        defs.targetVariable = context.findInputDefinition("TargetVariable");
        
        updateSchema();
        return null;
    }

    /**
     * @see com.valvatia.editor.uitools.coordinator.DynamicBuilderUICoordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    	// Only a change of Variable is handled; every other input returns false.
    	if (changed == defs.variable) {
            return updateSchema();
        } else {
            return false;
        }
    }

    public void terminate() {
    }

    /**
     * Returns false only when the variable exists but has no schema path; an empty or unknown
     * variable name returns true and leaves the chooser unchanged.
     */
    private boolean updateSchema() {
        // Get variable
    	Variable var = getWebApp().getVariable(defs.variable.getString());

        // Get schemaPath to use for the element chooser
        if (var != null) {
	        String schemaPath = var.getSchemaPath();
	        if (schemaPath == null) {
	            context.setError(UIRes.res("TransformRenameCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
	        	return false;
	        } else {
	        defs.elementToRename.setArgument("schemaPath", schemaPath);
	        return true;
	        }
        }
        return true;
    }
}

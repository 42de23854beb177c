package com.valvatia.editor.uitools.widgets;

/**
 * A schema tree chooser whose text field can be edited.
 */
public class BEditableSchemaTree extends BSchemaTree {

    protected void initialize() {
        super.initialize();
        // The text field exists only after the parent's initialize.
        textField.setEditable(true);
    }
}

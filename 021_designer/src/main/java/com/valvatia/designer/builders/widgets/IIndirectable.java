package com.valvatia.designer.builders.widgets;

/**
 * Defines the contract required by widgets that 
 * enable data to be entered indirectly via
 * a variable that refers to the actual data.
 */
public interface IIndirectable {
    
    /**
     * Toggles the data entry method to/from an indirectable editor
     * and the direct method of data entry in the UI. 
     * @return <code>true</code> if the widget 
     * enters 'direct' editor mode, <code>false</code>
     * if the widget enters 'indirect' editor mode.
     */
    public boolean toggleEditor();
    
}

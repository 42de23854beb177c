package com.valvatia.editor.uitools.widgets.events;

/**
 * Like CellEditCompleteEvent, but for a named input in a row, with no column.
 */
public interface InputEditCompleteEvent {
    
    /**
     * This event is fired by the BuilderCellEditor after the user has 
     * completed editing the Input value. 
     */
    
    public int getRow();
    
    public String getInputName();
    
    public String getInputValue();
    
    public void setInputValue(String newValue);
}

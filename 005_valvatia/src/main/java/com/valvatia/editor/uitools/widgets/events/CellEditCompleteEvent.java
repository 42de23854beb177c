package com.valvatia.editor.uitools.widgets.events;

public interface CellEditCompleteEvent {
    
    /**
     * This event is fired by the BuilderCellEditor after the user has 
     * completed editing the Cell value. 
     */
    
    public int getRow();
    
    public int getColumn();
    
    public String getCellValue();
    
    /**
     * Lets a listener replace the value that was just entered.
     */
    public void setCellValue(String newValue);
}

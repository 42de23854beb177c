package com.valvatia.editor.uitools.widgets.events;

import java.util.Map;

public interface CellEditNotificationEvent {
    /* This event is fired to the BuilderWidgetEventListener interface whenever 
     * the BuilderCellEditor is close to editing a cell and gives the listener an 
     * opportunity to interact and change certain editing variable values. */
    
    public int getRow();
    
    public int getColumn();
    
    public String getCellValue();
    
    public void setCellValue(String newValue);
    
    /**
     * Passing false lets the listener stop the edit before it begins.
     */
    public void setAllowCellEdit(boolean allowCellEdit);
    
    public boolean getAllowCellEdit();
    
    /**
     * The editor widget and its arguments can be swapped per cell before editing starts.
     */
    public void setCellEditorWidget(String editorWidget);
    
    public String getCellEditorWidget();
    
    public void setCellEditorArguments(Map editorArguments);
    
    public Map getCellEditorArguments();
}

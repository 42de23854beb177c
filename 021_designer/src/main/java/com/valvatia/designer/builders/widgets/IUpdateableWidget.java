package com.valvatia.designer.builders.widgets;

/**
 * Defines the contract for a widget that requires
 * a refresh of its internal data.
 */
public interface IUpdateableWidget {

    /**
     * Called to refresh the widget's internal data. FileMakerButtonWidget refreshes the resource
     * node of its chosen file here.
     */
    public void reinitializeData();
    
}

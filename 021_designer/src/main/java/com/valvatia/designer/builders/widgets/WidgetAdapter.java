package com.valvatia.designer.builders.widgets;

import com.valvatia.editor.uitools.widgets.NonStringWidget;
import com.valvatia.editor.uitools.widgets.WidgetContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.util.IXml;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.EventListener;

/**
 * Adapter for IBuilderWidget to NonStringWidget, used for profiling.
 */
public class WidgetAdapter implements NonStringWidget 
{
    /**
     * The Adapted Widget.
     */
    private IBuilderWidget widget;

    /**
     * Indicates widget value can be changed.
     * This flag is used to indicate widget values should not set or initialized.
     */
    private boolean widgetChangable = true;

    /**
     * Static method to handle cast to interface
     * Sets the InputEditor on the DynamicBuilderInputDefinition
     * @param def The ProfileableEntity
     * @param widget The IBuilderWidget
     */
    public static void setInputEditor(ProfileableEntity def, IBuilderWidget widget)
    {
        // Only a DynamicBuilderInputDefinition takes an input editor; any other entity is left
        // unchanged.
        if(def instanceof DynamicBuilderInputDefinition)
        {
            DynamicBuilderInputDefinition dynDef = (DynamicBuilderInputDefinition) def;
            dynDef.setInputEditor(new WidgetAdapter(widget));
        }
    }

    /**
     * Create the Widget with the provided IBuilderWidget.
     * @param widget The Adapted IBuilderWidget
     */
    public WidgetAdapter(IBuilderWidget widget)
    {
        this.widget = widget;
    }

    /**
     * @see NonStringWidget#getValue()
     */
    public Object getValue()
    {
        return widget.getData();
    }

    /**
     * @see NonStringWidget#setValue(Object)
     */
    public void setValue(Object value)
    { 
        // While changes are disabled the value is silently dropped; getValue still reads the
        // widget.
        if ( widgetChangable ) {
            widget.setData(value);
        }
    }

    /**
     * @see NonStringWidget#getStringData()
     */
    public String getStringData()
    {
        Object value = getValue();
        // A null value stays null rather than becoming the string "null".
        return (value == null) ? null : value.toString();
    }

    /**
     * @see NonStringWidget#setStringData(String)
     */
    public void setStringData(String value)
    {
        // The string goes to setData unconverted and obeys the same change flag.
        setValue(value);
    }

    /**
     * @see NonStringWidget#setContext(WidgetContext)
     */
    public void setContext(WidgetContext c)
    {
    }

    /**
     * @see NonStringWidget#getContext()
     */
    public WidgetContext getContext()
    {
        return null;
    }

    /**
     * @see NonStringWidget#getDefaultSize()
     */
    public Dimension getDefaultSize()
    {
        return null;
    }

    /**
     * @see NonStringWidget#addActionListener(ActionListener)
     */
    public void addActionListener(ActionListener l)
    {
    }

    /**
     * @see NonStringWidget#removeActionListener(ActionListener)
     */
    public void removeActionListener(ActionListener l)
    {
    }

    /**
     * @see NonStringWidget#getListeners(Class)
     */
    public EventListener[] getListeners(Class listenerType)
    {
        // Returns null, not an empty array, so callers must check before iterating.
        return null;
    }

    public void setArgument(String name, Object value)
    {
        if ( widgetChangable ) {
            // A null value is sent to the String overload. The order matters: a value that is both
            // IXml and Collection gets the IXml overload.
            if (value == null || value instanceof String)
                widget.setArgument(name, (String) value);
            else if (value instanceof IXml)
                widget.setArgument(name, (IXml) value);
            else if (value instanceof Collection)
                widget.setArgument(name, (Collection) value);
            else
                widget.setArgument(name, value);

        }
    }

    /**
     * Sets flag to prevent modification of widget value.
     */
    public void disableWidgetChanges() {
        // This also blocks setArgument, not only value changes.
        widgetChangable = false;
    }
    
    /**
     * Sets flag to allow modification of widget value.
     */
    public void enableWidgetChanges() {
        widgetChangable = true;
    }
}

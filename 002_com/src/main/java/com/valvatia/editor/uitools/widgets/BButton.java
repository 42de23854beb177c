package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * @fname label
 * @fdesc the label for the button.
 * @fargtype String
 * @fargreq false
 * @finstance ---
 */
public class BButton extends JButton implements Widget, ActionOnlyWidget {

    protected WidgetContext context;

    /**
     * Values starting with this marker are never shown as the label.
     */
    private static final String key = "_@@@internal@@@_";

    /**
     * Sets the context and initializes the widget.
     */
    public void setContext(WidgetContext context) {
        this.context = context;
        // initialize runs again on every setContext call.
        initialize();
    }

    protected void initialize() {
        setPreferredSize(new Dimension(300, 25));
    }

    /**
     * @see Widget#getContext
     */
    public WidgetContext getContext() {
        return context;
    }

    /**
     * @see Widget#setStringData(String)
     */
    public void setStringData(String value) {
        // A null or marker value leaves the current label unchanged.
        if ((value != null) && !value.startsWith(key)) {
            setText(value);
        }
    }

    /**
     * Buttons do not handle any user data -- always returns null
     * @see Widget#getStringData
     */
    public String getStringData() {
        return null;
    }

    /**
     * Provides a hook for setting arbitrary named arguments
     * @param name name of argument
     * @param value value of argument
     */
    public void setArgument(String name, Object value) {
        if (WidgetUtil.setArgument(this, name, value)) {
            return;
        } else if (name.equalsIgnoreCase("label")) {
            setText(value.toString());
        }
    }

    public Dimension getDefaultSize() {
        return new Dimension(100,25);
    }
}

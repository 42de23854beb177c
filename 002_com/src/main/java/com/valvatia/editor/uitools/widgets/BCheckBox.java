package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;

/**
 * A checkbox whose values are two labels, the first for true, the second for false. If there are
 * more than two, the subsequent labels are ignored. If no labels are supplied it defaults to "true" and "false". Initializing
 * with a single label will treat that label as "true" and keep "false" as the false label.
 *
 * @fname dataList
 * @fdesc comma delimited list of labels (true, false)
 * @fargtype String
 * @fargreq false
 * @finstance ---
 */
public class BCheckBox extends JCheckBox implements Widget {

    protected WidgetContext context;
    private String expTrue = "true";
    private String expFalse = "false";

    /**
     * Sets the context and initializes the widget.
     */
    public void setContext(WidgetContext context) {
        this.context = context;
        initialize();
    }

    /**
     * @see Widget#getContext
     */
    public WidgetContext getContext() {
        return context;
    }

    /**
     * Initializes the widget
     */
    protected void initialize() {
    }

    /**
     * @param items, a comma delimited list of labels for the checkbox boolean values
     */
    public void setDataList(String items, String selected) {
        if (items == null) {
            return;
        }

        // "Yes,No" gives true label "Yes" and false label "No"; a single label "On" keeps "false".
        // StringTokenizer skips empty tokens, so ",No" makes "No" the true label.
        StringTokenizer st = new StringTokenizer(items, ",");
        int i = 0;
        while (st.hasMoreTokens()) { // parse labels from delimited list
            String item = st.nextToken();
            if (i != 0) { // second label is the false value;
                // any further labels are ignored
                expFalse = item;
                break;
            }
            expTrue = item;
            // Only the first label is compared with selected, and a mismatch never clears the box.
            if (item.equals(selected)) {
                setSelected(true);
            }
            i++;
        }
    }

    /**
     * @param value is used as a string the boolean user data, if equals to expTrue then checkbox is true.
     */
    public void setStringData(String value) {
        // Any value other than the true label, including null, unchecks the box.
        setSelected(expTrue.equals(value));
    }

    /**
     * Returns the boolean user data as the selected or unselected label
     */
    public String getStringData() {
        return isSelected() ? expTrue : expFalse;
    }

    /**
     * Provides a hook for setting arbitrary named arguments
     * @param name name of argument
     * @param value value of argument
     */
    public void setArgument(String name, Object value) {
        if (WidgetUtil.setArgument(this, name, value)) {
            return;
        }
    }


    public Dimension getDefaultSize() {
        return new Dimension(100,25);
    }
}

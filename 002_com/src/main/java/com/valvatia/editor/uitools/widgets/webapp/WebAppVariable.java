/*
 * Shows the web app's variables in an editable combo box and can sort them when the
 * "SortVariableList" argument is true. Setting that argument rebuilds the list at once. Other
 * arguments go to the superclass.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BComboBox;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.Arrays;
import java.util.List;

public class WebAppVariable extends BComboBox implements Widget
{
    public static final String SORTVARIABLELIST = "SortVariableList";
    protected boolean sortVariableList = false;

    protected void initialize()
    {
        super.initialize();
        constructDataList();
    }

    protected void constructDataList()
    {
        WebApp wa = WidgetUtil.getWebApp(context);
        if (wa == null)
            return;
        WebAppUIHelper wah = new WebAppUIHelper(wa);
        List variables = wah.getVariables();
        // Arrays.sort on an Object array uses natural order, so each variable entry must be
        // Comparable with the others, or a ClassCastException is thrown.
        if (sortVariableList) {
            Object[] varArray = variables.toArray();
            Arrays.sort(varArray);
            // Arrays.asList gives a fixed-size list backed by the sorted array, which is fine here
            // because the list is only handed to setDataList.
            variables = Arrays.asList(varArray);
        }
        setDataList(variables, null);
        // This line is reached only when a web app was found, so without one the combo box does
        // not become editable here.
        setEditable(true);
    }

    public void setArgument(String name, Object value)
    {
        // Changing the flag rebuilds the list immediately, so the new order shows without another
        // initialize().
        if (name.equals(SORTVARIABLELIST)) {
            sortVariableList = WidgetUtil.getBoolean(value, false);
            constructDataList();
        } else
            super.setArgument(name, value);
    }

}

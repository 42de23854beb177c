/*
 * Fills an editable combo box with the actions that the web app's UI helper offers for an action
 * list, taken from the widget context.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BComboBox;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

public class WebAppActionListAction extends BComboBox implements Widget
{
    protected void initialize()
    {
        super.initialize();
        WebApp wa = WidgetUtil.getWebApp(context);
        // No web app in the context leaves the list and editable state untouched.
        if (wa == null)
            return;
        WebAppUIHelper wah = new WebAppUIHelper(wa);
        setDataList(wah.getActionsForActionList(), null);
        setEditable(true);
    }
}

/*
 * Fills a combo list widget with the web application's variables, fetched through a helper built
 * from the widget's inherited context and replacing any earlier items.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import java.util.List;

public class WebAppVariableWidget extends AbstractComboListWidget
{

    public WebAppVariableWidget()
    {
    }

    protected void initializeComboItems()
    {
        super.comboDataModel.clearComboData();
        WebAppWidgetHelper helper = new WebAppWidgetHelper(context);
        List vars = helper.getVariables();
        // With no variables the combo data stays cleared and updateList is skipped.
        if(vars == null || vars.isEmpty()) {
            return;
        } else
        {
            super.comboDataModel.addAll(vars);
            updateList();
            return;
        }
    }
}

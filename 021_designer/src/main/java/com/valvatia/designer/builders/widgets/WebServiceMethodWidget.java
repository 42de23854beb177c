package com.valvatia.designer.builders.widgets;

import com.valvatia.builders.webapp.WebServiceEnableBuilder;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.webapp.WebApp;

import java.util.Collections;
import java.util.List;

/**
 * Widget to show a list of the web service method signatures of the WebApp,
 * preceded by an "all" choice.
 */
public class WebServiceMethodWidget extends AbstractComboListWidget
{

    private static final String ALL_CHOICE = Messages.getString("WebServiceMethodWidget.all_1");//$NON-NLS-1$

    /**
     * Initialize the combo items with the sorted method signatures.
     */
    protected void initializeComboItems()
    {
        // Wipe out old data from data model
    	comboDataModel.clearComboData();
        
        //Get the web application from the builder context.
        WebApp webApp = WebAppWidgetHelper.getWebApp(context);
        List sigs = null;
        // A ClassNotFoundException is only printed, so sigs stays null and the combo is left
        // empty.
        try {
        	sigs = WebServiceEnableBuilder.getMethodSignatures(webApp);
        } catch(ClassNotFoundException ex) {
        	ex.printStackTrace();
        }
        if (sigs == null || sigs.size() <= 0) {
            return;
        }
        // Sort the signatures
        Collections.sort(sigs, StringComparatorUtil.getDefaultComparator());
        // The "all" choice is inserted after sorting so it always stays first. Sorting and
        // inserting change the returned list in place, so it must support both.
        sigs.add(0, ALL_CHOICE);
        comboDataModel.addAll(sigs);
        updateList();
    }
}

package com.valvatia.builders.webapp.client.ui;

import com.valvatia.builders.webapp.client.ClientApplicationBuilder;
import com.valvatia.builders.webapp.client.api.ClientApplication;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.Map;

/**
 * Coordinates the UI for {@link com.valvatia.builders.webapp.client.ClientApplicationBuilder ClientApplicationBuilders}.
 *
 */
public class ClientApplicationCoordinator extends WebAppBaseCoordinator implements ClientApplication.BuilderStaticValues
{
    private static final String UseTheme = "UseTheme";
    private static final String DefaultErrorPage = "DefaultErrorPage";

    static class InputDefinitions
    {
        DynamicBuilderInputDefinition pageInfo;
        DynamicBuilderInputDefinition useTheme;
        DynamicBuilderInputDefinition aggregatorPage;
        DynamicBuilderInputDefinition defaultErrorPage;
    }

    InputDefinitions defs = new InputDefinitions();

    public String initializeInputs(boolean isNewBuilderCall)
    {
        // Provide the data model for the dynamic popup menus. This may need to be done again after the model changes.
        defs.pageInfo = context.findInputDefinition("PageInfo");
        defs.useTheme = context.findInputDefinition(UseTheme);

        defs.aggregatorPage = context.findInputDefinition("ImportedPageName");
        // The aggregator page and default error page are shown only when no theme is used.
        // processInputChange applies the same rule, so keep the two in step.
        defs.aggregatorPage.setVisible(!defs.useTheme.getBoolean());

        defs.defaultErrorPage = context.findInputDefinition(DefaultErrorPage);
        defs.defaultErrorPage.setVisible(!defs.useTheme.getBoolean());

        //fill in the page names for choosing the aggregator page
        buildPages();

        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        boolean retVal = super.processInputChange(changed);

        if (changed == defs.useTheme)
        {
            defs.aggregatorPage.setVisible(!defs.useTheme.getBoolean());
            defs.defaultErrorPage.setVisible(!defs.useTheme.getBoolean());
            // Returns true whenever the theme input changes, whatever the superclass reported.
            retVal = true;
        }

        return retVal;
    }

    private void buildPages()
    {
        WebApp webApp = getWebApp();
        // The leading comma makes the first list entry empty. With client pages A and B, in that
        // order, this builds ",A,B" wherever other pages stand.
        StringBuffer pageNames = new StringBuffer(",");
        Iterator<Page> pages = webApp.getPages();
        while (pages.hasNext())
        {
            Page page = pages.next();
            if (ClientApplicationBuilder.isClientPage(webApp, page))
            {
                if (pageNames.length() > 1)
                {
                    pageNames.append(",");
                }
                pageNames.append(page.getName());
            }
        }

        // The page names become the ListData of the first column of PageInfo.
        updateCellEditor(defs.pageInfo, 0, "ListData", pageNames.toString());
    }

    /**
     * Updates a single argument of one column's cell editor of an input definition.
     *
     * @param inputDef The input definition holding the cell editors.
     * @param index Index of the column, starting with 0.
     * @param argumentName Name of the editor argument.
     * @param argumentData New value of the argument.
     */
    public static void updateCellEditor(DynamicBuilderInputDefinition inputDef, int index, String argumentName, String argumentData)
    {
        // A null input definition, argument name or value leaves the editor unchanged.
        if ((inputDef == null) || (argumentName == null) || (argumentData == null))
        {
            return;
        }

        Map<String, IXml> arguments = inputDef.getArguments();
        IXml editors = arguments.get("cellEditors");
        if (editors != null)
        {
            // Work on a copy and set it back so the change is picked up.
            editors = editors.cloneElement();
            // Get the specific editor that the column is part of
            IXml editor = (IXml) editors.getChildren().get(index);
            // Grab the argument to update
            IXml listData = editor.findElement(StringUtil.strcat("//Argument[@name=", argumentName, "]"));
            // If the column editor has no such argument, nothing is set back.
            if (listData == null)
            {
                return;
            }

            listData.setText(argumentData);
            inputDef.setArgument("cellEditors", editors);
        }
    }
}

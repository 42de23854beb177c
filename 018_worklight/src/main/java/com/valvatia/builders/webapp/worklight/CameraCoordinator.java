/*
 * Drives the builder dialog for a camera builder: it binds named input definitions into defs, then
 * keeps the dialog consistent by showing or hiding inputs and filling choice lists from the web
 * app's pages and variables. initializeInputs must run first, because updateVisibility and
 * setChoices read the definitions it looks up. processInputChange re-runs one of those two helpers
 * when the page, thumbnail display type or Worklight JS inclusion input changes. setChoices ends
 * by writing the field names it found into a cell editor of the target-fields input through
 * updateCellEditor.
 */
package com.valvatia.builders.webapp.worklight;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Provides the template for providing camera functionality.</p>
 */
public class CameraCoordinator extends WebAppBaseCoordinator
{

    /**
     * <p>Definitions of all of the input arguments used by this builder.</p>
     */
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition pageName;
        DynamicBuilderInputDefinition thumbnailDisplayType;
        DynamicBuilderInputDefinition cameraTemplateLocation;
        DynamicBuilderInputDefinition layoutHtml;
        DynamicBuilderInputDefinition uploadButtonLocation;
        DynamicBuilderInputDefinition cameraOptions;
        DynamicBuilderInputDefinition includeWorklightJs;
        DynamicBuilderInputDefinition worklightSupportHtml;
        DynamicBuilderInputDefinition targetFields;
    }

    /**
     * Holds the definitions shared by every method here; they stay null until initializeInputs has
     * run.
     */
    InputDefinitions defs = new InputDefinitions();

    /**
     * <p>Initializes the input arguments when opening the input dialog for the
     * first time.</p>
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // The lookup strings must match the input names declared for the builder; an unmatched
        // name leaves its field null, and later calls on it would fail.
        defs.name = context.findInputDefinition("Name");
        defs.pageName = context.findInputDefinition("PageName");
        defs.thumbnailDisplayType = context.findInputDefinition("ThumbnailDisplayType");
        defs.cameraTemplateLocation = context.findInputDefinition("CameraTemplateLocation");
        defs.layoutHtml = context.findInputDefinition("LayoutHtml");
        defs.uploadButtonLocation = context.findInputDefinition("UploadButtonLocation");
        defs.cameraOptions = context.findInputDefinition("CameraOptions");
        defs.includeWorklightJs = context.findInputDefinition("IncludeWorklightJS");
        defs.worklightSupportHtml = context.findInputDefinition("WorklightSupportHtml");
        defs.targetFields = context.findInputDefinition("TargetFields");

        // Runs after all lookups because both helpers read several definitions.
        updateVisibility();
        setChoices();
        return null;
    }

    /**
     * <p>Adjusts visibility of elements based upon options.</p>
     */
    private void updateVisibility()
    {
        String thumbnailDisplay = defs.thumbnailDisplayType.getString();
        // A missing display type is treated the same as "ServerURI", so the upload button location
        // is hidden until another type is chosen.
        if ((thumbnailDisplay == null) || (thumbnailDisplay.equals("ServerURI")))
        {
            defs.uploadButtonLocation.setVisible(false);
        }
        else
        {
            defs.uploadButtonLocation.setVisible(true);
        }
        String includeJs = defs.includeWorklightJs.getString();
        // The support HTML input stays visible for a null value or any value other than
        // "IncludeNever".
        defs.worklightSupportHtml.setVisible(((includeJs == null) || (!includeJs.equals("IncludeNever"))));
    }

    /**
     * <p>Updates the model based upon a field update from the builder
     * dialog. If this function returns true the update will be propogated to
     * the model; if false the update WILL NOT BE DONE.</p>
     *
     * @param changed the definition of the changed input
     * @return true if the change should be updated to the model
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Inputs are compared by identity with the definitions stored in defs.
        if (changed == defs.includeWorklightJs)
        {
            updateVisibility();
            return true;
        }

        if (changed == defs.pageName)
        {
            setChoices();
            return true;
        }

        if (changed == defs.thumbnailDisplayType)
        {
            updateVisibility();
            return true;
        }

        // Every input other than the three above returns false.
        return false;
    }

    private void setChoices()
    {
        Iterator<Page> pages = getWebApp().getPages();
        ArrayList<String> pageNamesForChoices = new ArrayList<String>();

        while(pages.hasNext())
        {
            String pageName = pages.next().getName();
            // Keeps the page named "worklight_js" out of the page choices.
            if( !pageName.equals("worklight_js") )
            {
                pageNamesForChoices.add(pageName);
            }
        }

        defs.pageName.setArgument("listDataObject", pageNamesForChoices);

        String pageDataSourceString = null;
        String selectedPage = defs.pageName.getString();
        if( null != selectedPage )
        {
            // Both location inputs receive the selected page name, so changing PageName refreshes
            // them too.
            defs.cameraTemplateLocation.setArgument("page", selectedPage);
            defs.uploadButtonLocation.setArgument("page", selectedPage);
            pageDataSourceString = CameraBuilder.findPageDataVariable(getWebApp(), selectedPage);
        }
        // Target fields are shown only when a page is selected and findPageDataVariable returns a
        // variable for it.
        defs.targetFields.setVisible(pageDataSourceString != null);

        List<String> fieldChoices = new ArrayList<String>();
        if( null != pageDataSourceString )
        {
            WebAppUIHelper helper = new WebAppUIHelper(getWebApp());
            List<String> refs = new ArrayList<String>();
            helper.addVariableReferences(refs);

            // Only references that begin with the data variable and a slash are kept; with
            // variable "results", the reference "results/Photo" yields the choice "Photo".
            String prefix = pageDataSourceString + "/";
            for( String string : refs )
            {
                if( string.startsWith(prefix) )
                {
                    string = StringUtil.replace(string, prefix, "");
                    fieldChoices.add(string);
                }
            }
        }

        // Writes the choices as one comma-delimited string, such as "Photo,Caption", into the
        // ListData argument of the second cell editor; with no data variable the string is empty.
        updateCellEditor(defs.targetFields, 1, "ListData", StringUtil.buildDelimitedString(fieldChoices, ','));
    }

    private static void updateCellEditor(DynamicBuilderInputDefinition inputDef, int index, String argumentName, String argumentData)
    {
        // Any null argument makes the call do nothing.
        if(inputDef != null && argumentName != null && argumentData != null)
        {
            Map<String,IXml> m = inputDef.getArguments();
            IXml editors = m.get("cellEditors");

            if(editors != null)
            {
                // The change is made on the result of cloneElement and is applied to the input
                // only through the setArgument call below.
                editors = editors.cloneElement();
                // The index counts from zero, so 1 selects the second child editor; fewer children
                // make get throw.
                IXml editor = (IXml) editors.getChildren().get(index);

                IXml listData = editor.findElement(StringUtil.strcat("//Argument[@name=", argumentName, "]"));
                if (listData == null)
                {
                    // With no matching Argument element, cellEditors is left unchanged.
                    return;
                }

                listData.setText(argumentData);
                inputDef.setArgument("cellEditors", editors);
            }
        }
    }

    /**
     * <p>Releases any resources owned by this builder dialog.</p>
     */
    @Override
    public void terminate()
    {
        super.terminate();
    }

}

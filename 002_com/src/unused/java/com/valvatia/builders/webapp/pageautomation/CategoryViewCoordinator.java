/*
 * Keeps a category-view builder's inputs consistent as the user edits them. initializeInputs sets
 * defaults, fills the category lists and sets visibility. processInputChange repeats the list fill
 * and visibility pass after each change. Both steps read and write input definitions found by name
 * through the shared context, and showHide runs after the lists are filled so it sees the current
 * categorization types.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Updates builder configuration UI as user makes changes
 */
public class CategoryViewCoordinator extends WebAppBaseCoordinator
{
    /**
     * Sets default input values and initial visibility of inputs
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition("_DataType");
        if (def != null)
        {
            // _DataType is set to "Date" whatever it held, and the change is passed to the
            // context's processInputChange.
            def.setString("Date");
            ((Coordinator)context).processInputChange(def);
        }

        def = context.findInputDefinition("DataCategorization");
        // A null or empty value counts as unset; any existing choice is kept.
        if (def != null && (def.getString() == null || def.getString().length() == 0))
        {
            def.setString("None");
        }

        // A new builder forces the lists to be rebuilt; otherwise saved lists survive unless
        // empty.
        setCategoryList(isNewBuilderCall);

        showHide();

        return null;
    }

    /**
     * Refreshes the category list and input visibility after an input changes
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        if (changed != null)
        {
            // Only a change to Field replaces existing lists; any other change rebuilds a list
            // only when it is missing or empty.
            setCategoryList(changed.getName().equals("Field"));
            showHide();
        }
        return true;
    }

    /**
     * Initializes the default category list based on the member elements of the selected field
     * @param force If true, replaces existing category list; otherwise, preserves existing list
     */
    private void setCategoryList(boolean force)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition("Field");
        Element element;
        String fieldName = null;
        if (def != null && (fieldName = def.getString()) != null)
        {
            AutomationHelper helper = new AutomationHelper(getWebApp());
            element = helper.findElement(fieldName);
            // instanceof is false for null, so an unfound or non-container field leaves both lists
            // untouched.
            if (! (element instanceof Container)) return;
            Container container = (Container)element;

            def = context.findInputDefinition("CategoryList");
            // With force false and a saved list holding three Field rows, the list is kept as is.
            if (force || def.getXml() == null || def.getXml().getChildren().size() == 0)
                def.setXml(makeTagsForCategories(container, "Normal"));

            def = context.findInputDefinition("CategorizationTypes");
            if (force || def.getXml() == null || def.getXml().getChildren().size() == 0)
                def.setXml(makeTagsForCategories(container, "CaseSensitive"));
        }
    }

    private IXml makeTagsForCategories(Container container, String defaultValue)
    {
        List children = container.getChildren();
        IXml fields = XmlUtil.create("Fields");
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            Element childElement = (Element) i.next();
            // Children with display mode 0 get no row, so five children with two at mode 0 yield
            // three Field rows.
            if (childElement.getDisplayMode() == 0) continue;
            IXml field = fields.addChildElement("Field");
            field.setText("Name", childElement.getName());
            field.setText("Type", defaultValue);
        }
        return fields;
    }

    /**
     * Shows/hides input tags based on values of builder inputs
     */
    private void showHide()
    {
        DynamicBuilderInputDefinition def;
        boolean showCategoryList = false;

        def = context.findInputDefinition("UseExplicitCategoryRows");
        // The category list is shown only when explicit category rows are off; without that input
        // it stays hidden.
        if (def != null) showCategoryList = ! def.getBoolean();

        def = context.findInputDefinition("CategoryList");
        if (def != null) def.setVisible(showCategoryList);


        def = context.findInputDefinition("DataCategorization");
        // Any value other than "Method" or "Auto", including null, hides the categorization types.
        boolean showCategorizationInputs = "Method".equals(def.getString()) || "Auto".equals(def.getString());

        def = context.findInputDefinition("CategorizationTypes");
        def.setVisible(showCategorizationInputs);

        boolean showDateInputs = showCategorizationInputs;
        if (showCategorizationInputs)
        {
            boolean foundDate = false;
            IXml types = context.findInputDefinition("CategorizationTypes").getXml();
            if (types != null)
            {
                for (IXml field = types.getFirstChildElement(); field != null; field = field.getNextSiblingElement())
                {
                    if ("Date".equals(field.getText("Type")))
                    {
                        foundDate = true;
                        break;
                    }
                }
            }
            // Date inputs appear only when categorization is shown and at least one row has Type
            // "Date"; rows typed Normal and CaseSensitive alone keep them hidden.
            if (! foundDate) showDateInputs = false;
        }

        def = context.findInputDefinition("DateFormat");
        def.setVisible(showDateInputs);

        def = context.findInputDefinition("DateSample");
        def.setVisible(showDateInputs);
    }
}

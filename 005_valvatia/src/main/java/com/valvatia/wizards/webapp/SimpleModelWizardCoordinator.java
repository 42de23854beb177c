/*
 * Drives a builder wizard's inputs. initializeInputs looks up every named input definition from
 * the inherited context into defs, builds a DeploymentTargetHelper over the two adapter toggles
 * and then hands off to the superclass. processInputChange reacts to edits: a new Name rewrites
 * Page_Name, a PageOrText choice relabels its list and switches which content fields apply, and an
 * adapter toggle refreshes the deployment fields. Both defs and helper are filled only in
 * initializeInputs, so that call must come before any change is processed.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class SimpleModelWizardCoordinator extends DefaultedNameWizardCoordinator
{
    public interface Constants
    {
        String Text_BuilderCallEnabled = "Text_BuilderCallEnabled";
        String Page_PageData = "Page_PageData";
        String WidgetAdapter_Category = "WidgetAdapter_Category";
        String Name = "Name";
        String Title = "Title";
        String Text_LittleText = "Text_LittleText";
        String PageOrText = "PageOrText";
        String Page_Name = "Page_Name";
        String WidgetAdapter_BuilderCallEnabled = "WidgetAdapter_BuilderCallEnabled";
        String PortletAdapter_BuilderCallEnabled = "PortletAdapter_BuilderCallEnabled";
        String PortletName = "PortletName";
        String PortletInfoPage="PortletInfo";
        String WidgetInfoPage="WidgetInfo";
    }

    /**
     * Pattern for the derived page name, filled with the Name input's new value in
     * processInputChange.
     */
    private static final String PAGE_NAME_FORMAT = "{0}_Page";

    /**
     * Handles to this wizard's inputs, all null until initializeInputs runs.
     */
    InputDefinitions defs = new InputDefinitions();

    private DeploymentTargetHelper helper;

    protected String getDefaultNameValue()
    {
        return "Simple";
    }

    protected DynamicBuilderInputDefinition[] getNameSurragates()
    {
        return new DynamicBuilderInputDefinition[]{defs.title, defs.portletName};
    }

    public String initializeInputs(boolean isNewBuilderCall)
    {
        // Each lookup uses a key from Constants, so a renamed input must be renamed there too.
        defs.name = context.findInputDefinition(Constants.Name);
        defs.title = context.findInputDefinition(Constants.Title);
        defs.text_LittleText = context.findInputDefinition(Constants.Text_LittleText);
        defs.pageOrText = context.findInputDefinition(Constants.PageOrText);
        defs.page_Name = context.findInputDefinition(Constants.Page_Name);
        defs.page_PageData = context.findInputDefinition(Constants.Page_PageData);
        defs.widgetAdapter_BuilderCallEnabled = context.findInputDefinition(Constants.WidgetAdapter_BuilderCallEnabled);
        defs.portletAdapter_BuilderCallEnabled = context.findInputDefinition(Constants.PortletAdapter_BuilderCallEnabled);
        defs.widgetAdapter_Category = context.findInputDefinition(Constants.WidgetAdapter_Category);
        defs.text_BuilderCallEnabled = context.findInputDefinition(Constants.Text_BuilderCallEnabled);

        defs.portletName = context.findInputDefinition(Constants.PortletName);

        // The helper gets both adapter toggles and the two info page names, and is asked to apply
        // the deployment options and field visibility before the superclass runs.
        helper = new DeploymentTargetHelper(builderInputDefs, defs.portletAdapter_BuilderCallEnabled,
                defs.widgetAdapter_BuilderCallEnabled, Constants.PortletInfoPage, Constants.WidgetInfoPage);
        helper.setDeploymentOptions();
        helper.showDeploymentRelatedFields();
        super.initializeInputs(isNewBuilderCall);
        return null;
    }


    public void terminate()
    {
    }


    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Interning lets the == checks below compare against the Constants literals, which are
        // interned by the language.
        String changedName = changed.getName().intern();

        if (changedName == Constants.Name)
        {
            String pageName = StringUtil.printf(PAGE_NAME_FORMAT, changed.getString());
            defs.page_Name.setString(pageName);
        }
        else if (changedName == Constants.PageOrText)
        {
            // filter list of choices for "text"/"html" selection.
            //
            String arg = (String)changed.getArguments().get("ListLabels");
            // Without ListLabels on the input, a two-label default is used.
            if (arg == null)
            {
                arg = "Just a line of text,A full page of HTML";
            }
            // With the default labels there is one comma, so pos2 is -1 and nothing is cut; with
            // three labels such as "A,B,C", pos is 1, pos2 is 3 and arg becomes "B,C".
            int pos = arg.indexOf(',');
            int pos2 = arg.indexOf(',',pos+1);
            if (pos2 > 0)
            {
                arg = arg.substring(pos + 1);
            }
            // ListData is always reset to the two values Text and HTML, matching the trimmed
            // labels.
            changed.setArgument("ListData", "Text,HTML");
            changed.setArgument("ListLabels", arg);

            // turn off fields we don't need
            //
            if ("HTML".equals(changed.getString()))
            {
                // Page Wizard
                defs.page_PageData.setVisible(true);
                // HTML uses the page data field, so the text builder call is switched off and its
                // text field hidden; any other value reverses all three.
                defs.text_BuilderCallEnabled.setBoolean(false);
                defs.text_LittleText.setVisible(false);
            }
            else
            {
                defs.page_PageData.setVisible(false);
                defs.text_BuilderCallEnabled.setBoolean(true);
                defs.text_LittleText.setVisible(true);
            }
        }
        else if (changed == defs.portletAdapter_BuilderCallEnabled || changed == defs.widgetAdapter_BuilderCallEnabled)
        {
            helper.showDeploymentRelatedFields();
        } // end if
        // Every change, matched above or not, is passed on to the superclass, and the method
        // always reports true.
        super.processInputChange(changed);
        return true;
    // end processInputChange(input)        
    }


    /**
     * Plain holder for the looked-up inputs, compared by identity in processInputChange.
     */
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition text_BuilderCallEnabled;

        DynamicBuilderInputDefinition page_PageData;
        DynamicBuilderInputDefinition widgetAdapter_Category;
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition title;
        DynamicBuilderInputDefinition text_LittleText;
        DynamicBuilderInputDefinition pageOrText;
        DynamicBuilderInputDefinition page_Name;
        DynamicBuilderInputDefinition widgetAdapter_BuilderCallEnabled;
        DynamicBuilderInputDefinition portletAdapter_BuilderCallEnabled;

        DynamicBuilderInputDefinition portletName;
    // end InputDefinitions
    }

// end SimpleModelWizardCoordinator
}

package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

// Define a class to implement the API
public class DataLayout extends BaseBuilderAPI {

    // The name to assign to the grid you place on the page.
    public String getName() {
        return builderInputs.getString("Name", null);
    }

    // The name to assign to the grid you place on the page.
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // Whether the form should support a single record or multiple records.
    public String getSingleField() {
        // Held as a String rather than a boolean, even though it chooses between a single record
        // and multiple records.
        return builderInputs.getString("SingleField", null);
    }

    // Whether the form should support a single record or multiple records.
    public void setSingleField(String in) {
        setStringInput("SingleField", in);
    }

    // The name of the template to apply to the grid.
    public String getTemplateFile() {
        return builderInputs.getString("TemplateFile", null);
    }

    // The name of the template to apply to the grid.
    public void setTemplateFile(String in) {
        setStringInput("TemplateFile", in);
    }

    // Whether to use the current pageframe theme's Form css.
    public boolean getUseTheme() {
        return builderInputs.getBoolean("UseTheme", false);
    }

    // Whether to use the current pageframe theme's Form css.
    public void setUseTheme(boolean in) {
        setBooleanInput("UseTheme", in);
    }

    // The name of the style sheet to apply to the grid (if not configured in the current
    // pageframe).
    public String getStyleSheetFile() {
        return builderInputs.getString("StyleSheetFile", null);
    }

    // The name of the style sheet to apply to the grid (if not configured in the current
    // pageframe).
    public void setStyleSheetFile(String in) {
        setStringInput("StyleSheetFile", in);
    }

    // Whether to move the delete or edit link to each row.
    public boolean getMoveLinkToListItem() {
        return builderInputs.getBoolean("MoveLinkToListItem", false);
    }

    // Whether to move the delete or edit link to each row.
    public void setMoveLinkToListItem(boolean in) {
        setBooleanInput("MoveLinkToListItem", in);
    }

    // A list of HTML fields and related attributes.
    public IXml getLayoutFields() {
        // Each entry of this XML uses the fields named by LFVAL_Name, LFVAL_Value and LFVAL_Style.
        return builderInputs.getXml("LayoutFields", null);
    }

    // A list of HTML fields and related attributes.
    public void setLayoutFields(IXml in) {
        setXmlInput("LayoutFields", in);
    }

    // The list of styles (div, span elements) to use in the grid.
    public IXml getLayoutContainers() {
        // Each entry of this XML uses the fields named by LCVAL_Name and LCVAL_Style.
        return builderInputs.getXml("LayoutContainers", null);
    }

    // The list of styles (div, span elements) to use in the grid.
    public void setLayoutContainers(IXml in) {
        setXmlInput("LayoutContainers", in);
    }

    // Whether to add logging to the script.
    public boolean getAddLogging() {
        return builderInputs.getBoolean("AddLogging", false);
    }

    // Whether to add logging to the script.
    public void setAddLogging(boolean in) {
        setBooleanInput("AddLogging", in);
    }

    // Whether to automatically identify replacement fields and parent containers.  Otherwise, these
    // can be configured manually in the 'Layout' field.
    public boolean getAutomaticParentSelection() {
        // The fallback here is false, but initializeBuilderInputs stores true. The value read
        // therefore depends on whether the defaults were applied.
        return builderInputs.getBoolean("AutomaticParentSelection", false);
    }

    // Whether to automatically identify replacement fields and parent containers.  Otherwise, these
    // can be configured manually in the 'Layout' field.
    public void setAutomaticParentSelection(boolean in) {
        setBooleanInput("AutomaticParentSelection", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public DataLayout(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId. The required list is
        // empty, so no input has to be set before the builder is called.
        super(theParent, gc, "com.valvatia.builders.webapp.DataLayoutBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    /**
     * Each name constant equals the key string used by the matching accessor. LFVAL_ and LCVAL_
     * constants name the fields of the LayoutFields and LayoutContainers entries.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.DataLayoutBuilder";
        String Name = "Name";
        String SingleField = "SingleField";
        String TemplateFile = "TemplateFile";
        String TemplateDescription = "TemplateDescription";
        String UseTheme = "UseTheme";
        String StyleSheetFile = "StyleSheetFile";
        String MoveLinkToListItem = "MoveLinkToListItem";
        String LayoutFields = "LayoutFields";
        String LFVAL_Name = "Name";
        String LFVAL_Value = "Value";
        String LFVAL_Style = "Style";
        String LayoutContainers = "LayoutContainers";
        String LCVAL_Name = "Name";
        String LCVAL_Style = "Style";
        String AddLogging = "AddLogging";
        String AutomaticParentSelection = "AutomaticParentSelection";
    }

    /**
     * Stores every boolean input explicitly. Only AutomaticParentSelection is turned on.
     */
    @Override
    public void initializeBuilderInputs() {
        setUseTheme(false);
        setMoveLinkToListItem(false);
        setAddLogging(false);
        setAutomaticParentSelection(true);
    }
}
// End class DataLayout

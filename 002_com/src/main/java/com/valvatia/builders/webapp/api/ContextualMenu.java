package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

// Define a class to implement the API
public class ContextualMenu extends BaseBuilderAPI {

    // The name to assign to the contextual menu
    public String getName() {
        return builderInputs.getString("Name", null);
    }

    // The name to assign to the contextual menu
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // The page to add the menu to
    public Object getPageLocation() {
        // The location is held as a plain Object, so callers must not assume it is a String.
        return builderInputs.getObject("PageLocation", null);
    }

    // The page to add the menu to
    public void setPageLocation(Object in) {
        setObjectInput("PageLocation", in);
    }

    // The type of menu control to add to the page
    public String getMenuControl() {
        return builderInputs.getString("MenuControl", null);
    }

    // The type of menu control to add to the page
    public void setMenuControl(String in) {
        setStringInput("MenuControl", in);
    }

    // The name to use for the menu
    public String getMenuText() {
        return builderInputs.getString("MenuText", null);
    }

    // The name to use for the menu
    public void setMenuText(String in) {
        setStringInput("MenuText", in);
    }

    // The location of your image file.
    public String getImageFile() {
        return builderInputs.getString("ImageFile", null);
    }

    // The location of your image file.
    public void setImageFile(String in) {
        setStringInput("ImageFile", in);
    }

    // The type of menu items to create
    public String getItemsType() {
        return builderInputs.getString("ItemsType", null);
    }

    // The type of menu items to create
    public void setItemsType(String in) {
        setStringInput("ItemsType", in);
    }

    // Whether to produce compact script or not
    public boolean getUseCompactScript() {
        // Falls back to false when unset. initializeBuilderInputs also stores false.
        return builderInputs.getBoolean("UseCompactScript", false);
    }

    // Whether to produce compact script or not
    public void setUseCompactScript(boolean in) {
        setBooleanInput("UseCompactScript", in);
    }

    // The menu items to add to the menu
    public IXml getMenuItems() {
        // Each entry of this XML uses the fields named by the MIVAL_ constants.
        return builderInputs.getXml("MenuItems", null);
    }

    // The menu items to add to the menu
    public void setMenuItems(IXml in) {
        setXmlInput("MenuItems", in);
    }

    // The expression (or ContentPart GUID when specified via the wizard) that provides the menu
    // items
    public String getDynamicMenuItems() {
        return builderInputs.getString("DynamicMenuItems", null);
    }

    // The expression (or ContentPart GUID when specified via the wizard) that provides the menu
    // items
    public void setDynamicMenuItems(String in) {
        setStringInput("DynamicMenuItems", in);
    }

    // The position to place the menu
    public String getPosition() {
        return builderInputs.getString("Position", null);
    }

    // The position to place the menu
    public void setPosition(String in) {
        setStringInput("Position", in);
    }

    // Template file that should be used
    public String getTemplateFile() {
        return builderInputs.getString("TemplateFile", null);
    }

    // Template file that should be used
    public void setTemplateFile(String in) {
        setStringInput("TemplateFile", in);
    }

    // CSS file that should be used
    public String getStyleFile() {
        return builderInputs.getString("StyleFile", null);
    }

    // CSS file that should be used
    public void setStyleFile(String in) {
        setStringInput("StyleFile", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public ContextualMenu(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId. The required list is
        // empty, so no input has to be set before the builder is called.
        super(theParent, gc, "com.valvatia.builders.webapp.ContextualMenuBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    /**
     * Input names and allowed values. Each name constant equals the key used by the matching
     * accessor. MCVAL_ values are the choices for MenuControl and ITVAL_ values the choices for
     * ItemsType. MIVAL_ values name the fields of a MenuItems entry: Type is MenuItem or
     * Separator, and EnableRule is one of the EnableRule values, some of which compare FirstValue
     * and SecondValue.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.ContextualMenuBuilder";
        String Name = "Name";
        String PageLocation = "PageLocation";
        String MenuControl = "MenuControl";
        String MCVAL_Button = "Button";
        String MCVAL_Link = "Link";
        String MCVAL_Icon = "Icon";
        String MCVAL_None = "None";
        String MenuText = "MenuText";
        String ImageFile = "ImageFile";
        String ItemsType = "ItemsType";
        String ITVAL_static = "static";
        String ITVAL_dynamic = "dynamic";
        String UseCompactScript = "UseCompactScript";
        String MenuItems = "MenuItems";
        String MIVAL_ActionTypeUI = "ActionTypeUI";
        String MIVAL_ActionTypeUI_MODEL_FORM = "MODEL_FORM";
        String MIVAL_ActionTypeUI_EXT_FORM = "EXT_FORM";
        String MIVAL_ActionTypeUI_MODEL_LINK = "MODEL_LINK";
        String MIVAL_ActionTypeUI_EXT_LINK = "EXT_LINK";
        String MIVAL_ActionTypeUI_RUN_SCRIPT = "RUN_SCRIPT";
        String MIVAL_Action = "Action";
        String MIVAL_ActionURL = "ActionURL";
        String MIVAL_Script = "Script";
        String MIVAL_Form = "Form";
        String MIVAL_InputMappings = "InputMappings";
        String MIVAL_InputMappings_Name = "Name";
        String MIVAL_InputMappings_Value = "Value";
        String MIVAL_EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
        String MIVAL_EarlyArgumentEvaluation_false = "false";
        String MIVAL_EarlyArgumentEvaluation_true = "true";
        String MIVAL_Hide = "Hide";
        String MIVAL_EnableRule = "EnableRule";
        String MIVAL_EnableRule_EnableAlways = "EnableAlways";
        String MIVAL_EnableRule_EnableWhenTrue = "EnableWhenTrue";
        String MIVAL_EnableRule_EnableWhenEqual = "EnableWhenEqual";
        String MIVAL_EnableRule_EnableWhenNotEqual = "EnableWhenNotEqual";
        String MIVAL_EnableRule_EnableNever = "EnableNever";
        String MIVAL_FirstValue = "FirstValue";
        String MIVAL_SecondValue = "SecondValue";
        String MIVAL_Type = "Type";
        String MIVAL_Text = "Text";
        String MIVAL_Type_MenuItem = "MenuItem";
        String MIVAL_Type_Separator = "Separator";
        String DynamicMenuItems = "DynamicMenuItems";
        String Position = "Position";
        String TemplateFile = "TemplateFile";
        String StyleFile = "StyleFile";
    }

    @Override
    public void initializeBuilderInputs() {
        // "Button" equals MCVAL_Button.
        setMenuControl("Button");
        // The image, template and style defaults are resource paths under /factory. Each one can
        // be replaced through its own setter.
        setImageFile("/factory/images/contextualmenu/MenuDropdown.gif");
        setItemsType("static");
        // Writes false explicitly even though the getter already falls back to false.
        setUseCompactScript(false);
        setTemplateFile("/factory/pages/contextual_menu.jsp");
        setStyleFile("/factory/pages/contextual_menu.css");
    }
}
// End class ContextualMenu

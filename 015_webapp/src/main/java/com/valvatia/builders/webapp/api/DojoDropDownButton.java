/*
 * Provides typed accessors for the inputs of the drop-down button builder definition named in
 * BuilderDefId. Getters read from the inherited builderInputs by an input-name constant. Setters
 * write back under the same name through setStringInput, setObjectInput, setBooleanInput or
 * setXmlInput. MenuItems is the one structured input, an IXml value, and the MIVAL_ constants
 * group its related strings by prefix: Type_ for item kinds, Arguments_ for argument fields and
 * Arguments_Type_ for type names. initializeBuilderInputs seeds the post-action behavior and the
 * two flags, leaving Label, MenuItems and the rest unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoDropDownButton extends BaseBuilderAPI {

    /**
     * Several constants share text. Name, MIVAL_Name and MIVAL_Arguments_Name are all "Name", and
     * MIVAL_Type and MIVAL_Arguments_Type are both "Type", so code comparing a string against them
     * cannot tell which one was meant.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoDropDownButtonBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Label = "Label";
        public static final String MenuItems = "MenuItems";
        public static final String MIVAL_Type = "Type";
        public static final String MIVAL_Name = "Name";
        public static final String MIVAL_Type_MenuItem = "MenuItem";
        public static final String MIVAL_Type_Separator = "Separator";
        public static final String MIVAL_Label = "Label";
        public static final String MIVAL_ImageClass = "ImageClass";
        public static final String MIVAL_ClientSideDelivery = "ClientSideDelivery";
        public static final String MIVAL_ServerDelivery = "ServerDelivery";
        public static final String MIVAL_Arguments = "Arguments";
        public static final String MIVAL_Arguments_Name = "Name";
        public static final String MIVAL_Arguments_Type = "Type";
        public static final String MIVAL_Arguments_Value = "Value";
        /**
         * The Arguments_Type_ values are String, IXml, Object and eight wrapper class names from
         * Boolean to Short, eleven values in all.
         */
        public static final String MIVAL_Arguments_Type_String = "String";
        public static final String MIVAL_Arguments_Type_IXml = "IXml";
        public static final String MIVAL_Arguments_Type_Object = "Object";
        public static final String MIVAL_Arguments_Type_Boolean = "Boolean";
        public static final String MIVAL_Arguments_Type_Byte = "Byte";
        public static final String MIVAL_Arguments_Type_Character = "Character";
        public static final String MIVAL_Arguments_Type_Double = "Double";
        public static final String MIVAL_Arguments_Type_Float = "Float";
        public static final String MIVAL_Arguments_Type_Integer = "Integer";
        public static final String MIVAL_Arguments_Type_Long = "Long";
        public static final String MIVAL_Arguments_Type_Short = "Short";
        public static final String ClientSideEventPrefix = "ClientSideEventPrefix";
        public static final String ShowAdvancedPostActionBehaviors = "ShowAdvancedPostActionBehaviors";
        public static final String PostActionBehavior = "PostActionBehavior";
        /**
         * PABVAL_Default has the same text that initializeBuilderInputs stores as a literal for
         * PostActionBehavior.
         */
        public static final String PABVAL_Default = "Default";
        public static final String PABVAL_SmartRefresh = "SmartRefresh";
        public static final String PABVAL_RefreshLocation = "RefreshLocation";
        public static final String PABVAL_ReplaceElement = "ReplaceElement";
        public static final String PABVAL_EvalJavaScript = "EvalJavaScript";
        public static final String PABVAL_AlwaysReload = "AlwaysReload";
        public static final String PABVAL_Standalone = "Standalone";
        public static final String RefreshPageLocation = "RefreshPageLocation";
        public static final String DefaultRefreshPageLocation = "DefaultRefreshPageLocation";
        public static final String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";
        public static final String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

    public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
    public void setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
    public void setPageLocation(String value) { setStringInput(BuilderStaticValues.PageLocation, value); }

    /**
     * Label for the button
     */
    public String getLabel() { return builderInputs.getString(BuilderStaticValues.Label, null); }
    public void setLabel(String value) { setStringInput(BuilderStaticValues.Label, value); }

    /**
     * List of menu item and separator definitions
     */
    public IXml getMenuItems() { return builderInputs.getXml(BuilderStaticValues.MenuItems, null); }
    /**
     * The whole IXml value is stored under MenuItems; this class does not check its items against
     * the MIVAL_ strings.
     */
    public void setMenuItems(IXml value) { setXmlInput(BuilderStaticValues.MenuItems, value); }

    /**
     * ClientSideEventPrefix and AjaxLoadEventPrefix are separate inputs, each with its own key,
     * getter and setter.
     */
    public String getClientSideEventPrefix() { return builderInputs.getString(BuilderStaticValues.ClientSideEventPrefix, null); }
    public void setClientSideEventPrefix(String value) { setStringInput(BuilderStaticValues.ClientSideEventPrefix, value); }

    public String getPostActionBehavior() { return builderInputs.getString(BuilderStaticValues.PostActionBehavior, null); }
    public void setPostActionBehavior(String value) { setStringInput(BuilderStaticValues.PostActionBehavior, value); }

    public Object getRefreshPageLocation() { return builderInputs.getObject(BuilderStaticValues.RefreshPageLocation, null); }
    public void setRefreshPageLocation(Object value) { setObjectInput(BuilderStaticValues.RefreshPageLocation, value); }
    public void setRefreshPageLocation(String value) { setStringInput(BuilderStaticValues.RefreshPageLocation, value); }

    public boolean getDefaultRefreshPageLocation() { return builderInputs.getBoolean(BuilderStaticValues.DefaultRefreshPageLocation, false); }
    /**
     * Both overloads write the DefaultRefreshPageLocation key; a bare null resolves to the String
     * overload, because a boolean parameter cannot take null.
     */
    public void setDefaultRefreshPageLocation(boolean value) { setBooleanInput(BuilderStaticValues.DefaultRefreshPageLocation, value); }
    public void setDefaultRefreshPageLocation(String value) { setStringInput(BuilderStaticValues.DefaultRefreshPageLocation, value); }

    public boolean getExecuteEmbeddedScripts() { return builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts, false); }
    public void setExecuteEmbeddedScripts(boolean value) { setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts, value); }
    public void setExecuteEmbeddedScripts(String value) { setStringInput(BuilderStaticValues.ExecuteEmbeddedScripts, value); }

    public String getAjaxLoadEventPrefix() { return builderInputs.getString(BuilderStaticValues.AjaxLoadEventPrefix, null); }
    public void setAjaxLoadEventPrefix(String value) { setStringInput(BuilderStaticValues.AjaxLoadEventPrefix, value); }

    /** Required Args: none */
    public DojoDropDownButton(BuilderCall parentCall, GenContext genContext) {
        super(parentCall, genContext, BuilderStaticValues.BuilderDefId);
        // The list is empty, so no input, not even Label or MenuItems, is registered as required.
        setRequiredInputNames(new String[]{
            });
    }

    public void initializeBuilderInputs() {
        // The literal "Default" is used rather than PABVAL_Default, so the two must be changed
        // together to stay equal.
        setPostActionBehavior("Default");
        // False is stored explicitly even though getBoolean already falls back to false for this
        // input.
        setDefaultRefreshPageLocation(false);
        setExecuteEmbeddedScripts(false);
    }

}

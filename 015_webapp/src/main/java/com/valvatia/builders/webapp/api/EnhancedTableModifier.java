/*
 * Gives typed access to the inputs of one builder call for the builder named by BuilderDefId. Each
 * getter reads a named value from the inherited builderInputs store, and each setter writes it
 * back through the base class's typed set*Input helpers. The nested BuilderStaticValues interface
 * supplies every input key and the allowed choice strings for the enumerated inputs, so callers
 * can use these constants instead of literal strings. The constructor binds the object to a
 * BuilderCall and a GenContext. initializeBuilderInputs then writes the defaults through the same
 * setters, so defaults and caller-set values end up in the same store.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * No input is held in a field of this class; all state lives in the inherited builderInputs, keyed
 * by the BuilderStaticValues strings. Adding an input therefore means adding a key constant plus a
 * getter and setter that use it.
 */
public class EnhancedTableModifier extends BaseBuilderAPI implements PageElementBuilderAPI
{
    // -- BuilderInput Name --
    public String getName()
    {
        // Returns null when no Name is stored; the other String getters below use the same null
        // fallback, and initializeBuilderInputs gives Name no default.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    // -- BuilderInput PageLocationType --
    public String getPageLocationType()
    {
        // The choice constants for this input are PLTVAL_PageLocation and PLTVAL_Container, whose
        // strings are identical to the PageLocation and Container key names.
        return builderInputs.getString(BuilderStaticValues.PageLocationType, null);
    }

    public void setPageLocationType(String value)
    {
        setStringInput(BuilderStaticValues.PageLocationType, value);
    }

    // -- BuilderInput PageLocation --
    public Object getPageLocation()
    {
        // Read as a plain Object because the same key can be written either by the Object setter
        // or by the String setter below.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * String overload of the setter above; both store under the PageLocation key, this one through
     * setStringInput instead of setObjectInput.
     */
    public void setPageLocation(String value)
    {
        setStringInput(BuilderStaticValues.PageLocation, value);
    }

    // -- BuilderInput Container --
    public String getContainer()
    {
        return builderInputs.getString(BuilderStaticValues.Container, null);
    }

    public void setContainer(String value)
    {
        setStringInput(BuilderStaticValues.Container, value);
    }

    // -- BuilderInput AllowResize --
    public boolean getAllowResize()
    {
        // The false fallback applies only when nothing is stored under the key; once
        // initializeBuilderInputs has run, the stored default is true.
        return builderInputs.getBoolean(BuilderStaticValues.AllowResize, false);
    }

    public void setAllowResize(boolean value)
    {
        setBooleanInput(BuilderStaticValues.AllowResize, value);
    }

    /**
     * Writes the AllowResize key as a string through setStringInput, while getAllowResize still
     * reads it with getBoolean, so turning that string into a boolean is left to builderInputs;
     * the other boolean inputs have the same pair of overloads.
     */
    public void setAllowResize(String value)
    {
        setStringInput(BuilderStaticValues.AllowResize, value);
    }

    // -- BuilderInput AllowReorder --
    public boolean getAllowReorder()
    {
        return builderInputs.getBoolean(BuilderStaticValues.AllowReorder, false);
    }

    public void setAllowReorder(boolean value)
    {
        setBooleanInput(BuilderStaticValues.AllowReorder, value);
    }

    public void setAllowReorder(String value)
    {
        setStringInput(BuilderStaticValues.AllowReorder, value);
    }

    // -- BuilderInput EnableInlineEdit --
    public boolean getEnableInlineEdit()
    {
        return builderInputs.getBoolean(BuilderStaticValues.EnableInlineEdit, false);
    }

    public void setEnableInlineEdit(boolean value)
    {
        setBooleanInput(BuilderStaticValues.EnableInlineEdit, value);
    }

    public void setEnableInlineEdit(String value)
    {
        setStringInput(BuilderStaticValues.EnableInlineEdit, value);
    }

    // -- BuilderInput FireRowClick --
    public boolean getFireRowClick()
    {
        return builderInputs.getBoolean(BuilderStaticValues.FireRowClick, false);
    }

    public void setFireRowClick(boolean value)
    {
        setBooleanInput(BuilderStaticValues.FireRowClick, value);
    }

    public void setFireRowClick(String value)
    {
        setStringInput(BuilderStaticValues.FireRowClick, value);
    }

    // -- BuilderInput FireRowDoubleClick --
    public boolean getFireRowDoubleClick()
    {
        return builderInputs.getBoolean(BuilderStaticValues.FireRowDoubleClick, false);
    }

    public void setFireRowDoubleClick(boolean value)
    {
        setBooleanInput(BuilderStaticValues.FireRowDoubleClick, value);
    }

    public void setFireRowDoubleClick(String value)
    {
        setStringInput(BuilderStaticValues.FireRowDoubleClick, value);
    }

    // -- BuilderInput DoubleClickTime --
    public String getDoubleClickTime()
    {
        // Kept as a String, not a number; the default is the text "500", and nothing in this class
        // parses it.
        return builderInputs.getString(BuilderStaticValues.DoubleClickTime, null);
    }

    public void setDoubleClickTime(String value)
    {
        setStringInput(BuilderStaticValues.DoubleClickTime, value);
    }

    // -- BuilderInput ClientSideEventPrefix --
    public String getClientSideEventPrefix()
    {
        return builderInputs.getString(BuilderStaticValues.ClientSideEventPrefix, null);
    }

    public void setClientSideEventPrefix(String value)
    {
        setStringInput(BuilderStaticValues.ClientSideEventPrefix, value);
    }

    // -- BuilderInput DojoType --
    public String getDojoType()
    {
        // Defaults to "CustomExtension", set together with a CustomDojoType default of
        // "wpf.widget.EnhancedTable".
        return builderInputs.getString(BuilderStaticValues.DojoType, null);
    }

    public void setDojoType(String value)
    {
        setStringInput(BuilderStaticValues.DojoType, value);
    }

    // -- BuilderInput CustomDojoType --
    public String getCustomDojoType()
    {
        return builderInputs.getString(BuilderStaticValues.CustomDojoType, null);
    }

    public void setCustomDojoType(String value)
    {
        setStringInput(BuilderStaticValues.CustomDojoType, value);
    }

    // -- BuilderInput AddRequires --
    public boolean getAddRequires()
    {
        // Defaults to true through the boolean setter; the false fallback here only shows when the
        // key holds nothing.
        return builderInputs.getBoolean(BuilderStaticValues.AddRequires, false);
    }

    public void setAddRequires(boolean value)
    {
        setBooleanInput(BuilderStaticValues.AddRequires, value);
    }

    public void setAddRequires(String value)
    {
        setStringInput(BuilderStaticValues.AddRequires, value);
    }

    // -- BuilderInput Value --
    public String getValue()
    {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    public void setValue(String value)
    {
        setStringInput(BuilderStaticValues.Value, value);
    }

    // -- BuilderInput Attributes --
    public IXml getAttributes()
    {
        // Returns the Attributes input as an IXml tree, or null if none is stored;
        // initializeBuilderInputs sets no default for it.
        return builderInputs.getXml(BuilderStaticValues.Attributes, null);
    }

    public void setAttributes(IXml value)
    {
        setXmlInput(BuilderStaticValues.Attributes, value);
    }

    // -- BuilderInput HandleExisting --
    public String getHandleExisting()
    {
        // The choice constants are the four HEVAL_ values Skip, AppendNew, PrependNew and Replace;
        // the default is Skip.
        return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
    }

    public void setHandleExisting(String value)
    {
        setStringInput(BuilderStaticValues.HandleExisting, value);
    }

    // -- BuilderInput HandleMissingValue --
    public String getHandleMissingValue()
    {
        // The choice constants are the four HMVVAL_ values Ignore, Remove, UseName and
        // UseEmptyString; the default is Ignore.
        return builderInputs.getString(BuilderStaticValues.HandleMissingValue, null);
    }

    public void setHandleMissingValue(String value)
    {
        setStringInput(BuilderStaticValues.HandleMissingValue, value);
    }

    // -- BuilderInput Separator --
    public String getSeparator()
    {
        // Defaults to a literal semicolon, while SeparatorVAL_Space stores the bracketed token
        // "[Space]" as a named choice instead of a bare space character.
        return builderInputs.getString(BuilderStaticValues.Separator, null);
    }

    public void setSeparator(String value)
    {
        setStringInput(BuilderStaticValues.Separator, value);
    }


    // -- Static Values --
    public interface BuilderStaticValues
    {
        /**
         * Handed to the BaseBuilderAPI constructor, which is how this object is tied to its
         * builder definition.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.EnhancedTableModifierBuilder";

        public static final String Name = "Name";
        public static final String PageLocationType = "PageLocationType";
        /**
         * PLTVAL_PageLocation and PageLocation hold the same string, as do PLTVAL_Container and
         * Container, so one literal works both as an input key and as a PageLocationType choice.
         */
        public static final String PLTVAL_PageLocation = "PageLocation";
        public static final String PLTVAL_Container = "Container";
        public static final String PageLocation = "PageLocation";
        public static final String Container = "Container";
        public static final String AllowResize = "AllowResize";
        public static final String AllowReorder = "AllowReorder";
        public static final String EnableInlineEdit = "EnableInlineEdit";
        public static final String FireRowClick = "FireRowClick";
        public static final String FireRowDoubleClick = "FireRowDoubleClick";
        public static final String DoubleClickTime = "DoubleClickTime";
        public static final String ClientSideEventPrefix = "ClientSideEventPrefix";
        public static final String DojoType = "DojoType";
        public static final String CustomDojoType = "CustomDojoType";
        public static final String AddRequires = "AddRequires";
        public static final String Value = "Value";
        public static final String Attributes = "Attributes";
        /**
         * AttributesVAL_Name and AttributesVAL_Value reuse the strings "Name" and "Value", the
         * same text as the Name and Value input keys; the AttributesVAL_Name_ constants after them
         * list HTML attribute names in lowercase.
         */
        public static final String AttributesVAL_Name = "Name";
        public static final String AttributesVAL_Value = "Value";
        public static final String AttributesVAL_Name_align = "align";
        public static final String AttributesVAL_Name_alink = "alink";
        public static final String AttributesVAL_Name_alt = "alt";
        public static final String AttributesVAL_Name_background = "background";
        public static final String AttributesVAL_Name_bgcolor = "bgcolor";
        public static final String AttributesVAL_Name_border = "border";
        public static final String AttributesVAL_Name_bordercolor = "bordercolor";
        public static final String AttributesVAL_Name_cellpadding = "cellpadding";
        public static final String AttributesVAL_Name_cellspacing = "cellspacing";
        public static final String AttributesVAL_Name_class = "class";
        public static final String AttributesVAL_Name_color = "color";
        public static final String AttributesVAL_Name_cols = "cols";
        public static final String AttributesVAL_Name_colspan = "colspan";
        public static final String AttributesVAL_Name_content = "content";
        public static final String AttributesVAL_Name_disabled = "disabled";
        public static final String AttributesVAL_Name_frameborder = "frameborder";
        public static final String AttributesVAL_Name_height = "height";
        public static final String AttributesVAL_Name_href = "href";
        public static final String AttributesVAL_Name_hspace = "hspace";
        public static final String AttributesVAL_Name_id = "id";
        public static final String AttributesVAL_Name_leftmargin = "leftmargin";
        public static final String AttributesVAL_Name_link = "link";
        public static final String AttributesVAL_Name_marginheight = "marginheight";
        public static final String AttributesVAL_Name_marginwidth = "marginwidth";
        public static final String AttributesVAL_Name_name = "name";
        public static final String AttributesVAL_Name_noresize = "noresize";
        public static final String AttributesVAL_Name_notab = "notab";
        public static final String AttributesVAL_Name_nowrap = "nowrap";
        public static final String AttributesVAL_Name_onblur = "onblur";
        public static final String AttributesVAL_Name_onclick = "onclick";
        public static final String AttributesVAL_Name_onerror = "onerror";
        public static final String AttributesVAL_Name_onfocus = "onfocus";
        public static final String AttributesVAL_Name_onload = "onload";
        public static final String AttributesVAL_Name_onmousedown = "onmousedown";
        public static final String AttributesVAL_Name_onmousemove = "onmousemove";
        public static final String AttributesVAL_Name_onmouseout = "onmouseout";
        public static final String AttributesVAL_Name_onmouseover = "onmouseover";
        public static final String AttributesVAL_Name_onmouseup = "onmouseup";
        public static final String AttributesVAL_Name_onreset = "onreset";
        public static final String AttributesVAL_Name_readonly = "readonly";
        public static final String AttributesVAL_Name_rows = "rows";
        public static final String AttributesVAL_Name_rowspan = "rowspan";
        public static final String AttributesVAL_Name_scrolling = "scrolling";
        public static final String AttributesVAL_Name_size = "size";
        public static final String AttributesVAL_Name_src = "src";
        public static final String AttributesVAL_Name_style = "style";
        public static final String AttributesVAL_Name_tabindex = "tabindex";
        public static final String AttributesVAL_Name_taborder = "taborder";
        public static final String AttributesVAL_Name_target = "target";
        public static final String AttributesVAL_Name_title = "title";
        public static final String AttributesVAL_Name_topmargin = "topmargin";
        public static final String AttributesVAL_Name_type = "type";
        public static final String AttributesVAL_Name_valign = "valign";
        public static final String AttributesVAL_Name_value = "value";
        public static final String AttributesVAL_Name_visibility = "visibility";
        public static final String AttributesVAL_Name_vlink = "vlink";
        public static final String AttributesVAL_Name_vspace = "vspace";
        public static final String AttributesVAL_Name_width = "width";
        public static final String HandleExisting = "HandleExisting";
        /**
         * Every HEVAL_ value equals its own constant name after the prefix, so for example
         * HEVAL_Replace stores "Replace".
         */
        public static final String HEVAL_Skip = "Skip";
        public static final String HEVAL_AppendNew = "AppendNew";
        public static final String HEVAL_PrependNew = "PrependNew";
        public static final String HEVAL_Replace = "Replace";
        public static final String HandleMissingValue = "HandleMissingValue";
        /**
         * The HMVVAL_ values follow the same pattern, with HMVVAL_UseEmptyString stored as
         * "UseEmptyString".
         */
        public static final String HMVVAL_Ignore = "Ignore";
        public static final String HMVVAL_Remove = "Remove";
        public static final String HMVVAL_UseName = "UseName";
        public static final String HMVVAL_UseEmptyString = "UseEmptyString";
        public static final String Separator = "Separator";
        public static final String SeparatorVAL_Space = "[Space]";
    }
        
    
    // -- Constructor --
    public EnhancedTableModifier(BuilderCall call, GenContext context)
    {
        // Hands the call, the generation context and the builder definition id to BaseBuilderAPI,
        // which provides builderInputs and the set*Input helpers used throughout.
        super(call, context, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, so any input, Name included, may stay unset.
        this.setRequiredInputNames(new String[] {});
    }
    
    // -- Default input values --
    public void initializeBuilderInputs()
    {
        // Passes the key constant PageLocation as the value; its string "PageLocation" equals
        // PLTVAL_PageLocation, so the default location type is PageLocation rather than Container.
        setPageLocationType(BuilderStaticValues.PageLocation);
        // Boolean defaults go through the boolean overloads and so are stored with
        // setBooleanInput, not as strings.
        setAllowResize(true);
        setAllowReorder(true);
        setEnableInlineEdit(false);
        setFireRowClick(true);
        setFireRowDoubleClick(true);
        // Stored as the string "500", in keeping with the String type of the DoubleClickTime
        // input.
        setDoubleClickTime("500");
        setDojoType("CustomExtension");
        // Only CustomDojoType is given a widget class name; DojoType carries the "CustomExtension"
        // choice set just above.
        setCustomDojoType("wpf.widget.EnhancedTable");
        setAddRequires(true);
        // Enumerated defaults use the choice constants rather than literals, so renaming a choice
        // string in BuilderStaticValues changes the default along with it.
        setHandleExisting(BuilderStaticValues.HEVAL_Skip);
        setHandleMissingValue(BuilderStaticValues.HMVVAL_Ignore);
        // The default separator is a plain ";" literal, not one of the named separator constants.
        setSeparator(";");
    }
}

/*
 * Exposes the inputs of the builder whose id is in BuilderStaticValues.BuilderDefId as typed
 * getters and setters. Each getter reads one named entry from the inherited builderInputs, and
 * each setter writes it through a base-class set*Input call. The nested interface lists the same
 * key strings, plus the value strings that some inputs take. The constructor binds the builder id,
 * and initializeBuilderInputs fills in defaults that describe a div element of Dojo type
 * dijit.TitlePane, shown open, with its required dependencies added.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoTitlePane extends BaseBuilderAPI {
    /**
     * Every accessor repeats its key as a literal that matches a constant in BuilderStaticValues.
     * Renaming one without the other puts the accessor and the constant out of step. String
     * getters pass null as the second argument.
     */
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String p) { setStringInput("Name", p); }

    /**
     * PageLocation is read as Object, not String. The Object overload below stores it with
     * setObjectInput, while the String overload stores text with setStringInput, so the same key
     * can end up holding either kind of value.
     */
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object p) { setObjectInput("PageLocation", p); }
    public void setPageLocation(String p) { setStringInput("PageLocation", p); }

    public String getDojoType() { return builderInputs.getString("DojoType", null); }
    public void setDojoType(String p) { setStringInput("DojoType", p); }

    public String getCustomDojoType() { return builderInputs.getString("CustomDojoType", null); }
    public void setCustomDojoType(String p) { setStringInput("CustomDojoType", p); }

    /**
     * Unlike the string getters, this one returns a primitive boolean and passes false as the
     * second argument. The String overload lets the same key be given as text.
     */
    public boolean getAddRequires() { return builderInputs.getBoolean("AddRequires", false); }
    public void setAddRequires(boolean p) { setBooleanInput("AddRequires", p); }
    public void setAddRequires(String p) { setStringInput("AddRequires", p); }

    public String getElementName() { return builderInputs.getString("ElementName", null); }
    public void setElementName(String p) { setStringInput("ElementName", p); }

    public String getTitlePaneTitle() { return builderInputs.getString("TitlePaneTitle", null); }
    public void setTitlePaneTitle(String p) { setStringInput("TitlePaneTitle", p); }

    /**
     * TitlePaneOpen is kept as a String rather than a boolean. initializeBuilderInputs sets it to
     * the text "true", not to a boolean input.
     */
    public String getTitlePaneOpen() { return builderInputs.getString("TitlePaneOpen", null); }
    public void setTitlePaneOpen(String p) { setStringInput("TitlePaneOpen", p); }

    /**
     * Attributes is XML. The AttributesVAL_Name and AttributesVAL_Value constants below pair a
     * Name key and a Value key with a list of HTML attribute names.
     */
    public IXml getAttributes() { return builderInputs.getXml("Attributes", null); }
    public void setAttributes(IXml p) { setXmlInput("Attributes", p); }

    /**
     * HandleExisting takes one of the HEVAL_* strings: Skip, AppendNew, PrependNew or Replace. Its
     * default is Skip.
     */
    public String getHandleExisting() { return builderInputs.getString("HandleExisting", null); }
    public void setHandleExisting(String p) { setStringInput("HandleExisting", p); }

    /**
     * HandleMissingValue takes one of the HMVVAL_* strings, and its default is Ignore.
     */
    public String getHandleMissingValue() { return builderInputs.getString("HandleMissingValue", null); }
    public void setHandleMissingValue(String p) { setStringInput("HandleMissingValue", p); }

    /**
     * Separator is free text. Only SeparatorVAL_Space has a constant, yet the default set below is
     * ";".
     */
    public String getSeparator() { return builderInputs.getString("Separator", null); }
    public void setSeparator(String p) { setStringInput("Separator", p); }


    /**
     * Holds the key strings used by the accessors above, along with the allowed values for the
     * inputs that have a fixed set. Names ending in VAL_x give the value strings for the input
     * named before VAL.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoTitlePaneBuilder";

        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String DojoType = "DojoType";
        public static final String CustomDojoType = "CustomDojoType";
        public static final String AddRequires = "AddRequires";
        public static final String ElementName = "ElementName";
        public static final String TitlePaneTitle = "TitlePaneTitle";
        public static final String TitlePaneOpen = "TitlePaneOpen";

        public static final String Attributes = "Attributes";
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
        public static final String HEVAL_Skip = "Skip";
        public static final String HEVAL_AppendNew = "AppendNew";
        public static final String HEVAL_PrependNew = "PrependNew";
        public static final String HEVAL_Replace = "Replace";
        public static final String HandleMissingValue = "HandleMissingValue";
        public static final String HMVVAL_Ignore = "Ignore";
        public static final String HMVVAL_Remove = "Remove";
        public static final String HMVVAL_UseName = "UseName";
        public static final String HMVVAL_UseEmptyString = "UseEmptyString";
        public static final String Separator = "Separator";
        /**
         * The space choice is written as the bracketed token "[Space]", not as a literal space
         * character.
         */
        public static final String SeparatorVAL_Space = "[Space]";
    }

    /**
     * The id passed to super repeats BuilderStaticValues.BuilderDefId as a literal, so both must
     * change together. The empty array declares that no input is required.
     */
    public DojoTitlePane(BuilderCall call, GenContext context) {
        super(call, context, "com.valvatia.builders.webapp.DojoTitlePaneBuilder");
        setRequiredInputNames(new String[]{});
    }

    /**
     * Sets 8 of the 12 inputs. Name, PageLocation, TitlePaneTitle and Attributes are left unset.
     * Each call writes through the same setters that callers use, so a later setter call
     * overwrites these values.
     */
    public void initializeBuilderInputs() {
        // DojoType is set to "CustomExtension", a value with no constant in BuilderStaticValues.
        // The actual widget type then comes from CustomDojoType on the next line.
        setDojoType("CustomExtension");
        setCustomDojoType("dijit.TitlePane");
        // Uses the boolean overload, so the entry is stored by setBooleanInput, not as text.
        setAddRequires(true);
        setElementName("div");
        setTitlePaneOpen("true");
        // "Skip" and "Ignore" are written as literals that equal HEVAL_Skip and HMVVAL_Ignore.
        setHandleExisting("Skip");
        setHandleMissingValue("Ignore");
        setSeparator(";");
    }

}

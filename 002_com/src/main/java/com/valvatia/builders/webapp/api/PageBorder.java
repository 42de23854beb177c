/*
 * Wraps one call to the builder named by BuilderDefId and exposes six inputs: a name, an untyped
 * page location, a theme switch, paths for a border template and a style file, and an XML
 * attributes value. Getters read the inherited builderInputs store with null or false as the
 * fallback. Setters store under the same keys through the typed set*Input methods.
 * initializeBuilderInputs turns the theme switch on and points the template and style inputs at
 * paths under /factory/pages/borders. Most of BuilderStaticValues is a run of string constants
 * holding HTML attribute names.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/** Simple API for the PageBorderBuilder builder. */
public class PageBorder extends BaseBuilderAPI {
   
    /**
     * As interface fields these constants are implicitly public, static and final. The six keys
     * after BuilderDefId are the input keys read and written by the accessors below.
     */
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PageBorderBuilder";
        
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String UseTheme = "UseTheme";
        static final String BorderTemplateFile = "BorderTemplateFile";
        static final String BorderStyleFile = "BorderStyleFile";
        static final String Attributes = "Attributes";
        /**
         * AttributesVAL_Identifier, AttributesVAL_Name and AttributesVAL_Value hold capitalised
         * words. AttributesVAL_Name holds the same text as the Name input key, though it is a
         * separate constant.
         */
        static final String AttributesVAL_Identifier = "Identifier";
        static final String AttributesVAL_Name = "Name";
        static final String AttributesVAL_Value = "Value";
        /**
         * Each AttributesVAL_Name_ constant holds the lowercase attribute name that follows the
         * prefix. They cover layout attributes such as align and cellpadding, event handlers such
         * as onclick and onload, and state attributes such as readonly and disabled.
         * AttributesVAL_Name_name holds lowercase name, which differs only in case from
         * AttributesVAL_Name.
         */
        static final String AttributesVAL_Name_align = "align";
        static final String AttributesVAL_Name_alink = "alink";
        static final String AttributesVAL_Name_alt = "alt";
        static final String AttributesVAL_Name_background = "background";
        static final String AttributesVAL_Name_bgcolor = "bgcolor";
        static final String AttributesVAL_Name_border = "border";
        static final String AttributesVAL_Name_bordercolor = "bordercolor";
        static final String AttributesVAL_Name_cellpadding = "cellpadding";
        static final String AttributesVAL_Name_cellspacing = "cellspacing";
        static final String AttributesVAL_Name_class = "class";
        static final String AttributesVAL_Name_color = "color";
        static final String AttributesVAL_Name_cols = "cols";
        static final String AttributesVAL_Name_colspan = "colspan";
        static final String AttributesVAL_Name_content = "content";
        static final String AttributesVAL_Name_disabled = "disabled";
        static final String AttributesVAL_Name_frameborder = "frameborder";
        static final String AttributesVAL_Name_height = "height";
        static final String AttributesVAL_Name_href = "href";
        static final String AttributesVAL_Name_hspace = "hspace";
        static final String AttributesVAL_Name_id = "id";
        static final String AttributesVAL_Name_leftmargin = "leftmargin";
        static final String AttributesVAL_Name_link = "link";
        static final String AttributesVAL_Name_marginheight = "marginheight";
        static final String AttributesVAL_Name_marginwidth = "marginwidth";
        static final String AttributesVAL_Name_name = "name";
        static final String AttributesVAL_Name_noresize = "noresize";
        static final String AttributesVAL_Name_notab = "notab";
        static final String AttributesVAL_Name_nowrap = "nowrap";
        static final String AttributesVAL_Name_onblur = "onblur";
        static final String AttributesVAL_Name_onclick = "onclick";
        static final String AttributesVAL_Name_onerror = "onerror";
        static final String AttributesVAL_Name_onfocus = "onfocus";
        static final String AttributesVAL_Name_onload = "onload";
        static final String AttributesVAL_Name_onmousedown = "onmousedown";
        static final String AttributesVAL_Name_onmousemove = "onmousemove";
        static final String AttributesVAL_Name_onmouseout = "onmouseout";
        static final String AttributesVAL_Name_onmouseover = "onmouseover";
        static final String AttributesVAL_Name_onmouseup = "onmouseup";
        static final String AttributesVAL_Name_onreset = "onreset";
        static final String AttributesVAL_Name_readonly = "readonly";
        static final String AttributesVAL_Name_rows = "rows";
        static final String AttributesVAL_Name_rowspan = "rowspan";
        static final String AttributesVAL_Name_scrolling = "scrolling";
        static final String AttributesVAL_Name_size = "size";
        static final String AttributesVAL_Name_src = "src";
        static final String AttributesVAL_Name_style = "style";
        static final String AttributesVAL_Name_tabindex = "tabindex";
        static final String AttributesVAL_Name_taborder = "taborder";
        static final String AttributesVAL_Name_target = "target";
        static final String AttributesVAL_Name_title = "title";
        static final String AttributesVAL_Name_topmargin = "topmargin";
        static final String AttributesVAL_Name_type = "type";
        static final String AttributesVAL_Name_valign = "valign";
        static final String AttributesVAL_Name_value = "value";
        static final String AttributesVAL_Name_visibility = "visibility";
        static final String AttributesVAL_Name_vlink = "vlink";
        static final String AttributesVAL_Name_vspace = "vspace";
        static final String AttributesVAL_Name_width = "width";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    /**
     * The page location passes through getObject and setObjectInput with no type check here, so
     * the caller decides what object to store and must cast it on read.
     */
    public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
    public void setPageLocation(Object inValue) { setObjectInput(BuilderStaticValues.PageLocation, inValue); }

    public boolean getUseTheme() { return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false); }
    public void setUseTheme(boolean inValue) { setBooleanInput(BuilderStaticValues.UseTheme, inValue); }

    public String getBorderTemplateFile() { return builderInputs.getString(BuilderStaticValues.BorderTemplateFile, null); }
    public void setBorderTemplateFile(String inValue) { setStringInput(BuilderStaticValues.BorderTemplateFile, inValue); }

    public String getBorderStyleFile() { return builderInputs.getString(BuilderStaticValues.BorderStyleFile, null); }
    public void setBorderStyleFile(String inValue) { setStringInput(BuilderStaticValues.BorderStyleFile, inValue); }

    /**
     * Attributes is held as an IXml value through getXml and setXmlInput rather than as a string.
     * initializeBuilderInputs leaves it unset, so it reads null until assigned.
     */
    public IXml getAttributes() { return builderInputs.getXml(BuilderStaticValues.Attributes, null); }
    public void setAttributes(IXml inValue) { setXmlInput(BuilderStaticValues.Attributes, inValue); }

    public PageBorder(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    /**
     * UseTheme is stored as true, so getUseTheme returns true after this call even though its
     * fallback is false. Name, PageLocation and Attributes stay unset and read null.
     */
    public void initializeBuilderInputs() {
        setUseTheme(true);
        // Both paths are stored exactly as given, as root-relative strings, and nothing here
        // checks that the files exist.
        setBorderTemplateFile("/factory/pages/borders/border_base.html");
        setBorderStyleFile("/factory/pages/borders/blue_border.css");
    }
}

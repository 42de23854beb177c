/*
 * Gives typed access to the inputs of a link builder that also implements PageElementBuilderAPI.
 * Name, TargetContentNode, LayoutNode, PortletParameterType and Value are strings, PageLocation is
 * an Object, and URLParams and Attributes are IXml tables. Each getter reads builderInputs by a
 * literal key, and each setter passes the value on to the base class's typed setter under the same
 * key. The constructor binds the instance to a parent BuilderCall, a GenContext and the builder
 * definition id, and initializeBuilderInputs leaves every input unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WPSLink extends BaseBuilderAPI implements PageElementBuilderAPI {

   public String getName() {
      return builderInputs.getString("Name", null);
   }

   public void setName(String value) {
      setStringInput("Name", value);
   }


   /**
    * PageLocation is untyped, so callers may store any object; getObject returns it as Object and
    * the caller must cast it.
    */
   public Object getPageLocation() {
      return builderInputs.getObject("PageLocation", null);
   }

   public void setPageLocation(Object value) {
      setObjectInput("PageLocation", value);
   }


   public String getTargetContentNode() {
      return builderInputs.getString("TargetContentNode", null);
   }

   public void setTargetContentNode(String value) {
      setStringInput("TargetContentNode", value);
   }


   public String getLayoutNode() {
      return builderInputs.getString("LayoutNode", null);
   }

   public void setLayoutNode(String value) {
      setStringInput("LayoutNode", value);
   }


   /**
    * Expected to hold one of the two PPTVAL_ strings, render or action. The setter passes on
    * whatever string it is given without checking it.
    */
   public String getPortletParameterType() {
      return builderInputs.getString("PortletParameterType", null);
   }

   public void setPortletParameterType(String value) {
      setStringInput("PortletParameterType", value);
   }


   public String getValue() {
      return builderInputs.getString("Value", null);
   }

   public void setValue(String value) {
      setStringInput("Value", value);
   }


   /**
    * URLParams is an XML table whose rows use the column names in URLPVAL_Name and URLPVAL_Value.
    * The caller builds those rows before calling setURLParams.
    */
   public IXml getURLParams() {
      return builderInputs.getXml("URLParams", null);
   }

   public void setURLParams(IXml value) {
      setXmlInput("URLParams", value);
   }


   /**
    * Attributes uses the same Name and Value row layout as URLParams. The AttributesVAL_Name_
    * constants list HTML attribute names for the Name column, such as class, href, onclick and
    * target.
    */
   public IXml getAttributes() {
      return builderInputs.getXml("Attributes", null);
   }

   public void setAttributes(IXml value) {
      setXmlInput("Attributes", value);
   }


   /**
    * The id passed to super is this class's BuilderDefId constant. The empty required-names array
    * means none of these inputs must be set.
    */
   public WPSLink(BuilderCall parent, GenContext gc) {
      super(parent, gc, com.valvatia.builders.webapp.api.WPSLink.BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[] {});
   }

   /**
    * Left empty, so unlike VisibilitySetter no default is written, and every input stays unset
    * until its setter is called.
    */
   public void initializeBuilderInputs() {}

   /**
    * Key names and listed values for this builder. Name, PageLocation, Value and the other plain
    * keys must match the literals used in the accessors above. The VAL_ entries are column names
    * or choice strings, not input keys.
    */
   public static interface BuilderStaticValues {
      public static final String BuilderDefId = "com.valvatia.builders.webapp.WPSLinkBuilder";
      public static final String Name = "Name";
      public static final String PageLocation = "PageLocation";
      public static final String TargetContentNode = "TargetContentNode";
      public static final String LayoutNode = "LayoutNode";
      public static final String PortletParameterType = "PortletParameterType";
      /**
       * The two strings listed for PortletParameterType.
       */
      public static final String PPTVAL_render = "render";
      public static final String PPTVAL_action = "action";
      public static final String Value = "Value";
      public static final String URLParams = "URLParams";
      /**
       * Column names for each URLParams row.
       */
      public static final String URLPVAL_Name = "Name";
      public static final String URLPVAL_Value = "Value";
      public static final String Attributes = "Attributes";
      public static final String AttributesVAL_Name = "Name";
      public static final String AttributesVAL_Value = "Value";
      /**
       * Values listed for the Name column of an Attributes row. There are 58 of them, in
       * alphabetical order from align to width.
       */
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
   }

}

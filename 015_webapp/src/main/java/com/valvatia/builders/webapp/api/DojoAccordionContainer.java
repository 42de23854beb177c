/*
 * Typed wrapper for calling the accordion container builder named by BuilderDefId from other
 * builder code. Each setter stores a value in the inherited input set under its
 * BuilderStaticValues key, and each getter reads it back with a null default, or false for
 * AddRequires. The constructor registers the builder definition with no required inputs, and
 * initializeBuilderInputs seeds the default values. A caller sets inputs and then invokes the
 * builder, as the data store builder does with its own wrappers.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
* Builds the entire Dojo AccordionContainer widget.
*/
public class DojoAccordionContainer extends BaseBuilderAPI {

   /**
    * Input keys, plus the allowed values for several inputs; names with a VAL part are values or
    * row field names for the input they are grouped after.
    */
   public interface BuilderStaticValues {

      /**
       * Builder definition id passed to the base class so invocations reach the accordion
       * container builder.
       */
      public final static String BuilderDefId = "com.valvatia.builders.webapp.DojoAccordionContainerBuilder";

      /**
       * Keys under which the setters below store their values.
       */
      public final static String Name = "Name";
      public final static String PageLocation = "PageLocation";

      public final static String DojoType = "DojoType";
      public final static String CustomDojoType = "CustomDojoType";

      public final static String AddRequires = "AddRequires";
      public final static String ElementName = "ElementName";
      public final static String RequiresList = "RequiresList";
      public final static String ContainerWidth = "ContainerWidth";
      public final static String ContainerHeight = "ContainerHeight";
      public final static String ContainerStyle = "ContainerStyle";
      public final static String AccordionPanes = "AccordionPanes";
      /**
       * Field names used in each row of the AccordionPanes XML input.
       */
      public final static String APVAL_Name = "Name";
      public final static String APVAL_Title = "Title";
      public final static String SelectedPane = "SelectedPane";
      public final static String Attributes = "Attributes";
      /**
       * Field names for each row of the Attributes input; the AttributesVAL_Name_* values below
       * are the HTML attribute names such a row may use.
       */
      public final static String AttributesVAL_Name = "Name";
      public final static String AttributesVAL_Value = "Value";
      public final static String AttributesVAL_Name_align = "align";
      public final static String AttributesVAL_Name_alink = "alink";
      public final static String AttributesVAL_Name_alt = "alt";
      public final static String AttributesVAL_Name_background = "background";
      public final static String AttributesVAL_Name_bgcolor = "bgcolor";
      public final static String AttributesVAL_Name_border = "border";
      public final static String AttributesVAL_Name_bordercolor = "bordercolor";
      public final static String AttributesVAL_Name_cellpadding = "cellpadding";
      public final static String AttributesVAL_Name_cellspacing = "cellspacing";
      public final static String AttributesVAL_Name_class = "class";
      public final static String AttributesVAL_Name_color = "color";
      public final static String AttributesVAL_Name_cols = "cols";
      public final static String AttributesVAL_Name_colspan = "colspan";
      public final static String AttributesVAL_Name_content = "content";
      public final static String AttributesVAL_Name_disabled = "disabled";
      public final static String AttributesVAL_Name_frameborder = "frameborder";
      public final static String AttributesVAL_Name_height = "height";
      public final static String AttributesVAL_Name_href = "href";
      public final static String AttributesVAL_Name_hspace = "hspace";
      public final static String AttributesVAL_Name_id = "id";
      public final static String AttributesVAL_Name_leftmargin = "leftmargin";
      public final static String AttributesVAL_Name_link = "link";
      public final static String AttributesVAL_Name_marginheight = "marginheight";
      public final static String AttributesVAL_Name_marginwidth = "marginwidth";
      public final static String AttributesVAL_Name_name = "name";
      public final static String AttributesVAL_Name_noresize = "noresize";
      public final static String AttributesVAL_Name_notab = "notab";
      public final static String AttributesVAL_Name_nowrap = "nowrap";
      public final static String AttributesVAL_Name_onblur = "onblur";
      public final static String AttributesVAL_Name_onclick = "onclick";
      public final static String AttributesVAL_Name_onerror = "onerror";
      public final static String AttributesVAL_Name_onfocus = "onfocus";
      public final static String AttributesVAL_Name_onload = "onload";
      public final static String AttributesVAL_Name_onmousedown = "onmousedown";
      public final static String AttributesVAL_Name_onmousemove = "onmousemove";
      public final static String AttributesVAL_Name_onmouseout = "onmouseout";
      public final static String AttributesVAL_Name_onmouseover = "onmouseover";
      public final static String AttributesVAL_Name_onmouseup = "onmouseup";
      public final static String AttributesVAL_Name_onreset = "onreset";
      public final static String AttributesVAL_Name_readonly = "readonly";
      public final static String AttributesVAL_Name_rows = "rows";
      public final static String AttributesVAL_Name_rowspan = "rowspan";
      public final static String AttributesVAL_Name_scrolling = "scrolling";
      public final static String AttributesVAL_Name_size = "size";
      public final static String AttributesVAL_Name_src = "src";
      public final static String AttributesVAL_Name_style = "style";
      public final static String AttributesVAL_Name_tabindex = "tabindex";
      public final static String AttributesVAL_Name_taborder = "taborder";
      public final static String AttributesVAL_Name_target = "target";
      public final static String AttributesVAL_Name_title = "title";
      public final static String AttributesVAL_Name_topmargin = "topmargin";
      public final static String AttributesVAL_Name_type = "type";
      public final static String AttributesVAL_Name_valign = "valign";
      public final static String AttributesVAL_Name_value = "value";
      public final static String AttributesVAL_Name_visibility = "visibility";
      public final static String AttributesVAL_Name_vlink = "vlink";
      public final static String AttributesVAL_Name_vspace = "vspace";
      public final static String AttributesVAL_Name_width = "width";

      /**
       * Values for HandleExisting; initializeBuilderInputs defaults it to Skip.
       */
      public final static String HandleExisting = "HandleExisting";
      public final static String HEVAL_Skip = "Skip";
      public final static String HEVAL_AppendNew = "AppendNew";
      public final static String HEVAL_PrependNew = "PrependNew";
      public final static String HEVAL_Replace = "Replace";

      /**
       * Values for HandleMissingValue; the default is Ignore.
       */
      public final static String HandleMissingValue = "HandleMissingValue";
      public final static String HMVVAL_Ignore = "Ignore";
      public final static String HMVVAL_Remove = "Remove";
      public final static String HMVVAL_UseName = "UseName";
      public final static String HMVVAL_UseEmptyString = "UseEmptyString";
      public final static String Separator = "Separator";
      /**
       * Token that stands for a space as separator; the default separator is ";".
       */
      public final static String SeparatorVAL_Space = "[Space]";
      /**
       * Values for TargetPhase; the default is PostConstruction.
       */
      public final static String TargetPhase = "TargetPhase";
      public final static String TPVAL_Construction = "Construction";
      public final static String TPVAL_PostConstruction = "PostConstruction";
      public final static String TPVAL_Modification = "Modification";
      public final static String TPVAL_Validation = "Validation";
      public final static String TPVAL_Process = "Process";
      public final static String TPVAL_Externalize = "Externalize";
   }

   /**
    * Returns null when Name is unset.
    */
   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name, null);
   }

   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }

   /**
    * PageLocation can hold an object or a string; the getter returns whichever was stored, or
    * null.
    */
   public Object getPageLocation() {
      return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
   }

   public void setPageLocation(Object value) {
      setObjectInput(BuilderStaticValues.PageLocation, value);
   }

   public void setPageLocation(String value) {
      setStringInput(BuilderStaticValues.PageLocation, value);
   }

   public String getDojoType() {
      return builderInputs.getString(BuilderStaticValues.DojoType, null);
   }

   public void setDojoType(String value) {
      setStringInput(BuilderStaticValues.DojoType, value);
   }

   public String getCustomDojoType() {
      return builderInputs.getString(BuilderStaticValues.CustomDojoType, null);
   }

   public void setCustomDojoType(String value) {
      setStringInput(BuilderStaticValues.CustomDojoType, value);
   }

   /**
    * Returns false when AddRequires is unset; the String overload stores the text form instead of
    * a boolean.
    */
   public boolean getAddRequires() {
      return builderInputs.getBoolean(BuilderStaticValues.AddRequires, false);
   }

   public void setAddRequires(boolean value) {
      setBooleanInput(BuilderStaticValues.AddRequires, value);
   }

   public void setAddRequires(String value) {
      setStringInput(BuilderStaticValues.AddRequires, value);
   }

   public String getElementName() {
      return builderInputs.getString(BuilderStaticValues.ElementName, null);
   }

   public void setElementName(String value) {
      setStringInput(BuilderStaticValues.ElementName, value);
   }

   /**
    * XML list of modules to require, with one InputMapping/Name entry per module, as in the
    * default below.
    */
   public IXml getRequiresList() {
      return builderInputs.getXml(BuilderStaticValues.RequiresList, null);
   }

   public void setRequiresList(IXml value) {
      setXmlInput(BuilderStaticValues.RequiresList, value);
   }

   /**
    * Width, height and style of the container, each stored as plain text.
    */
   public String getContainerWidth() {
      return builderInputs.getString(BuilderStaticValues.ContainerWidth, null);
   }

   public void setContainerWidth(String value) {
      setStringInput(BuilderStaticValues.ContainerWidth, value);
   }

   public String getContainerHeight() {
      return builderInputs.getString(BuilderStaticValues.ContainerHeight, null);
   }

   public void setContainerHeight(String value) {
      setStringInput(BuilderStaticValues.ContainerHeight, value);
   }

   public String getContainerStyle() {
      return builderInputs.getString(BuilderStaticValues.ContainerStyle, null);
   }

   public void setContainerStyle(String value) {
      setStringInput(BuilderStaticValues.ContainerStyle, value);
   }

   /**
    * XML rows describing the panes, using the APVAL field names.
    */
   public IXml getAccordionPanes() {
      return builderInputs.getXml(BuilderStaticValues.AccordionPanes, null);
   }

   public void setAccordionPanes(IXml value) {
      setXmlInput(BuilderStaticValues.AccordionPanes, value);
   }

   /**
    * Name of the pane to show as selected, stored as text.
    */
   public String getSelectedPane() {
      return builderInputs.getString(BuilderStaticValues.SelectedPane, null);
   }

   public void setSelectedPane(String value) {
      setStringInput(BuilderStaticValues.SelectedPane, value);
   }

   /**
    * Extra element attributes as XML rows of Name and Value.
    */
   public IXml getAttributes() {
      return builderInputs.getXml(BuilderStaticValues.Attributes, null);
   }

   public void setAttributes(IXml value) {
      setXmlInput(BuilderStaticValues.Attributes, value);
   }

   public String getHandleExisting() {
      return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
   }

   public void setHandleExisting(String value) {
      setStringInput(BuilderStaticValues.HandleExisting, value);
   }

   public String getHandleMissingValue() {
      return builderInputs.getString(BuilderStaticValues.HandleMissingValue, null);
   }

   public void setHandleMissingValue(String value) {
      setStringInput(BuilderStaticValues.HandleMissingValue, value);
   }

   public String getSeparator() {
      return builderInputs.getString(BuilderStaticValues.Separator, null);
   }

   public void setSeparator(String value) {
      setStringInput(BuilderStaticValues.Separator, value);
   }

   public String getTargetPhase() {
      return builderInputs.getString(BuilderStaticValues.TargetPhase, null);
   }

   public void setTargetPhase(String value) {
      setStringInput(BuilderStaticValues.TargetPhase, value);
   }

   /**
    * Passes the definition id to the base class and declares an empty required-input list, so no
    * input is required.
    */
   public DojoAccordionContainer(BuilderCall caller, GenContext genContext) {
      super(caller, genContext, BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[]{
      });

   }

   /**
    * Default inputs; later setter calls by the caller replace these values.
    */
   public void initializeBuilderInputs() {

      // The type input is CustomExtension and the actual widget class is supplied through
      // CustomDojoType.
      setDojoType("CustomExtension");
      setCustomDojoType("dijit.layout.AccordionContainer");

      setAddRequires(true);

      // The widget is rendered on a div element.
      setElementName("div");

      // Parses a literal list naming dijit.layout.ContentPane; if parsing throws, the stack trace
      // is printed and RequiresList stays unset.
      try {
         setRequiresList(XmlUtil.parseXml("<top><InputMapping><Name>dijit.layout.ContentPane</Name>" + "\n" + "</InputMapping>" + "\n" + "</top>"));
      } catch (IOException e1) {
         e1.printStackTrace();
      }

      // Default style sizes the container to the full width and height of its parent.
      setContainerStyle("width:100%; height:100%;");

      setHandleExisting("Skip");

      setHandleMissingValue("Ignore");

      setSeparator(";");

      setTargetPhase("PostConstruction");

   }

}

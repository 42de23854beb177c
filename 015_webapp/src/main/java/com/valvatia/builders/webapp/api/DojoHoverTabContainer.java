package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * Typed wrapper over the inputs of one builder call. Every getter reads builderInputs by the
 * input's name. When the input is absent it returns null, or false for a boolean input. Every
 * setter writes under that same name, so these strings must stay identical to the ones in
 * BuilderStaticValues.
 */
public class DojoHoverTabContainer extends BaseBuilderAPI {
  /**
   * get Name input value
   */
  public String getName() {
    return this.builderInputs.getString("Name", null);
  }
  
  /**
   * set Name input value
   */
  public void setName(String val) {
    setStringInput ("Name", val);
  }
  
  /**
   * get PageLocation input value
   */
  public Object getPageLocation() {
    // Returns whatever was stored. That is a String when the String overload of setPageLocation
    // was used, and the given object otherwise.
    return this.builderInputs.getObject("PageLocation", null);
  }
  
  /**
   * set PageLocation input value
   */
  public void setPageLocation(Object val) {
    setObjectInput ("PageLocation", val);
  }
  
  /**
   * Stores the location as text under the same input name as the Object overload, so both
   * overloads write to one input.
   */
  public void setPageLocation(String val) {
    setStringInput ("PageLocation", val);
  }
  
  /**
   * get DojoType input value
   */
  public String getDojoType() {
    return this.builderInputs.getString("DojoType", null);
  }
  
  /**
   * set DojoType input value
   */
  public void setDojoType(String val) {
    setStringInput ("DojoType", val);
  }
  
  /**
   * get CustomDojoType input value
   */
  public String getCustomDojoType() {
    return this.builderInputs.getString("CustomDojoType", null);
  }
  
  /**
   * set CustomDojoType input value
   */
  public void setCustomDojoType(String val) {
    setStringInput ("CustomDojoType", val);
  }
  
  /**
   * get AddRequires input value
   */
  public boolean getAddRequires() {
    // Reads the input as a boolean and yields false when it is absent. The value may have been
    // stored as text by the String overload of setAddRequires.
    return this.builderInputs.getBoolean("AddRequires", false);
  }
  
  /**
   * set AddRequires input value
   */
  public void setAddRequires(boolean val) {
    setBooleanInput ("AddRequires", val);
  }
  
  /**
   * Stores the text unconverted, unlike setAddRequires(boolean). getAddRequires then relies on
   * builderInputs.getBoolean to read it back.
   */
  public void setAddRequires(String val) {
    setStringInput ("AddRequires", val);
  }
  
  /**
   * get ElementName input value
   */
  public String getElementName() {
    return this.builderInputs.getString("ElementName", null);
  }
  
  /**
   * set ElementName input value
   */
  public void setElementName(String val) {
    setStringInput ("ElementName", val);
  }
  
  /**
   * get RequiresList input value
   */
  public IXml getRequiresList() {
    // An XML list of InputMapping elements, each with a Name child, as in the default built by
    // initializeBuilderInputs.
    return this.builderInputs.getXml("RequiresList", null);
  }
  
  /**
   * set RequiresList input value
   */
  public void setRequiresList(IXml xml) {
    setXmlInput ("RequiresList", xml);
  }
  
  /**
   * get ContainerWidth input value
   */
  public String getContainerWidth() {
    return this.builderInputs.getString("ContainerWidth", null);
  }
  
  /**
   * set ContainerWidth input value
   */
  public void setContainerWidth(String val) {
    setStringInput ("ContainerWidth", val);
  }
  
  /**
   * get ContainerHeight input value
   */
  public String getContainerHeight() {
    return this.builderInputs.getString("ContainerHeight", null);
  }
  
  /**
   * set ContainerHeight input value
   */
  public void setContainerHeight(String val) {
    setStringInput ("ContainerHeight", val);
  }
  
  /**
   * get ContainerStyle input value
   */
  public String getContainerStyle() {
    return this.builderInputs.getString("ContainerStyle", null);
  }
  
  /**
   * set ContainerStyle input value
   */
  public void setContainerStyle(String val) {
    setStringInput ("ContainerStyle", val);
  }
  
  /**
   * get HasButtons input value
   */
  public String getHasButtons() {
    // Held as a String, not a boolean. The default set in initializeBuilderInputs is the text
    // "true".
    return this.builderInputs.getString("HasButtons", null);
  }
  
  /**
   * set HasButtons input value
   */
  public void setHasButtons(String val) {
    setStringInput ("HasButtons", val);
  }
  
  /**
   * get TabPanes input value
   */
  public IXml getTabPanes() {
    // Rows are read with the TPVAL_ column names Name, Title and Background.
    return this.builderInputs.getXml("TabPanes", null);
  }
  
  /**
   * set TabPanes input value
   */
  public void setTabPanes(IXml xml) {
    setXmlInput ("TabPanes", xml);
  }
  
  /**
   * get SelectedPane input value
   */
  public String getSelectedPane() {
    return this.builderInputs.getString("SelectedPane", null);
  }
  
  /**
   * set SelectedPane input value
   */
  public void setSelectedPane(String val) {
    setStringInput ("SelectedPane", val);
  }
  
  /**
   * get Attributes input value
   */
  public IXml getAttributes() {
    // Each row pairs an AttributesVAL_Name with an AttributesVAL_Value. The AttributesVAL_Name_
    // constants list the attribute names offered.
    return this.builderInputs.getXml("Attributes", null);
  }
  
  /**
   * set Attributes input value
   */
  public void setAttributes(IXml xml) {
    setXmlInput ("Attributes", xml);
  }
  
  /**
   * get HandleExisting input value
   */
  public String getHandleExisting() {
    return this.builderInputs.getString("HandleExisting", null);
  }
  
  /**
   * set HandleExisting input value
   */
  public void setHandleExisting(String val) {
    setStringInput ("HandleExisting", val);
  }
  
  /**
   * get HandleMissingValue input value
   */
  public String getHandleMissingValue() {
    return this.builderInputs.getString("HandleMissingValue", null);
  }
  
  /**
   * set HandleMissingValue input value
   */
  public void setHandleMissingValue(String val) {
    setStringInput ("HandleMissingValue", val);
  }
  
  /**
   * get Separator input value
   */
  public String getSeparator() {
    return this.builderInputs.getString("Separator", null);
  }
  
  /**
   * set Separator input value
   */
  public void setSeparator(String val) {
    setStringInput ("Separator", val);
  }
  
  /**
   * get TargetPhase input value
   */
  public String getTargetPhase() {
    return this.builderInputs.getString("TargetPhase", null);
  }
  
  /**
   * set TargetPhase input value
   */
  public void setTargetPhase(String val) {
    setStringInput ("TargetPhase", val);
  }
  
  /**
   * Defined in BuilderStaticValues are the names of this builder's inputs and their values
   */
  public interface BuilderStaticValues {
    /**
     * Must be the same string the constructor passes to super.
     */
    public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoHoverTabContainerBuilder";
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
    public static final String DojoType = "DojoType";
    /**
     * The CDTVAL_ entries below are the offered values. The first is also the default set by
     * initializeBuilderInputs.
     */
    public static final String CustomDojoType = "CustomDojoType";
    // CustomDojoType value
    public static final String CDTVAL_wpfwidgetRadioGroup = "wpf.widget.RadioGroup";
    // CustomDojoType value
    public static final String CDTVAL_wpfwidgetRadioGroupFade = "wpf.widget.RadioGroupFade";
    // CustomDojoType value
    public static final String CDTVAL_wpfwidgetRadioGroupSlide = "wpf.widget.RadioGroupSlide";
    public static final String AddRequires = "AddRequires";
    public static final String ElementName = "ElementName";
    public static final String RequiresList = "RequiresList";
    public static final String ContainerWidth = "ContainerWidth";
    public static final String ContainerHeight = "ContainerHeight";
    public static final String ContainerStyle = "ContainerStyle";
    public static final String HasButtons = "HasButtons";
    public static final String TabPanes = "TabPanes";
    // data for the TabPanes input
    public static final String TPVAL_Name = "Name";
    public static final String TPVAL_Title = "Title";
    public static final String TPVAL_Background = "Background";
    public static final String SelectedPane = "SelectedPane";
    public static final String Attributes = "Attributes";
    // data for the Attributes input
    public static final String AttributesVAL_Name = "Name";
    public static final String AttributesVAL_Value = "Value";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_align = "align";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_alink = "alink";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_alt = "alt";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_background = "background";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_bgcolor = "bgcolor";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_border = "border";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_bordercolor = "bordercolor";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_cellpadding = "cellpadding";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_cellspacing = "cellspacing";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_class = "class";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_color = "color";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_cols = "cols";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_colspan = "colspan";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_content = "content";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_disabled = "disabled";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_frameborder = "frameborder";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_height = "height";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_href = "href";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_hspace = "hspace";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_id = "id";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_leftmargin = "leftmargin";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_link = "link";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_marginheight = "marginheight";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_marginwidth = "marginwidth";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_name = "name";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_noresize = "noresize";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_notab = "notab";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_nowrap = "nowrap";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onblur = "onblur";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onclick = "onclick";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onerror = "onerror";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onfocus = "onfocus";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onload = "onload";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onmousedown = "onmousedown";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onmousemove = "onmousemove";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onmouseout = "onmouseout";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onmouseover = "onmouseover";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onmouseup = "onmouseup";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_onreset = "onreset";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_readonly = "readonly";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_rows = "rows";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_rowspan = "rowspan";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_scrolling = "scrolling";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_size = "size";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_src = "src";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_style = "style";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_tabindex = "tabindex";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_taborder = "taborder";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_target = "target";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_title = "title";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_topmargin = "topmargin";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_type = "type";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_valign = "valign";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_value = "value";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_visibility = "visibility";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_vlink = "vlink";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_vspace = "vspace";
    // value for AttributesVAL_Name
    public static final String AttributesVAL_Name_width = "width";
    public static final String HandleExisting = "HandleExisting";
    // HandleExisting value
    public static final String HEVAL_Skip = "Skip";
    // HandleExisting value
    public static final String HEVAL_AppendNew = "AppendNew";
    // HandleExisting value
    public static final String HEVAL_PrependNew = "PrependNew";
    // HandleExisting value
    public static final String HEVAL_Replace = "Replace";
    public static final String HandleMissingValue = "HandleMissingValue";
    // HandleMissingValue value
    public static final String HMVVAL_Ignore = "Ignore";
    // HandleMissingValue value
    public static final String HMVVAL_Remove = "Remove";
    // HandleMissingValue value
    public static final String HMVVAL_UseName = "UseName";
    // HandleMissingValue value
    public static final String HMVVAL_UseEmptyString = "UseEmptyString";
    /**
     * SeparatorVAL_Space is the bracketed token "[Space]", not a space character. The default set
     * by initializeBuilderInputs is ";".
     */
    public static final String Separator = "Separator";
    // value for Separator
    public static final String SeparatorVAL_Space = "[Space]";
    public static final String TargetPhase = "TargetPhase";
    // value for TargetPhase
    public static final String TargetPhaseVAL_Construction = "Construction";
    // value for TargetPhase
    public static final String TargetPhaseVAL_PostConstruction = "PostConstruction";
    // value for TargetPhase
    public static final String TargetPhaseVAL_Modification = "Modification";
    // value for TargetPhase
    public static final String TargetPhaseVAL_Validation = "Validation";
    // value for TargetPhase
    public static final String TargetPhaseVAL_Process = "Process";
    // value for TargetPhase
    public static final String TargetPhaseVAL_Externalize = "Externalize";
  }
  /**
   * constructor
   */
  public DojoHoverTabContainer(BuilderCall call, GenContext context) {
    // The builder id here is the same string as BuilderStaticValues.BuilderDefId.
    super (call, context, "com.valvatia.builders.webapp.DojoHoverTabContainerBuilder");
    // Empty array, so no input is marked as required.
    setRequiredInputNames (new String[]{});
  }
  /**
   * set default values for several BuilderInputs
   */
  public void initializeBuilderInputs() {
    // Only the inputs set below get a default. Name, PageLocation, width, height, TabPanes,
    // SelectedPane and Attributes stay absent, and their getters return null. "CustomExtension" is
    // not among the constants in BuilderStaticValues and is stored as plain text.
    setDojoType("CustomExtension");
    setCustomDojoType("wpf.widget.RadioGroup");
    setAddRequires(false);
    this.setElementName("div");
    try {
      // Names the same widget as the CustomDojoType default above, followed by
      // dijit.layout.ContentPane. The newlines between elements are part of the parsed text.
      this.setRequiresList(XmlUtil.parseXml("<top><InputMapping><Name>wpf.widget.RadioGroup</Name>\n</InputMapping>\n<InputMapping><Name>dijit.layout.ContentPane</Name>\n</InputMapping>\n</top>"));
    } catch (IOException ex) {
      // A parse failure is only printed. The method goes on with the remaining defaults, and this
      // call does not set RequiresList.
      ex.printStackTrace();
    }
    setContainerStyle("width:100%; height:100%; padding:2px");
    setHasButtons("true");
    // These three defaults match HEVAL_Skip, HMVVAL_Ignore and TargetPhaseVAL_PostConstruction in
    // BuilderStaticValues.
    setHandleExisting("Skip");
    setHandleMissingValue("Ignore");
    // A literal semicolon, not the "[Space]" token of SeparatorVAL_Space.
    setSeparator(";");
    setTargetPhase("PostConstruction");
  }
}

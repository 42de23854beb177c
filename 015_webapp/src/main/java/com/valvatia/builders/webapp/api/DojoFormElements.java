/*
 * Gives typed access to the inputs of one builder call for a Dojo form element builder, with keys
 * and named values declared in BuilderStaticValues. Each getter reads one entry from the inherited
 * builderInputs store, and each setter writes one through a base-class setter.
 * initializeBuilderInputs fills in defaults for the Dojo type, the requires flag, handling of
 * existing and missing values, and the separator. Beyond the base class, it also implements
 * PageElementBuilderAPI.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoFormElements extends BaseBuilderAPI implements PageElementBuilderAPI
{
  /**
   * Holds keys, named values and attribute names. The deeper indentation of some constants is
   * visual only, since all are members of the same interface and are referenced as
   * BuilderStaticValues.X.
   */
  public static interface BuilderStaticValues
  {
    /**
     * Identifies the builder definition, and is used only in the constructor below, where it goes
     * to the superclass.
     */
    public static final String BuilderDefId                      = "com.valvatia.builders.webapp.DojoFormElementsBuilder";

    public static final String Name                              = "Name";                 // string, required
    public static final String PageLocation                      = "PageLocation";         // string, required
    public static final String DojoType                          = "DojoType";             // string, required
    
    /**
     * These are the values named for DojoType, and initializeBuilderInputs writes
     * DTVAL_dijitformTextBox. DTVAL_Custom is the marker "Custom" rather than a dijit class name.
     */
    public static final String DTVAL_dijitformTextBox            = "dijit.form.TextBox";   // default
    public static final String DTVAL_dijitformValidationTextBox  = "dijit.form.ValidationTextBox";
    public static final String DTVAL_dijitformNumberTextBox      = "dijit.form.NumberTextBox";
    public static final String DTVAL_dijitformCurrencyTextBox    = "dijit.form.CurrencyTextBox";
    public static final String DTVAL_Custom                      = "Custom";
      
    public static final String CustomDojoType                    = "CustomDojoType";       // string (used if DojoType is "Custom")
    public static final String AddRequires                       = "AddRequires";          // boolean
    public static final String ElementName                       = "ElementName";          // string, required
    public static final String Value                             = "Value";                // string, optional
    public static final String Attributes                        = "Attributes";           // IXml, optional; repeat element, children:
      /**
       * These are child names inside each Attributes entry. AttributesVAL_Name and
       * AttributesVAL_Value hold the same text as the top-level Name and Value keys, so string
       * value alone does not tell them apart.
       */
      public static final String AttributesVAL_Name                = "Name";                 // string, required
      public static final String AttributesVAL_Value               = "Value";                // string, optional

      /**
       * These are common HTML attribute names offered for the Name child. Nothing in this class
       * checks a stored attribute name against this list, and setAttributes accepts any IXml.
       */
      public static final String AttributesVAL_Name_align          = "align";
      public static final String AttributesVAL_Name_alink          = "alink";
      public static final String AttributesVAL_Name_alt            = "alt";
      public static final String AttributesVAL_Name_background     = "background";
      public static final String AttributesVAL_Name_bgcolor        = "bgcolor";
      public static final String AttributesVAL_Name_border         = "border";
      public static final String AttributesVAL_Name_bordercolor    = "bordercolor";
      public static final String AttributesVAL_Name_cellpadding    = "cellpadding";
      public static final String AttributesVAL_Name_cellspacing    = "cellspacing";
      public static final String AttributesVAL_Name_class          = "class";
      public static final String AttributesVAL_Name_color          = "color";
      public static final String AttributesVAL_Name_cols           = "cols";
      public static final String AttributesVAL_Name_colspan        = "colspan";
      public static final String AttributesVAL_Name_content        = "content";
      public static final String AttributesVAL_Name_disabled       = "disabled";
      public static final String AttributesVAL_Name_frameborder    = "frameborder";
      public static final String AttributesVAL_Name_height         = "height";
      public static final String AttributesVAL_Name_href           = "href";
      public static final String AttributesVAL_Name_hspace         = "hspace";
      public static final String AttributesVAL_Name_id             = "id";
      public static final String AttributesVAL_Name_leftmargin     = "leftmargin";
      public static final String AttributesVAL_Name_link           = "link";
      public static final String AttributesVAL_Name_marginheight   = "marginheight";
      public static final String AttributesVAL_Name_marginwidth    = "marginwidth";
      public static final String AttributesVAL_Name_name           = "name";
      public static final String AttributesVAL_Name_noresize       = "noresize";
      public static final String AttributesVAL_Name_notab          = "notab";
      public static final String AttributesVAL_Name_nowrap         = "nowrap";
      public static final String AttributesVAL_Name_onblur         = "onblur";
      public static final String AttributesVAL_Name_onclick        = "onclick";
      public static final String AttributesVAL_Name_onerror        = "onerror";
      public static final String AttributesVAL_Name_onfocus        = "onfocus";
      public static final String AttributesVAL_Name_onload         = "onload";
      public static final String AttributesVAL_Name_onmousedown    = "onmousedown";
      public static final String AttributesVAL_Name_onmousemove    = "onmousemove";
      public static final String AttributesVAL_Name_onmouseout     = "onmouseout";
      public static final String AttributesVAL_Name_onmouseover    = "onmouseover";
      public static final String AttributesVAL_Name_onmouseup      = "onmouseup";
      public static final String AttributesVAL_Name_onreset        = "onreset";
      public static final String AttributesVAL_Name_readonly       = "readonly";
      public static final String AttributesVAL_Name_rows           = "rows";
      public static final String AttributesVAL_Name_rowspan        = "rowspan";
      public static final String AttributesVAL_Name_scrolling      = "scrolling";
      public static final String AttributesVAL_Name_size           = "size";
      public static final String AttributesVAL_Name_src            = "src";
      public static final String AttributesVAL_Name_style          = "style";
      public static final String AttributesVAL_Name_tabindex       = "tabindex";
      public static final String AttributesVAL_Name_taborder       = "taborder";
      public static final String AttributesVAL_Name_target         = "target";
      public static final String AttributesVAL_Name_title          = "title";
      public static final String AttributesVAL_Name_topmargin      = "topmargin";
      public static final String AttributesVAL_Name_type           = "type";
      public static final String AttributesVAL_Name_valign         = "valign";
      public static final String AttributesVAL_Name_value          = "value";
      public static final String AttributesVAL_Name_visibility     = "visibility";
      public static final String AttributesVAL_Name_vlink          = "vlink";
      public static final String AttributesVAL_Name_vspace         = "vspace";
      public static final String AttributesVAL_Name_width          = "width";

    /**
     * These are the values named for HandleExisting, and initializeBuilderInputs picks HEVAL_Skip.
     */
    public static final String HandleExisting                    = "HandleExisting";       // string, required
      public static final String HEVAL_Skip               = "Skip";
      public static final String HEVAL_AppendNew          = "AppendNew";
      public static final String HEVAL_PrependNew         = "PrependNew";
      public static final String HEVAL_Replace            = "Replace";

    /**
     * These are the values named for HandleMissingValue, and initializeBuilderInputs picks
     * HMVVAL_Ignore.
     */
    public static final String HandleMissingValue                = "HandleMissingValue";   // string, required
      public static final String HMVVAL_Ignore            = "Ignore";
      public static final String HMVVAL_Remove            = "Remove";
      public static final String HMVVAL_UseName           = "UseName";
      public static final String HMVVAL_UseEmptyString    = "UseEmptyString";
                              
    public static final String Separator                         = "Separator";            // string, required
      /**
       * SeparatorVAL_Space is the bracketed token "[Space]", not a space character. The default
       * written by initializeBuilderInputs is a literal semicolon instead.
       */
      public static final String SeparatorVAL_Space       = "[Space]";
    public static final String RequiresList                      = "RequiresList";         // IXml, optional

    public static final String Script                            = "Script";               // string, optional
    public static final String CSSFiles                          = "CSSFiles";             // IXml, optional; repeat element, children:
      public static final String CSSFVAL_Name                      = "Name";                 // string, required

    /**
     * Entries in ModuleUrlCSSFiles add a ModuleName beside the Name that CSSFiles entries carry,
     * and MUCSSFVAL_Name shares its text with CSSFVAL_Name.
     */
    public static final String ModuleUrlCSSFiles                 = "ModuleUrlCSSFiles";    // IXml, optional; repeat element, children:
      public static final String MUCSSFVAL_ModuleName              = "ModuleName";           // string, required
      public static final String MUCSSFVAL_Name                    = "Name";                 // string, required

    public static final String HTMLContent                       = "HTMLContent";          // string, optional
  }

  /**
   * Getters pass null as the fallback for strings, XML and objects, and false for booleans. Values
   * are returned as stored, with no check against the constants above.
   */
  public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
  public void setName(String val) { setStringInput(BuilderStaticValues.Name, val); }
  /**
   * A String argument, including a literal null, binds to the String overload because String is
   * the more specific type. Any other object goes through setObjectInput.
   */
  public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
  public void setPageLocation(Object val) { setObjectInput(BuilderStaticValues.PageLocation, val); }
  public void setPageLocation(String val) { setStringInput(BuilderStaticValues.PageLocation, val); }
  public String getDojoType() { return builderInputs.getString(BuilderStaticValues.DojoType, null); }
  public void setDojoType(String val) { setStringInput(BuilderStaticValues.DojoType, val); }
  /**
   * CustomDojoType is read and written independently of DojoType. Setting one does not change the
   * other.
   */
  public String getCustomDojoType() { return builderInputs.getString(BuilderStaticValues.CustomDojoType, null); }
  public void setCustomDojoType(String val) { setStringInput(BuilderStaticValues.CustomDojoType, val); }
  /**
   * AddRequires has boolean and String setters. setAddRequires(true) stores through
   * setBooleanInput, and setAddRequires("true") stores through setStringInput, with the static
   * argument type picking the overload.
   */
  public boolean getAddRequires() { return builderInputs.getBoolean(BuilderStaticValues.AddRequires, false); }
  public void setAddRequires(boolean val) { setBooleanInput(BuilderStaticValues.AddRequires, val); }
  public void setAddRequires(String val) { setStringInput(BuilderStaticValues.AddRequires, val); }
  public String getElementName() { return builderInputs.getString(BuilderStaticValues.ElementName, null); }
  public void setElementName(String val) { setStringInput(BuilderStaticValues.ElementName, val); }
  public String getValue() { return builderInputs.getString(BuilderStaticValues.Value, null); }
  public void setValue(String val) { setStringInput(BuilderStaticValues.Value, val); }
  /**
   * Attributes, RequiresList and the two CSS lists are each one IXml value under a single key,
   * replaced whole by their setter.
   */
  public IXml getAttributes() { return builderInputs.getXml(BuilderStaticValues.Attributes, null); }
  public void setAttributes(IXml val) { setXmlInput(BuilderStaticValues.Attributes, val); }
  public String getHandleExisting() { return builderInputs.getString(BuilderStaticValues.HandleExisting, null); }
  public void setHandleExisting(String val) { setStringInput(BuilderStaticValues.HandleExisting, val); }
  public String getHandleMissingValue() { return builderInputs.getString(BuilderStaticValues.HandleMissingValue, null); }
  public void setHandleMissingValue(String val) { setStringInput(BuilderStaticValues.HandleMissingValue, val); }
  /**
   * Separator takes any string. A caller choosing a space passes SeparatorVAL_Space rather than "
   * " only if it follows the constant named here.
   */
  public String getSeparator() { return builderInputs.getString(BuilderStaticValues.Separator, null); }
  public void setSeparator(String val) { setStringInput(BuilderStaticValues.Separator, val); }
  public IXml getRequiresList() { return builderInputs.getXml(BuilderStaticValues.RequiresList, null); }
  public void setRequiresList(IXml val) { setXmlInput(BuilderStaticValues.RequiresList, val); }
  public String getScript() { return builderInputs.getString(BuilderStaticValues.Script, null); }
  public void setScript(String val) { setStringInput(BuilderStaticValues.Script, val); }
  public IXml getCSSFiles() { return builderInputs.getXml(BuilderStaticValues.CSSFiles, null); }
  public void setCSSFiles(IXml val) { setXmlInput(BuilderStaticValues.CSSFiles, val); }
  public IXml getModuleUrlCSSFiles() { return builderInputs.getXml(BuilderStaticValues.ModuleUrlCSSFiles, null); }
  public void setModuleUrlCSSFiles(IXml val) { setXmlInput(BuilderStaticValues.ModuleUrlCSSFiles, val); }
  public String getHTMLContent() { return builderInputs.getString(BuilderStaticValues.HTMLContent, null); }
  public void setHTMLContent(String val) { setStringInput(BuilderStaticValues.HTMLContent, val); }
  
  /**
   * Ties this accessor to one builder call, its generation context and the definition id. The
   * required-name array passed next is empty.
   */
  public DojoFormElements(BuilderCall call, GenContext genContext)
  {
    super(call, genContext, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }
  
  /**
   * Writes five defaults. The keys are distinct, so call order does not matter. Name, PageLocation
   * and ElementName are not set here.
   */
  public void initializeBuilderInputs()
  {
	  setDojoType(BuilderStaticValues.DTVAL_dijitformTextBox);
	  // The boolean overload is used because true is a primitive literal, so the flag goes through
	  // setBooleanInput.
	  setAddRequires(true);
	  setHandleExisting(BuilderStaticValues.HEVAL_Skip);
	  setHandleMissingValue(BuilderStaticValues.HMVVAL_Ignore);
	  // The separator default is the literal ";", not the SeparatorVAL_Space token.
	  setSeparator(";");
  }
}

/*
 * Gives typed access to the inputs of one builder call for a Dojo form dialog builder, under the
 * definition id passed to the base class. Each getter reads one entry from the inherited
 * builderInputs store, and each setter writes one entry through a base-class setter, using a key
 * from BuilderStaticValues. The constants are therefore the only link between the Java accessor
 * names and the stored input names. The constructor binds the call and generation context, and
 * initializeBuilderInputs writes a fixed set of starting values. The Submit group of inputs
 * repeats each Inner key and adds post-action and refresh inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoFormDialog extends BaseBuilderAPI
{
  /**
   * Holds the input keys and the allowed values for some of them. Interface fields are implicitly
   * public static final, so callers use them as BuilderStaticValues.Name without an instance.
   * Changing a constant's text changes which stored entry every accessor below reads and writes.
   */
  public static interface BuilderStaticValues
  {
    /**
     * Identifies the builder definition, and is used only in the constructor below, where it goes
     * to the superclass.
     */
    public static final String BuilderDefId                                 = "com.valvatia.builders.webapp.DojoFormDialogBuilder";

    public static final String Name                                         = "Name";                                // string, required
    public static final String ButtonOrLink                                 = "ButtonOrLink";                        // string, required

    /**
     * These are the three values named for ButtonOrLink, and initializeBuilderInputs selects
     * BOLVAL_Button.
     */
    public static final String BOLVAL_Button                                = "Button";
    public static final String BOLVAL_Link                                  = "Link";
    public static final String BOLVAL_Action                                = "Action";

    /**
     * PageLocation is an Object-typed input, unlike the string keys around it, so its accessors
     * come as an Object/String overload pair.
     */
    public static final String PageLocation                                 = "PageLocation";                        // string, optional
    public static final String ButtonLinkText                               = "ButtonLinkText";                      // string, optional
    public static final String TargetPage                                   = "TargetPage";                          // string, required
    public static final String TargetAction                                 = "TargetAction";                        // string, required
    public static final String InnerActionTypeUI                            = "InnerActionTypeUI";                   // string, optional

    /**
     * These values for InnerActionTypeUI are the same strings as SATUIVAL_MODEL_FORM and
     * SATUIVAL_MODEL_LINK, so a value compares equal to the matching constant from either group.
     */
    public static final String IATUIVAL_MODEL_FORM                          = "MODEL_FORM";
    public static final String IATUIVAL_MODEL_LINK                          = "MODEL_LINK";

    public static final String InnerActionType                              = "InnerActionType";
    public static final String InnerIsModelAction                           = "InnerIsModelAction";
    public static final String InnerAction                                  = "InnerAction";
    public static final String InnerActionURL                               = "InnerActionURL";
    public static final String InnerScript                                  = "InnerScript";
    public static final String InnerInputMappings                           = "InnerInputMappings";

    /**
     * These are names used with InnerInputMappings. IIMVAL_Name holds the same text as the
     * top-level Name key, so the two cannot be told apart by string value alone.
     */
    public static final String IIMVAL_Name                                  = "Name";
    public static final String IIMVAL_Value                                 = "Value";

    public static final String InnerEarlyArgumentEvaluation                 = "InnerEarlyArgumentEvaluation";

    /**
     * These are text forms of the flag. setInnerEarlyArgumentEvaluation(String) can store them,
     * while the boolean overload stores the flag through setBooleanInput instead.
     */
    public static final String IEAEVAL_false                                = "false";
    public static final String IEAEVAL_true                                 = "true";

    public static final String Page                                         = "Page";                                // string, optional
    public static final String HideButtons                                  = "HideButtons";                         // boolean, optional
    public static final String DialogTitle                                  = "DialogTitle";                         // string, required
    public static final String OKButtonText                                 = "OKButtonText";                        // string, required
    public static final String CancelButtonText                             = "CancelButtonText";                    // string, required
    public static final String ButtonClass                                  = "ButtonClass";                         // string, optional
    public static final String ButtonStyle                                  = "ButtonStyle";                         // string, optional 
    public static final String DialogWidth                                  = "DialogWidth";                         // string, optional
    public static final String DialogHeight                                 = "DialogHeight";                        // string, optional 
    public static final String SubmitActionTypeUI                           = "SubmitActionTypeUI";                  // string, optional

    /**
     * These are the same strings as the IATUIVAL pair, applied to the submit side.
     */
    public static final String SATUIVAL_MODEL_FORM                          = "MODEL_FORM";
    public static final String SATUIVAL_MODEL_LINK                          = "MODEL_LINK";

    public static final String SubmitActionType                             = "SubmitActionType";
    public static final String SubmitIsModelAction                          = "SubmitIsModelAction";
    public static final String SubmitAction                                 = "SubmitAction";
    public static final String SubmitActionURL                              = "SubmitActionURL";
    public static final String SubmitScript                                 = "SubmitScript";
    public static final String SubmitInputMappings                          = "SubmitInputMappings";

    public static final String SIMVAL_Name                                  = "Name";
    public static final String SIMVAL_Value                                 = "Value";

    public static final String SubmitEarlyArgumentEvaluation                = "SubmitEarlyArgumentEvaluation";

    public static final String SEAEVAL_false                                = "false";
    public static final String SEAEVAL_true                                 = "true";

    /**
     * This flag and the refresh inputs below have no Inner counterpart, and they belong only to
     * the submit side.
     */
    public static final String SubmitShowAdvancedPostActionBehaviors        = "SubmitShowAdvancedPostActionBehaviors"; // boolean, optional
    public static final String SubmitPostActionBehavior                     = "SubmitPostActionBehavior";            // string, required

    /**
     * These are the values named for SubmitPostActionBehavior, and SPABVAL_Default is the one
     * initializeBuilderInputs writes.
     */
    public static final String SPABVAL_Default                              = "Default";
    public static final String SPABVAL_SmartRefresh                         = "SmartRefresh";
    public static final String SPABVAL_RefreshLocation                      = "RefreshLocation";
    public static final String SPABVAL_ReplaceElement                       = "ReplaceElement";
    public static final String SPABVAL_EvalJavaScript                       = "EvalJavaScript";
    public static final String SPABVAL_AlwaysReload                         = "AlwaysReload";
    public static final String SPABVAL_Standalone                           = "Standalone";

    public static final String SubmitRefreshPageLocation                    = "SubmitRefreshPageLocation";           // string, optional
    public static final String SubmitDefaultRefreshPageLocation             = "SubmitDefaultRefreshPageLocation";    // boolean
  }

  /**
   * Each getter reads one stored input and passes null as the fallback for strings, XML and
   * objects, or false for booleans. Nothing here checks that a stored value is one of the listed
   * constants.
   */
  public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
  public void setName(String val) { setStringInput(BuilderStaticValues.Name, val); }
  public String getButtonOrLink() { return builderInputs.getString(BuilderStaticValues.ButtonOrLink, null); }
  public void setButtonOrLink(String val) { setStringInput(BuilderStaticValues.ButtonOrLink, val); }
  /**
   * PageLocation has an Object getter and two setters. A String argument, including a literal
   * null, binds to the String overload because String is the more specific type, while any other
   * object goes through setObjectInput.
   */
  public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
  public void setPageLocation(Object val) { setObjectInput(BuilderStaticValues.PageLocation, val); }
  public void setPageLocation(String val) { setStringInput(BuilderStaticValues.PageLocation, val); }
  public String getButtonLinkText() { return builderInputs.getString(BuilderStaticValues.ButtonLinkText, null); }
  public void setButtonLinkText(String val) { setStringInput(BuilderStaticValues.ButtonLinkText, val); }
  public String getTargetPage() { return builderInputs.getString(BuilderStaticValues.TargetPage, null); }
  public void setTargetPage(String val) { setStringInput(BuilderStaticValues.TargetPage, val); }
  public String getTargetAction() { return builderInputs.getString(BuilderStaticValues.TargetAction, null); }
  public void setTargetAction(String val) { setStringInput(BuilderStaticValues.TargetAction, val); }
  public String getInnerActionType() { return builderInputs.getString(BuilderStaticValues.InnerActionType, null); }
  public void setInnerActionType(String val) { setStringInput(BuilderStaticValues.InnerActionType, val); }
  /**
   * Boolean inputs get two setters. setInnerIsModelAction(true) uses setBooleanInput, while
   * setInnerIsModelAction("true") or a null argument binds to the String overload and uses
   * setStringInput. How the value is stored therefore depends on the argument's static type.
   */
  public boolean getInnerIsModelAction() { return builderInputs.getBoolean(BuilderStaticValues.InnerIsModelAction, false); }
  public void setInnerIsModelAction(boolean val) { setBooleanInput(BuilderStaticValues.InnerIsModelAction, val); }
  public void setInnerIsModelAction(String val) { setStringInput(BuilderStaticValues.InnerIsModelAction, val); }
  public String getInnerAction() { return builderInputs.getString(BuilderStaticValues.InnerAction, null); }
  public void setInnerAction(String val) { setStringInput(BuilderStaticValues.InnerAction, val); }
  public String getInnerActionURL() { return builderInputs.getString(BuilderStaticValues.InnerActionURL, null); }
  public void setInnerActionURL(String val) { setStringInput(BuilderStaticValues.InnerActionURL, val); }
  public String getInnerScript() { return builderInputs.getString(BuilderStaticValues.InnerScript, null); }
  public void setInnerScript(String val) { setStringInput(BuilderStaticValues.InnerScript, val); }
  /**
   * Input mappings are held as one IXml value under a single key, not as separate Name and Value
   * inputs.
   */
  public IXml getInnerInputMappings() { return builderInputs.getXml(BuilderStaticValues.InnerInputMappings, null); }
  public void setInnerInputMappings(IXml val) { setXmlInput(BuilderStaticValues.InnerInputMappings, val); }
  public boolean getInnerEarlyArgumentEvaluation() { return builderInputs.getBoolean(BuilderStaticValues.InnerEarlyArgumentEvaluation, false); }
  public void setInnerEarlyArgumentEvaluation(boolean val) { setBooleanInput(BuilderStaticValues.InnerEarlyArgumentEvaluation, val); }
  public void setInnerEarlyArgumentEvaluation(String val) { setStringInput(BuilderStaticValues.InnerEarlyArgumentEvaluation, val); }
  public String getPage() { return builderInputs.getString(BuilderStaticValues.Page, null); }
  public void setPage(String val) { setStringInput(BuilderStaticValues.Page, val); }
  /**
   * HideButtons follows the same boolean/String setter split as the other flags, and its getter
   * falls back to false.
   */
  public boolean getHideButtons() { return builderInputs.getBoolean(BuilderStaticValues.HideButtons, false); }
  public void setHideButtons(boolean val) { setBooleanInput(BuilderStaticValues.HideButtons, val); }
  public void setHideButtons(String val) { setStringInput(BuilderStaticValues.HideButtons, val); }
  public String getDialogTitle() { return builderInputs.getString(BuilderStaticValues.DialogTitle, null); }
  public void setDialogTitle(String val) { setStringInput(BuilderStaticValues.DialogTitle, val); }
  public String getOKButtonText() { return builderInputs.getString(BuilderStaticValues.OKButtonText, null); }
  public void setOKButtonText(String val) { setStringInput(BuilderStaticValues.OKButtonText, val); }
  public String getCancelButtonText() { return builderInputs.getString(BuilderStaticValues.CancelButtonText, null); }
  public void setCancelButtonText(String val) { setStringInput(BuilderStaticValues.CancelButtonText, val); }
  public String getButtonClass() { return builderInputs.getString(BuilderStaticValues.ButtonClass, null); }
  public void setButtonClass(String val) { setStringInput(BuilderStaticValues.ButtonClass, val); }
  public String getButtonStyle() { return builderInputs.getString(BuilderStaticValues.ButtonStyle, null); }
  public void setButtonStyle(String val) { setStringInput(BuilderStaticValues.ButtonStyle, val); }
  /**
   * Width and height are stored as strings, so a value such as "400" is kept as text and nothing
   * here parses or range-checks it.
   */
  public String getDialogWidth() { return builderInputs.getString(BuilderStaticValues.DialogWidth, null); }
  public void setDialogWidth(String val) { setStringInput(BuilderStaticValues.DialogWidth, val); }
  public String getDialogHeight() { return builderInputs.getString(BuilderStaticValues.DialogHeight, null); }
  public void setDialogHeight(String val) { setStringInput(BuilderStaticValues.DialogHeight, val); }
  public String getSubmitActionType() { return builderInputs.getString(BuilderStaticValues.SubmitActionType, null); }
  public void setSubmitActionType(String val) { setStringInput(BuilderStaticValues.SubmitActionType, val); }
  public boolean getSubmitIsModelAction() { return builderInputs.getBoolean(BuilderStaticValues.SubmitIsModelAction, false); }
  public void setSubmitIsModelAction(boolean val) { setBooleanInput(BuilderStaticValues.SubmitIsModelAction, val); }
  public void setSubmitIsModelAction(String val) { setStringInput(BuilderStaticValues.SubmitIsModelAction, val); }
  public String getSubmitAction() { return builderInputs.getString(BuilderStaticValues.SubmitAction, null); }
  public void setSubmitAction(String val) { setStringInput(BuilderStaticValues.SubmitAction, val); }
  public String getSubmitActionURL() { return builderInputs.getString(BuilderStaticValues.SubmitActionURL, null); }
  public void setSubmitActionURL(String val) { setStringInput(BuilderStaticValues.SubmitActionURL, val); }
  public String getSubmitScript() { return builderInputs.getString(BuilderStaticValues.SubmitScript, null); }
  public void setSubmitScript(String val) { setStringInput(BuilderStaticValues.SubmitScript, val); }
  /**
   * The submit mappings mirror InnerInputMappings, as one IXml value under their own key, so the
   * two sets are stored independently.
   */
  public IXml getSubmitInputMappings() { return builderInputs.getXml(BuilderStaticValues.SubmitInputMappings, null); }
  public void setSubmitInputMappings(IXml val) { setXmlInput(BuilderStaticValues.SubmitInputMappings, val); }
  public boolean getSubmitEarlyArgumentEvaluation() { return builderInputs.getBoolean(BuilderStaticValues.SubmitEarlyArgumentEvaluation, false); }
  public void setSubmitEarlyArgumentEvaluation(boolean val) { setBooleanInput(BuilderStaticValues.SubmitEarlyArgumentEvaluation, val); }
  public void setSubmitEarlyArgumentEvaluation(String val) { setStringInput(BuilderStaticValues.SubmitEarlyArgumentEvaluation, val); }
  /**
   * This setter takes any string. The SPABVAL constants list the values named in this class, but
   * the setter does not restrict input to them.
   */
  public String getSubmitPostActionBehavior() { return builderInputs.getString(BuilderStaticValues.SubmitPostActionBehavior, null); }
  public void setSubmitPostActionBehavior(String val) { setStringInput(BuilderStaticValues.SubmitPostActionBehavior, val); }
  /**
   * This is the same Object/String overload pair as PageLocation. A String argument always picks
   * setStringInput, and other objects go through setObjectInput.
   */
  public Object getSubmitRefreshPageLocation() { return builderInputs.getObject(BuilderStaticValues.SubmitRefreshPageLocation, null); }
  public void setSubmitRefreshPageLocation(Object val) { setObjectInput(BuilderStaticValues.SubmitRefreshPageLocation, val); }
  public void setSubmitRefreshPageLocation(String val) { setStringInput(BuilderStaticValues.SubmitRefreshPageLocation, val); }
  /**
   * This uses the same boolean/String overload split. Passing false writes through
   * setBooleanInput, and passing "false" writes through setStringInput.
   */
  public boolean getSubmitDefaultRefreshPageLocation() { return builderInputs.getBoolean(BuilderStaticValues.SubmitDefaultRefreshPageLocation, false); }
  public void setSubmitDefaultRefreshPageLocation(boolean val) { setBooleanInput(BuilderStaticValues.SubmitDefaultRefreshPageLocation, val); }
  public void setSubmitDefaultRefreshPageLocation(String val) { setStringInput(BuilderStaticValues.SubmitDefaultRefreshPageLocation, val); }
  
  /**
   * Ties this accessor to one builder call, its generation context and the definition id. The
   * required-name array passed next is empty.
   */
  public DojoFormDialog(BuilderCall call, GenContext genContext)
  {
    super(call, genContext, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }
  
  /**
   * Writes starting values for eight inputs. Each setter targets a distinct key, so the order of
   * these calls has no effect on the result. Inputs not named here, such as TargetPage,
   * TargetAction and Name, are left unset by this method.
   */
  public void initializeBuilderInputs()
  {
	  setButtonOrLink(BuilderStaticValues.BOLVAL_Button);
	  // The title and both button captions get fixed English text as defaults.
	  setDialogTitle("Dialog");
	  setOKButtonText("OK");
	  setCancelButtonText("Cancel");
	  // Width and height are given as the strings "400" and "350", with no unit attached in this
	  // code.
	  setDialogWidth("400");
	  setDialogHeight("350");
	  setSubmitPostActionBehavior(BuilderStaticValues.SPABVAL_Default);
	  // The boolean overload is chosen here because false is a primitive literal, so the input
	  // goes through setBooleanInput rather than being stored as the text "false".
	  setSubmitDefaultRefreshPageLocation(false);
  }
}

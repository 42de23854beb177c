package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed wrapper over the inputs of one builder call. Every getter reads builderInputs by the
 * input's name. When the input is absent it returns null, or false for a boolean input. Every
 * setter writes under that same name, which must match the constants in BuilderStaticValues.
 */
public class DojoInlineEdit extends BaseBuilderAPI {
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
   * get Fields input value
   */
  public IXml getFields() {
    return this.builderInputs.getXml("Fields", null);
  }
  
  /**
   * set Fields input value
   */
  public void setFields(IXml xml) {
    setXmlInput ("Fields", xml);
  }
  
  /**
   * get AllowMultipleEdits input value
   */
  public boolean getAllowMultipleEdits() {
    return this.builderInputs.getBoolean("AllowMultipleEdits", false);
  }
  
  /**
   * set AllowMultipleEdits input value
   */
  public void setAllowMultipleEdits(boolean val) {
    setBooleanInput ("AllowMultipleEdits", val);
  }
  
  /**
   * Stores the text unconverted under the same name as the boolean overload. getAllowMultipleEdits
   * then relies on builderInputs.getBoolean to read it back.
   */
  public void setAllowMultipleEdits(String val) {
    setStringInput ("AllowMultipleEdits", val);
  }
  
  /**
   * get EditOnTextSelect input value
   */
  public boolean getEditOnTextSelect() {
    return this.builderInputs.getBoolean("EditOnTextSelect", false);
  }
  
  /**
   * set EditOnTextSelect input value
   */
  public void setEditOnTextSelect(boolean val) {
    setBooleanInput ("EditOnTextSelect", val);
  }
  
  /**
   * Text overload. It writes the same input as setEditOnTextSelect(boolean), without conversion.
   */
  public void setEditOnTextSelect(String val) {
    setStringInput ("EditOnTextSelect", val);
  }
  
  /**
   * get DoFormSubmission input value
   */
  public boolean getDoFormSubmission() {
    return this.builderInputs.getBoolean("DoFormSubmission", false);
  }
  
  /**
   * set DoFormSubmission input value
   */
  public void setDoFormSubmission(boolean val) {
    setBooleanInput ("DoFormSubmission", val);
  }
  
  /**
   * Text overload. It writes the same input as setDoFormSubmission(boolean), without conversion.
   */
  public void setDoFormSubmission(String val) {
    setStringInput ("DoFormSubmission", val);
  }
  
  /**
   * get Action input value
   */
  public String getAction() {
    return this.builderInputs.getString("Action", null);
  }
  
  /**
   * set Action input value
   */
  public void setAction(String val) {
    setStringInput ("Action", val);
  }
  
  /**
   * get InputMappings input value
   */
  public IXml getInputMappings() {
    // Rows are read with the IMVAL_Name and IMVAL_Value column names.
    return this.builderInputs.getXml("InputMappings", null);
  }
  
  /**
   * set InputMappings input value
   */
  public void setInputMappings(IXml xml) {
    setXmlInput ("InputMappings", xml);
  }
  
  /**
   * get EarlyArgumentEvaluation input value
   */
  public boolean getEarlyArgumentEvaluation() {
    // The input has no default from initializeBuilderInputs, so this yields false unless it is
    // set. EAEVAL_true and EAEVAL_false are the text forms listed for it.
    return this.builderInputs.getBoolean("EarlyArgumentEvaluation", false);
  }
  
  /**
   * set EarlyArgumentEvaluation input value
   */
  public void setEarlyArgumentEvaluation(boolean val) {
    setBooleanInput ("EarlyArgumentEvaluation", val);
  }
  
  /**
   * Text overload. EAEVAL_true and EAEVAL_false are the listed values.
   */
  public void setEarlyArgumentEvaluation(String val) {
    setStringInput ("EarlyArgumentEvaluation", val);
  }
  
  /**
   * get PostActionBehavior input value
   */
  public String getPostActionBehavior() {
    // Returns null when absent. initializeBuilderInputs sets "Default", the same string as
    // PABVAL_Default.
    return this.builderInputs.getString("PostActionBehavior", null);
  }
  
  /**
   * set PostActionBehavior input value
   */
  public void setPostActionBehavior(String val) {
    setStringInput ("PostActionBehavior", val);
  }
  
  /**
   * get RefreshPageLocation input value
   */
  public Object getRefreshPageLocation() {
    // Returns a String when the String overload of setRefreshPageLocation was used, and the given
    // object otherwise.
    return this.builderInputs.getObject("RefreshPageLocation", null);
  }
  
  /**
   * set RefreshPageLocation input value
   */
  public void setRefreshPageLocation(Object val) {
    setObjectInput ("RefreshPageLocation", val);
  }
  
  /**
   * Stores the location as text under the same input name as the Object overload.
   */
  public void setRefreshPageLocation(String val) {
    setStringInput ("RefreshPageLocation", val);
  }
  
  /**
   * get DefaultRefreshPageLocation input value
   */
  public boolean getDefaultRefreshPageLocation() {
    return this.builderInputs.getBoolean("DefaultRefreshPageLocation", false);
  }
  
  /**
   * set DefaultRefreshPageLocation input value
   */
  public void setDefaultRefreshPageLocation(boolean val) {
    setBooleanInput ("DefaultRefreshPageLocation", val);
  }
  
  /**
   * Text overload. It writes the same input as setDefaultRefreshPageLocation(boolean), without
   * conversion.
   */
  public void setDefaultRefreshPageLocation(String val) {
    setStringInput ("DefaultRefreshPageLocation", val);
  }
  
  /**
   * get ExecuteEmbeddedScripts input value
   */
  public boolean getExecuteEmbeddedScripts() {
    return this.builderInputs.getBoolean("ExecuteEmbeddedScripts", false);
  }
  
  /**
   * set ExecuteEmbeddedScripts input value
   */
  public void setExecuteEmbeddedScripts(boolean val) {
    setBooleanInput ("ExecuteEmbeddedScripts", val);
  }
  
  /**
   * Text overload. It writes the same input as setExecuteEmbeddedScripts(boolean), without
   * conversion.
   */
  public void setExecuteEmbeddedScripts(String val) {
    setStringInput ("ExecuteEmbeddedScripts", val);
  }
  
  /**
   * get AjaxLoadEventPrefix input value
   */
  public String getAjaxLoadEventPrefix() {
    return this.builderInputs.getString("AjaxLoadEventPrefix", null);
  }
  
  /**
   * set AjaxLoadEventPrefix input value
   */
  public void setAjaxLoadEventPrefix(String val) {
    setStringInput ("AjaxLoadEventPrefix", val);
  }
  
  /**
   * get EditImage input value
   */
  public String getEditImage() {
    return this.builderInputs.getString("EditImage", null);
  }
  
  /**
   * set EditImage input value
   */
  public void setEditImage(String val) {
    setStringInput ("EditImage", val);
  }
  
  /**
   * get EditHoverImage input value
   */
  public String getEditHoverImage() {
    return this.builderInputs.getString("EditHoverImage", null);
  }
  
  /**
   * set EditHoverImage input value
   */
  public void setEditHoverImage(String val) {
    setStringInput ("EditHoverImage", val);
  }
  
  /**
   * get EditPressedImage input value
   */
  public String getEditPressedImage() {
    // No default is set, so this returns null unless assigned. The same holds for the Save and
    // Cancel pressed images.
    return this.builderInputs.getString("EditPressedImage", null);
  }
  
  /**
   * set EditPressedImage input value
   */
  public void setEditPressedImage(String val) {
    setStringInput ("EditPressedImage", val);
  }
  
  /**
   * get EditImageWidth input value
   */
  public String getEditImageWidth() {
    // Sizes are held as text, not numbers. No width or height has a default, so all six size
    // getters return null unless set.
    return this.builderInputs.getString("EditImageWidth", null);
  }
  
  /**
   * set EditImageWidth input value
   */
  public void setEditImageWidth(String val) {
    setStringInput ("EditImageWidth", val);
  }
  
  /**
   * get EditImageHeight input value
   */
  public String getEditImageHeight() {
    return this.builderInputs.getString("EditImageHeight", null);
  }
  
  /**
   * set EditImageHeight input value
   */
  public void setEditImageHeight(String val) {
    setStringInput ("EditImageHeight", val);
  }
  
  /**
   * get EditAltText input value
   */
  public String getEditAltText() {
    return this.builderInputs.getString("EditAltText", null);
  }
  
  /**
   * set EditAltText input value
   */
  public void setEditAltText(String val) {
    setStringInput ("EditAltText", val);
  }
  
  /**
   * get SaveImage input value
   */
  public String getSaveImage() {
    return this.builderInputs.getString("SaveImage", null);
  }
  
  /**
   * set SaveImage input value
   */
  public void setSaveImage(String val) {
    setStringInput ("SaveImage", val);
  }
  
  /**
   * get SaveHoverImage input value
   */
  public String getSaveHoverImage() {
    // No default is set, unlike the Edit hover image. The Cancel hover image likewise has no
    // default.
    return this.builderInputs.getString("SaveHoverImage", null);
  }
  
  /**
   * set SaveHoverImage input value
   */
  public void setSaveHoverImage(String val) {
    setStringInput ("SaveHoverImage", val);
  }
  
  /**
   * get SavePressedImage input value
   */
  public String getSavePressedImage() {
    return this.builderInputs.getString("SavePressedImage", null);
  }
  
  /**
   * set SavePressedImage input value
   */
  public void setSavePressedImage(String val) {
    setStringInput ("SavePressedImage", val);
  }
  
  /**
   * get SaveImageWidth input value
   */
  public String getSaveImageWidth() {
    return this.builderInputs.getString("SaveImageWidth", null);
  }
  
  /**
   * set SaveImageWidth input value
   */
  public void setSaveImageWidth(String val) {
    setStringInput ("SaveImageWidth", val);
  }
  
  /**
   * get SaveImageHeight input value
   */
  public String getSaveImageHeight() {
    return this.builderInputs.getString("SaveImageHeight", null);
  }
  
  /**
   * set SaveImageHeight input value
   */
  public void setSaveImageHeight(String val) {
    setStringInput ("SaveImageHeight", val);
  }
  
  /**
   * get SaveAltText input value
   */
  public String getSaveAltText() {
    return this.builderInputs.getString("SaveAltText", null);
  }
  
  /**
   * set SaveAltText input value
   */
  public void setSaveAltText(String val) {
    setStringInput ("SaveAltText", val);
  }
  
  /**
   * get CancelImage input value
   */
  public String getCancelImage() {
    return this.builderInputs.getString("CancelImage", null);
  }
  
  /**
   * set CancelImage input value
   */
  public void setCancelImage(String val) {
    setStringInput ("CancelImage", val);
  }
  
  /**
   * get CancelHoverImage input value
   */
  public String getCancelHoverImage() {
    return this.builderInputs.getString("CancelHoverImage", null);
  }
  
  /**
   * set CancelHoverImage input value
   */
  public void setCancelHoverImage(String val) {
    setStringInput ("CancelHoverImage", val);
  }
  
  /**
   * get CancelPressedImage input value
   */
  public String getCancelPressedImage() {
    return this.builderInputs.getString("CancelPressedImage", null);
  }
  
  /**
   * set CancelPressedImage input value
   */
  public void setCancelPressedImage(String val) {
    setStringInput ("CancelPressedImage", val);
  }
  
  /**
   * get CancelImageWidth input value
   */
  public String getCancelImageWidth() {
    return this.builderInputs.getString("CancelImageWidth", null);
  }
  
  /**
   * set CancelImageWidth input value
   */
  public void setCancelImageWidth(String val) {
    setStringInput ("CancelImageWidth", val);
  }
  
  /**
   * get CancelImageHeight input value
   */
  public String getCancelImageHeight() {
    return this.builderInputs.getString("CancelImageHeight", null);
  }
  
  /**
   * set CancelImageHeight input value
   */
  public void setCancelImageHeight(String val) {
    setStringInput ("CancelImageHeight", val);
  }
  
  /**
   * get CancelAltText input value
   */
  public String getCancelAltText() {
    return this.builderInputs.getString("CancelAltText", null);
  }
  
  /**
   * set CancelAltText input value
   */
  public void setCancelAltText(String val) {
    setStringInput ("CancelAltText", val);
  }
  
  /**
   * get TemplateFile input value
   */
  public String getTemplateFile() {
    return this.builderInputs.getString("TemplateFile", null);
  }
  
  /**
   * set TemplateFile input value
   */
  public void setTemplateFile(String val) {
    setStringInput ("TemplateFile", val);
  }
  
  /**
   * Defined in BuilderStaticValues are the names of this builder's inputs and their values
   */
  public interface BuilderStaticValues {
    /**
     * Must be the same string the constructor passes to super.
     */
    public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoInlineEditBuilder";
    public static final String Name = "Name";
    public static final String Fields = "Fields";
    public static final String AllowMultipleEdits = "AllowMultipleEdits";
    public static final String EditOnTextSelect = "EditOnTextSelect";
    public static final String DoFormSubmission = "DoFormSubmission";
    public static final String Action = "Action";
    public static final String InputMappings = "InputMappings";
    // value for InputMappings
    public static final String IMVAL_Name = "Name";
    // value for InputMappings
    public static final String IMVAL_Value = "Value";
    public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
    // value for EarlyArgumentEvaluation
    public static final String EAEVAL_false = "false";
    // value for EarlyArgumentEvaluation
    public static final String EAEVAL_true = "true";
    public static final String ShowAdvancedPostActionBehaviors = "ShowAdvancedPostActionBehaviors";
    public static final String PostActionBehavior = "PostActionBehavior";
    // value for PostActionBehavior
    public static final String PABVAL_Default = "Default";
    // value for PostActionBehavior
    public static final String PABVAL_SmartRefresh = "SmartRefresh";
    // value for PostActionBehavior
    public static final String PABVAL_RefreshLocation = "RefreshLocation";
    // value for PostActionBehavior
    public static final String PABVAL_ReplaceElement = "ReplaceElement";
    // value for PostActionBehavior
    public static final String PABVAL_EvalJavaScript = "EvalJavaScript";
    // value for PostActionBehavior
    public static final String PABVAL_AlwaysReload = "AlwaysReload";
    // value for PostActionBehavior
    public static final String PABVAL_Standalone = "Standalone";
    public static final String RefreshPageLocation = "RefreshPageLocation";
    public static final String DefaultRefreshPageLocation = "DefaultRefreshPageLocation";
    public static final String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";
    public static final String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
    // images for the "Edit" hotlink
    public static final String EditImage = "EditImage";
    public static final String EditHoverImage = "EditHoverImage";
    public static final String EditPressedImage = "EditPressedImage";
    public static final String EditImageWidth = "EditImageWidth";
    public static final String EditImageHeight = "EditImageHeight";
    public static final String EditAltText = "EditAltText";
    // images for the "Save" hotlink
    public static final String SaveImage = "SaveImage";
    public static final String SaveHoverImage = "SaveHoverImage";
    public static final String SavePressedImage = "SavePressedImage";
    public static final String SaveImageWidth = "SaveImageWidth";
    public static final String SaveImageHeight = "SaveImageHeight";
    public static final String SaveAltText = "SaveAltText";
    // images for the "Cancel" hotlink
    public static final String CancelImage = "CancelImage";
    public static final String CancelHoverImage = "CancelHoverImage";
    public static final String CancelPressedImage = "CancelPressedImage";
    public static final String CancelImageWidth = "CancelImageWidth";
    public static final String CancelImageHeight = "CancelImageHeight";
    public static final String CancelAltText = "CancelAltText";
    public static final String TemplateFile = "TemplateFile";
  }
  /**
   * constructor
   */
  public DojoInlineEdit(BuilderCall call, GenContext context) {
    // The builder id here is the same string as BuilderStaticValues.BuilderDefId.
    super (call, context, "com.valvatia.builders.webapp.DojoInlineEditBuilder");
    // Empty array, so no input is marked as required.
    setRequiredInputNames (new String[]{});
  }
  /**
   * set default values for several BuilderInputs
   */
  public void initializeBuilderInputs() {
    // The boolean inputs are stored explicitly as false, even though their getters already fall
    // back to false when absent. After this call they are present in builderInputs rather than
    // missing.
    setAllowMultipleEdits(false);
    setEditOnTextSelect(false);
    setPostActionBehavior("Default");
    setDefaultRefreshPageLocation(false);
    setExecuteEmbeddedScripts(false);
    // Only the Edit hotlink gets both a normal and a hover image. Save and Cancel get a normal
    // image only. None of the three gets a pressed image or a size.
    setEditImage("/factory/images/inline_edit/edit_gray.gif");
    setEditHoverImage("/factory/images/inline_edit/edit.gif");
    // The alt texts match the hotlink names Edit, Save and Cancel.
    setEditAltText("Edit");
    setSaveImage("/factory/images/inline_edit/save.gif");
    setSaveAltText("Save");
    setCancelImage("/factory/images/inline_edit/cancel.gif");
    setCancelAltText("Cancel");
    // The same /factory path prefix as the default images above.
    setTemplateFile("/factory/pages/inline_edit.html");
  }
}

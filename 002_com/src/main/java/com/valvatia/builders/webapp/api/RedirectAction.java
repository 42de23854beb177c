/*
 * Exposes the inputs of a redirect action builder call as typed getters and setters over the
 * inherited builderInputs store, each keyed by a BuilderStaticValues constant. String inputs pass
 * null, boolean inputs false, and the XML input null as the default argument to builderInputs. The
 * constructor binds the wrapper to the builder definition id and marks no input as required.
 * initializeBuilderInputs writes false for two of the four boolean inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;

public class RedirectAction extends BaseBuilderAPI {

  /**
   * Key strings for the inputs, with listed values grouped under some of them. Each key's text
   * equals its constant name, e.g. ActionURL is "ActionURL".
   */
  public interface BuilderStaticValues {
    String BuilderDefId = "com.valvatia.builders.webapp.RedirectActionBuilder";
    String Name = "Name";
    String ActionTypeUI = "ActionTypeUI";
    String ATUIVAL_MODEL_LINK = "MODEL_LINK";
    String ATUIVAL_EXT_LINK = "EXT_LINK";
    String ActionType = "ActionType";
    /**
     * IsModelAction is a boolean input kept apart from the string ActionType, so the two are set
     * and read independently.
     */
    String IsModelAction = "IsModelAction";
    /**
     * Action, ActionURL, Script, Form and Target are independent string keys; this class does not
     * pick one of them over the others.
     */
    String Action = "Action";
    String ActionURL = "ActionURL";
    String Script = "Script";
    String Form = "Form";
    String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
    String EAEVAL_false = "false";
    String EAEVAL_true = "true";
    /**
     * InputMappings is an XML input. IMVAL_Name and IMVAL_Value hold the strings "Name" and
     * "Value", the same text as the Name key, so they must remain separate constants.
     */
    String InputMappings = "InputMappings";
    String IMVAL_Name = "Name";
    String IMVAL_Value = "Value";
    String Target = "Target";
    String RenderOuterPage = "RenderOuterPage";
    String ROPVAL_false = "false";
    String ROPVAL_true = "true";
    String BreakContainment = "BreakContainment";
  }

  public String getName() {
    return (builderInputs.getString(BuilderStaticValues.Name, null));
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public String getActionType() {
    return (builderInputs.getString(BuilderStaticValues.ActionType, null));
  }

  public void setActionType(String value) {
    setStringInput(BuilderStaticValues.ActionType, value);
  }

  /**
   * Passes false as the default to getBoolean; initializeBuilderInputs gives this flag no starting
   * value.
   */
  public boolean getIsModelAction() {
    return (builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false));
  }

  public void setIsModelAction(boolean value) {
    setBooleanInput(BuilderStaticValues.IsModelAction, value);
  }

  public String getAction() {
    return (builderInputs.getString(BuilderStaticValues.Action, null));
  }

  public void setAction(String value) {
    setStringInput(BuilderStaticValues.Action, value);
  }

  public String getActionURL() {
    return (builderInputs.getString(BuilderStaticValues.ActionURL, null));
  }

  public void setActionURL(String value) {
    setStringInput(BuilderStaticValues.ActionURL, value);
  }

  public String getScript() {
    return (builderInputs.getString(BuilderStaticValues.Script, null));
  }

  public void setScript(String value) {
    setStringInput(BuilderStaticValues.Script, value);
  }

  public String getForm() {
    return (builderInputs.getString(BuilderStaticValues.Form, null));
  }

  public void setForm(String value) {
    setStringInput(BuilderStaticValues.Form, value);
  }

  /**
   * Read and written as a boolean through getBoolean and setBooleanInput with a false default.
   */
  public boolean getEarlyArgumentEvaluation() {
    return (builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false));
  }

  public void setEarlyArgumentEvaluation(boolean value) {
    setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
  }

  /**
   * Returns the IXml straight from builderInputs with a null default, and this method adds no copy
   * of its own.
   */
  public com.valvatia.util.IXml getInputMappings() {
    return (builderInputs.getXml(BuilderStaticValues.InputMappings, null));
  }

  public void setInputMappings(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.InputMappings, value);
  }

  public String getTarget() {
    return (builderInputs.getString(BuilderStaticValues.Target, null));
  }

  public void setTarget(String value) {
    setStringInput(BuilderStaticValues.Target, value);
  }

  public boolean getRenderOuterPage() {
    return (builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false));
  }

  public void setRenderOuterPage(boolean value) {
    setBooleanInput(BuilderStaticValues.RenderOuterPage, value);
  }

  public boolean getBreakContainment() {
    return (builderInputs.getBoolean(BuilderStaticValues.BreakContainment, false));
  }

  public void setBreakContainment(boolean value) {
    setBooleanInput(BuilderStaticValues.BreakContainment, value);
  }

  // Constructor

  public RedirectAction(com.valvatia.generation.BuilderCall parent,
      com.valvatia.generation.GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Explicitly stores false for RenderOuterPage and BreakContainment. IsModelAction and
   * EarlyArgumentEvaluation are left to the false default their getters pass.
   */
  public void initializeBuilderInputs() {
    setRenderOuterPage(false);
    setBreakContainment(false);
  }
}

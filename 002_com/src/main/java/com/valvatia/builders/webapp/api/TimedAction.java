/*
 * Exposes the inputs of one timed-action builder call as typed properties over the inherited
 * builderInputs store, keyed by BuilderStaticValues. Unlike the page-element classes beside it, it
 * implements no PageElementBuilderAPI, though it still carries Name and PageLocation. Interval is
 * a string, not a number; PageLocation and RefreshPageLocation are untyped objects; InputMappings
 * and HTMLAttributes are IXml. The constructor binds the instance to BuilderDefId with no required
 * inputs, and initializeBuilderInputs writes eight defaults through the ordinary setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class TimedAction extends BaseBuilderAPI
{
  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String value)
  {
    setStringInput(BuilderStaticValues.Name, value);
  }
  public Object getPageLocation()
  {
    return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object value)
  {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }
  public String getInterval()
  {
    // Interval comes back as a string. This class neither parses it nor relates it to Units, whose
    // named values are UnitsVAL_Seconds and UnitsVAL_Milliseconds.
    return builderInputs.getString(BuilderStaticValues.Interval, null);
  }
  public void setInterval(String value)
  {
    setStringInput(BuilderStaticValues.Interval, value);
  }
  public String getUnits()
  {
    return builderInputs.getString(BuilderStaticValues.Units, null);
  }
  public void setUnits(String value)
  {
    setStringInput(BuilderStaticValues.Units, value);
  }
  public boolean getRepeat()
  {
    // Passes false as its second argument, while initializeBuilderInputs stores true for Repeat.
    return builderInputs.getBoolean(BuilderStaticValues.Repeat, false);
  }
  public void setRepeat(boolean value)
  {
    setBooleanInput(BuilderStaticValues.Repeat, value);
  }
  public String getActionType()
  {
    // ActionType is a separate key from ActionTypeUI. The ATUIVAL_ constants sit under
    // ActionTypeUI, which has no typed accessor here, so setActionType is not checked against
    // them.
    return builderInputs.getString(BuilderStaticValues.ActionType, null);
  }
  public void setActionType(String value)
  {
    setStringInput(BuilderStaticValues.ActionType, value);
  }
  public boolean getIsModelAction()
  {
    // IsModelAction is stored under its own key, and this class never derives it from ActionType
    // or the reverse.
    return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
  }
  public void setIsModelAction(boolean value)
  {
    setBooleanInput(BuilderStaticValues.IsModelAction, value);
  }
  public String getAction()
  {
    return builderInputs.getString(BuilderStaticValues.Action, null);
  }
  public void setAction(String value)
  {
    setStringInput(BuilderStaticValues.Action, value);
  }
  public String getActionURL()
  {
    return builderInputs.getString(BuilderStaticValues.ActionURL, null);
  }
  public void setActionURL(String value)
  {
    setStringInput(BuilderStaticValues.ActionURL, value);
  }
  public String getScript()
  {
    return builderInputs.getString(BuilderStaticValues.Script, null);
  }
  public void setScript(String value)
  {
    setStringInput(BuilderStaticValues.Script, value);
  }
  public String getForm()
  {
    return builderInputs.getString(BuilderStaticValues.Form, null);
  }
  public void setForm(String value)
  {
    setStringInput(BuilderStaticValues.Form, value);
  }
  public IXml getInputMappings()
  {
    // Read and written as IXml through the XML accessors, unlike the string and boolean inputs
    // around it.
    return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
  }
  public void setInputMappings(IXml value)
  {
    setXmlInput(BuilderStaticValues.InputMappings, value);
  }
  public boolean getEarlyArgumentEvaluation()
  {
    // Stored through the boolean setter. EAEVAL_true and EAEVAL_false are strings, so they can't
    // be passed to setEarlyArgumentEvaluation directly, and this input gets no default in
    // initializeBuilderInputs.
    return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
  }
  public void setEarlyArgumentEvaluation(boolean value)
  {
    setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
  }
  public String getPostActionBehavior()
  {
    // PostActionBehavior accepts any string. Its named values are the seven PABVAL_ constants, and
    // the default "Default" matches PABVAL_Default.
    return builderInputs.getString(BuilderStaticValues.PostActionBehavior, null);
  }
  public void setPostActionBehavior(String value)
  {
    setStringInput(BuilderStaticValues.PostActionBehavior, value);
  }
  public Object getRefreshPageLocation()
  {
    // Stored as an untyped Object under its own key, apart from PageLocation.
    return builderInputs.getObject(BuilderStaticValues.RefreshPageLocation, null);
  }
  public void setRefreshPageLocation(Object value)
  {
    setObjectInput(BuilderStaticValues.RefreshPageLocation, value);
  }
  public boolean getDefaultRefreshPageLocation()
  {
    // A separate boolean beside RefreshPageLocation; the default written for it is false.
    return builderInputs.getBoolean(BuilderStaticValues.DefaultRefreshPageLocation, false);
  }
  public void setDefaultRefreshPageLocation(boolean value)
  {
    setBooleanInput(BuilderStaticValues.DefaultRefreshPageLocation, value);
  }
  public boolean getExecuteEmbeddedScripts()
  {
    return builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts, false);
  }
  public void setExecuteEmbeddedScripts(boolean value)
  {
    setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts, value);
  }
  public String getAjaxLoadEventPrefix()
  {
    // AjaxLoadEventPrefix and Target are plain strings, and initializeBuilderInputs writes no
    // default for either.
    return builderInputs.getString(BuilderStaticValues.AjaxLoadEventPrefix, null);
  }
  public void setAjaxLoadEventPrefix(String value)
  {
    setStringInput(BuilderStaticValues.AjaxLoadEventPrefix, value);
  }
  public String getTarget()
  {
    return builderInputs.getString(BuilderStaticValues.Target, null);
  }
  public void setTarget(String value)
  {
    setStringInput(BuilderStaticValues.Target, value);
  }
  public boolean getRenderOuterPage()
  {
    return builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false);
  }
  public void setRenderOuterPage(boolean value)
  {
    setBooleanInput(BuilderStaticValues.RenderOuterPage, value);
  }
  public boolean getBreakContainment()
  {
    return builderInputs.getBoolean(BuilderStaticValues.BreakContainment, false);
  }
  public void setBreakContainment(boolean value)
  {
    setBooleanInput(BuilderStaticValues.BreakContainment, value);
  }
  public boolean getPreservePage()
  {
    return builderInputs.getBoolean(BuilderStaticValues.PreservePage, false);
  }
  public void setPreservePage(boolean value)
  {
    setBooleanInput(BuilderStaticValues.PreservePage, value);
  }
  public IXml getHTMLAttributes()
  {
    return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
  }
  public void setHTMLAttributes(IXml value)
  {
    setXmlInput(BuilderStaticValues.HTMLAttributes, value);
  }

  public TimedAction(BuilderCall parent, GenContext gc)
  {
    // Hands the base class this builder's definition id, and every TimedAction shares it.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array marks no input as required, so even Interval and ActionType may stay unset
    // here.
    setRequiredInputNames(new String[0]);
  }

  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TimedActionBuilder";
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
    public static final String Interval = "Interval";
    public static final String Units = "Units";
    public static final String UnitsVAL_Seconds = "Seconds";
    public static final String UnitsVAL_Milliseconds = "Milliseconds";
    public static final String Repeat = "Repeat";
    /**
     * ActionTypeUI, ShowAdvancedPostActionBehaviors and IncludeEmbeddedCSS are declared as names
     * here but have no typed getter or setter in this class.
     */
    public static final String ActionTypeUI = "ActionTypeUI";
    public static final String ATUIVAL_MODEL_FORM = "MODEL_FORM";
    public static final String ATUIVAL_EXT_FORM = "EXT_FORM";
    public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";
    public static final String ATUIVAL_EXT_LINK = "EXT_LINK";
    public static final String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";
    public static final String ActionType = "ActionType";
    public static final String IsModelAction = "IsModelAction";
    public static final String Action = "Action";
    public static final String ActionURL = "ActionURL";
    public static final String Script = "Script";
    public static final String Form = "Form";
    public static final String InputMappings = "InputMappings";
    public static final String IMVAL_Name = "Name";
    public static final String IMVAL_Value = "Value";
    public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
    public static final String EAEVAL_false = "false";
    public static final String EAEVAL_true = "true";
    public static final String ShowAdvancedPostActionBehaviors = "ShowAdvancedPostActionBehaviors";
    public static final String PostActionBehavior = "PostActionBehavior";
    public static final String PABVAL_Default = "Default";
    public static final String PABVAL_SmartRefresh = "SmartRefresh";
    public static final String PABVAL_RefreshLocation = "RefreshLocation";
    public static final String PABVAL_ReplaceElement = "ReplaceElement";
    public static final String PABVAL_EvalJavaScript = "EvalJavaScript";
    public static final String PABVAL_AlwaysReload = "AlwaysReload";
    public static final String PABVAL_Standalone = "Standalone";
    public static final String RefreshPageLocation = "RefreshPageLocation";
    public static final String DefaultRefreshPageLocation = "DefaultRefreshPageLocation";
    public static final String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";
    public static final String IncludeEmbeddedCSS = "IncludeEmbeddedCSS";
    public static final String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
    public static final String Target = "Target";
    public static final String RenderOuterPage = "RenderOuterPage";
    public static final String ROPVAL_false = "false";
    public static final String ROPVAL_true = "true";
    public static final String BreakContainment = "BreakContainment";
    public static final String PreservePage = "PreservePage";
    public static final String HTMLAttributes = "HTMLAttributes";
  }

  /**
   * The string defaults are literals: "Seconds" equals UnitsVAL_Seconds and "Default" equals
   * PABVAL_Default. Changing a constant's string leaves these defaults behind.
   */
  public void initializeBuilderInputs()
  {
    // default values
    setUnits("Seconds");
    setRepeat(true);
    setPostActionBehavior("Default");
    // The five boolean flags from here down are all written false explicitly, which sets their
    // keys even though their getters also pass false.
    setDefaultRefreshPageLocation(false);
    setExecuteEmbeddedScripts(false);
    setRenderOuterPage(false);
    setBreakContainment(false);
    setPreservePage(false);
  }
}

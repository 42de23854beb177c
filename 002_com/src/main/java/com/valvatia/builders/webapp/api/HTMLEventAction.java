/*
 * Gives typed access to the inputs of the builder whose definition id is BuilderDefId. That
 * builder pairs an event name with most of the inputs FormSubmitAction has, all but
 * HTMLAttributes, and adds PreservePage, HandleExisting and CustomEventScriptPattern. Getters read
 * builderInputs by BuilderStaticValues keys, passing null or false as the default argument.
 * Setters write back through the inherited typed setters, using setObjectInput for the two page
 * locations and setXmlInput for the input mappings. The constructor binds the wrapper to its
 * parent call and context, and initializeBuilderInputs writes seven starting values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API giving typed access to the inputs of the HTML event action builder.
 *
 */
public class HTMLEventAction extends BaseBuilderAPI
{
    /**
     * Declares the input names and value strings. The event names are spelled in mixed case, for
     * example ENVAL_onClick is "onClick". The ActionTypeUI set declares five values here, compared
     * with two in FormSubmitAction. HandleExisting has four declared values: Skip, AppendNew,
     * PrependNew and Replace.
     */
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.HTMLEventActionBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String EventName = "EventName";
        public static final String ENVAL_onAbort = "onAbort";
        public static final String ENVAL_onBlur = "onBlur";
        public static final String ENVAL_onChange = "onChange";
        public static final String ENVAL_onClick = "onClick";
        public static final String ENVAL_onDblClick = "onDblClick";
        public static final String ENVAL_onError = "onError";
        public static final String ENVAL_onFocus = "onFocus";
        public static final String ENVAL_onKeyDown = "onKeyDown";
        public static final String ENVAL_onKeyPress = "onKeyPress";
        public static final String ENVAL_onKeyUp = "onKeyUp";
        public static final String ENVAL_onLoad = "onLoad";
        public static final String ENVAL_onMouseDown = "onMouseDown";
        public static final String ENVAL_onMouseOut = "onMouseOut";
        public static final String ENVAL_onMouseOver = "onMouseOver";
        public static final String ENVAL_onMouseUp = "onMouseUp";
        public static final String ENVAL_onReset = "onReset";
        public static final String ENVAL_onResize = "onResize";
        public static final String ENVAL_onSubmit = "onSubmit";
        public static final String ENVAL_onUnload = "onUnload";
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
        public static final String HandleExisting = "HandleExisting";
        public static final String HEVAL_Skip = "Skip";
        public static final String HEVAL_AppendNew = "AppendNew";
        public static final String HEVAL_PrependNew = "PrependNew";
        public static final String HEVAL_Replace = "Replace";
        public static final String CustomEventScriptPattern = "CustomEventScriptPattern";
    }
    
    /**
     * Passes the parent call, the context and BuilderDefId to BaseBuilderAPI, then registers an
     * empty array of required input names.
     */
    public HTMLEventAction(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, HTMLEventAction.BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[]{            });
    }
    
    public String getName()
    {
         return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    
    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }
    
    /**
     * Page location is an untyped Object, read with getObject and written with setObjectInput.
     */
    public Object getPageLocation()
    {
         return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }
    
    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }
    
    /**
     * EventName is a free string. setEventName does no check of its own against the ENVAL
     * constants before calling setStringInput.
     */
    public String getEventName()
    {
         return builderInputs.getString(BuilderStaticValues.EventName, null);
    }
    
    public void setEventName(String value)
    {
        setStringInput(BuilderStaticValues.EventName, value);
    }
    
    /**
     * ActionType is a string and IsModelAction is a separate boolean, each stored under its own
     * key. Setting one here does not write the other.
     */
    public String getActionType()
    {
         return builderInputs.getString(BuilderStaticValues.ActionType, null);
    }
    
    public void setActionType(String value)
    {
        setStringInput(BuilderStaticValues.ActionType, value);
    }
    
    public boolean getIsModelAction()
    {
         return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
    }
    
    public void setIsModelAction(boolean value)
    {
        setBooleanInput(BuilderStaticValues.IsModelAction, value);
    }
    
    /**
     * Action, ActionURL, Script and Form are four independent string inputs; each setter writes
     * only its own key.
     */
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
    
    /**
     * Input mappings are an IXml input read through getXml, with IMVAL_Name and IMVAL_Value
     * declared beside it.
     */
    public IXml getInputMappings()
    {
         return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
    }
    
    public void setInputMappings(IXml value)
    {
        setXmlInput(BuilderStaticValues.InputMappings, value);
    }
    
    /**
     * EarlyArgumentEvaluation is exposed as a boolean, even though EAEVAL_false and EAEVAL_true
     * are declared as strings.
     */
    public boolean getEarlyArgumentEvaluation()
    {
         return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
    }
    
    public void setEarlyArgumentEvaluation(boolean value)
    {
        setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
    }
    
    /**
     * PostActionBehavior is a string whose declared values are the seven PABVAL constants;
     * initializeBuilderInputs writes "Default".
     */
    public String getPostActionBehavior()
    {
         return builderInputs.getString(BuilderStaticValues.PostActionBehavior, null);
    }
    
    public void setPostActionBehavior(String value)
    {
        setStringInput(BuilderStaticValues.PostActionBehavior, value);
    }
    
    /**
     * RefreshPageLocation, like PageLocation, is an untyped Object, and it has its own key
     * separate from DefaultRefreshPageLocation.
     */
    public Object getRefreshPageLocation()
    {
         return builderInputs.getObject(BuilderStaticValues.RefreshPageLocation, null);
    }
    
    public void setRefreshPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.RefreshPageLocation, value);
    }
    
    public boolean getDefaultRefreshPageLocation()
    {
         return builderInputs.getBoolean(BuilderStaticValues.DefaultRefreshPageLocation, false);
    }
    
    public void setDefaultRefreshPageLocation(boolean value)
    {
        setBooleanInput(BuilderStaticValues.DefaultRefreshPageLocation, value);
    }
    
    /**
     * ExecuteEmbeddedScripts is a boolean read with false as the default argument; it starts at
     * false.
     */
    public boolean getExecuteEmbeddedScripts()
    {
         return builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts, false);
    }
    
    public void setExecuteEmbeddedScripts(boolean value)
    {
        setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts, value);
    }
    
    /**
     * AjaxLoadEventPrefix and Target are free strings with no declared value constants.
     */
    public String getAjaxLoadEventPrefix()
    {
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
    
    /**
     * PreservePage is a boolean input not found in FormSubmitAction; initializeBuilderInputs
     * starts it at false.
     */
    public boolean getPreservePage()
    {
         return builderInputs.getBoolean(BuilderStaticValues.PreservePage, false);
    }
    
    public void setPreservePage(boolean value)
    {
        setBooleanInput(BuilderStaticValues.PreservePage, value);
    }
    
    /**
     * HandleExisting is a string whose declared values are the HEVAL constants;
     * initializeBuilderInputs starts it at "Replace".
     */
    public String getHandleExisting()
    {
         return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
    }
    
    public void setHandleExisting(String value)
    {
        setStringInput(BuilderStaticValues.HandleExisting, value);
    }
    
    /**
     * CustomEventScriptPattern is a free string with no declared value constants, written through
     * setStringInput.
     */
    public String getCustomEventScriptPattern()
    {
         return builderInputs.getString(BuilderStaticValues.CustomEventScriptPattern, null);
    }
    
    public void setCustomEventScriptPattern(String value)
    {
        setStringInput(BuilderStaticValues.CustomEventScriptPattern, value);
    }
    
    /**
     * Writes the same five starting values as FormSubmitAction: PostActionBehavior "Default" and
     * four booleans set to false. It then adds PreservePage false and HandleExisting "Replace".
     * EventName, ActionType and the action, URL, script and form inputs are not written, so a
     * caller must set them separately.
     */
    public void initializeBuilderInputs()
    {
        setPostActionBehavior(BuilderStaticValues.PABVAL_Default);
        setDefaultRefreshPageLocation(false);
        setExecuteEmbeddedScripts(false);
        setRenderOuterPage(false);
        setBreakContainment(false);
        setPreservePage(false);
        setHandleExisting(BuilderStaticValues.HEVAL_Replace);
    }
}

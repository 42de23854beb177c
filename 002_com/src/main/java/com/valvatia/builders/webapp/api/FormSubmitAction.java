/*
 * Wraps the inputs of one call to the builder whose definition id is BuilderDefId, so that
 * generation code can read and write them as typed Java values instead of raw name strings. Each
 * getter reads from the inherited builderInputs store by a key constant from the nested
 * BuilderStaticValues interface. Each setter writes back through one of the inherited typed
 * setters: string, object, boolean or XML. The constructor binds the wrapper to its parent
 * BuilderCall and GenContext, and initializeBuilderInputs writes a fixed set of starting values
 * through the same public setters. The getter and setter of each pair use the same key constant,
 * so both address the same input name.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API giving typed access to the inputs of the form submit action builder.
 *
 */
public class FormSubmitAction extends BaseBuilderAPI
{
    /**
     * Holds the builder definition id and the input name strings that every accessor below uses as
     * keys. Renaming a value here changes which stored input the matching getter and setter both
     * touch. Constants with a VAL infix, such as PABVAL_Default or IMVAL_Name, are value strings
     * declared beside an input rather than input names. For example, initializeBuilderInputs
     * passes PABVAL_Default, the string "Default", to setPostActionBehavior.
     */
    public interface BuilderStaticValues
    {
        /**
         * Unlike the other constants, this is not an input name: the constructor hands it to the
         * BaseBuilderAPI constructor together with the parent call and the generation context.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.FormSubmitActionBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String ActionTypeUI = "ActionTypeUI";
        public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";
        public static final String ATUIVAL_EXT_LINK = "EXT_LINK";
        public static final String ActionType = "ActionType";
        public static final String IsModelAction = "IsModelAction";
        public static final String Action = "Action";
        public static final String ActionURL = "ActionURL";
        public static final String Script = "Script";
        public static final String Form = "Form";
        public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
        public static final String EAEVAL_false = "false";
        public static final String EAEVAL_true = "true";
        public static final String HTMLAttributes = "HTMLAttributes";
        public static final String InputMappings = "InputMappings";
        public static final String IMVAL_Name = "Name";
        public static final String IMVAL_Value = "Value";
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
    }
    
    /**
     * Passes the enclosing BuilderCall, the generation context and the definition id up to
     * BaseBuilderAPI, then registers an empty array of required input names. As a result, this
     * class marks no input of the builder as required.
     */
    public FormSubmitAction(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, FormSubmitAction.BuilderStaticValues.BuilderDefId);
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
     * Page location is held as a plain Object rather than a String, so a caller needing a specific
     * type must cast the result. It is read with getObject and written with setObjectInput, and
     * null is passed as the default argument.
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
     * Action type is a free string; setActionType does no check of its own against any constant
     * set before handing the value to setStringInput.
     */
    public String getActionType()
    {
         return builderInputs.getString(BuilderStaticValues.ActionType, null);
    }
    
    public void setActionType(String value)
    {
        setStringInput(BuilderStaticValues.ActionType, value);
    }
    
    /**
     * Boolean inputs are read with getBoolean, and false is passed as the default argument, the
     * same as every boolean getter in this class.
     */
    public boolean getIsModelAction()
    {
         return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
    }
    
    public void setIsModelAction(boolean value)
    {
        setBooleanInput(BuilderStaticValues.IsModelAction, value);
    }
    
    /**
     * Action, ActionURL, Script and Form are four independent string inputs, each with its own
     * key. Setting one of them here does not write any of the others.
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
     * EarlyArgumentEvaluation has the string constants EAEVAL_false and EAEVAL_true declared
     * beside it, but this pair exposes it as a boolean through getBoolean and setBooleanInput.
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
     * HTML attributes come back as an IXml structure through getXml, with null as the default
     * argument, so callers work with a structured value rather than text.
     */
    public IXml getHTMLAttributes()
    {
         return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
    }
    
    public void setHTMLAttributes(IXml value)
    {
        setXmlInput(BuilderStaticValues.HTMLAttributes, value);
    }
    
    /**
     * Input mappings are likewise an XML input. IMVAL_Name and IMVAL_Value are the two value
     * strings declared alongside this input in BuilderStaticValues.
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
     * Post-action behaviour is kept as a plain string. The seven PABVAL constants are the strings
     * declared for it, and PABVAL_Default is the one that initializeBuilderInputs writes.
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
     * The refresh page location mirrors PageLocation: it is an untyped Object, read with getObject
     * and written with setObjectInput.
     */
    public Object getRefreshPageLocation()
    {
         return builderInputs.getObject(BuilderStaticValues.RefreshPageLocation, null);
    }
    
    public void setRefreshPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.RefreshPageLocation, value);
    }
    
    /**
     * DefaultRefreshPageLocation is a boolean input separate from RefreshPageLocation, and each
     * pair reads and writes only its own key.
     */
    public boolean getDefaultRefreshPageLocation()
    {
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
    
    /**
     * The Ajax load event prefix and Target are free strings written through setStringInput, with
     * no constants declared for them.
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
     * Writes five starting values through the public setters: PostActionBehavior becomes
     * "Default", and the booleans DefaultRefreshPageLocation, ExecuteEmbeddedScripts,
     * RenderOuterPage and BreakContainment become false. This method does not write any other
     * input, such as Name, PageLocation, ActionType or Action, so a caller must set those
     * separately.
     */
    public void initializeBuilderInputs()
    {
        setPostActionBehavior(BuilderStaticValues.PABVAL_Default);
        setDefaultRefreshPageLocation(false);
        setExecuteEmbeddedScripts(false);
        setRenderOuterPage(false);
        setBreakContainment(false);
    }
}

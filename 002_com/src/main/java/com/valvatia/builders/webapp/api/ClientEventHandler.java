/*
 * Exposes the named inputs of one builder call as typed get/set pairs, using the definition id in
 * BuilderDefId. Each pair reads a key from the inherited builderInputs store and writes the same
 * key back through the matching inherited set*Input helper of BaseBuilderAPI. The nested
 * BuilderStaticValues interface holds the input keys. The indented constants under some keys list
 * the string values that input is meant to take. The constructor binds the object to its parent
 * BuilderCall and GenContext, and initializeBuilderInputs then writes fixed starting values for
 * the post-action and existing-content inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class ClientEventHandler extends BaseBuilderAPI
{
	// Interface defining builder static values
	public interface BuilderStaticValues
	{
		/**
		 * Handed to the super constructor so the base class knows which builder definition these
		 * inputs belong to; every other top-level constant is an input key, not a value.
		 */
		public static final String BuilderDefId							= "com.valvatia.builders.webapp.ClientEventHandlerBuilder";
		public static final String Name									= "Name";
		public static final String PageLocation							= "PageLocation";
		public static final String Event								= "Event";
		public static final String ActionTypeUI							= "ActionTypeUI";
		/**
		 * The five indented ATUIVAL_ strings are the choices for the ActionTypeUI key just above
		 * them.
		 */
		public static final String     ATUIVAL_MODEL_FORM      			= "MODEL_FORM";
		public static final String     ATUIVAL_EXT_FORM        			= "EXT_FORM";
		public static final String     ATUIVAL_MODEL_LINK      			= "MODEL_LINK";
		public static final String     ATUIVAL_EXT_LINK        			= "EXT_LINK";
		public static final String     ATUIVAL_RUN_SCRIPT      			= "RUN_SCRIPT";
		public static final String ActionType							= "ActionType";
		public static final String IsModelAction						= "IsModelAction";
		public static final String Action								= "Action";
		public static final String ActionURL							= "ActionURL";
		public static final String Script								= "Script";
		public static final String Form									= "Form";
		public static final String InputMappings						= "InputMappings";
		/**
		 * IMVAL_Name and IMVAL_Value sit under InputMappings by prefix and indentation; IMVAL_Name
		 * holds the same text as the top-level Name key, so pick the constant by the input it
		 * belongs to.
		 */
		public static final String     IMVAL_Name						= "Name";
		public static final String     IMVAL_Value						= "Value";
		public static final String EarlyArgumentEvaluation				= "EarlyArgumentEvaluation";
		/**
		 * String forms of the two states of EarlyArgumentEvaluation, whose accessors below store
		 * and return a boolean instead.
		 */
		public static final String     EAEVAL_false                     = "false";
		public static final String     EAEVAL_true                      = "true";
		public static final String ShowAdvancedPostActionBehaviors		= "ShowAdvancedPostActionBehaviors";
		public static final String PostActionBehavior					= "PostActionBehavior";
		/**
		 * The seven PostActionBehavior choices; initializeBuilderInputs starts that input at
		 * PABVAL_Default.
		 */
		public static final String     PABVAL_Default					= "Default";
		public static final String     PABVAL_SmartRefresh				= "SmartRefresh";
		public static final String     PABVAL_RefreshLocation			= "RefreshLocation";
		public static final String     PABVAL_ReplaceElement			= "ReplaceElement";
		public static final String     PABVAL_EvalJavaScript			= "EvalJavaScript";
		public static final String     PABVAL_AlwaysReload				= "AlwaysReload";
		public static final String     PABVAL_Standalone			    = "Standalone";
		public static final String RefreshPageLocation					= "RefreshPageLocation";
		public static final String DefaultRefreshPageLocation			= "DefaultRefreshPageLocation";
		public static final String ExecuteEmbeddedScripts				= "ExecuteEmbeddedScripts";
		public static final String IncludeEmbeddedCSS                    = "IncludeEmbeddedCSS";
		public static final String AjaxLoadEventPrefix					= "AjaxLoadEventPrefix";
		public static final String Target 								= "Target";
		public static final String RenderOuterPage						= "RenderOuterPage";
		/**
		 * String forms of the two states of RenderOuterPage, whose accessors work with a boolean.
		 */
		public static final String     ROPVAL_false                     = "false";
        public static final String     ROPVAL_true                      = "true";
		public static final String BreakContainment						= "BreakContainment";
        public static final String PreservePage							= "PreservePage";
        public static final String HandleExisting						= "HandleExisting";
        /**
         * The four HandleExisting choices; initializeBuilderInputs starts that input at
         * HEVAL_Replace.
         */
        public static final String     HEVAL_Skip                       = "Skip";
        public static final String     HEVAL_AppendNew                  = "AppendNew";
        public static final String     HEVAL_PrependNew                 = "PrependNew";
        public static final String     HEVAL_Replace                    = "Replace";
        public static final String CustomEventScriptPattern				= "CustomEventScriptPattern";
	}

	// Accessors for Name
	public String getName() 
	{
		// Reads the string stored under the Name key, with null passed as the default; every
		// string getter in this class follows the same pattern with its own key.
		return(builderInputs.getString(BuilderStaticValues.Name,null));
	}
	public void setName(String value) 
	{
		setStringInput(BuilderStaticValues.Name,value);
	}

	// Accessors for PageLocation
	public Object getPageLocation() 
	{
		// PageLocation goes through getObject and setObjectInput, so it is an untyped Object:
		// nothing here checks what is stored, and callers must cast the result themselves.
		return(builderInputs.getObject(BuilderStaticValues.PageLocation,null));
	}
	public void setPageLocation(Object value) 
	{
		setObjectInput(BuilderStaticValues.PageLocation,value);
	}

	// Accessors for Event
	public String getEvent() 
	{
		return(builderInputs.getString(BuilderStaticValues.Event,null));
	}
	public void setEvent(String value) 
	{
		setStringInput(BuilderStaticValues.Event,value);
	}

	// Accessors for ActionType
	public String getActionType() 
	{
		return(builderInputs.getString(BuilderStaticValues.ActionType,null));
	}
	public void setActionType(String value) 
	{
		setStringInput(BuilderStaticValues.ActionType,value);
	}

	// Accessors for IsModelAction
	public boolean getIsModelAction() 
	{
		// Boolean getters pass false as the default, so an IsModelAction that was never set reads
		// the same as one set to false.
		return(builderInputs.getBoolean(BuilderStaticValues.IsModelAction,false));
	}
	public void setIsModelAction(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.IsModelAction,value);
	}

	// Accessors for Action
	public String getAction() 
	{
		return(builderInputs.getString(BuilderStaticValues.Action,null));
	}
	public void setAction(String value) 
	{
		setStringInput(BuilderStaticValues.Action,value);
	}

	// Accessors for ActionURL
	public String getActionURL() 
	{
		return(builderInputs.getString(BuilderStaticValues.ActionURL,null));
	}
	public void setActionURL(String value) 
	{
		setStringInput(BuilderStaticValues.ActionURL,value);
	}

	// Accessors for Script
	public String getScript() 
	{
		return(builderInputs.getString(BuilderStaticValues.Script,null));
	}
	public void setScript(String value) 
	{
		setStringInput(BuilderStaticValues.Script,value);
	}

	// Accessors for Form
	public String getForm() 
	{
		return(builderInputs.getString(BuilderStaticValues.Form,null));
	}
	public void setForm(String value) 
	{
		setStringInput(BuilderStaticValues.Form,value);
	}

	// Accessors for InputMappings
	public IXml getInputMappings() 
	{
		// InputMappings is held as an IXml value, read with getXml and written with setXmlInput,
		// unlike the plain string inputs around it.
		return(builderInputs.getXml(BuilderStaticValues.InputMappings,null));
	}
	public void setInputMappings(IXml value) 
	{
		setXmlInput(BuilderStaticValues.InputMappings,value);
	}

	// Accessors for EarlyArgumentEvaluation
	public boolean getEarlyArgumentEvaluation() 
	{
		return(builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation,false));
	}
	public void setEarlyArgumentEvaluation(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation,value);
	}

	// Accessors for PostActionBehavior
	public String getPostActionBehavior() 
	{
		return(builderInputs.getString(BuilderStaticValues.PostActionBehavior,null));
	}
	public void setPostActionBehavior(String value) 
	{
		setStringInput(BuilderStaticValues.PostActionBehavior,value);
	}

	// Accessors for RefreshPageLocation
	public Object getRefreshPageLocation() 
	{
		// RefreshPageLocation is another untyped Object input, stored and returned without a type
		// check, like PageLocation.
		return(builderInputs.getObject(BuilderStaticValues.RefreshPageLocation,null));
	}
	public void setRefreshPageLocation(Object value) 
	{
		setObjectInput(BuilderStaticValues.RefreshPageLocation,value);
	}

	// Accessors for DefaultRefreshPageLocation
	public boolean getDefaultRefreshPageLocation() 
	{
		// A boolean that sits beside the Object RefreshPageLocation; initializeBuilderInputs sets
		// it to false.
		return(builderInputs.getBoolean(BuilderStaticValues.DefaultRefreshPageLocation,false));
	}
	public void setDefaultRefreshPageLocation(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.DefaultRefreshPageLocation,value);
	}

	// Accessors for ExecuteEmbeddedScripts
	public boolean getExecuteEmbeddedScripts() 
	{
		return(builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts,false));
	}
	public void setExecuteEmbeddedScripts(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts,value);
	}

	// Accessors for AjaxLoadEventPrefix
	public String getAjaxLoadEventPrefix() 
	{
		return(builderInputs.getString(BuilderStaticValues.AjaxLoadEventPrefix,null));
	}
	public void setAjaxLoadEventPrefix(String value) 
	{
		setStringInput(BuilderStaticValues.AjaxLoadEventPrefix,value);
	}

	//Accessors for Target
	public String getTarget()
	{
	    return(builderInputs.getString(BuilderStaticValues.Target,null));
	}
	public void setTarget(String value)
	{
	    setStringInput(BuilderStaticValues.Target,value);
	}
	
    //Accessors for RenderOuterPage
    public boolean getRenderOuterPage()
    {
        return(builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage,false));
    }
    public void setRenderOuterPage(boolean value)
    {
        setBooleanInput(BuilderStaticValues.RenderOuterPage,value);
    }
    
    //Accessors for BreakContainment
    public boolean getBreakContainment()
    {
        return(builderInputs.getBoolean(BuilderStaticValues.BreakContainment,false));
    }
    public void setBreakContainment(boolean value)
    {
        setBooleanInput(BuilderStaticValues.BreakContainment,value);
    }
    
    //Accessors for PreservePage
    public boolean getPreservePage()
    {
        return(builderInputs.getBoolean(BuilderStaticValues.PreservePage,false));
    }
    public void setPreservePage(boolean value)
    {
        setBooleanInput(BuilderStaticValues.PreservePage,value);
    }
    
    //Accessors for HandleExisting
    public String getHandleExisting()
    {
        // setHandleExisting accepts any string; nothing here checks the value against the four
        // HEVAL_ choices.
        return(builderInputs.getString(BuilderStaticValues.HandleExisting,null));
    }
    public void setHandleExisting(String value)
    {
        setStringInput(BuilderStaticValues.HandleExisting,value);
    }
    
	//Accessors for CustomEventScriptPattern
	public String getCustomEventScriptPattern()
	{
	    return(builderInputs.getString(BuilderStaticValues.CustomEventScriptPattern,null));
	}
	public void setCustomEventScriptPattern(String value)
	{
	    setStringInput(BuilderStaticValues.CustomEventScriptPattern,value);
	}
	
	/**
	 * Passes parent, context and the definition id to BaseBuilderAPI, then registers an empty
	 * required-inputs array, so this class marks no input as required.
	 */
	public ClientEventHandler(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Writes starting values into the input store: PostActionBehavior becomes Default,
	 * HandleExisting becomes Replace, and five booleans are set to false. Those booleans would
	 * already read false through the getters' false default, but setting them records false under
	 * each key instead of leaving it to the default. Each call writes a different key, so their
	 * order does not matter. Inputs not named here, such as Event, Action and Script, start
	 * without a value, and their getters return the null default.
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

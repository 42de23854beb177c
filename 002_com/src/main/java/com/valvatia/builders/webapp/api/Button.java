/*
 * Wraps the builder definition named by BuilderDefId so generation code can set and read its
 * inputs as typed Java properties. Each getter reads one value by name from the inherited
 * builderInputs store. Each setter writes it through an inherited helper, and the helper is chosen
 * by the property's Java type: string, boolean, Object or IXml. The constructor passes the
 * definition id, the BuilderCall and the GenContext to the base class and registers an empty list
 * of required inputs. initializeBuilderInputs then writes starting values for the post-action
 * behavior and five boolean flags.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Button
	extends com.valvatia.builders.BaseBuilderAPI
{

	/**
	 * Holds the input names and their allowed values as string constants. A constant with a short
	 * prefix, such as ATUIVAL_ or PABVAL_, lists a value accepted by the input declared just above
	 * it.
	 */
	public interface BuilderStaticValues {
		
		/**
		 * The constructor passes this id to the base class, so it ties every accessor below to
		 * this one builder definition.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ButtonBuilder";
		

		public static final String Name = "Name";
		
		public static final String PageLocation = "PageLocation";
		
		public static final String Label = "Label";
		
		public static final String ActionTypeUI = "ActionTypeUI";
		/**
		 * Values for ActionTypeUI. The string stored is the text after the prefix, so
		 * ATUIVAL_EXT_LINK holds "EXT_LINK".
		 */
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
		/**
		 * Name and Value are listed under InputMappings, and that input is read and written as
		 * IXml rather than as a string.
		 */
		public static final String IMVAL_Name = "Name";
		public static final String IMVAL_Value = "Value";
		
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
		/**
		 * These are stored as strings, but getEarlyArgumentEvaluation and its setter use a Java
		 * boolean through the boolean helpers.
		 */
		public static final String EAEVAL_false = "false";
		public static final String EAEVAL_true = "true";
		
		public static final String ShowAdvancedPostActionBehaviors = "ShowAdvancedPostActionBehaviors";
		
		public static final String PostActionBehavior = "PostActionBehavior";
		/**
		 * These are the allowed PostActionBehavior values. initializeBuilderInputs writes
		 * "Default", which is the same text as PABVAL_Default.
		 */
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
		
		public static final String HTMLAttributes = "HTMLAttributes";
		
		public static final String TagName = "TagName";
		public static final String TNVAL_input = "input";
		public static final String TNVAL_button = "button";
		
		public static final String ThemeRole = "ThemeRole";
		public static final String TRVAL_SimpleAction = "SimpleAction";
		
		public static final String Target = "Target";
		
		public static final String RenderOuterPage = "RenderOuterPage";
		public static final String ROPVAL_false = "false";
		public static final String ROPVAL_true = "true";
		
		public static final String BreakContainment = "BreakContainment";
		
		public static final String PreservePage = "PreservePage";
	}
	
	/**
	 * Every getter passes a literal key that matches its BuilderStaticValues constant. The key and
	 * the constant are separate strings, so renaming one does not rename the other. Object, string
	 * and IXml getters pass null as the fallback argument.
	 */
	public java.lang.String getName()
	{
		
		return
			builderInputs.getString("Name", null);
		
		
	}
	/**
	 * Setters for string inputs go through setStringInput under the same literal key that the
	 * getter reads.
	 */
	public void setName(java.lang.String value)
	{
		
		setStringInput("Name", value);
	}
	/**
	 * PageLocation is typed Object in both directions, so the compiler accepts any value. The
	 * value is stored with setObjectInput, not with the string helper.
	 */
	public java.lang.Object getPageLocation()
	{
		
		return
			builderInputs.getObject("PageLocation", null);
		
		
	}
	public void setPageLocation(java.lang.Object value)
	{
		
		setObjectInput("PageLocation", value);
	}
	public java.lang.String getLabel()
	{
		
		return
			builderInputs.getString("Label", null);
		
		
	}
	public void setLabel(java.lang.String value)
	{
		
		setStringInput("Label", value);
	}
	public java.lang.String getActionType()
	{
		
		return
			builderInputs.getString("ActionType", null);
		
		
	}
	public void setActionType(java.lang.String value)
	{
		
		setStringInput("ActionType", value);
	}
	/**
	 * Boolean getters pass false as the fallback argument, and their setters use setBooleanInput.
	 */
	public boolean getIsModelAction()
	{
		
		return
			builderInputs.getBoolean("IsModelAction", false);
		
		
	}
	public void setIsModelAction(boolean value)
	{
		
		setBooleanInput("IsModelAction", value);
	}
	public java.lang.String getAction()
	{
		
		return
			builderInputs.getString("Action", null);
		
		
	}
	public void setAction(java.lang.String value)
	{
		
		setStringInput("Action", value);
	}
	public java.lang.String getActionURL()
	{
		
		return
			builderInputs.getString("ActionURL", null);
		
		
	}
	public void setActionURL(java.lang.String value)
	{
		
		setStringInput("ActionURL", value);
	}
	public java.lang.String getScript()
	{
		
		return
			builderInputs.getString("Script", null);
		
		
	}
	public void setScript(java.lang.String value)
	{
		
		setStringInput("Script", value);
	}
	public java.lang.String getForm()
	{
		
		return
			builderInputs.getString("Form", null);
		
		
	}
	public void setForm(java.lang.String value)
	{
		
		setStringInput("Form", value);
	}
	/**
	 * InputMappings is kept as an IXml tree through getXml and setXmlInput, not flattened to a
	 * string.
	 */
	public IXml getInputMappings()
	{
		
		return
			builderInputs.getXml("InputMappings", null);
		
		
	}
	public void setInputMappings(IXml value)
	{
		
		setXmlInput("InputMappings", value);
	}
	public boolean getEarlyArgumentEvaluation()
	{
		
		return
			builderInputs.getBoolean("EarlyArgumentEvaluation", false);
		
		
	}
	public void setEarlyArgumentEvaluation(boolean value)
	{
		
		setBooleanInput("EarlyArgumentEvaluation", value);
	}
	/**
	 * The string returned is expected to be one of the PABVAL_ values. After
	 * initializeBuilderInputs it is "Default".
	 */
	public java.lang.String getPostActionBehavior()
	{
		
		return
			builderInputs.getString("PostActionBehavior", null);
		
		
	}
	public void setPostActionBehavior(java.lang.String value)
	{
		
		setStringInput("PostActionBehavior", value);
	}
	/**
	 * This uses the same Object-typed path as PageLocation.
	 */
	public java.lang.Object getRefreshPageLocation()
	{
		
		return
			builderInputs.getObject("RefreshPageLocation", null);
		
		
	}
	public void setRefreshPageLocation(java.lang.Object value)
	{
		
		setObjectInput("RefreshPageLocation", value);
	}
	public boolean getDefaultRefreshPageLocation()
	{
		
		return
			builderInputs.getBoolean("DefaultRefreshPageLocation", false);
		
		
	}
	public void setDefaultRefreshPageLocation(boolean value)
	{
		
		setBooleanInput("DefaultRefreshPageLocation", value);
	}
	public boolean getExecuteEmbeddedScripts()
	{
		
		return
			builderInputs.getBoolean("ExecuteEmbeddedScripts", false);
		
		
	}
	public void setExecuteEmbeddedScripts(boolean value)
	{
		
		setBooleanInput("ExecuteEmbeddedScripts", value);
	}
	public java.lang.String getAjaxLoadEventPrefix()
	{
		
		return
			builderInputs.getString("AjaxLoadEventPrefix", null);
		
		
	}
	public void setAjaxLoadEventPrefix(java.lang.String value)
	{
		
		setStringInput("AjaxLoadEventPrefix", value);
	}
	public IXml getHTMLAttributes()
	{
		
		return
			builderInputs.getXml("HTMLAttributes", null);
		
		
	}
	public void setHTMLAttributes(IXml value)
	{
		
		setXmlInput("HTMLAttributes", value);
	}
	public java.lang.String getTagName()
	{
		
		return
			builderInputs.getString("TagName", null);
		
		
	}
	public void setTagName(java.lang.String value)
	{
		
		setStringInput("TagName", value);
	}
	public java.lang.String getThemeRole()
	{
		
		return
			builderInputs.getString("ThemeRole", null);
		
		
	}
	public void setThemeRole(java.lang.String value)
	{
		
		setStringInput("ThemeRole", value);
	}
	public java.lang.String getTarget()
	{
		
		return
			builderInputs.getString("Target", null);
		
		
	}
	public void setTarget(java.lang.String value)
	{
		
		setStringInput("Target", value);
	}
	public boolean getRenderOuterPage()
	{
		
		return
			builderInputs.getBoolean("RenderOuterPage", false);
		
		
	}
	public void setRenderOuterPage(boolean value)
	{
		
		setBooleanInput("RenderOuterPage", value);
	}
	public boolean getBreakContainment()
	{
		
		return
			builderInputs.getBoolean("BreakContainment", false);
		
		
	}
	public void setBreakContainment(boolean value)
	{
		
		setBooleanInput("BreakContainment", value);
	}
	public boolean getPreservePage()
	{
		
		return
			builderInputs.getBoolean("PreservePage", false);
		
		
	}
	public void setPreservePage(boolean value)
	{
		
		setBooleanInput("PreservePage", value);
	}
	/**
	 * The constructor does not write any input values. Starting values are written only by
	 * initializeBuilderInputs.
	 */
	public Button(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		
		// The array is empty, so no input name is registered as required.
		setRequiredInputNames(new String[]{
			
		});
		
	
	}
	
	/**
	 * Only PostActionBehavior and five boolean flags get starting values here. Name, Label,
	 * ActionType and the other inputs are left as they were. Each call goes through the same
	 * setter a caller would use.
	 */
	public void initializeBuilderInputs()
	{
		
		setPostActionBehavior("Default");
		
		// DefaultRefreshPageLocation, ExecuteEmbeddedScripts, RenderOuterPage, BreakContainment
		// and PreservePage are all written as false. This equals the fallback that their getters
		// pass.
		setDefaultRefreshPageLocation(false);
		
		setExecuteEmbeddedScripts(false);
		
		setRenderOuterPage(false);
		
		setBreakContainment(false);
		
		setPreservePage(false);
		
	}
}

/*
 * Drives the editor inputs of an action builder call, keeping the stored "ActionType" code (form,
 * link or script) and the "IsModelAction" flag in step with the combined "ActionTypeUI" choice
 * (such as MODEL_FORM or EXT_LINK), and showing only the inputs that fit the current choice.
 * initializeInputs reads the client-application flag, loads HTML attributes, seeds defaults and
 * then runs setControlVisibility, which calls the evaluation, render-mode, preserve-page and
 * post-action helpers in turn. processInputChange routes each later edit to the handler for that
 * input. Every visibility helper reads _isClientApp, so initializeInputs must run before any
 * change is processed, and terminate saves the HTML attributes loaded at start.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionBuilderCoordinator extends WebAppBaseCoordinator
{
	/**
	 * Stays false until initializeInputs sets it. When true, the handlers hide the outer-page,
	 * containment, preserve-page and post-action inputs instead of working them out.
	 */
	private boolean _isClientApp = false;
	/**
	 * Name of the stored type input ("form", "link" or "script"); with "UI" appended it names the
	 * combined chooser that the user edits.
	 */
	protected static final String TYPE_SELECTOR = "ActionType";
	/**
	 * Compared with the builder definition's ID in setInitialValues: this builder starts a new
	 * call as a form action, and every other builder starts it as a link.
	 */
	private static final String BUTTON_BUILDER_ID = "com.valvatia.builders.webapp.ButtonBuilder";
	

    
	public ActionBuilderCoordinator()
	{
	}
	
	
	
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// Set first, because setControlVisibility and every handler it calls branch on this flag;
		// only the property text "true" turns it on.
		_isClientApp = StringUtil.equals((String)getWebApp().getProperty("valvatia.ClientApplication"), "true");
		BaseHTMLCoordinator.loadHTMLAttributes(isNewBuilderCall, context, null);
		// Defaults must be in place before setControlVisibility, which reads ActionTypeUI to
		// decide what to show.
		setInitialValues(isNewBuilderCall);
		setControlVisibility();
		return null;
	}
	
	
    /**
     * Returns false for null or for any input it does not handle. InputMappings returns true
     * without further work, and the three post-action inputs share one handler.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        if (changed == null)
            return false;
        else if ("Action".equals(changed.getName()))
            return handleActionChange();
        else if ("ActionTypeUI".equals(changed.getName()))
            return handleActionTypeChange();
        else if ("BreakContainment".equals(changed.getName()))
            return handleContainmentVisibility();
        else if ("InputMappings".equals(changed.getName()))
            return true;
        else if ("RenderOuterPage".equals(changed.getName()))
            return handlePreservePageVisibility();
        else if ("PostActionBehavior".equals(changed.getName())
        		|| "ShowAdvancedPostActionBehaviors".equals(changed.getName())
        		|| "ExecuteEmbeddedScripts".equals(changed.getName()))
        	return handlePostActionBehaviorVisibility();
        else if ("DefaultRefreshPageLocation".equals(changed.getName()))
        	return handleDefaultRefreshLocationChange(changed);
        else
            return false;
    }
	
	
    /**
     * Copies the chooser's value into the stored ActionType in its base form and recomputes
     * IsModelAction. It then picks Action or ActionURL and reruns every visibility rule, whose
     * result (always true) it returns.
     */
    protected boolean handleActionTypeChange()
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
        String actionType = getActionTypeInputValue();
        def.setString(actionType);
		def = context.findInputDefinition("IsModelAction");
		def.setBoolean(isModelAction());
        selectActionOrActionURL();
        return setControlVisibility();
    }
	
	
	/**
	 * Makes sure InputMappings has one entry per argument of the chosen action method. For
	 * example, action "save" with two arguments gets entries named save_Arg1 and save_Arg2, each
	 * with an empty Value if it was missing. Existing entries, including those of other actions,
	 * are kept as they are.
	 */
	protected boolean handleActionChange()
	{
		DynamicBuilderInputDefinition def = getActionInput();
		if(def == null)
			return false;
		// Set up the method arguments
		String actionName = def.getString();
		if (actionName == null || actionName.length() < 1)
			return false;

		String[] types = null;
		int nArgs = 0;
		try
		{
			// The argument-type helper returns an empty array rather than null, so reading length
			// is only at risk when the lookup itself throws, and that case is caught.
			types = getMethodArgumentTypes(actionName);
			nArgs = types.length;
		}
		catch(Exception e)
		{
			nArgs = 0;
		}
		
		// Runs before the zero-argument return so that EarlyArgumentEvaluation is hidden again for
		// a method without arguments.
		setEvalTypeVisibility();
		
		if (nArgs == 0)
			return true;
		
		// Make sure there is an input mapping for each argument
		def = context.findInputDefinition("InputMappings");
		IXml mappings = def.getXml();
		// A null or "BadXML" value is replaced by an empty InputMappings root, which drops
		// whatever was there before.
		if(mappings == null || mappings.getName().equals("BadXML"))
			mappings = XmlUtil.create("InputMappings");

		for(int i = 0; i < nArgs; i++)
		{
			String argName = actionName + "_Arg" + (1 + i);
			// Looks for the mapping whose Name child equals argName by going up to that Name's
			// parent element, so a call that has already been mapped is not duplicated.
			IXml mapping = mappings.findElement("//[Name=" + argName + "]/..");
			if(mapping == null)
			{
				mapping = mappings.addChildElement("InputMapping");
				mapping.setText("Name", argName);
				mapping.setText("Value", "");
			}
		}
		def.setXml(mappings);
		return true;
	}
    
    
	protected DynamicBuilderInputDefinition getActionInput()
	{
		return context.findInputDefinition("Action");
	}
	
	
	/**
	 * A null chooser value counts as a model action. Model actions show BreakContainment, and
	 * RenderOuterPage is then shown only while BreakContainment is unchecked. Other types hide
	 * BreakContainment and leave RenderOuterPage alone.
	 */
	private boolean handleContainmentVisibility()
	{
		if (_isClientApp)
		{
			safeSetVisible("RenderOuterPage", false);
			safeSetVisible("BreakContainment", false);
			return true;
		}

		DynamicBuilderInputDefinition typ = context.findInputDefinition(TYPE_SELECTOR+"UI");	
		String actionType = typ.getString();
		
		boolean isModelAction = (actionType == null ||
								 "MODEL_FORM".equals(actionType) ||
				                 "MODEL_LINK".equals(actionType));
		DynamicBuilderInputDefinition brk = context.findInputDefinition("BreakContainment");
		if (brk == null)
			return false;
		
		if (!isModelAction)
		{
			brk.setVisible(false);
			return true;
		}
		
		brk.setVisible(true);
		DynamicBuilderInputDefinition rndr = context.findInputDefinition("RenderOuterPage");
		if (rndr != null)	
			rndr.setVisible(!brk.getBoolean());
		
		return true;
	}
	
	
	/**
	 * PreservePage is shown only while RenderOuterPage is checked; if either input is absent,
	 * nothing changes.
	 */
	private boolean handlePreservePageVisibility()
	{
		if (_isClientApp)
		{
			safeSetVisible("PreservePage", false);
			return true;
		}

		DynamicBuilderInputDefinition rndr = context.findInputDefinition("RenderOuterPage");
		DynamicBuilderInputDefinition preserve = context.findInputDefinition("PreservePage");
		if (rndr != null && preserve != null)
			preserve.setVisible(rndr.getBoolean());
		
		return true;
	}
	
	
	
	/**
	 * Parallel lists (label i belongs to value i) parsed once from the PostActionBehavior input's
	 * listLabels and listData arguments. They are cached here because those arguments are removed
	 * from the input after the first parse.
	 */
	List postActionBehaviorLabels = null;
	List postActionBehaviorValues = null;


	
	
	/**
	 * Filters the PostActionBehavior choices and shows the inputs that the chosen behavior needs.
	 * An empty behavior is treated as "Default" here but is not written back.
	 */
	protected boolean handlePostActionBehaviorVisibility()
	{
		
		
		if (this._isClientApp)
		{
			safeSetVisible("AjaxLoadEventPrefix", false);
			safeSetVisible("DefaultRefreshPageLocation", false);
			safeSetVisible("ExecuteEmbeddedScripts", false);
			safeSetVisible("PostActionBehavior", false);
			safeSetVisible("RedirectAction", false);
			safeSetVisible("RedirectActionTypeUI", false);
			safeSetVisible("RedirectActionURL", false);
			safeSetVisible("RedirectEarlyArgumentEvaluation", false);
			safeSetVisible("RedirectInputMappings", false);
			safeSetVisible("RefreshLocation", false);
			safeSetVisible("RefreshPageLocation", false);
			safeSetVisible("ShowAdvancedPostActionBehaviors", false);
			safeSetVisible("SmartRefresh", false);
				
			return true;
		}
		
		
		DynamicBuilderInputDefinition behaviorInput = context
				.findInputDefinition("PostActionBehavior");
		if (behaviorInput == null)
		{
			return false;
		}

		DynamicBuilderInputDefinition advancedInput = context
				.findInputDefinition("ShowAdvancedPostActionBehaviors");

		boolean showAdvanced = advancedInput != null && advancedInput.getBoolean();
		String behavior = behaviorInput.getString();
		if (StringUtil.isEmpty(behavior))
		{
			//set the default as the initial selection
			behavior = "Default";
		}

		DynamicBuilderInputDefinition bi = context
				.findInputDefinition("ExecuteEmbeddedScripts");
		if(bi != null)
		{
			// Embedded scripts apply only to the RefreshLocation behavior.
			bi.setVisible("RefreshLocation".equals(behavior));
		}
		
		if (postActionBehaviorLabels == null || postActionBehaviorValues == null)
		{
			// Split the list values and labels once and remove them from the input's arguments
			
			java.util.Map args = behaviorInput.getArguments();
			String labelsKey = "listLabels";
			String valuesKey = "listData";

			// Keys are matched without regard to case. The actual spelling is kept so that the
			// remove calls below delete the real key: a key "ListLabels" still matches and is
			// removed.
			for (Iterator it = args.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();

				String key = (String) entry.getKey();
				if (key.equalsIgnoreCase(labelsKey))
				{
					labelsKey = key;
					String labelsCSV = (String) entry.getValue();
					String[] labels = StringUtil.tokenize(labelsCSV, ",", false);
					postActionBehaviorLabels = Arrays.asList(labels);
				}
				else if (key.equalsIgnoreCase(valuesKey))
				{
					valuesKey = key;
					String valuesCSV = (String) entry.getValue();
					String[] values = StringUtil.tokenize(valuesCSV, ",", false);
					postActionBehaviorValues = Arrays.asList(values);
				}
			}
			args.remove(labelsKey);
			args.remove(valuesKey);
		}


		// Filter the possible values
		List labels = new ArrayList();
		List values = new ArrayList();
		// Unless advanced behaviors are shown, only Default, RefreshLocation and SmartRefresh
		// remain, plus the current selection. For example, with Redirect selected and advanced
		// off, Redirect stays in the list, so a saved advanced choice is not lost.
		for (int i = 0; i < postActionBehaviorValues.size(); i++)
		{
			String value = (String)postActionBehaviorValues.get(i);
			String label = (String)postActionBehaviorLabels.get(i);
			if (showAdvanced
				|| value.equals("Default")
				|| value.equals("RefreshLocation")
				|| value.equals("SmartRefresh")
				||  behavior.equals(value))
			{
				labels.add(label);
				values.add(value);
			}
		}

		// The filtered lists are published under the "Object" keys, leaving the removed CSV
		// arguments out of play.
		behaviorInput.setArgument("listDataObject", values);
		behaviorInput.setArgument("listLabelsObject", labels);

		boolean needsRefreshPgLoc = 
				"RefreshLocation".equals(behavior) ||
				"ReplaceElement".equals(behavior);
		
		// The "use default location" checkbox appears only with advanced behaviors and
		// RefreshLocation. When it is checked, RefreshPageLocation is hidden.
		boolean needsUseDefault =
				(showAdvanced && "RefreshLocation".equals(behavior));
		
		// If "default" is checked, hide the refresh page location
		DynamicBuilderInputDefinition useDefaultLocationInput = 
				context.findInputDefinition("DefaultRefreshPageLocation");
		boolean showLocation = true;
		if(needsUseDefault &&
				useDefaultLocationInput != null &&
				useDefaultLocationInput.getBoolean())
		{
			showLocation = false;
		}
				
		boolean needsRedirectInputs =
			"Redirect".equals(behavior);
				
		safeSetVisible("RefreshPageLocation", showLocation && needsRefreshPgLoc);
		safeSetVisible("DefaultRefreshPageLocation", needsUseDefault);
		safeSetVisible("RedirectActionTypeUI", needsRedirectInputs);
		safeSetVisible("RedirectAction", needsRedirectInputs);
		safeSetVisible("RedirectActionURL", needsRedirectInputs);
		safeSetVisible("RedirectInputMappings", needsRedirectInputs);
		safeSetVisible("RedirectEarlyArgumentEvaluation", needsRedirectInputs);
		
		safeSetVisible("AjaxLoadEventPrefix", needsRefreshPgLoc);
		
		if (needsRedirectInputs)
		{
            // make sure the correct things are visible for redirect controls.
            DynamicBuilderInputDefinition redirectType =
                context.findInputDefinition("RedirectActionTypeUI");
            // Sends a change for RedirectActionTypeUI through the context, cast to Coordinator, so
            // the redirect controls that depend on the redirect type are updated.
            if (redirectType != null)
                ((Coordinator)context).processInputChange(redirectType);
		}
		return true;
	}

	
	/**
	 * Hides RefreshPageLocation and clears its value when "use default" is checked, and shows it
	 * again when unchecked. It does not look at PostActionBehavior.
	 */
	private boolean handleDefaultRefreshLocationChange(DynamicBuilderInputDefinition useDefaultLocationInput)
	{
		if (this._isClientApp)
		{
			safeSetVisible("RefreshPageLocation", false);
			return true;
		}
		
		// just monitor "use default" -- if necessary, hide "refresh page location" when true
		DynamicBuilderInputDefinition refreshLocInput =
			context.findInputDefinition("RefreshPageLocation");
		if(refreshLocInput == null)
			return true;
		
		boolean showLocation = !useDefaultLocationInput.getBoolean();
		
		refreshLocInput.setVisible(showLocation);
		if (!showLocation)
			refreshLocInput.setObject(null);
		
		return true;
	}

	
	
	/**
	 * EXT_FORM and EXT_LINK map to the Reference widget and MODEL_FORM and MODEL_LINK to the
	 * ActionChooser; anything else, RUN_SCRIPT included, maps to MethodEditor. actionType must be
	 * non-null because equals is called on it.
	 */
	protected String getActionEditorID(String actionType)
	{
		String id = "";
	    
		if (actionType.equals("EXT_FORM")
	        || actionType.equals("EXT_LINK"))
	        
	        id = "com.valvatia.widget.Reference";
	        
	    else if (actionType.equals("MODEL_FORM")
	            || actionType.equals("MODEL_LINK"))
		    
		    id = "com.valvatia.widget.ActionChooser";
		
	    else
	        id = "com.valvatia.widget.MethodEditor";
	        
		return id;
	}

	
	
	/**
	 * Action is shown for model actions and ActionURL for URL actions, as BaseWebAppActionBuilder
	 * classifies the chooser value.
	 */
	protected void selectActionOrActionURL()
	{
		DynamicBuilderInputDefinition actionDef = getActionInput();
		DynamicBuilderInputDefinition urlDef = context.findInputDefinition("ActionURL");
		
		boolean isMA = isModelAction();
		actionDef.setVisible(isMA);

		boolean isURL = isURLAction();
		urlDef.setVisible(isURL);
		
		
		String val = urlDef.getString();
		// An empty ActionURL is seeded from the Action text, so switching to an external type
		// starts from the previously chosen action.
		if(val == null || val.length()==0)
			urlDef.setString(actionDef.getString());
		
	}

	
	/**
	 * EarlyArgumentEvaluation is shown only outside client apps and for an action with at least
	 * one argument, and then it keeps its value. In every other case it is hidden and set to true.
	 * For example, a method with no arguments gives a hidden input holding true.
	 */
	protected void setEvalTypeVisibility()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("EarlyArgumentEvaluation");
		boolean visible = false;
		boolean doEarlyEvaluation = true;

		if (!this._isClientApp)
		{
			// The early evaluation UI only appears for actions with one or more args.
			String actionName = getActionInput().getString();
			int nArgs = 0;
			try
			{
				nArgs = getMethodArgumentCount(actionName);
			}
			catch (Exception e)
			{
				// treat as an action without arguments
			}
			if (def != null && nArgs != 0)
			{
				visible = true;
				doEarlyEvaluation = def.getBoolean();
			}
		}
		if (def != null)
		{
			def.setVisible(visible);
			def.setBoolean(doEarlyEvaluation);
		}
	}
	
	
	/**
	 * RenderOuterPage is shown only for model actions (a null type counts as model).
	 * handleContainmentVisibility then runs last, so it can hide RenderOuterPage again while
	 * BreakContainment is checked.
	 */
	protected void setRenderModeVisibility()
	{
		if (_isClientApp)
		{
			safeSetVisible("RenderOuterPage", false);
		}
		else
		{
			DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR+"UI");
			String actionType = def.getString();
			
			boolean isModelAction = (actionType == null || 
									 "MODEL_FORM".equals(actionType) ||
					                 "MODEL_LINK".equals(actionType));
			def = context.findInputDefinition("RenderOuterPage");
			if (def != null)
			{
				def.setVisible(isModelAction);
				def.setBoolean(def.getBoolean());
			}
		}
		
		handleContainmentVisibility();
	}
	
	
	/**
	 * Decides visibility from the chooser's base type: form shows InputMappings and Form, link
	 * shows InputMappings and the custom event pattern, and script shows only Script. Target is
	 * hidden in client apps, and any other type leaves these inputs unchanged. It then applies the
	 * evaluation, render-mode, preserve-page and post-action rules, and always returns true.
	 */
	public boolean setControlVisibility()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
		String type = getActionTypeInputValue();

		//MODEL_FORM or EXT_FORM
		if ("form".equals(type))
		{
			def = context.findInputDefinition("InputMappings");
			def.setVisible(true);
			def = context.findInputDefinition("Form");
			def.setVisible(true);
			def = context.findInputDefinition("Target");
			def.setVisible(!this._isClientApp);
			def = context.findInputDefinition("IsModelAction");
			def.setVisible(false);
			def = context.findInputDefinition("Script");
			def.setVisible(false);
			def = context.findInputDefinition("CustomEventScriptPattern");
			if (def != null)
				def.setVisible(false);
		}

		//MODEL_LINK or EXT_LINK
		else if ("link".equals(type))
		{
			def = context.findInputDefinition("InputMappings");
			def.setVisible(true);
			def = context.findInputDefinition("Target");
			def.setVisible(!this._isClientApp);
			def = context.findInputDefinition("Form");
			def.setVisible(false);
			def = context.findInputDefinition("IsModelAction");
			def.setVisible(false);
			def = context.findInputDefinition("Script");
			def.setVisible(false);
			def = context.findInputDefinition("CustomEventScriptPattern");
			if (def != null)
				def.setVisible(true);
		}
		
		//RUN_SCRIPT
		else if ("script".equals(type))
		{
			def = context.findInputDefinition("InputMappings");
			def.setVisible(false);
			def = context.findInputDefinition("Form");
			def.setVisible(false);
			def = context.findInputDefinition("Target");
			def.setVisible(false);
			def = context.findInputDefinition("IsModelAction");
			def.setVisible(false);
			def = context.findInputDefinition("Script");
			def.setVisible(true);
			def = context.findInputDefinition("CustomEventScriptPattern");
			if (def != null)
				def.setVisible(false);
		}

		// Evaluation visibility
		setEvalTypeVisibility();
		// Render mode and Preserve Page visibility
		setRenderModeVisibility();
		handlePreservePageVisibility();
		
		handlePostActionBehaviorVisibility();
		
		return true;
	}
	
	
	/**
	 * For a new call, seeds the type, IsModelAction true, RenderOuterPage false and
	 * EarlyArgumentEvaluation false. For every call, it then rebuilds ActionTypeUI from the stored
	 * type and flag.
	 */
	protected void setInitialValues(boolean isNewCall)
	{
		// Initialize parameters if this is a new action
		if (isNewCall)
		{
			BuilderDef builderDef = context.getBuilderDef();
			String builderID = builderDef.getID();
			
			boolean isButton = BUTTON_BUILDER_ID.equals(builderID);
			
			DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
			if (isButton)
				def.setString("form");
			else
				def.setString("link");
			
			def = context.findInputDefinition(TYPE_SELECTOR+"UI");
			if (isButton)
				def.setString("MODEL_FORM");
			else
				def.setString("MODEL_LINK");
			
			def = context.findInputDefinition("IsModelAction");
			def.setBoolean(true);
			
			def = context.findInputDefinition("RenderOuterPage");
			def.setBoolean(false);
			
			//By default, for new actions, early argument evaluation must be off
			def = context.findInputDefinition("EarlyArgumentEvaluation");
			def.setBoolean(false);
		}
		//Always derive the UI selection from the stored types
			DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR+"UI");
			// For a new button call, "form" with IsModelAction true yields MODEL_FORM, which
			// matches the value just seeded.
			def.setString(getActionTypeText());
			selectActionOrActionURL();

		def = context.findInputDefinition("HandleExisting");
		// Only existing calls get the "Replace" default, and only when HandleExisting is empty.
		if (def != null && !isNewCall)
		{
			String orig = def.getString();
			if (orig == null || orig.length() == 0)
				def.setString("Replace");
		}
	}

	
	/**
	 * Counterpart of the loadHTMLAttributes call in initializeInputs.
	 */
	public void terminate()
	{
		BaseHTMLCoordinator.saveHTMLAttributes(context);
	}

	
	/**
	 * Reads the combined chooser value and converts it to the base type through
	 * BaseWebAppActionBuilder.
	 */
	protected String getActionTypeInputValue()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR + "UI");
        String type = def.getString();
		return BaseWebAppActionBuilder.getActionTypeInputValue(type);
	}
    
    
	/**
	 * Inverse of parseActionTypeText. For example, "link" with IsModelAction false gives EXT_LINK,
	 * and "script" gives RUN_SCRIPT whatever the flag. Any other value, null included, is returned
	 * unchanged.
	 */
	protected String getActionTypeText()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
		String type = def.getString();
		
		def = context.findInputDefinition("IsModelAction");
		boolean isModelAction = def.getBoolean();
		if ("form".equals(type))
		{
			if (isModelAction)
				return "MODEL_FORM";

			return "EXT_FORM";
		}
        
		else if ("link".equals(type))
		{
			if (isModelAction)
				return "MODEL_LINK";

			return "EXT_LINK";
		}
        
		else if ("script".equals(type))
			return "RUN_SCRIPT";
		
		else
            return type;
	}
	
	
	protected boolean isModelAction()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR + "UI");
		String type = def.getString();
		return BaseWebAppActionBuilder.isModelAction(type);
	}
    
    
    protected boolean isURLAction()
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR + "UI");
        String type = def.getString();
        return BaseWebAppActionBuilder.isURLAction(type);
    }

    
	/**
	 * Splits a combined code held in the stored ActionType input into its base type and the
	 * IsModelAction flag. For example, EXT_FORM becomes "form" and false, while an unrecognized
	 * value leaves both inputs untouched.
	 */
	protected void parseActionTypeText()
	{
		DynamicBuilderInputDefinition typeDef = context.findInputDefinition(TYPE_SELECTOR);
		String type = typeDef.getString();

		DynamicBuilderInputDefinition isModelActionDef = context.findInputDefinition("IsModelAction");
		
        if ("MODEL_LINK".equals(type))
		{
			typeDef.setString("link");
			isModelActionDef.setBoolean(true);
		}
        
		else if ("MODEL_FORM".equals(type))
		{
			typeDef.setString("form");
			isModelActionDef.setBoolean(true);
		}

        else if ("EXT_LINK".equals(type))
		{
			typeDef.setString("link");
			isModelActionDef.setBoolean(false);
		}
        
        else if ("EXT_FORM".equals(type))
		{
			typeDef.setString("form");
			isModelActionDef.setBoolean(false);
		}
        
        else if ("RUN_SCRIPT".equals(type))
		{
			typeDef.setString("script");
			isModelActionDef.setBoolean(false);
		}
	}

	
	
	private int getMethodArgumentCount(String methodName)
	{
		String[] types = getMethodArgumentTypes(methodName);
		return types.length;
	}

	
	/**
	 * Resolves the method's argument types in the web app through MethodInfoHelper; a null result
	 * becomes an empty array. Exceptions from the lookup are not caught here, and the callers
	 * handle them.
	 */
	private String[] getMethodArgumentTypes(String methodName)
	{
		WebApp webApp = getWebApp();
		MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
		String[] types = methodInfo.getArgumentTypes();
		if (types == null)
			return new String[0];
		
		return types;
	}
	
	
	/**
	 * Prints one input to standard output. Each type code is matched to the getter used for it,
	 * and any other code prints the text "null".
	 */
	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
	{
		Object value = "null";
		if (def.getType() == 2)
			value = new Boolean(def.getBoolean());
		else if (def.getType() == 0)
			value = def.getString();
		else if (def.getType() == 1)
			value = def.getXml();
		else if (def.getType() == 3)
			value = def.getObject();
		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
	}

    
	/**
	 * Prints the message, then each inherited builder input, one line each.
	 */
	public void dumpInputs(String debugMessage)
	{
		System.out.println(debugMessage);
		
		for (Iterator i = builderInputDefs.iterator(); i.hasNext();)
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			dumpInput("  ", def);
		}
	}
}

/*
 * Generates the transition for one state-machine builder call, in three passes over the same call.
 * The first pass registers a hidden action list or checks the target step, then wires the trigger.
 * It does this by running a subordinate user-action builder, the event handler builder, or a GoTo
 * method call. That pass also defers the call to a PostConstruction phase, and at design time to a
 * Validation phase. When those deferred passes run, doBuilderCall routes them to postConstruct and
 * validateActions. Both rebuild the action-list name from Name, so it matches what the first pass
 * registered.
 */
package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.builders.webapp.ActionListBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.List;

/**
 * This helper builder builds in a transition action to correspond
 * to the TriggerInfo (UserAction, Event or DirectCall) that has been
 * specified as its designer input.
 */ 


public class TransitionBuilder implements WebAppBuilder
{
    /**
     * Input key holding the ID of the builder to invoke for a UserAction trigger; its value is
     * trimmed before use.
     */
    public static final String SUBORDINATE_BUILDER_ID = "SubordinateBuilderID";
    /**
     * Suffix for generated action-list names, so Name "Approve" gives "ApproveTransActionList".
     */
    public static final String ACTIONLIST_POSTFIX     = "TransActionList";
    private static final String GOTO_PREFIX = "GoTo";
    public static final String ACTIONLIST_WARNING    = "_Warnings";
    /**
     * Serves both as the TransitionType value that selects action-list mode and as the input key
     * of that list's XML.
     */
    public static final String ACTIONLIST = "ActionList";
    public static final String TO_STEP = "ToStep";
 	
    /**
     * Set by the first pass and read by the PostConstruction pass. The deferred call must run on
     * this same instance for the value to be there, and it stays null when no action-list XML was
     * given.
     */
    private WebAppObject theAction;

	public TransitionBuilder() {
	}

	public void doBuilderCall(GenContext genContext,
            WebApp webApp,
            BuilderCall builderCall,
            BuilderInputs builderInputs)
	{
	    doBuilderCall(genContext, webApp, builderCall, builderInputs, null);
	}
	
	public void doBuilderCall(GenContext genContext,
            WebApp webApp,
            BuilderCall builderCall,
            BuilderInputs builderInputs,
            PageLocation pl)
    {
	    String name = builderInputs.getString("Name", null);
	    String phase = genContext.getGenerationPhase();
	    // Phase checks come first so a deferred re-invocation does only its phase's work and never
	    // re-adds the action list or re-defers itself.
	    if ("Validation".equals(phase))
	    {
            validateActions(genContext, webApp, builderCall, builderInputs);
	        return;
	    }
	    else if ("PostConstruction".equals(phase))
	    {
	        postConstruct(webApp, builderInputs, theAction);
	        return;
	    }
	    
	    
	    // Validation is deferred only at design time, while PostConstruction is always deferred.
	    if (genContext.isDesignTime()) {
	    	genContext.deferBuilderCall("Validation", builderCall);
	    }
	    genContext.deferBuilderCall("PostConstruction", builderCall);
	    
	    String transtitonType = builderInputs.getString("TransitionType", null);
	    String actionName = null;
	    // In action-list mode the list is registered here, before triggers, so the trigger below
	    // can name it.
	    if (transtitonType.equals(ACTIONLIST)) {
	        actionName = name + ACTIONLIST_POSTFIX;
            
            IXml actionXML = builderInputs.getXml(ACTIONLIST, null);
            if (actionXML != null) {
                theAction =  ActionListBuilder.addActionListToWebApp(
    		            webApp, actionName, actionXML, null);
                theAction.setHidden(true);
            }
	    }
	    else {
	    	String step = builderInputs.getString(TO_STEP, null);
	    	if (step == null) return;
	    	// A missing ToStep silently ends the call, while an unknown step also ends it but
	    	// reports an error only at design time.
	    	if (!ProcessManager.hasStep(webApp, step))
    		{
		    	  if (genContext.isDesignTime())
		    	  {
				      String msg = StringUtil.printf(Messages.getString("TransitionBuilder.Step_not_found"), step, name);
		    		  builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
		    	  };
		    	  return;
	    	};
	    }
	    
	    String triggerType = builderInputs.getString("TriggerType", null);
	    
	    if (triggerType == null) {
	        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransitionBuilder.Builder_Input_TriggerType_is_null_12")); //$NON-NLS-1$
	        return;
	    } 
	    
	    if (triggerType.equals("UserAction")) { //$NON-NLS-1$
	        String builderID = getUserActionBuilderID(builderInputs);
	        genContext.invokeBuilder(builderCall, builderID, builderInputs);
	    } 
	    else if (triggerType.equals("Event")) { //$NON-NLS-1$
	        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", builderInputs); //$NON-NLS-1$
	    }
	    else if (triggerType.equals("DirectCall")) {
	        // DirectCall exposes a method named "GoTo" plus Name, e.g. "GoToApprove". It calls the
	        // generated action list in action-list mode, or else the action named by the Action
	        // input.
	        String gotoName = GOTO_PREFIX + name;
	        transtitonType = builderInputs.getString("TransitionType", null);
	        if (transtitonType.equals(ACTIONLIST)) {
	            actionName = name + ACTIONLIST_POSTFIX;
	            webApp.addMethodCall(gotoName, actionName);
	        }
	        else {
		        actionName = builderInputs.getString("Action", null);
		        webApp.addMethodCall(gotoName, actionName);
	        }
	    }            
	    else {
	        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransitionBuilder.Builder_Input_TriggerType_has_illegal_value___19") + triggerType); //$NON-NLS-1$
	    }
	}
	
	/**
	 * Returns the SubordinateBuilderID input with surrounding whitespace removed, or null when the
	 * input is absent.
	 */
	private String getUserActionBuilderID(BuilderInputs builderInputs)
	{
		String id = builderInputs.getString(SUBORDINATE_BUILDER_ID, null);
		if (id != null) id = id.trim();
		return id;
	}

	/**
	 * Acts only in action-list mode with list XML present, checking the list registered under the
	 * same derived name.
	 */
	public static void validateActions(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        String transtitonType = builderInputs.getString("TransitionType", null);
        if (transtitonType.equals(ACTIONLIST)) {
        	String name = builderInputs.getString("Name", null);
        	String actionName = name + ACTIONLIST_POSTFIX;
	        IXml actionXML = builderInputs.getXml(ACTIONLIST, null);
	        if (actionXML != null) {
	        	ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
	        }
        }
	}

	/**
	 * Completes the action list created in the first pass, passing the saved action object along
	 * with the re-derived name and XML.
	 */
	public static void postConstruct(WebApp webApp, BuilderInputs builderInputs, WebAppObject theAction) {
        String transtitonType = builderInputs.getString("TransitionType", null);
        if (transtitonType.equals(ACTIONLIST)) {
        	String name = builderInputs.getString("Name", null);
        	String actionName = name + ACTIONLIST_POSTFIX;
	        IXml actionXML = builderInputs.getXml(ACTIONLIST, null);
	        if (actionXML != null) {
        		ActionListBuilder.postConstruct(webApp, actionName, actionXML, null, theAction);
	        }
        }
		
	}
	
	   /**
	    * Adds a call from wrapperActionName to action, supplying one argument source per parameter
	    * of the action's signature. Does nothing when no InputMappings input exists.
	    */
	   protected void addMethodWithArgument(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String wrapperActionName, String action)
	    {
	        IXml inputMappings = builderInputs.getXml("InputMappings", null);
	        if (inputMappings == null)
	            return;
	        MethodInfoHelper methInfo = new MethodInfoHelper(webApp, action);
	        String[] types = methInfo.getArgumentTypes();
	        int nArgs = types.length;
	        
	        // We handle this two ways.  In one case, the mapped values are used as the
	        // arguments.  In the other case, we make an indirect reference to Inputs/name,
	        // and use that as the argument.
	        
	        boolean evalWhenRun = !builderInputs.getBoolean("EarlyArgumentEvaluation", false);
	       
	        ActionListAction call = webApp.addMethodCall(wrapperActionName, action);
	        List mappings = inputMappings.getChildren();
	        
	        for (int i = 0; i < nArgs; ++i) 
	        {
	            IXml mapping;
	            // Mappings are matched to parameters by position. Missing ones get an empty
	            // placeholder, and mappings beyond the parameter count are ignored.
	            if (i < mappings.size())
	                mapping = (IXml)mappings.get(i);
	            else
	                mapping = XmlUtil.create("Empty");
	            String name = mapping.getText("Name");
	            String type = types[i];
	            // An unknown parameter type is treated as String.
	            if (type == null) {
	                type = "String";
	            }
	            String defaultPkg = "java.lang."; //$NON-NLS-1$
	            // Strips the java.lang. package, so "java.lang.Integer" becomes "Integer".
	            if (type.startsWith("java.lang.")) {//$NON-NLS-1$
	                type = type.substring(defaultPkg.length());
	            }
	            String value;
	            // evalWhenRun is true unless EarlyArgumentEvaluation is set. In that case the
	            // mapping's own Value is turned into an indirect reference, and it stays null if
	            // the mapping has no Value.
	            if (evalWhenRun)
	            {
	                value = mapping.getText("Value");
	                if (value != null)
	                    value = webApp.generateIndirectReference(value, type);
	            }
	            else
	            {
	                // Otherwise the argument refers to the input by name, e.g. Name "count" gives
	                // "${Inputs/count}".
	                String ref = StringUtil.strcat("${Inputs/", name, "}");
	                value = webApp.generateIndirectReference(ref, type);
	            }
	            call.addArgumentSource(value);
	        }
	    }



}

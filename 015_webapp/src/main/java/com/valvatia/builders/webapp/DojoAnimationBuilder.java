/*
 * Builds a client-side Dojo animation for a page element during generation. handleConstruction
 * reads the inputs into fields and registers a unique client-side ID for the target. It can
 * declare a completion event as well. It then wires the effect script to an HTML event, a client
 * event or a named JavaScript function, depending on TriggerType. getEffectScript composes the
 * Dojo call from those fields, so it relies on handleConstruction having filled them first.
 * getRequires and handlePage add the Dojo modules and the event-bus script that the generated code
 * calls.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ClientEventHandler;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.UniqueClientSideID;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * The control builder for the Dojo Animation control.
 * It creates a javascript function which invokes a Dojo animation effect.
 * The function can run as the result of a client-side event declared elsewhere
 * in the application, a DOM (HTML) event on an element of the page, or it can
 * be called directly from other javascript code.
 */
public class DojoAnimationBuilder extends DojoControlBuilderBase
{

    public interface Constants
    {

        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String TriggerType = "TriggerType";
        public static final String ClientEvent = "ClientEvent";
        public static final String Top = "Top";
        public static final String Left = "Left";
        public static final String TriggerPageLocation = "TriggerPageLocation";
        public static final String HTMLEvent = "HTMLEvent";
        public static final String ScriptFunction = "ScriptFunction";
        public static final String Effect = "Effect";
        public static final String Duration = "Duration";
        public static final String HighlightColor = "HighlightColor";
        public static final String DestinationPageLocation = "DestinationPageLocation";
        public static final String DestinationID = "DestinationID";
        public static final String Property = "Property";
        public static final String InitialValue = "InitialValue";
        public static final String FinalValue = "FinalValue";
        public static final String Easing = "Easing";
        public static final String TriggerIsTarget = "TriggerIsTarget";
        public static final String FireCompletionEvent = "FireCompletionEvent";
        public static final String CompletionEventName = "CompletionEventName";

    }

    private String name;
    private String triggerType;
    private String clientEvent;
    /**
     * Starts as the raw input object. In the HTMLEvent branch it is replaced by a parsed page
     * location, or by the target's own location when the trigger is the target.
     */
    private Object triggerPageLocation;
    private String hTMLEvent;
    private String scriptFunction;
    private String effect;
    private String duration;
    private String top;
    private String left;
    private String highlightColor;
    private String property;
    private String initialValue;
    private String finalValue;
    private String easing;
    /**
     * Defaults to true, so the element that receives the HTML event is also the one that is
     * animated unless this is turned off.
     */
    private boolean triggerIsTarget;
    /**
     * Holds the generated method name. At runtime, webAppAccess.callMethod on that name yields the
     * target element's client-side id.
     */
    private String getTargetID;
    private String getTriggerID;


    /**
     * Fields are read before any builder is invoked, because the scripts built below read them
     * through getEffectScript.
     */
    protected void handleConstruction() {
        super.handleConstruction();
    	name = builderInputs.getString(Constants.Name, null);
    	// An empty or missing name falls back to "Animation", which then prefixes all derived
    	// names.
    	if (StringUtil.isEmpty(name)) {
    		name="Animation";
    	}
        triggerType = builderInputs.getString(Constants.TriggerType, null);
        top = builderInputs.getString(Constants.Top, null);
        left = builderInputs.getString(Constants.Left, null);
        clientEvent = builderInputs.getString(Constants.ClientEvent, null);
        triggerPageLocation =  builderInputs.getObject(Constants.TriggerPageLocation, null);
        hTMLEvent = builderInputs.getString(Constants.HTMLEvent, null);
        scriptFunction = builderInputs.getString(Constants.ScriptFunction, null);
        effect = builderInputs.getString(Constants.Effect, null);
        duration = builderInputs.getString(Constants.Duration, null);
        highlightColor = builderInputs.getString(Constants.HighlightColor, null);
        property = builderInputs.getString(Constants.Property, null);
        initialValue = builderInputs.getString(Constants.InitialValue, null);
        finalValue = builderInputs.getString(Constants.FinalValue, null);
        easing = builderInputs.getString(Constants.Easing, null);
        triggerIsTarget = builderInputs.getBoolean(Constants.TriggerIsTarget, true);
        
        boolean fireCompletionEvent = builderInputs.getBoolean(Constants.FireCompletionEvent, false);
        String onComplete = builderInputs.getString(Constants.CompletionEventName, null);
        
        String onCompleteScript = "";
        
        // generateUniqueName keeps several animations in one application from colliding on these
        // method names.
        getTargetID = webApp.generateUniqueName(name + "GetTargetID");
        getTriggerID = webApp.generateUniqueName(name + "GetTriggerID");
        
        // Setup the target 
        UniqueClientSideID targetID = new UniqueClientSideID(builderCall, genContext);
        // The target ID is always registered at the builder's own page location, whatever the
        // trigger type.
        targetID.setName(getTargetID);
        targetID.setPageLocation(pageLocation);
        targetID.invokeBuilder();

        if (fireCompletionEvent) {
        	// With no event name given, the builder derives one from the animation name. It keeps
        	// appending the counter to the current candidate until no event declaration with that
        	// name exists.
        	if (StringUtil.isEmpty(onComplete)) {
        		onComplete = name + "OnComplete";
        		int i = 1;
        		while (EventDeclarationBuilder.getEventDeclarationGE(webApp,  onComplete) != null) {
        			onComplete = onComplete + i++;
        		}
        	}
        	EventDeclaration onCompleteEventElement = new EventDeclaration(builderCall, genContext);
        	onCompleteEventElement.setName(onComplete);
        	onCompleteEventElement.setEventName(onComplete);
        	// The regen ID is resolved again at request time through IDGenerator.getCurrentID.
        	// This lets the same call appear both in the event declaration prefix and in the JSP
        	// expression of the fire script.
        	String prefix = IDGenerator.getUniqueRegenID(webApp, onComplete);
        	String prefixCall = "com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + prefix + "\")";
            prefix = "${Java/" + prefixCall + "}";
            onCompleteEventElement.setClientSideEventPrefix(prefix);
            // The completion event is delivered only in the browser, never to the server.
            onCompleteEventElement.setClientSideDelivery(true);
            onCompleteEventElement.setServerDelivery(false);
            onCompleteEventElement.setArguments(XmlUtil.create("Arguments"));
            onCompleteEventElement.invokeBuilder();
            // The script fires the prefixed event on the client event bus with an empty payload.
            // It becomes the effect's onEnd callback, and handlePage adds the event-bus script it
            // needs.
            onCompleteScript = "wpf_event_bus.fire('<%= " + prefixCall + " %>" + onComplete + "', { })";
        }
        // A TriggerType outside the three handled values produces no trigger, leaving only the
        // target ID and any completion event.
        if ("HTMLEvent".equals(triggerType)) {
        	String script = "";
            if (!triggerIsTarget) {
            	try {
                    // The trigger location is parsed from the input only in this case. A parse
                    // failure aborts construction as a WrappedException.
                    triggerPageLocation  = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.TriggerPageLocation);
				} catch (PageLocationParseException pe) {
					throw new WrappedException(pe);
				}
                UniqueClientSideID triggerID = new UniqueClientSideID(builderCall, genContext);
                triggerID.setName(getTriggerID);
                triggerID.setPageLocation(triggerPageLocation);
                triggerID.invokeBuilder();
                // A separate trigger element needs its own unique ID. The effect locates the
                // target by the runtime id from the target method instead of the event source.
                script = getEffectScript(effect, "dojo.byId(" + "\"<%= webAppAccess.callMethod(\"" + getTargetID + "\") %>\")", onCompleteScript);
            } else {
                triggerPageLocation = pageLocation;
            	// Capturing "this" as "me" makes the element that raised the DOM event the
            	// animated node.
            	script = "var me = this; " + getEffectScript(effect, "me", onCompleteScript);
            }
            HTMLEventAction htmlEventAction = new HTMLEventAction(builderCall, genContext);
            htmlEventAction.setPageLocation(triggerPageLocation);
            htmlEventAction.setEventName(hTMLEvent);
            htmlEventAction.setActionType("Script");
            htmlEventAction.setScript(script);
            htmlEventAction.invokeBuilder();

        } else if ("ClientEvent".equals(triggerType)) {
	    	// Runs the effect when the named client event fires. The target is always looked up by
	    	// its runtime id.
	    	ClientEventHandler eventHandler = new ClientEventHandler(builderCall, genContext);
	    	eventHandler.setPageLocation(pageLocation);
	    	eventHandler.setEvent(clientEvent);
	    	eventHandler.setActionType("Script");
	    	String script = getEffectScript(effect, "dojo.byId(" + "\"<%= webAppAccess.callMethod(\"" + getTargetID + "\") %>\")", onCompleteScript);
	    	eventHandler.setScript(script);
	    	eventHandler.invokeBuilder();
        }  else if ("JavaScript".equals(triggerType)) {
        	ClientJavaScript jsElement = new ClientJavaScript(builderCall, genContext);
            // The function is inserted before the target location under the insert name
            // "<name>Script".
            PageLocation javaScriptLocation = PageLocationConstructor.addInsert(pageLocation, "Before", name + "Script");
            jsElement.setPageLocationType("Explicit");
            jsElement.setPageLocation(javaScriptLocation);
            jsElement.setScriptSourceType("Explicit");
            // The function name can be an indirect reference, so it is emitted as a JSP expression
            // and resolved when the page is rendered.
            String jsName = webApp.generateIndirectReference(scriptFunction, "String");
            String script = "\nfunction <%= " + jsName + "%>() {\n" +
            		getEffectScript(effect, "dojo.byId(" + "\"<%= webAppAccess.callMethod(\"" + getTargetID + "\") %>\")", onCompleteScript) + ";\n}\n";
            jsElement.setScript(script);
            jsElement.invokeBuilder();
        } 
    }

    /**
     * The event-bus script is referenced only when completion events are fired, since only then
     * does the generated code call wpf_event_bus.
     */
    protected void handlePage(Page page) {
        if (builderInputs.getBoolean(Constants.FireCompletionEvent, false)) {
            ScriptInserterBuilder.addScriptReference(webApp, page, AJAX.EVENT_BUS_JS_PATH);
        }
        super.handlePage(page);
    }

    /**
     * Builds a complete Dojo animation call ending in .play(). It reads top, left, highlightColor,
     * the property inputs, duration and easing from fields, and targetNode is inserted verbatim as
     * JavaScript.
     */
    protected String getEffectScript(String effect, String targetNode,  String onEndScript) { 
    	String effectName = null;
    	String property = null;
		String score = null;
		String endValue = null;
		if ("wipeIn".equals(effect)) {
			effectName = "dojo.fx.wipeIn";
		} else if ("wipeOut".equals(effect)) {
			effectName = "dojo.fx.wipeOut";
		} else if ("fadeOut".equals(effect)) {
			effectName = "dojo.fadeOut";
		} else if ("fadeIn".equals(effect)) {
			effectName = "dojo.fadeIn";
		} else if ("slideBy".equals(effect)) {
			effectName = "dojox.fx.slideBy";
		} else if (effect != null && effect.indexOf('.') > 0) {
			effectName = effect;
		}
    	// Highlight, animateProperty, a null effect and any unmatched name all fall back to
    	// dojo.animateProperty.
    	if (StringUtil.isEmpty(effectName)) {
    		effectName = "dojo.animateProperty";
    	}
    	String script = effectName + "({node: " + targetNode;
    	// Highlight animates the background color from HighlightColor, or from "#80ffe0" when none
    	// is set, with no end value.
    	if ("highlight".equals(effect)) {
    		property = "backgroundColor";
    		score = highlightColor;
    		if (StringUtil.isEmpty(score)) {
    			score = "#80ffe0";
    		} 
    	}
    	if ("slideBy".equals(effect)) {
    		// slideBy passes the Top and Left inputs straight into the call.
    		script = StringUtil.strcat(script, ", top: ", top, ", left: ", left);
    	} else if ("animateProperty".equals(effect)) {
    		// The qualified form is needed because the locals declared above shadow the fields of
    		// the same names.
    		property = DojoAnimationBuilder.this.property;
    		score = DojoAnimationBuilder.this.initialValue;
    		endValue = DojoAnimationBuilder.this.finalValue;
    	} 
    	// For example, highlight with no color yields "properties: { backgroundColor: {start:
    	// '#80ffe0'} }". The comma between start and end appears only when both are set.
    	if (!StringUtil.isEmpty(property)) {
    		script = script + ", properties: { " + property + ": {";
    	    if (!StringUtil.isEmpty(score)) {
    	        script = script + "start: '" + score + "'";
    	    }
    	    if (!StringUtil.isEmpty(endValue)) {
    	    	if (!StringUtil.isEmpty(score)) {
    	    		script = script + ", ";
    	    	}
    	        script = script + "end: '" + endValue + "'";
    	    }
    	    script = script + "} }";
    	}
    	// Property animations with no duration get "1000". This assignment overwrites the duration
    	// field, so it persists for later calls.
    	if (StringUtil.isEmpty(duration) && !StringUtil.isEmpty(property)) {
    		duration = "1000";
    	}
    	if (!StringUtil.isEmpty(duration)) {
    		script = script + ", duration: " + duration;
    	}
    	if (!StringUtil.isEmpty(easing)) {
    		script = script + ", easing: " + easing;
    	}
    	if (!StringUtil.isEmpty(onEndScript)) {
    		script = script + ", onEnd: function() { " + onEndScript + " }";
    	}
    	// Tracing highlight on target "me" with no duration, easing or onEnd gives
    	// "dojo.animateProperty({node: me, properties: { backgroundColor: {start: '#80ffe0'} },
    	// duration: 1000}).play()".
    	script = script + "}).play()";
    	return script;
    }
    
    /**
     * Reads the inputs directly rather than the fields, so the result does not depend on
     * handleConstruction having run.
     */
    @Override
    protected List getRequires()
    {
        List requiresList = new ArrayList();
        requiresList.add("dojo.fx");
        if ("slideBy".equals(builderInputs.getString(Constants.Effect, null))) {
            requiresList.add("dojox.fx");
        }
        String easing = builderInputs.getString(Constants.Easing, null);
        if (!StringUtil.isEmpty(easing)) {
            requiresList.add("dojox.fx.easing");
        }
        	
        String effect =  builderInputs.getString(Constants.Effect, null);
        
        // For example, the effect "my.fx.spin" adds the module "my.fx", the part before the last
        // dot.
        if (effect != null && effect.indexOf('.') > 0) {
        	requiresList.add(effect.substring(0, effect.lastIndexOf('.')));
        }
        return requiresList;
    }

}

/*
 * Drives the editor for a Dojo animation builder. initializeInputs looks up each input by name
 * into defs, trims the effect choices, and sets which inputs are visible; after that, every input
 * change reruns showHide. Visibility follows two selectors, the trigger type and the chosen
 * effect, plus two checkboxes, so only inputs relevant to the current choices are shown. defs must
 * be filled by initializeInputs before processInputChange runs, because showHide reads its fields.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class DojoAnimationCoordinator extends WebAppBaseCoordinator {

    /**
     * Holder for the input definitions. initializeInputs fills it, so later calls need no lookup
     * by name.
     */
    static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition pageLocation;
        DynamicBuilderInputDefinition triggerType;
        DynamicBuilderInputDefinition clientEvent;
        DynamicBuilderInputDefinition triggerPageLocation;
        DynamicBuilderInputDefinition hTMLEvent;
        DynamicBuilderInputDefinition scriptFunction;
        DynamicBuilderInputDefinition effect;
        DynamicBuilderInputDefinition duration;
        DynamicBuilderInputDefinition highlightColor;
        DynamicBuilderInputDefinition destinationPageLocation;
        DynamicBuilderInputDefinition destinationID;
        DynamicBuilderInputDefinition property;
        DynamicBuilderInputDefinition top;
        DynamicBuilderInputDefinition left;
        DynamicBuilderInputDefinition initialValue;
        DynamicBuilderInputDefinition finalValue;
        DynamicBuilderInputDefinition easing;
        DynamicBuilderInputDefinition triggerIsTarget;
        DynamicBuilderInputDefinition fireCompletionEvent;
        DynamicBuilderInputDefinition completionEventName;
        
    }
    
    InputDefinitions defs = new InputDefinitions(); 
    
    public String initializeInputs(boolean isFirstTime) {
        defs.name = context.findInputDefinition("Name");
        defs.pageLocation = context.findInputDefinition("PageLocation");
        defs.triggerType = context.findInputDefinition("TriggerType");
        defs.clientEvent = context.findInputDefinition("ClientEvent");
        defs.triggerPageLocation = context.findInputDefinition("TriggerPageLocation");
        defs.hTMLEvent = context.findInputDefinition("HTMLEvent");
        defs.scriptFunction = context.findInputDefinition("ScriptFunction");
        defs.effect = context.findInputDefinition("Effect");
        defs.duration = context.findInputDefinition("Duration");
        defs.highlightColor = context.findInputDefinition("HighlightColor");
        defs.destinationPageLocation = context.findInputDefinition("DestinationPageLocation");
        defs.destinationID = context.findInputDefinition("DestinationID");
        defs.property = context.findInputDefinition("Property");
        defs.top = context.findInputDefinition("Top");
        defs.left = context.findInputDefinition("Left");
        defs.initialValue = context.findInputDefinition("InitialValue");
        defs.finalValue = context.findInputDefinition("FinalValue");
        defs.easing = context.findInputDefinition("Easing");
        defs.triggerIsTarget = context.findInputDefinition("TriggerIsTarget");      
        defs.fireCompletionEvent = context.findInputDefinition("FireCompletionEvent");      
        defs.completionEventName = context.findInputDefinition("CompletionEventName");      
        
        // fixupEffectList runs on every initialization and rewrites the effect input's ListLabels
        // and ListData arguments.
        fixupEffectList();
        showHide();
        return null;
    }

    /**
     * A change to any input, whichever it is, recomputes visibility and returns true.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition input) {
        showHide();
        return true;
    }
    
    private void showHide() {
        defs.completionEventName.setVisible(defs.fireCompletionEvent.getBoolean());

        // getValue stores ClientEvent when the trigger type is empty. ClientEvent shows the client
        // event input, HTMLEvent shows the HTML event and trigger-is-target inputs, and JavaScript
        // shows the script function.
        String triggerType = getValue(defs.triggerType, "ClientEvent");
        
        defs.clientEvent.setVisible(triggerType.equals("ClientEvent"));
        
        defs.triggerIsTarget.setVisible(triggerType.equals("HTMLEvent"));
        // The trigger page location is needed only for an HTML event whose target is not the
        // trigger element itself.
        defs.triggerPageLocation.setVisible(triggerType.equals("HTMLEvent") && !defs.triggerIsTarget.getBoolean());
        defs.hTMLEvent.setVisible(triggerType.equals("HTMLEvent"));
        defs.scriptFunction.setVisible(triggerType.equals("JavaScript"));
        
        // An empty effect is stored as highlight. highlight shows the colour, and animateProperty
        // shows the property together with its initial and final values.
        String effect = getValue(defs.effect, "highlight");
        
        defs.highlightColor.setVisible(effect.equals("highlight"));
        defs.destinationPageLocation.setVisible(effect.equals("moveToLocation"));
        defs.destinationID.setVisible(effect.equals("moveToID"));
        defs.property.setVisible(effect.equals("animateProperty"));
        defs.initialValue.setVisible(effect.equals("animateProperty"));
        defs.finalValue.setVisible(effect.equals("animateProperty"));
        
        // The first getValue call already left a value in the effect input, so this call returns
        // it unchanged, and Top and Left show only for slideBy.
        effect = getValue(defs.effect, "slideBy");
        defs.top.setVisible(effect.equals("slideBy"));
        defs.left.setVisible(effect.equals("slideBy"));
    }

    /**
     * Returns def when the input is missing. An empty value is replaced by def and written back to
     * the input so the editor shows the default; for example, an empty Effect becomes highlight.
     */
    private String getValue(DynamicBuilderInputDefinition input, String def) {
        if (input == null) {
            return def;
        }
        
        String value = input.getString(); 
        if (StringUtil.isEmpty(value)) {
            value = def;
            input.setString(value);
        }
        
        return value;
    }
    
    //removes unsupported effects from the effect list's labels and data
    private void fixupEffectList() {

        // Splits ListLabels and ListData on commas and pairs them by index, dropping moveToID,
        // moveToLocation, show and hide. For example, data fadeIn,show,slideBy with labels
        // Fade,Show,Slide becomes fadeIn,slideBy and Fade,Slide. The loop runs over the label
        // count, so ListData needs at least as many entries.
        String forwardList = "";
        String reverseList = "";
        String comma = "";
        String[] listLabels = ((String)defs.effect.getArguments().get("ListLabels")).split(",");
        String[] listData = ((String)defs.effect.getArguments().get("ListData")).split(",");
        
        for (int i = 0; i < listLabels.length; ++i) {
            String data = listData[i];
            //exclude effects not offered by this builder
            if (data.equals("moveToID") || data.equals("moveToLocation") || data.equals("show") || data.equals("hide")) continue;
            reverseList += comma + data;
            forwardList += comma + listLabels[i];
            comma = ",";
        }
        
        // Both arguments are replaced on the input itself, so the trimmed list is what the editor
        // offers.
        defs.effect.setArgument("ListLabels", forwardList);
        defs.effect.setArgument("ListData", reverseList);
    }
}

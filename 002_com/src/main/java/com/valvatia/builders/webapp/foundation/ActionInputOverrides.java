package com.valvatia.builders.webapp.foundation;

import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Support for setting action builder inputs that will be used when actions
 * are declared.
 *
 */
public class ActionInputOverrides {
    public static final String ACTION_INPUT_OVERRIDES_PROPERTY =
            "valvatia.ActionBuilderInputOverrides";

    /**
     * Get the inputs to be added by existing action builders.
     * 
     * @param webApp  The current web application
     * @param actionName  The name of the action
     * @param create  Should the requested map be created if it doesn't exist?
     * @return  The current inputs to be added to action builders
     */
    public static Map<String, Object> getInputOverrides(WebApp webApp, String actionName, boolean create) {
        // The outer map is stored on the web app even when create is false. A plain lookup can
        // still return null.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> allOverrides = (Map) webApp.getProperty(ACTION_INPUT_OVERRIDES_PROPERTY);
        if (allOverrides == null) {
            allOverrides = new HashMap<String, Map<String, Object>>();
            webApp.putProperty(ACTION_INPUT_OVERRIDES_PROPERTY, allOverrides);
        }
        Map<String, Object> overrides = allOverrides.get(actionName);
        if (overrides == null && create) {
            overrides = new HashMap<String, Object>();
            allOverrides.put(actionName, overrides);
        }
        return overrides;
    }

    /**
     * Reset the inputs to be added by existing action builders.
     * 
     * @param webApp  The current web application
     * @param actionName  The name of the action
     * @param newOverrides  The new inputs to be added to match it
     * @return  The new inputs to be added to action builders for the action
     */
    public static Map<String, Object> setInputOverrides(
            WebApp webApp, String actionName, Map<String, Object> newOverrides) {
        Map<String, Object> overrides = getInputOverrides(webApp, actionName, true);
        // The same map instance is cleared and refilled, so earlier references see the new
        // contents. All previous overrides for the action are dropped.
        overrides.clear();
        overrides.putAll(newOverrides);
        return overrides;
    }

    /**
     * Make an action execute script rather than whatever the model action for
     * it currently is.
     * 
     * @param webApp  The current web application
     * @param actionName  The name of the action
     * @param script  The script to make the action execute
     * @return  The new inputs to be added to action builders for the action
     */
    public static Map<String, Object> setScriptOverride(WebApp webApp, String actionName, String script) {
        Map<String, Object> overrides = new HashMap<String, Object>();
        overrides.put("ActionType", "script");
        overrides.put("Script", script);
        // This replaces every earlier override for the action, for example a previous
        // EvalJavaScript override.
        return setInputOverrides(webApp, actionName, overrides);
    }

    /**
     * Make an action run-time generated script return a JavaScript value
     * that should be evaluated on the client.
     * 
     * @param webApp  The current web application
     * @param actionName  The name of the action
     * @return  The new inputs to be added to action builders for the action
     */
    public static Map<String, Object> setEvalReturnAsJavaScriptOverride(WebApp webApp, String actionName) {
        Map<String, Object> overrides = new HashMap<String, Object>();
        overrides.put("PostActionBehavior",
                "EvalJavaScript");
        // This replaces every earlier override for the action, including a script override set by
        // setScriptOverride.
        return setInputOverrides(webApp, actionName, overrides);
    }
}

/*
 * Records whether AJAX is enabled for the whole web application as a web-app property.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * Turns AJAX support on or off for the whole web application.
 */
public class GlobalAjaxEnablementBuilder implements WebAppBuilder {

    public interface Constants {
        String Enable = "Enable";
	}
	
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        boolean enable = builderInputs.getBoolean(Constants.Enable, false);
        // The flag is stored as the string "true" or "false", and a missing Enable input gives
        // "false".
        webApp.putProperty("valvatia.AJAX.enabled", Boolean.toString(enable));	
	}	
}

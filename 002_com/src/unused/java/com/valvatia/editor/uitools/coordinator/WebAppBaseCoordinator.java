package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.webapp.WebApp;

import java.util.List;

/**
 * Base for web application coordinators: it stores the context and input list and has no error
 * tracking.
 */
public class WebAppBaseCoordinator implements Coordinator {

    // input definitions for the property sheet
    protected List builderInputDefs;
    // coordinator context
    protected CoordinatorContext context;
    
    public WebAppBaseCoordinator() {
        super();
    }

	/**
	 * setContext is called to set the coordinator context during initialization.
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		this.context = context;
		this.builderInputDefs = builderInputDefs;
	}

	/**
	 * initializeInputs is called before the user is presented with the
	 * builder's input panel. Change the location of the input definitions
	 * in builderInputDefs, make inputs visible and invisible, and set the
	 * default value of initially visible inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		return null;
	}

	/**
	 * processInputChange is called after the user edits one of the property sheet
	 * input fields. Change the input definition contents based on the edited field.
	 * Returns true if any change has been made.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		return false;
	}

    /**
     * terminate is called after the user presses Ok or Apply.
     */
    public void terminate() {
    }
	
	public WebApp getWebApp() {
		// Requires setContext first; a null context throws NullPointerException.
		GenContainer genContainer = context.getGenContainer();
		GenElement element = genContainer.getRoot();
		// The child object under these names must be a WebApp; any other type fails the cast.
		WebApp webApp = (WebApp) element.getChildDomainObject("WebApp", "WebApp");
		return webApp;
	}
}

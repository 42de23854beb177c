package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ModelActionAccess;

/**
 * Implementation for the Model Action modifier builder.  This builder provides the ability for
 * a model to declare which actions on the model are available for public access.
 */
public class ModelActionAccessBuilder implements WebAppBuilder
{

	/**
	 * This interface defines string constants for the builder inputs
	 */
	public interface Constants
	{
		public static final String Name = "Name";
		public static final String PublicActions = "PublicActions";
	}


	/**
	 * This is the child element of each PublicActions entry that holds the action name.
	 */
	private static final String ACTION_NAME = "ActionName";
	
    /**
     * Default constructor.
     */
	public ModelActionAccessBuilder()
	{
	}
	
    /**
     * Registers each action listed in the PublicActions input as a model action.
     * @param builderEnvironment   The environment used to generate this call.
     * @param webApp         The WebApp object that represents the entire Web app.
     * @param builderCall    The builder call being processed.
     * @param builderInputs  The builder inputs object which provides access to all the
     *                       specified inputs.
     */
    public void doBuilderCall(GenContext builderEnvironment, WebApp webApp, BuilderCall builderCall,
                              BuilderInputs builderInputs)
    {
    	// A missing PublicActions input registers nothing.
    	IXml publicActionListElement = builderInputs.getXml(Constants.PublicActions, null);
    	if (publicActionListElement == null) return;
    	IXml publicActionElement = publicActionListElement.getFirstChildElement();
    	// Only the direct children of PublicActions are visited, in document order. An entry with
    	// a missing or empty ActionName is skipped, not treated as an error.
    	while (publicActionElement != null)
    	{
    		String actionName = publicActionElement.getText(ACTION_NAME);
    		if (actionName != null && actionName.length() > 0) 
    		    ModelActionAccess.addModelAction(webApp, actionName);
    		publicActionElement = publicActionElement.getNextSiblingElement();
    	}
    }


}

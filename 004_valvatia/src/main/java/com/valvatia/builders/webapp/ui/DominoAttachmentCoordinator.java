package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * This class controls some of the business logic of the component
 * It provides
 * 1. Populating the dynamic lookups based on user input changes
 * 2. dependencies between the inputs elements, such as altering state based on changes in other elements
 *  
 */
public class DominoAttachmentCoordinator extends DominoGenericCoordinator
{
    
    /**
     * Initializes inputs for a Builder.
     * @param isNewBuilderCall 
     *      true if this is a new builder call, false if an existing call is being edited.
     *
     * @return
     *      always null.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
    	super.initializeInputs(isNewBuilderCall);
    	String pageName = getInputString("DisplayPage");
    	// Fills the PageTag choices from the page already stored, so an edited call shows that
    	// page's tags without the page being chosen again.
    	setPageTagInputChoices("PageTag", pageName);

        return null;
    }
    
    /**
     * @return
     * true if the UI needs to be repainted
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
    {
        boolean uiChanged = super.processInputChange(changedInput);
        if("DisplayPage".equalsIgnoreCase(changedInput.getName()))
        {
        	String pageName = getInputString("DisplayPage");
        	// The result replaces the one from the base class, so the repaint flag here comes only
        	// from the tag refresh.
        	uiChanged = setPageTagInputChoices("PageTag", pageName);
        }
        return uiChanged;
    }


    /**
     * The method called by the framework when this builder dialogue closes for any reason.
     */
    public void terminate()
    {
        super.terminate();
    }
    
    protected boolean setPageTagInputChoices(String inputName, String pageName)
    {
    	boolean uichanged = false;
    	if (inputName != null && pageName != null)
    	{
    		WebAppUIHelper uiHelper = new WebAppUIHelper(getWebApp());
    		Collection namedElements = uiHelper.getNamedElementsOnPage(pageName);
    		if (namedElements != null)
    		{
	    		// Copied into a new list and stored as "listDataObject", because the third
	    		// argument is false.
	    		setInputChoices(inputName, new ArrayList(namedElements), false);
    		}	
    		// Reported as changed even when the page lookup returns null and the old choices stay
    		// in place.
    		uichanged = true;
    	}
    	return uichanged;
    }
}

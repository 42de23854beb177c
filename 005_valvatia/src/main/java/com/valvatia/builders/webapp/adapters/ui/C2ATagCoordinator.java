/*
 * Shows only the inputs that fit the chosen C2A tag type. A new builder gets a default namespace
 * and TagType "PBLink". updateControls runs on initialization and after every input change. It
 * reads TagType, turns it into five flags, and passes them to setVisible, which works out each
 * input's visibility from those flags.
 */
package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Coordinator that shows the inputs matching the selected tag type.
 * 
 */
public class C2ATagCoordinator extends WebAppBaseCoordinator 
{
	public String initializeInputs(boolean isNewBuilderCall) 
	{
		DynamicBuilderInputDefinition namespace;  
		DynamicBuilderInputDefinition tagTypeInput;
		
		if( isNewBuilderCall )
		{
	    	/* Set namespace value */
			namespace = context.findInputDefinition("C2ANamespace");
			namespace.setString("http://www.ibm.com/pb/models");
	    	
			/* Set tag type value */
			tagTypeInput = context.findInputDefinition("TagType");
			tagTypeInput.setString("PBLink");
		}
        // Runs for both new and existing builders, so visibility always matches the stored tag
        // type.
        updateControls();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
        updateControls();
		// Reports a change for every input, whichever one was edited.
		return true;
	}

	private void updateControls()
	{
		// Used when the TagType input is missing or holds null.
		String tagType = "PBLink";
		
		DynamicBuilderInputDefinition typeInput = context.findInputDefinition("TagType");
		if( typeInput!=null )
		{
			if( typeInput.getString()!=null )
			{
				tagType = typeInput.getString();
			}
		}

		if( "PBLink".equals(tagType) )
		{
			setVisible(false, false, true, false, false);
		}
		else if( "PBAction".equals(tagType) )
		{
			/* Clear the page location so the user re-selects a source page */
			DynamicBuilderInputDefinition input = context.findInputDefinition("PageLocation");
			// PageLocation is cleared on every call while PBAction is selected, including calls
			// triggered by unrelated input changes, and the flags below also hide it.
			input.setObject(null);
			setVisible(false, false, true, true, false);
		}
		else if( "C2AProperties".equals(tagType) )
		{
			setVisible(false, true, false, false, false);
		}
		else if( "C2ALiveText".equals(tagType) )
		{
			setVisible(false, false, false, false, true);
		}
		else
		{
			// Any unrecognised tag type is treated as the single-action layout.
			setVisible(true, false, false, false, false);
		}
	}
	
	/**
	 * Each input is visible when any flag it depends on is set. For example, PBLink passes (false,
	 * false, true, false, false), which leaves C2ANamespace, OutputDefinitions and PageLocation
	 * visible and hides the rest.
	 */
	private void setVisible( boolean singleAction, boolean multiAction, boolean pbLink, boolean pbAction, boolean c2aLiveText )
	{
		DynamicBuilderInputDefinition input;
		
		input = context.findInputDefinition("C2AOutputName");
		input.setVisible(singleAction || c2aLiveText);
		
		input = context.findInputDefinition("C2AInputTypeName");
		input.setVisible(singleAction);

		input = context.findInputDefinition("C2AOutputType");
		input.setVisible(singleAction);
		
		input = context.findInputDefinition("C2AOutputCaption");
		input.setVisible(singleAction || c2aLiveText);

		input = context.findInputDefinition("C2AOutputNamespace");
		input.setVisible(singleAction || c2aLiveText);
		
		input = context.findInputDefinition("C2ANamespace");
		input.setVisible(singleAction || pbLink);		
		
		input = context.findInputDefinition("C2ABroadcast");
		input.setVisible(singleAction);
		
		input = context.findInputDefinition("C2AGenerateMarkupWhenNested");
		input.setVisible(singleAction);

		input = context.findInputDefinition("Value");
		input.setVisible(singleAction || multiAction || c2aLiveText);

		input = context.findInputDefinition("C2ACaption");
		input.setVisible(multiAction);

		input = context.findInputDefinition("OutputDefinitions");
		input.setVisible(pbLink);

		input = context.findInputDefinition("PageLocation");
		// Inverted flag: PageLocation is visible for every tag type except PBAction.
		input.setVisible(!pbAction);

		// C2ADescription is never shown
		input = context.findInputDefinition("C2ADescription");
		input.setVisible(false);
	}

	public Object newInstance() 
	{
		// Returns a new coordinator for the editor to give its own context.
		return new C2ATagCoordinator();
	}
}

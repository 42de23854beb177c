/*
 * Keeps the action builder coordinator's behaviour but hides Form, EarlyArgumentEvaluation, Target
 * and BreakContainment after every initialization and input change, so anything the base class
 * shows among them is hidden again.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class RedirectActionCoordinator extends ActionBuilderCoordinator 
{
	public String initializeInputs(boolean isNewBuilderCall) 
	{
		String	rv = super.initializeInputs(isNewBuilderCall);
		hideInputs();
		return rv;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		boolean rv = super.processInputChange(changed);
		hideInputs();
		return rv;
	}

	private void hideInputs()
	{	
		String[] inputs = { "Form", "EarlyArgumentEvaluation", "Target", "BreakContainment" };

		for (int i=0; i<inputs.length; i++)
		{
			// Inputs not defined for this builder are skipped.
			DynamicBuilderInputDefinition def = context.findInputDefinition(inputs[i]);
	
			if (def != null)
				def.setVisible(false);			
		}
	}
}

/*
 * Fills the Localized_Resource input's choice list with the web app's localized resources each
 * time the builder editor initializes its inputs.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.List;

public class DataColumnCustomizerCoordinator extends WebAppBaseCoordinator
{
	/**
	 * Behaves the same for new and existing builder calls, since isNewBuilderCall is not read.
	 */
	public String initializeInputs(boolean isNewBuilderCall) 
	{
		setLocalizedResourceNames();	
      
      return null;
	}

	private void setLocalizedResourceNames()
	{
		List resources = LocalizedResourceBuilder.findLocalizedResources(getWebApp());
		DynamicBuilderInputDefinition fieldInput = context.findInputDefinition("Localized_Resource");
		fieldInput.setArgument("ListDataObject", resources);	
	}	
}

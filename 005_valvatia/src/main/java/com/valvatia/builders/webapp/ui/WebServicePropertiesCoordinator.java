/*
 * Fills in a default web-service namespace when none is set, using WebAppWSDL.URI_PREFIX followed
 * by the webapp's model name. Input changes are never handled here, and terminate does nothing.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.wsdl.WebAppWSDL;

public class WebServicePropertiesCoordinator extends WebAppBaseCoordinator
{

	public DynamicBuilderInputDefinition descriptionBuilderInput = null;
	public DynamicBuilderInputDefinition namespaceBuilderInput = null;

	// DynamicBuilderCoordinator implementation
	public String initializeInputs( boolean isNewBuilderCall )
	{
		descriptionBuilderInput = context.findInputDefinition( "Description" );
		namespaceBuilderInput = context.findInputDefinition( "Namespace" );
		String namespace = namespaceBuilderInput.getString();
		WebApp webApp = getWebApp();
		// An existing namespace is kept, and without a webapp it stays null.
		if (namespace == null && webApp != null )
		{
			namespace = WebAppWSDL.URI_PREFIX + webApp.getModelName();
			namespaceBuilderInput.setString( namespace );
		}

		return null;
	}

	public void terminate()
	{ 
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed )
	{
		// Returning false reports every input change as unhandled.
		return false;
	}

}

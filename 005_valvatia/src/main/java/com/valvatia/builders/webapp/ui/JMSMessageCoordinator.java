package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;

import java.util.Vector;

/**
 * Offers the WebApp's JMS Session builder names as the choices for the JMSSessionBuilder input.
 */
public class JMSMessageCoordinator extends WebAppBaseCoordinator
{
	private DynamicBuilderInputDefinition jmsSessionBIDef = null;
	
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// retrieve the input definitions of the builder dialog
		jmsSessionBIDef = context.findInputDefinition("JMSSessionBuilder");
		
		// retrieve the JMS Session builder names (if any) and set them on the argument
		WebApp webApp = getWebApp();
		Vector v = (Vector) webApp.getProperty("JMSSessionBuilderNames");
		// When the WebApp has no JMSSessionBuilderNames property, the list argument is left unset.
		if(v != null)
		{
			jmsSessionBIDef.setArgument("listDataObject", v);
		}
		
		return null;
	}
	
	public void terminate()
	{
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// No input change ever asks for a dialog refresh.
		return false;
	}

}

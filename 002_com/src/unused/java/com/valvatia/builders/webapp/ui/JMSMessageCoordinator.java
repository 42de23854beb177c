package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;

import java.util.Vector;

/**
 * Manages the JMS Message Builder
 */
public class JMSMessageCoordinator extends WebAppBaseCoordinator {

	private DynamicBuilderInputDefinition jmsSessionBIDef = null;

	/**
	 * Performs initialize inputs
	 */
	public String initializeInputs(boolean isNewBuilderCall) {

		// Session names come from the "JMSSessionBuilderNames" property on the WebApp. When it is
		// absent, the session list argument is left unchanged.
		jmsSessionBIDef = context.findInputDefinition("JMSSessionBuilder");

		WebApp webApp = getWebApp();
		Vector sessionNames = (Vector) webApp.getProperty("JMSSessionBuilderNames");
		
		if (sessionNames != null)
			jmsSessionBIDef.setArgument("listDataObject", sessionNames);
		
		return null;
	}

	/**
	 * Performs termination chores.
	 * No actions for the coordinator.
	 */
	public void terminate() {
	}

	/**
	 * Processes a coordinator value change event.
	 * Currently changing the inputs has no effect on the other inputs.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		return false;
	}
}

package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Manages the JMS Session Builder
 */
public class JMSSessionCoordinator extends WebAppBaseCoordinator {

	private DynamicBuilderInputDefinition jndiCredsBIDef = null;
	private DynamicBuilderInputDefinition connectionPasswordBIDef = null;
	
	/**
	 * Performs initialize inputs
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		
		jndiCredsBIDef = context.findInputDefinition("JNDICredentials");
		connectionPasswordBIDef = context.findInputDefinition("ConnectionPassword");

		return null;
	}

	/**
	 * Performs termination chores.
	 * Obfuscates the jndi and connection passwords
	 */
	public void terminate() {
				
		String val = jndiCredsBIDef.getString();
		// The "{obs}" prefix marks a value that is already obscured, so running terminate again
		// never obscures it twice. Null or empty values are stored unchanged.
		if (val != null && val.length() > 0 && !val.startsWith("{obs}"))
		{
			val = "{obs}" + BSConfig.obscurePropertyValue(val);
			jndiCredsBIDef.setString(val);
		}
		
		val = connectionPasswordBIDef.getString();
		if (val != null && val.length() > 0 && !val.startsWith("{obs}"))
		{
			val = "{obs}" + BSConfig.obscurePropertyValue(val);
			connectionPasswordBIDef.setString(val);
		}
	}

	/**
	 * Processes a coordinator value change event.
	 * Currently changing the inputs has no effect on the other inputs.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		return false;
	}
}

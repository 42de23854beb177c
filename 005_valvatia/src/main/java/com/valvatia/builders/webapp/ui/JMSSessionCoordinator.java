package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Stores the JNDI credentials and the connection password obscured, not as entered.
 */
public class JMSSessionCoordinator extends WebAppBaseCoordinator
{
	private DynamicBuilderInputDefinition jndiCredsBIDef = null;
	private DynamicBuilderInputDefinition connectionPasswordBIDef = null;

	public String initializeInputs(boolean isNewBuilderCall)
	{
		// retrieve the input definitions of the builder dialog
		jndiCredsBIDef = context.findInputDefinition("JNDICredentials");
		connectionPasswordBIDef = context.findInputDefinition("ConnectionPassword");
		
		return null;
	}
	
	public void terminate()
	{
		// obscure password when the dialog closes with "OK" AND don't do it if it's already obscured
		String val = jndiCredsBIDef.getString();
  		// The "{obs}" prefix marks a value that is already obscured, so closing the dialog again
  		// never obscures it twice. Null or empty values are stored unchanged.
  		if(val != null && val.length() > 0 && !val.startsWith("{obs}"))
  		{
			val = "{obs}" + BSConfig.obscurePropertyValue(val);
			jndiCredsBIDef.setString(val);
  		}

  		// obscure password when the dialog closes with "OK" AND don't do it if it's already obscured
  		val = connectionPasswordBIDef.getString();
  		if(val != null && val.length() > 0 && !val.startsWith("{obs}"))
  		{
			val = "{obs}" + BSConfig.obscurePropertyValue(val);
			connectionPasswordBIDef.setString(val);
  		}	
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		return false;
	}
}

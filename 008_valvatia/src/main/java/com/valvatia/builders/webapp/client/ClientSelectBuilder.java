package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.SelectBuilder;
import com.valvatia.util.StringUtil;

public class ClientSelectBuilder extends SelectBuilder
{

	/**
	* Build the code for building the select options
	* @param id The java code id of the SelectOptions object
	* @return The code for the Select Option builder
	*/
	protected String buildSelectOptionsCode(String id)
	{
		// The generated code looks up the client SelectOptions subclass by class name at run time
		// and casts it to the base SelectOptions type.
		String clsName = "(com.valvatia.methods.SelectOptions)com.valvatia.util.DynamicClassLoader.getClassInstance(\"com.valvatia.builders.webapp.client.methods.ClientSelectOptions\")"; //$NON-NLS-1$
		// For id "opts", this emits a scriptlet that opens a block and declares opts as that
		// instance.
		return StringUtil.strcat("<% { ", "com.valvatia.methods.SelectOptions", " ", id, " = ",clsName,"; %>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	/**
	* InstanceFactory new instance method
	* @return A new instance of the Client Select Builder
	*/
      public Object newInstance()
      {

            return new ClientSelectBuilder();
      }

}

/*
 * Fills the LoopVariable and CountVariable pick lists with the web app's variables, each list
 * carrying an empty entry at its front unless one is already present. terminate does nothing, and
 * the dump methods print input names and values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RepeatedRegionCoordinator extends WebAppBaseCoordinator
{
	public String initializeInputs(boolean isNewBuilderCall)
	{
		WebApp webApp = getWebApp();
		WebAppUIHelper helper = new WebAppUIHelper( webApp );

		String[] names = new String[]
		{
			"LoopVariable",
			"CountVariable",
		};

		for (int i=0; i<names.length; i++)
		{
			DynamicBuilderInputDefinition def = context.findInputDefinition(names[i]);
			// The variable list is fetched again for each input.
			List variables = helper.getVariables();

			// make sure the pick list offers an empty entry
			List pickList;
			// A list that already holds an empty entry is used as is; otherwise a new list is
			// built, e.g. variables [a, b] give ["", a, b].
			if ( variables.contains("") )
			{
				pickList = variables;
			}
			else
			{
				pickList = new ArrayList();
				pickList.add( "" );
				pickList.addAll( variables );
			}
			
			def.setArgument( "ListDataObject", pickList );
		}

		return null;
	}

	public void terminate()
	{
	}

	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
	{
		Object value = "null";
		// Type codes 2, 0, 1 and 3 use the boolean, string, XML and object getters; other types
		// print "null".
		if (def.getType() == 2)
		{
			value = new Boolean(def.getBoolean());
		}
		else if (def.getType() == 0)
		{
			value = def.getString();
		}
		else if (def.getType() == 1)
		{
			value = def.getXml();
		}
		else if (def.getType() == 3)
		{
			value = def.getObject();
		}

		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
	}

	public void dumpInputs(String debugMessage)
	{
		System.out.println(debugMessage);
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			dumpInput("  ", def);
		}
	}


}

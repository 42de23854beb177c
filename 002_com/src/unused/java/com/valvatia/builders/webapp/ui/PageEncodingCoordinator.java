/*
 * Shows the PageSettings input only when AllPages is off. When AllPages changes, it resets
 * PageSettings to the web app's default page settings from PageEncodingBuilder.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.PageEncodingBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

public class PageEncodingCoordinator extends WebAppBaseCoordinator
{

	public String initializeInputs(boolean bNewBuilderCall)
	{
		setVisibility();
		return null;
	}


	public boolean processInputChange(DynamicBuilderInputDefinition inputDef)
	{
		// Any failure while handling a change is reported through addError as a builder call
		// message, and the change still counts as handled.
		try
		{
			return handleInputChange( inputDef );
		}
		catch(Throwable t)
		{
			addError(t.getMessage());
			return true;
		}
	}

	private boolean handleInputChange(DynamicBuilderInputDefinition input)
		throws Exception
	{

		if (input == null)
		{
			return false;
		}

		// Only AllPages triggers the reset, but every non-null change re-runs setVisibility.
		if (input.getName().equals("AllPages"))
		{
			DynamicBuilderInputDefinition def = context.findInputDefinition("PageSettings");
			IXml pgs = PageEncodingBuilder.getDefaultPageSettings(getWebApp());
			if (def != null)
				def.setXml(pgs);
		}

		setVisibility();
		return true;
	}

	private void setVisibility()
	{
		DynamicBuilderInputDefinition allPgsDef = context.findInputDefinition("AllPages");
		boolean allPages = allPgsDef.getBoolean();
		DynamicBuilderInputDefinition def = context.findInputDefinition("PageSettings");
		def.setVisible(!allPages);
	}

	protected void addError(String msg)
	{
		context.getBuilderCall().addMessage(1, msg);
	}

}

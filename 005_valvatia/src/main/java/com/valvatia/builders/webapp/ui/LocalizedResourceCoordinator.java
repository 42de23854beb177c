package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/** Builder Coordinator for the Localized Resources Builder */
public class LocalizedResourceCoordinator extends WebAppBaseCoordinator
{
	private static final String LOCALE_KEY_VARIABLE = "LocaleKey";
	
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// For a new builder call, set the initial value of CreateVariableFromName to false.
		if (isNewBuilderCall)
		{
			DynamicBuilderInputDefinition typeDef = context.findInputDefinition("CreateVariableFromName");
			// The null check lets the dialog open without a CreateVariableFromName input.
			// LocaleKey has no such check, so that input must exist.
			if (typeDef != null)
				typeDef.setBoolean(false);
		}

		// Only show the LocaleKey input when it has a value.
		DynamicBuilderInputDefinition localeKeyDef = context.findInputDefinition(LOCALE_KEY_VARIABLE);
		String localeKey = localeKeyDef.getString();
		if (localeKey != null && !localeKey.equals(""))
		{
			localeKeyDef.setVisible(true);
		}
		else
		{
			localeKeyDef.setVisible(false);
		}
		
		return null;
	}
}

/*
 * Keeps the ResourceName input in step with Type. For "JAAS", ResourceName is hidden and an empty
 * value is filled with the literal text "null". For any other type it is shown, and that literal
 * is replaced by an empty string so the user starts with a blank field.
 */
package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Allows credential to be either pulled from Portal's JAAS cache or
 * from with a specified resource (container credential)
 */

public class WPSCredentialCoordinator extends WebAppBaseCoordinator
	{

	public String initializeInputs(boolean isNewBuilderCall)
		{
		updateInputs();
		return null;
		}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
		{
		// Only a Type change is handled; every other input returns false.
		if (changed.getName().equals("Type"))
			{
			updateInputs();
			return true;
			}
		return false;
		}

	private void updateInputs()
		{
		DynamicBuilderInputDefinition resource = context.findInputDefinition("ResourceName");
		DynamicBuilderInputDefinition type = context.findInputDefinition("Type");

		// A null or unknown Type counts as not JAAS, so ResourceName stays visible.
		if ("JAAS".equals(type.getString()))
			{
			resource.setVisible(false);
			String action = resource.getString();
			if (action == null || action.length() == 0)
				{
				resource.setString("null");
				}			
			}
		else
			{
			resource.setVisible(true);
			String action = resource.getString();
			if ("null".equals(action))
				{
				resource.setString(""); 
				}
			}
		}
	}

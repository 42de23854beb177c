package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.RadioButtonGroupBuilder;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the LookupTable choice list and the visibility of the manual option inputs in step with
 * the chosen lookup table.
 */
public class SelectRadioGroupCoordinator extends BaseHTMLCoordinator
{
	public String initializeInputs(boolean newlyCreated)
	{
		// Fills the LookupTable choices and applies their visibility before the base
		// initialization runs.
		initializeLookupTableInputs();
		
		return super.initializeInputs(newlyCreated);
	}

	public boolean  processInputChange(DynamicBuilderInputDefinition inputDef)
	{
		boolean rv = super.processInputChange(inputDef);
		// Ored in so that a LookupTable change reports true even when the base class reports no
		// change.
		rv |= hideShow(inputDef);
		return rv;
	}

	public void initializeLookupTableInputs()
	{
		DynamicBuilderInputDefinition inputDef = context.findInputDefinition("LookupTable");

		WebApp webApp = getWebApp();
		initializeLookupTableInput(webApp, inputDef);

		// update the visibility of the options inputs for the current lookup table
		hideShow(inputDef);
	}
	
	public static void initializeLookupTableInput(WebApp webApp, DynamicBuilderInputDefinition inputDef)
	{	
		List lookupTables = LookupTableBuilder.findLookupTables(webApp);
		inputDef.setVisible(true);
		
		String lookupTableName = inputDef.getString();
		// An empty or null value is stored as "None" so that it matches the first choice.
		if (lookupTableName == null || lookupTableName.length() == 0)
		{
			lookupTableName = "None";
			inputDef.setString(lookupTableName);
		}
		
		// get 2 lists of lookup tables.  One actually contains the names, and the other
		// contains the labels that the user will see on the screen
		List lookupTablesVisible = new ArrayList(lookupTables);
			
		// The two lists are paired by position. "None" and the manual label must both go at index
		// 0, and both lists must keep the same length and order.
		lookupTables.add(0, "None");
		lookupTablesVisible.add(0, RadioButtonGroupBuilder.STATICS.MANUAL_VISIBLE);
		// A saved name that is not in the model is appended to both lists with a warning label, so
		// the saved value stays selectable.
		if (!lookupTables.contains(lookupTableName))
		{
			lookupTables.add(lookupTableName);
			lookupTablesVisible.add(lookupTableName + UIRes.res("SelectRadioGroupCoordinator._(This_LookupTable_name_is_not_in_the_Model_!)_2"));
		}
		
		inputDef.setArgument("listDataObject", lookupTables);	
		inputDef.setArgument("listLabelsObject", lookupTablesVisible);			
	}
	
	public boolean hideShow(DynamicBuilderInputDefinition changedInput)
	{
		boolean rv = false;
		// Only a LookupTable change affects visibility. Any other input returns false.
		if (changedInput != null && changedInput.getName().equals("LookupTable"))
		{
			rv = true;
			String lutChosen = changedInput.getString();
			
			// If a real lut was chosen, we need to hide the options and selection
			if (lutChosen == null || lutChosen.length() == 0 || lutChosen.equalsIgnoreCase("None"))
			{
				safeSetVisible(STATICS.Options, true);			
				safeSetVisible("SelectionOptions", true);
				safeSetVisible("TextKey", true);
				safeSetVisible("ValueKey", true);
			}
			else
			{
				// a LUT was chosen, so hide out the options and selection input
				safeSetVisible(STATICS.Options, false);			
				safeSetVisible("SelectionOptions", false);
				safeSetVisible("TextKey", false);
				safeSetVisible("ValueKey", false);
			}
		}
		return rv;
	}
	
	interface STATICS extends RadioButtonGroupBuilder.STATICS
	{
		String Options = "Options";
	}
}

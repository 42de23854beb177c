/*
 * Controls which people-picker inputs show, driven by MultiSelection, ControlType and LookupTable.
 * initializeInputs fills the LookupTable pick list and applies the MultiSelection layout, and
 * processInputChange reapplies the matching layout when one of those three inputs changes. With
 * multi-selection off, Value is the only one of the managed inputs left shown; with it on,
 * ControlType chooses between a text field layout and a list layout.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.RadioButtonGroupBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

public class PeoplePickerCoordinator extends WebAppBaseCoordinator {
	/**
	 * Every time a new instance of this Coordinator class is created, this method is called.
	 * Descisions about what inputs you should show are made here, as well as [potentially]
	 * setting default values. As a convenience, call addInputsInitializer() on your
	 * BuilderInput object to set setting values for any inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{

		initializeLookupTableInputs();

		if (context.findInputDefinition("MultiSelection").getBoolean()){
			changeForMultiSelection(true);
		}
		else{
			changeForMultiSelection(false );
		}

		// remember to return null here, or you'll get unexpected results
		return null;
	}
	/**
	 * Builds parallel value and label lists for the LookupTable input; an empty current value is
	 * stored as "None".
	 */
	public void initializeLookupTableInputs()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition( "LookupTable" );

		WebApp webApp = getWebApp();
		List lookupTables = LookupTableBuilder.findLookupTables(webApp);

		String currentValue = def.getString();
		if (currentValue == null || currentValue.length() == 0)
		{
			currentValue = "None";
			def.setString( currentValue );
		}

		// The label list is copied before "None" is inserted, so both lists keep the same length
		// and index 0 pairs the value "None" with the manual label; e.g. tables [A, B] give values
		// [None, A, B] and labels [manual label, A, B].
		List visibleNames = new ArrayList(lookupTables);
		lookupTables.add(0, "None");
		visibleNames.add(0, RadioButtonGroupBuilder.STATICS.MANUAL_VISIBLE);

		def.setArgument( "listDataObject", lookupTables );
		def.setArgument( "listLabelsObject", visibleNames );
	}
	
	/**
	 * This method is called to inform the coordinator that the value of 
	 * one of its associated inputs has changed.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		// Starts from the base class answer and forces true only for the three inputs handled
		// below.
		boolean result = super.processInputChange(changed);
		if (changed != null && changed.getName().equals("LookupTable")){
			result = true;

			String value = changed.getString();
			// No table (empty, or "None" in any case) means options are entered by hand, so
			// Options, TextKey and ValueKey are shown; choosing a table hides them.
			if (value == null || value.length() == 0 || value.equalsIgnoreCase("None")){
				safeSetVisible("Options",true);
				safeSetVisible("TextKey",true);
				safeSetVisible("ValueKey",true);
			}
			else{
				safeSetVisible("Options",false);
				safeSetVisible("TextKey",false);
				safeSetVisible("ValueKey",false);
			}
		
		}
		else if (changed != null && changed.getName().equals("MultiSelection")){
			result = true;
			changeForMultiSelection (changed.getBoolean());
		}
		else if (changed != null && changed.getName().equals("ControlType")){
			result = true;
			changeForControlType(changed.getString());
		}
		return result;
	}
	

	/**
	 * A "textfield" control shows the delimiter and Value inputs instead of the list inputs. For
	 * any other control type the list inputs are shown only while MultiSelection is on; otherwise
	 * visibility is left as it is.
	 */
	private void changeForControlType(String controlType) {
			if (controlType.equals("textfield")){
				safeSetVisible("MultiResultDelimiter",true);
				safeSetVisible("Value",true);
				safeSetVisible("ListSize",false);
				safeSetVisible("LookupTable",false);
				safeSetVisible("Options",false);
				safeSetVisible("TextKey",false);
				safeSetVisible("ValueKey",false);
				safeSetVisible("RemoveDuplicateOptions",false);
			}
			else if (context.findInputDefinition("MultiSelection").getBoolean()){
				safeSetVisible("MultiResultDelimiter",false);			
				safeSetVisible("Value",false);
				safeSetVisible("ListSize",true);
				safeSetVisible("LookupTable",true);
				safeSetVisible("Options",true);
				safeSetVisible("TextKey",true);
				safeSetVisible("ValueKey",true);
				safeSetVisible("RemoveDuplicateOptions",true);
			}
	}
	private void changeForMultiSelection(boolean allowMultipleSelection) {
		// Read first so that the multi-selection branch can reapply the ControlType layout once
		// ControlType itself is shown.
		String controlType = context.findInputDefinition("ControlType").getString();
		
		if (allowMultipleSelection){
			safeSetVisible("ControlType",true);
			safeSetVisible("RequireEmail",true);
			changeForControlType(controlType);
		}
		else{
			safeSetVisible("RequireEmail",false);
			safeSetVisible("ControlType",false);
			safeSetVisible("MultiResultDelimiter",false);			
			safeSetVisible("ListSize",false);
			safeSetVisible("LookupTable",false);
			safeSetVisible("Options",false);
			safeSetVisible("TextKey",false);
			safeSetVisible("ValueKey",false);
			safeSetVisible("RemoveDuplicateOptions",false);
			safeSetVisible("Value",true);		
		 }

	}

}

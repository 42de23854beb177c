/*
 * Controls the defaults and visibility of the inputs of an incremental search builder.
 * initializeInputs fills an empty ComparisonType, with CaseInsensitive for a new call and
 * CaseSensitive for an existing one. showHide then shows or hides the picker, type, values and
 * comparison inputs from PickerType, LookupTable and FilterMode. Changes to those three inputs
 * rerun showHide, and other changes go to the base coordinator.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.IncrementalSearch;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

/**
 * Backing ui coordinator for building incremental search elements
 */
public class IncrementalSearchCoordinator extends WebAppBaseCoordinator {


	public String initializeInputs(boolean isNewBuilderCall) {
		DynamicBuilderInputDefinition comparisonTypeInput = context.findInputDefinition("ComparisonType");
		if (comparisonTypeInput != null && StringUtil.isEmpty(comparisonTypeInput.getString())) {
			if (isNewBuilderCall) {
				comparisonTypeInput.setString("CaseInsensitive");
			} else {
				comparisonTypeInput.setString("CaseSensitive");
			}
		}
		showHide();
		// The base initialization runs after showHide, and its result is returned unchanged.
		return super.initializeInputs(isNewBuilderCall);
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed != null && 
			(changed.getName().equals(STATICS.LookupTable) ||
			 changed.getName().equals(STATICS.FilterMode) ||
			 changed.getName().equals(STATICS.PickerType))) {
			 showHide();
			 return true;
		}
		return super.processInputChange(changed);
	}
	
	/**
	 * An absent or empty PickerType counts as Select, which hides every picker-specific input.
	 * Custom and Table both count as advanced; for example Table shows PickerWidth, PickerHeight
	 * and both event argument inputs, but not PickerUpdateAction.
	 */
	protected void showHide() {
		//Get PickerType
		DynamicBuilderInputDefinition pickerTypeInput = context.findInputDefinition(STATICS.PickerType);	
		String pickerType = null;
		if (pickerTypeInput == null || StringUtil.isEmpty(pickerType = pickerTypeInput.getString())) {
			pickerType = "Select";
		}
		boolean customPicker = pickerType.equals("Custom");
		boolean tablePicker = pickerType.equals("Table");
		boolean advancedPicker = customPicker || tablePicker;
		
		safeSetVisible("PickerUpdateAction", customPicker);
		safeSetVisible("EnableDataPaging", false);
		safeSetVisible("PickerWidth", advancedPicker);
		safeSetVisible("PickerHeight", advancedPicker);
		safeSetVisible("AdditionalEventArgumentName", advancedPicker);
		safeSetVisible("AdditionalEventArgumentValue", tablePicker);
	
		DynamicBuilderInputDefinition typeInput = context.findInputDefinition(STATICS.XMLType);
		if (typeInput != null) {
			typeInput.setVisible(advancedPicker);
			// XMLType is required exactly when it is shown.
			typeInput.setRequired(advancedPicker);
		}
		// EnableDataPaging is forced off, as well as hidden above, on every call.
		DynamicBuilderInputDefinition enablePagingInput = context.findInputDefinition(STATICS.EnableDataPaging);
		if (enablePagingInput != null) {
			enablePagingInput.setBoolean(false);
			// let the coordinator react to the changed paging input
			((Coordinator)context).processInputChange(enablePagingInput);
		}
		
		//Values inputs are only shown when no lookup table is used
		DynamicBuilderInputDefinition lutInput = context.findInputDefinition(STATICS.LookupTable);
		// Without a LookupTable input the values and comparison inputs below keep their current
		// state.
		if (lutInput == null)
			return;
		String lookupTable = lutInput.getString();
		// A null table, or None in any case, counts as no table; Values then becomes visible and
		// required.
		boolean lookupTableUsed = (lookupTable!=null && (!lookupTable.equalsIgnoreCase("None")));

		DynamicBuilderInputDefinition valuesInput = context.findInputDefinition(STATICS.Values);
		valuesInput.setVisible(!lookupTableUsed);
		valuesInput.setRequired(!lookupTableUsed);
		DynamicBuilderInputDefinition valueElementInput = context.findInputDefinition(STATICS.ValueElement);
		valueElementInput.setVisible(!lookupTableUsed);

		// Show/hide the Comparison Type input
		DynamicBuilderInputDefinition filterModeInput = context.findInputDefinition(STATICS.FilterMode);
		DynamicBuilderInputDefinition comparisonTypeInput = context.findInputDefinition(STATICS.ComparisonType);
		if (filterModeInput != null && comparisonTypeInput != null) {
			String filterMode = filterModeInput.getString();
			// ComparisonType is shown for any non-null FilterMode other than None.
			boolean showComparisonType = filterMode != null && !filterMode.equals("None");
			comparisonTypeInput.setVisible(showComparisonType);
		}
	}

	/**
	 * The input names of the incremental search builder, with Values and ValueElement.
	 */
	private interface STATICS extends IncrementalSearch.BuilderStaticValues {
	  public static final String Values="Values";
	  public static final String ValueElement="ValueElement";
	}
}

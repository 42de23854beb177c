package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Designtime control that controls authoring/generation specificaly for row count algorithm
 * 
 */
public class RowCountSelector extends BaseBuilderAPI {
	
	/**
	 * Input names and allowed values for the row count selector.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.RowCountSelector";
		/** method for counting number of rows */
		public static final String RowCountCalculation = "RowCountCalculation";
		/**
		 * Allowed values for RowCountCalculation. Per the comment below, RowCountCustomValue only
		 * applies when Custom is chosen.
		 */
		public static final String RCCVAL_Auto = "Auto";
		public static final String RCCVAL_Unspecified = "Unspecified";
		public static final String RCCVAL_Custom = "Custom";
		/** If set with the Custom value of RowCountCalculation, then the value for the custom value */
		public static final String RowCountCustomValue = "RowCountCustomValue";
	}

	public String getRowCountCalculation() {
		return builderInputs.getString(BuilderStaticValues.RowCountCalculation, null);
	}
	
	public void setRowCountCalculation(String argValue) {
		setStringInput(BuilderStaticValues.RowCountCalculation, argValue);
	}
	
	/**
	 * The custom count is stored as a string and is not parsed here.
	 */
	public String getRowCountCustomValue() {
		return builderInputs.getString(BuilderStaticValues.RowCountCustomValue, null);
	}
	
	public void setRowCountCustomValue(String argValue) {
		setStringInput(BuilderStaticValues.RowCountCustomValue, argValue);
	}
	
	/**
	 * Constructor(s)
	 */
	public RowCountSelector(BuilderCall parent, GenContext context) {
		super(parent, context, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
		});
	}
	
	/**
	 * No defaults are set, so both getters return null until values are given.
	 */
	@Override
	public void initializeBuilderInputs() {
	}

}

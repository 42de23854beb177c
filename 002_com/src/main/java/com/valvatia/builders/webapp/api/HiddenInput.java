/*
 * Typed facade over one builder call's inputs for a hidden page field. Each getter reads a named
 * entry from the inherited builderInputs store, and each setter writes through the matching
 * inherited setXxxInput helper. The key strings come from the nested BuilderStaticValues
 * interface. The constructor binds the object to its parent call, its generation context and its
 * builder definition id, and marks no input as required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class HiddenInput extends BaseBuilderAPI implements PageElementBuilderAPI {

	public String getName() {
		return builderInputs.getString(HiddenInput.BuilderStaticValues.Name,null);
	}

	public void setName(String value) {
		this.setStringInput(HiddenInput.BuilderStaticValues.Name, value);
	}

	public Object getPageLocation() {
		return builderInputs.getObject(HiddenInput.BuilderStaticValues.PageLocation,null);
	}

	public void setPageLocation(Object value) {
		this.setObjectInput(HiddenInput.BuilderStaticValues.PageLocation, value);
	}

	public String getValue() {
		return builderInputs.getString(HiddenInput.BuilderStaticValues.Value,null);
	}

	public void setValue(String value) {
		this.setStringInput(HiddenInput.BuilderStaticValues.Value, value);
	}

	/**
	 * Reads false when the input was never set, because initializeBuilderInputs below stores
	 * nothing.
	 */
	public boolean getAlsoDisplayValue() {
		return builderInputs.getBoolean(HiddenInput.BuilderStaticValues.AlsoDisplayValue,false);
	}

	public void setAlsoDisplayValue(boolean value) {
		this.setBooleanInput(HiddenInput.BuilderStaticValues.AlsoDisplayValue, value);
	}

	public HiddenInput(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	public void initializeBuilderInputs() {
	}
	
	/**
	 * Keys shared by the getters and setters; changing one string changes which stored input both
	 * accessors reach.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId="com.valvatia.builders.webapp.HiddenInputBuilder";
		public static final String Name="Name";
		public static final String PageLocation="PageLocation";
		public static final String Value="Value";
		public static final String AlsoDisplayValue="AlsoDisplayValue";
	}

}

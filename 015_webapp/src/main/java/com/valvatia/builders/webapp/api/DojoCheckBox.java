/*
 * Exposes the inputs of a checkbox builder call as string getters and setters over the inherited
 * builderInputs store, keyed by BuilderStaticValues, each reading back null when unset. The
 * constructor binds the call to BuilderDefId with no required inputs, and initializeBuilderInputs
 * then seeds the value-related defaults as the strings "true" and "false".
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class DojoCheckBox extends BaseBuilderAPI implements PageElementBuilderAPI
{

	public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
	public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

	/**
	 * PageLocation is untyped; the String overload uses setStringInput and the Object overload
	 * setObjectInput, under one key.
	 */
	public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
	public void setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
	public void setPageLocation(String value) { setStringInput(BuilderStaticValues.PageLocation, value); }

	public String getText() { return builderInputs.getString(BuilderStaticValues.Text, null); }
	public void setText(String value) { setStringInput(BuilderStaticValues.Text, value); }

	/**
	 * DefaultValue, Value, CheckedValue and UncheckedValue are all strings. The defaults map
	 * checked to "true" and unchecked to "false", with the default value "false", so a fresh
	 * checkbox starts in the unchecked value.
	 */
	public String getDefaultValue() { return builderInputs.getString(BuilderStaticValues.DefaultValue, null); }
	public void setDefaultValue(String value) { setStringInput(BuilderStaticValues.DefaultValue, value); }

	public String getValue() { return builderInputs.getString(BuilderStaticValues.Value, null); }
	public void setValue(String value) { setStringInput(BuilderStaticValues.Value, value); }

	public String getCheckedValue() { return builderInputs.getString(BuilderStaticValues.CheckedValue, null); }
	public void setCheckedValue(String value) { setStringInput(BuilderStaticValues.CheckedValue, value); }

	public String getUncheckedValue() { return builderInputs.getString(BuilderStaticValues.UncheckedValue, null); }
	public void setUncheckedValue(String value) { setStringInput(BuilderStaticValues.UncheckedValue, value); }

	/**
	 * Stored as the text "false" by default, not as a boolean; no boolean accessor exists for it.
	 */
	public String getRenderDisabled() { return builderInputs.getString(BuilderStaticValues.RenderDisabled, null); }
	public void setRenderDisabled(String value) { setStringInput(BuilderStaticValues.RenderDisabled, value); }

	public String getDynamicControlName() { return builderInputs.getString(BuilderStaticValues.DynamicControlName, null); }
	public void setDynamicControlName(String value) { setStringInput(BuilderStaticValues.DynamicControlName, value); }

	public String getOverrideDojoType() { return builderInputs.getString(BuilderStaticValues.OverrideDojoType, null); }
	public void setOverrideDojoType(String value) { setStringInput(BuilderStaticValues.OverrideDojoType, value); }

	/**
	 * Binds the call and context to BuilderDefId and registers an empty array of required input
	 * names, so none is marked required.
	 */
	public DojoCheckBox(BuilderCall call, GenContext context)
	{
		super(call, context, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Only these four inputs get defaults; Name, PageLocation, Text, Value, DynamicControlName and
	 * OverrideDojoType still read null afterwards.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		setDefaultValue("false");
		setCheckedValue("true");
		setUncheckedValue("false");
		setRenderDisabled("false");
	}

	/**
	 * Input-name keys shared by the accessors; unlike the other builders, no choice constants are
	 * listed for these inputs.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Definition id passed to the base class by the constructor.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.webapp.DojoCheckBoxBuilder";

		// Inputs
		public final static String Name = "Name";
		public final static String PageLocation = "PageLocation";
		public final static String Text = "Text";
		public final static String DefaultValue = "DefaultValue";
		public final static String Value = "Value";
		public final static String CheckedValue = "CheckedValue";
		public final static String UncheckedValue = "UncheckedValue";
		public final static String RenderDisabled = "RenderDisabled";
		public final static String DynamicControlName = "DynamicControlName";
		public final static String OverrideDojoType = "OverrideDojoType";
	}
}

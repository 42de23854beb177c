/*
 * Wraps the single check box builder definition as typed properties over the inherited
 * builderInputs store, and implements PageElementBuilderAPI. Getters read by name and setters
 * write through the inherited helper for their type. AdditionalAttributes is IXml, PageLocation is
 * Object, and every other input, including the true and false values, is a string.
 * initializeBuilderInputs writes the starting default, checked, unchecked and disabled values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class CheckBox
	extends com.valvatia.builders.BaseBuilderAPI
	implements com.valvatia.builders.PageElementBuilderAPI
{

	public interface BuilderStaticValues {
		
		public static final String BuilderDefId = "com.valvatia.builders.webapp.CheckBoxBuilder";
		

		public static final String Name = "Name";
		
		public static final String PageLocation = "PageLocation";
		
		public static final String Text = "Text";
		
		/**
		 * DefaultValue, CheckedValue, UncheckedValue and RenderDisabled all hold text such as
		 * "true" or "false", not Java booleans.
		 */
		public static final String DefaultValue = "DefaultValue";
		
		public static final String Value = "Value";
		
		public static final String CheckedValue = "CheckedValue";
		
		public static final String UncheckedValue = "UncheckedValue";
		
		public static final String RenderDisabled = "RenderDisabled";
		
		public static final String AdditionalAttributes = "AdditionalAttributes";
		
		public static final String DynamicControlName = "DynamicControlName";
	}
	
	public java.lang.String getName()
	{
		
		return
			builderInputs.getString("Name", null);
		
		
	}
	public void setName(java.lang.String value)
	{
		
		setStringInput("Name", value);
	}
	public java.lang.Object getPageLocation()
	{
		
		return
			builderInputs.getObject("PageLocation", null);
		
		
	}
	public void setPageLocation(java.lang.Object value)
	{
		
		setObjectInput("PageLocation", value);
	}
	public java.lang.String getText()
	{
		
		return
			builderInputs.getString("Text", null);
		
		
	}
	public void setText(java.lang.String value)
	{
		
		setStringInput("Text", value);
	}
	public java.lang.String getDefaultValue()
	{
		
		return
			builderInputs.getString("DefaultValue", null);
		
		
	}
	public void setDefaultValue(java.lang.String value)
	{
		
		setStringInput("DefaultValue", value);
	}
	public java.lang.String getValue()
	{
		
		return
			builderInputs.getString("Value", null);
		
		
	}
	public void setValue(java.lang.String value)
	{
		
		setStringInput("Value", value);
	}
	public java.lang.String getCheckedValue()
	{
		
		return
			builderInputs.getString("CheckedValue", null);
		
		
	}
	public void setCheckedValue(java.lang.String value)
	{
		
		setStringInput("CheckedValue", value);
	}
	public java.lang.String getUncheckedValue()
	{
		
		return
			builderInputs.getString("UncheckedValue", null);
		
		
	}
	public void setUncheckedValue(java.lang.String value)
	{
		
		setStringInput("UncheckedValue", value);
	}
	/**
	 * The getter returns a String, so code testing it must compare text. For example, after
	 * initializeBuilderInputs it returns "false", not the boolean false.
	 */
	public java.lang.String getRenderDisabled()
	{
		
		return
			builderInputs.getString("RenderDisabled", null);
		
		
	}
	public void setRenderDisabled(java.lang.String value)
	{
		
		setStringInput("RenderDisabled", value);
	}
	/**
	 * AdditionalAttributes is kept as an IXml tree through getXml and setXmlInput.
	 */
	public IXml getAdditionalAttributes()
	{
		
		return
			builderInputs.getXml("AdditionalAttributes", null);
		
		
	}
	public void setAdditionalAttributes(IXml value)
	{
		
		setXmlInput("AdditionalAttributes", value);
	}
	public java.lang.String getDynamicControlName()
	{
		
		return
			builderInputs.getString("DynamicControlName", null);
		
		
	}
	public void setDynamicControlName(java.lang.String value)
	{
		
		setStringInput("DynamicControlName", value);
	}
	/**
	 * The constructor passes CheckBoxGroup's own BuilderDefId and registers an empty list of
	 * required inputs.
	 */
	public CheckBox(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		
		setRequiredInputNames(new String[]{
			
		});
		
	
	}
	
	/**
	 * Writes four string defaults. The default value "false" equals the unchecked value, so an
	 * untouched box starts out matching the unchecked state.
	 */
	public void initializeBuilderInputs()
	{
		
		setDefaultValue("false");
		
		setCheckedValue("true");
		
		setUncheckedValue("false");
		
		setRenderDisabled("false");
		
	}
}

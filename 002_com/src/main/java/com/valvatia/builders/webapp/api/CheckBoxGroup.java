/*
 * Wraps the check box group builder definition as typed properties over the inherited
 * builderInputs store. PageLocation is Object and every other input is a string, including the
 * lists of default and selected values. The constructor registers no required inputs.
 * initializeBuilderInputs writes the data format, the orientation and the checked and unchecked
 * strings.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class CheckBoxGroup
	extends com.valvatia.builders.BaseBuilderAPI
{

	public interface BuilderStaticValues {
		
		public static final String BuilderDefId = "com.valvatia.builders.webapp.CheckBoxGroupBuilder";
		

		public static final String Name = "Name";
		
		public static final String PageLocation = "PageLocation";
		
		/**
		 * DefaultValues and SelectedValues are each a single string, not a list type.
		 */
		public static final String DefaultValues = "DefaultValues";
		
		/**
		 * ValueKey and TextKey are stored as plain strings, like the other non-location inputs.
		 */
		public static final String ValueKey = "ValueKey";
		
		public static final String TextKey = "TextKey";
		
		public static final String SelectedValues = "SelectedValues";
		
		/**
		 * These values contain spaces, so a stored DataFormat must match "Selected Value List" or
		 * "Value State List" exactly, spaces included.
		 */
		public static final String DataFormat = "DataFormat";
		public static final String DFVAL_SelectedValueList = "Selected Value List";
		public static final String DFVAL_ValueStateList = "Value State List";
		
		/**
		 * Values for Orientation. The default written is "vertical".
		 */
		public static final String Orientation = "Orientation";
		public static final String OrientationVAL_vertical = "vertical";
		public static final String OrientationVAL_horizontal = "horizontal";
		
		/**
		 * CheckedValue and UncheckedValue hold text such as "true" and "false", not Java booleans.
		 */
		public static final String CheckedValue = "CheckedValue";
		
		public static final String UncheckedValue = "UncheckedValue";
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
	public java.lang.String getDefaultValues()
	{
		
		return
			builderInputs.getString("DefaultValues", null);
		
		
	}
	public void setDefaultValues(java.lang.String value)
	{
		
		setStringInput("DefaultValues", value);
	}
	public java.lang.String getValueKey()
	{
		
		return
			builderInputs.getString("ValueKey", null);
		
		
	}
	public void setValueKey(java.lang.String value)
	{
		
		setStringInput("ValueKey", value);
	}
	public java.lang.String getTextKey()
	{
		
		return
			builderInputs.getString("TextKey", null);
		
		
	}
	public void setTextKey(java.lang.String value)
	{
		
		setStringInput("TextKey", value);
	}
	public java.lang.String getSelectedValues()
	{
		
		return
			builderInputs.getString("SelectedValues", null);
		
		
	}
	public void setSelectedValues(java.lang.String value)
	{
		
		setStringInput("SelectedValues", value);
	}
	public java.lang.String getDataFormat()
	{
		
		return
			builderInputs.getString("DataFormat", null);
		
		
	}
	public void setDataFormat(java.lang.String value)
	{
		
		setStringInput("DataFormat", value);
	}
	public java.lang.String getOrientation()
	{
		
		return
			builderInputs.getString("Orientation", null);
		
		
	}
	public void setOrientation(java.lang.String value)
	{
		
		setStringInput("Orientation", value);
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
	 * The constructor passes this class's BuilderDefId to the base class and writes no input
	 * values.
	 */
	public CheckBoxGroup(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		
		setRequiredInputNames(new String[]{
			
		});
		
	
	}
	
	/**
	 * Writes four starting values. Name, PageLocation, DefaultValues, ValueKey, TextKey and
	 * SelectedValues are left unset.
	 */
	public void initializeBuilderInputs()
	{
		
		// The literal "Selected Value List" equals DFVAL_SelectedValueList, spaces included.
		setDataFormat("Selected Value List");
		
		setOrientation("vertical");
		
		// These are the same "true" and "false" strings that CheckBox writes as its defaults.
		setCheckedValue("true");
		
		setUncheckedValue("false");
		
	}
}

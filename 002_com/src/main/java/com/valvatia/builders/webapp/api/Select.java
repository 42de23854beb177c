/*
 * Holds the inputs of the builder call named by BuilderDefId, and implements PageElementBuilderAPI
 * so it can be passed wherever that interface is expected. Each setter stores its value under a
 * BuilderStaticValues key using the typed setter that matches its getter: strings, booleans, one
 * IXml and one untyped Object. The constructor binds the id with no required inputs, and
 * initializeBuilderInputs seeds three boolean flags.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Select extends BaseBuilderAPI implements PageElementBuilderAPI
{
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SelectBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String LookupTable = "LookupTable";
		public static final String Options = "Options";
		public static final String Multiple = "Multiple";
		public static final String SelectedValues = "SelectedValues";
		public static final String Value = "Value";
		public static final String ValueKey = "ValueKey";
		public static final String TextKey = "TextKey";
		public static final String RetainOptions = "RetainOptions";
		public static final String RemoveDuplicateOptions = "RemoveDuplicateOptions";
		public static final String HTMLAttributes = "HTMLAttributes";
	}

	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	public void setName(String Name_val)
	{
		setStringInput(BuilderStaticValues.Name, Name_val);
	}

	/**
	 * PageLocation is typed as Object on both sides, so nothing here checks what kind of value is
	 * passed, and callers must cast what this returns.
	 */
	public Object getPageLocation()
	{
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}

	public void setPageLocation(Object PageLocation_val)
	{
		setObjectInput(BuilderStaticValues.PageLocation, PageLocation_val);
	}

	/**
	 * LookupTable and Options are separate string inputs, and this class does not check whether
	 * one, both or neither is set.
	 */
	public String getLookupTable()
	{
		return builderInputs.getString(BuilderStaticValues.LookupTable, null);
	}

	public void setLookupTable(String LookupTable_val)
	{
		setStringInput(BuilderStaticValues.LookupTable, LookupTable_val);
	}

	public String getOptions()
	{
		return builderInputs.getString(BuilderStaticValues.Options, null);
	}

	public void setOptions(String Options_val)
	{
		setStringInput(BuilderStaticValues.Options, Options_val);
	}

	public boolean getMultiple()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Multiple, false);
	}

	public void setMultiple(boolean Multiple_val)
	{
		setBooleanInput(BuilderStaticValues.Multiple, Multiple_val);
	}

	/**
	 * SelectedValues is a single string even when Multiple is true; this class does not decide how
	 * several values are packed into it.
	 */
	public String getSelectedValues()
	{
		return builderInputs.getString(BuilderStaticValues.SelectedValues, null);
	}

	public void setSelectedValues(String SelectedValues_val)
	{
		setStringInput(BuilderStaticValues.SelectedValues, SelectedValues_val);
	}

	public String getValue()
	{
		return builderInputs.getString(BuilderStaticValues.Value, null);
	}

	public void setValue(String Value_val)
	{
		setStringInput(BuilderStaticValues.Value, Value_val);
	}

	/**
	 * ValueKey and TextKey are read independently, and nothing here requires them to be set
	 * together.
	 */
	public String getValueKey()
	{
		return builderInputs.getString(BuilderStaticValues.ValueKey, null);
	}

	public void setValueKey(String ValueKey_val)
	{
		setStringInput(BuilderStaticValues.ValueKey, ValueKey_val);
	}

	public String getTextKey()
	{
		return builderInputs.getString(BuilderStaticValues.TextKey, null);
	}

	public void setTextKey(String TextKey_val)
	{
		setStringInput(BuilderStaticValues.TextKey, TextKey_val);
	}

	/**
	 * Falls back to false while initializeBuilderInputs writes true, so the result depends on
	 * whether that method ran before the read.
	 */
	public boolean getRetainOptions()
	{
		return builderInputs.getBoolean(BuilderStaticValues.RetainOptions, false);
	}

	public void setRetainOptions(boolean RetainOptions_val)
	{
		setBooleanInput(BuilderStaticValues.RetainOptions, RetainOptions_val);
	}

	/**
	 * Falls back to false, which matches the value initializeBuilderInputs writes.
	 */
	public boolean getRemoveDuplicateOptions()
	{
		return builderInputs.getBoolean(BuilderStaticValues.RemoveDuplicateOptions, false);
	}

	public void setRemoveDuplicateOptions(boolean RemoveDuplicateOptions_val)
	{
		setBooleanInput(BuilderStaticValues.RemoveDuplicateOptions, RemoveDuplicateOptions_val);
	}

	/**
	 * Returns the stored IXml whole, or null when nothing was set.
	 */
	public IXml getHTMLAttributes()
	{
		return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
	}

	public void setHTMLAttributes(IXml HTMLAttributes_val)
	{
		setXmlInput(BuilderStaticValues.HTMLAttributes, HTMLAttributes_val);
	}

	public Select(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input is declared required and each getter may return its
		// fallback.
		setRequiredInputNames(new String[] { });
	}

	/**
	 * Of the three flags written here, only RetainOptions differs from its getter's fallback.
	 */
	public void initializeBuilderInputs()
	{
		setMultiple(false);
		setRetainOptions(true);
		setRemoveDuplicateOptions(false);
	}
}

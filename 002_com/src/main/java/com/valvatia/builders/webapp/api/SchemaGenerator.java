/*
 * Holds the six inputs of the builder call named by BuilderDefId as typed accessors over the
 * inherited builderInputs store, each keyed by a string in BuilderStaticValues. The constructor
 * binds the id and requires no input. initializeBuilderInputs seeds the two boolean flags and the
 * namespace prefix, and leaves Name, SampleData and TargetNamespaceURI unwritten.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class SchemaGenerator extends BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SchemaGeneratorBuilder";
		public static final String Name = "Name";
		public static final String SampleData = "SampleData";
		public static final String ModifyVariable = "ModifyVariable";
		public static final String IncludeAttributes = "IncludeAttributes";
		public static final String TargetNamespacePrefix = "TargetNamespacePrefix";
		public static final String TargetNamespaceURI = "TargetNamespaceURI";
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
	 * SampleData is held as one string, and nothing in this class looks at what is inside it.
	 */
	public String getSampleData()
	{
		return builderInputs.getString(BuilderStaticValues.SampleData, null);
	}

	public void setSampleData(String SampleData_val)
	{
		setStringInput(BuilderStaticValues.SampleData, SampleData_val);
	}

	/**
	 * Falls back to false, the same value initializeBuilderInputs writes, so this flag and
	 * IncludeAttributes read false whether or not that method has run.
	 */
	public boolean getModifyVariable()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ModifyVariable, false);
	}

	public void setModifyVariable(boolean ModifyVariable_val)
	{
		setBooleanInput(BuilderStaticValues.ModifyVariable, ModifyVariable_val);
	}

	public boolean getIncludeAttributes()
	{
		return builderInputs.getBoolean(BuilderStaticValues.IncludeAttributes, false);
	}

	public void setIncludeAttributes(boolean IncludeAttributes_val)
	{
		setBooleanInput(BuilderStaticValues.IncludeAttributes, IncludeAttributes_val);
	}

	public String getTargetNamespacePrefix()
	{
		return builderInputs.getString(BuilderStaticValues.TargetNamespacePrefix, null);
	}

	public void setTargetNamespacePrefix(String TargetNamespacePrefix_val)
	{
		setStringInput(BuilderStaticValues.TargetNamespacePrefix, TargetNamespacePrefix_val);
	}

	public String getTargetNamespaceURI()
	{
		return builderInputs.getString(BuilderStaticValues.TargetNamespaceURI, null);
	}

	public void setTargetNamespaceURI(String TargetNamespaceURI_val)
	{
		setStringInput(BuilderStaticValues.TargetNamespaceURI, TargetNamespaceURI_val);
	}

	public SchemaGenerator(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so none of the six inputs is declared required.
		setRequiredInputNames(new String[] { });
	}

	/**
	 * Only the prefix gets a text default, 'tns'. TargetNamespaceURI stays unwritten, so its
	 * getter returns null until a caller sets it, even though the prefix is already filled.
	 */
	public void initializeBuilderInputs()
	{
		setModifyVariable(false);
		setIncludeAttributes(false);
		setTargetNamespacePrefix("tns");
	}
}

/*
 * Gives typed accessors for a builder call with two string inputs, Name and Models, kept in the
 * inherited builderInputs under the keys in BuilderStaticValues.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ConcurrentModelInitializer extends BaseBuilderAPI
{
	// Interface defining builder static values
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId							= "com.valvatia.builders.webapp.ConcurrentModelInitializerBuilder";
		public static final String Name									= "Name";
		public static final String Models								= "Models";
	}

	// Accessors for Name
	public String getName() 
	{
		return(builderInputs.getString(BuilderStaticValues.Name,null));
	}
	public void setName(String value) 
	{
		setStringInput(BuilderStaticValues.Name,value);
	}

	// Accessors for Models
	public String getModels() 
	{
		// Models is stored and returned as a single string.
		return(builderInputs.getString(BuilderStaticValues.Models,null));
	}
	public void setModels(String value) 
	{
		setStringInput(BuilderStaticValues.Models,value);
	}

	/**
	 * Binds to parent and context under this definition id, with no required inputs declared.
	 */
	public ConcurrentModelInitializer(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Writes no defaults, so both getters return null until their setters run.
	 */
	public void initializeBuilderInputs() 
	{
	}
}

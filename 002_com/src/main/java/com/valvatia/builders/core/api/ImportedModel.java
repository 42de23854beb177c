package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder-specific API of the ImportedModel builder. It gives access to the builder inputs
 * when calling the ImportedModel builder from within another builder.
 */
public class ImportedModel extends BaseBuilderAPI
{
	/**
	 * Interface containing Builder Specific static values
	 */
	public static interface BuilderStaticValues
	{
		/**
		 * This ID ends in "ImportedModelBuilder" unlike the class name. It is passed to the base
		 * class as given.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.core.ImportedModelBuilder"; //$NON-NLS-1$
		public final static String 	Name = "Name"; //$NON-NLS-1$
		/**
		 * Key for the name of the imported model.
		 */
		public final static String 	ModelName = "ModelName"; //$NON-NLS-1$
	}

	/**
	 * <b>Name.</b> 
	 */
	public String getName() {return builderInputs.getString("Name",null);}

	/**
	 * <b>Name.</b> 
	 */
	public void setName( String value) { setStringInput("Name",value);}

	/**
	 * <b>Imported Model Name.</b> The name of the model being imported
	 */
	public String getModelName() {return builderInputs.getString("ModelName",null);}

	/**
	 * <b>Imported Model Name.</b> The name of the model being imported
	 */
	public void setModelName( String value) { setStringInput("ModelName",value);}

	/**
	 * Creates a new ImportedModel API object
	 */
	public ImportedModel (BuilderCall parent,GenContext gc) 
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		// No input is required, and no defaults are set.
		this.setRequiredInputNames(new String[]{});
	}

	@Override
	public void initializeBuilderInputs()
	{
	}

}

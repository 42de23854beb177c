package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder-specific API of the FileDependency builder. It gives access to the builder inputs
 * when calling the FileDependency builder from within another builder.
 * This builder is for declaring file dependencies in the model.
 */
public class FileDependency extends BaseBuilderAPI
{
	/**
	 * Interface containing Builder Specific static values
	 */
	public static interface BuilderStaticValues
	{
		/**
		 * Passed to the base class as the builder definition ID for this builder.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.core.FileDependency"; //$NON-NLS-1$
		public final static String 	Name = "Name"; //$NON-NLS-1$
		/**
		 * CommentGenHandler reads this XML at design time. Each child element supplies a file name
		 * in its "File" text.
		 */
		public final static String 	FileDependencies = "FileDependencies"; //$NON-NLS-1$
	}

	/**
	 * <b>Name.</b> The name for this builder.
	 */
	public String getName() {return builderInputs.getString("Name",null);}

	/**
	 * <b>Name.</b> The name for this builder.
	 */
	public void setName( String value) { setStringInput("Name",value);}

	/**
	 * <b>File dependencies.</b> Names of files on which this file depends.
	 */
	public IXml getFileDependencies() {return builderInputs.getXml("FileDependencies",null);}

	/**
	 * <b>File dependencies.</b> Names of files on which this file depends.
	 */
	public void setFileDependencies( IXml value) { setXmlInput("FileDependencies",value);}

	/**
	 * Creates a new FileDependency API object
	 */
	public FileDependency (BuilderCall parent,GenContext gc) 
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		// No input is required, and an unset list declares no dependencies.
		this.setRequiredInputNames(new String[]{});
	}

	@Override
	public void initializeBuilderInputs()
	{
	}

}

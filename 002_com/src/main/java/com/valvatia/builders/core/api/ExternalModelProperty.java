package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder-specific API of the ExternalModelProperty builder. It gives access to the builder inputs
 * when calling the ExternalModelProperty builder from within another builder.
 * This builder specifies an externally visible property of the generated model.
 */
public class ExternalModelProperty extends BaseBuilderAPI
{
	/**
	 * Interface containing Builder Specific static values
	 */
	public static interface BuilderStaticValues
	{
		/**
		 * Passed to the base class as the builder definition ID for this builder.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.core.ExternalModelProperty"; //$NON-NLS-1$
		public final static String 	Name = "Name"; //$NON-NLS-1$
		/**
		 * CommentGenHandler reads this key. When it is unset, no external property is added. When
		 * it is set, the handler also copies it into the DefaultName input.
		 */
		public final static String 	PropertyName = "PropertyName"; //$NON-NLS-1$
		/**
		 * The getter returns null when unset, whereas CommentGenHandler substitutes "".
		 */
		public final static String 	PropertyValue = "PropertyValue"; //$NON-NLS-1$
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
	 * <b>Property Name (optional).</b> Name of the property.
	 */
	public String getPropertyName() {return builderInputs.getString("PropertyName",null);}

	/**
	 * <b>Property Name (optional).</b> Name of the property.
	 */
	public void setPropertyName( String value) { setStringInput("PropertyName",value);}

	/**
	 * <b>Property Value (optional).</b> Value of the property.
	 */
	public String getPropertyValue() {return builderInputs.getString("PropertyValue",null);}

	/**
	 * <b>Property Value (optional).</b> Value of the property.
	 */
	public void setPropertyValue( String value) { setStringInput("PropertyValue",value);}

	/**
	 * Creates a new ExternalModelProperty API object
	 */
	public ExternalModelProperty (BuilderCall parent,GenContext gc) 
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames(new String[]{});
	}

	/**
	 * No defaults are set, so both property inputs start unset.
	 */
	@Override
	public void initializeBuilderInputs()
	{
	}

}

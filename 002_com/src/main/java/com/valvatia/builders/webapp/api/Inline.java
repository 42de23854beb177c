/*
 * Holds the inputs for one call of the builder named by BuilderDefId: Name and Body strings plus
 * Imports and Inputs as XML, each read from and written to the inherited builderInputs under the
 * same literal key.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Inline extends BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String val )
	{
		setStringInput( "Name", val );
	}

	public String getBody()
	{
		return builderInputs.getString( "Body", null );
	}

	public void setBody( String val )
	{
		setStringInput( "Body", val );
	}
        
    /**
     * Imports and Inputs are IXml values, read with getXml and written with setXmlInput rather
     * than as strings.
     */
    public IXml getImports()
	{
		return builderInputs.getXml(
			"Imports", 
			null );
	}

    public void setImports( IXml val )
	{
		setXmlInput( "Imports", val );
	}
        
    public IXml getInputs()
	{
		return builderInputs.getXml(
			"Inputs", 
			null );
	}

    public void setInputs( IXml val )
	{
		setXmlInput( "Inputs", val );
	}
        

	public Inline( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Writes no defaults, so each input stays unset until a setter or other code stores it.
	 */
	public void initializeBuilderInputs()
	{
	}
        
	public interface BuilderStaticValues {
		final String BuilderDefId = "com.valvatia.builders.webapp.InlineBuilder";
		final String Name = "Name";
		final String Body = "Body";
        final String Imports = "Imports";
        final String Inputs = "Inputs";
        /**
         * The InputsVAL_ constants go with the Inputs XML and are not builder input keys.
         * InputsVAL_Name has the same text as the Name key, so a search by text finds both.
         */
        final String InputsVAL_Name = "Name";
        final String InputsVAL_Value = "Value";
 	}       
}

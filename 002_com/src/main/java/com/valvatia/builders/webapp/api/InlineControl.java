/*
 * Holds the same Name, Body, Imports and Inputs as the Inline inputs under its own definition id,
 * and adds a PageLocation kept as a plain Object. Getters read from the inherited builderInputs,
 * and setters write through the matching set*Input helper under the same key. The constructor
 * marks no input required, and initializeBuilderInputs writes no defaults.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class InlineControl extends BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String val )
	{
		setStringInput( "Name", val );
	}
                

    /**
     * The only accessor pair here that uses the BuilderStaticValues constant instead of a literal.
     * Both forms spell "PageLocation", so either reaches the same stored value.
     */
    public Object getPageLocation()
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation( Object val )
    {
        setObjectInput( BuilderStaticValues.PageLocation, val );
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
     * Imports and Inputs go through getXml and setXmlInput, so they hold IXml trees, not text.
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

	public InlineControl( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Leaves every input unset, so getters return only what some setter or other code has stored.
	 */
	public void initializeBuilderInputs()
	{
	}
        
	public interface BuilderStaticValues {
		final String BuilderDefId = "com.valvatia.builders.webapp.InlineControlBuilder";
		final String Name = "Name";
        final String PageLocation = "PageLocation";
		final String Body = "Body";
        final String Imports = "Imports";
        final String Inputs = "Inputs";
        final String InputsVAL_Name = "Name";
        final String InputsVAL_Value = "Value";
 	}       
}

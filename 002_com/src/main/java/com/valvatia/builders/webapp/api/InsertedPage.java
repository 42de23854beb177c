/*
 * Holds the inputs for one call of the builder named by BuilderDefId: a Name, a PageLocation kept
 * as an Object, a Page string, and three boolean flags. Each is read from builderInputs and
 * written through the matching set*Input helper under the same key. The constructor marks no input
 * required, and initializeBuilderInputs writes false for two of the flags.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class InsertedPage extends BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String val )
	{
		setStringInput( "Name", val );
	}
                

    public Object getPageLocation()
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation( Object val )
    {
        setObjectInput( BuilderStaticValues.PageLocation, val );
    }
        
	public String getPage()
	{
		return builderInputs.getString( "Page", null );
	}

	public void setPage( String val )
	{
		setStringInput( "Page", val );
	}
    
	/**
	 * Read with false as the second argument. Unlike the other two flags, it gets no explicit
	 * value in initializeBuilderInputs.
	 */
	public boolean getContainActions()
	{
		return builderInputs.getBoolean( "ContainActions", false );
	}

	public void setContainActions( boolean val )
	{
		setBooleanInput( "ContainActions", val );
	}
                        
	/**
	 * Stored as a boolean through setBooleanInput, even though BuilderStaticValues also lists the
	 * text values RTEVAL_false and RTEVAL_true for this key.
	 */
	public boolean getReplaceTargetElement()
	{
		return builderInputs.getBoolean( "ReplaceTargetElement", false );
	}

	public void setReplaceTargetElement( boolean val )
	{
		setBooleanInput( "ReplaceTargetElement", val );
	}

	public boolean getLoadWhenVisible()
	{
		return builderInputs.getBoolean( "LoadWhenVisible", false );
	}

	public void setLoadWhenVisible( boolean val )
	{
		setBooleanInput( "LoadWhenVisible", val );
	}
       
	public InsertedPage( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Writes false for ReplaceTargetElement and LoadWhenVisible, the same value their getters pass
	 * as the second argument.
	 */
	public void initializeBuilderInputs()
	{
        setReplaceTargetElement(false);
        setLoadWhenVisible(false);
	}
        
    public interface BuilderStaticValues {
		final String BuilderDefId = "com.valvatia.builders.webapp.InsertedPageBuilder";
		final String Name = "Name";
		final String PageLocation = "PageLocation";
    	final String Page = "Page";
        final String ContainActions = "ContainActions";
        final String ReplaceTargetElement = "ReplaceTargetElement";
        /**
         * Text forms of the ReplaceTargetElement choice. The accessors themselves work with Java
         * booleans.
         */
        final String RTEVAL_false = "false";
        final String RTEVAL_true = "true";
        final String LoadWhenVisible = "LoadWhenVisible";
 	}       
}

/*
 * Holds the inputs for one call of the builder named by BuilderDefId: a PageLocation kept as an
 * Object, a ContentSource choice, and the Page, Model, Profile, URL, Width and Height strings.
 * Each getter reads its key from builderInputs, and each setter writes under the same literal
 * through setStringInput or setObjectInput. The constructor marks no input required.
 * initializeBuilderInputs gives only ContentSource a default.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class InlineFrame extends BaseBuilderAPI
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

    /**
     * Meant to hold one of the CSVAL_ texts. Each of those has the same text as one of the keys
     * here: CSVAL_Page is "Page", CSVAL_Model is "Model" and CSVAL_URL is "URL", matching the
     * Page, Model and URL inputs.
     */
    public String getContentSource()
	{
		return builderInputs.getString(
			"ContentSource", 
			null );
	}

    public void setContentSource( String val )
	{
		setStringInput( "ContentSource", val );
	}
        
    public String getPage()
	{
		return builderInputs.getString(
			"Page", 
			null );
	}

    public void setPage( String val )
	{
		setStringInput( "Page", val );
	}
                                
	public String getModel()
	{
		return builderInputs.getString(
			"Model", 
			null );
	}

    public void setModel( String val )
	{
		setStringInput( "Model", val );
	}

	public String getProfile()
	{
		return builderInputs.getString(
			"Profile", 
			null );
	}

    public void setProfile( String val )
	{
		setStringInput( "Profile", val );
	}

    public String getURL()
	{
		return builderInputs.getString(
			"URL", 
			null );
	}

    public void setURL( String val )
	{
		setStringInput( "URL", val );
	}

    /**
     * Width and Height are strings, so a size is passed as text such as "300".
     */
    public String getWidth()
	{
		return builderInputs.getString(
			"Width", 
			null );
	}

    public void setWidth( String val )
	{
		setStringInput( "Width", val );
	}

    public String getHeight()
	{
		return builderInputs.getString(
			"Height", 
			null );
	}

    public void setHeight( String val )
	{
		setStringInput( "Height", val );
	}
        
	public InlineFrame( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Sets ContentSource to "Page". Page, Model, Profile, URL and both sizes start unset.
	 */
	public void initializeBuilderInputs()
	{
        setContentSource( BuilderStaticValues.CSVAL_Page );
	}
        
	public interface BuilderStaticValues {
		final String BuilderDefId = "com.valvatia.builders.webapp.InlineFrameBuilder";
		final String Name = "Name";
        final String PageLocation = "PageLocation";
        final String ContentSource = "ContentSource";
        final String CSVAL_Page = "Page";
        final String CSVAL_Model = "Model";
        final String CSVAL_URL = "URL";
        /**
         * These key constants share their text with the CSVAL_ values above, so a stored
         * ContentSource of "Model" reads the same as the Model key name.
         */
        final String Page = "Page";
        final String Model = "Model";
        final String Profile = "Profile";
        final String URL = "URL";
        final String Width = "Width";
        final String Height = "Height";
}
}

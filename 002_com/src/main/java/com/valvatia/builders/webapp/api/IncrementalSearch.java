/*
 * Holds the inputs for one call of the builder named by BuilderDefId, each stored in the inherited
 * builderInputs under a string key. Every getter reads its key back from builderInputs and every
 * setter writes it through the inherited set*Input helper, so a value round-trips only when both
 * use the same key. The constructor registers the definition id and an empty required-input list.
 * initializeBuilderInputs writes the defaults through the same public setters. BuilderStaticValues
 * lists the keys and the allowed choice values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class IncrementalSearch extends BaseBuilderAPI
{
	/**
	 * Reads with the literal "Name", which must stay equal to BuilderStaticValues.Name so that
	 * code storing under the constant and code using this getter see the same value.
	 */
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String val )
	{
		setStringInput( "Name", val );
	}
        

    /**
     * PageLocation is kept as a plain Object, read with getObject and written with setObjectInput.
     * It is the only key in this class looked up through the constant rather than a literal.
     */
    public Object getPageLocation()
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation( Object val )
    {
        setObjectInput( BuilderStaticValues.PageLocation, val );
    }
        
    public String getLookupTable()
	{
		return builderInputs.getString(
			"LookupTable",
			null );
	}
        
    public void setLookupTable( String val )
	{
		setStringInput( "LookupTable", val );
	}
        
    public String getValues()
	{
		return builderInputs.getString(
			"Values", 
			null );
	}
        
    public void setValues( String val )
	{
		setStringInput( "Values", val );
	}
                        
    public String getValueElement()
	{
		return builderInputs.getString(
			"ValueElement", 
			null );
	}

    public void setValueElement( String val )
	{
		setStringInput( "ValueElement", val );
	}
        
    /**
     * Meant to hold one of the FMVAL_ texts ("Prefix", "Includes" or "None"). This setter passes
     * whatever string it is given straight to setStringInput.
     */
    public String getFilterMode()
	{
		return builderInputs.getString(
			"FilterMode", 
			null );
	}

    public void setFilterMode( String val )
	{
		setStringInput( "FilterMode", val );
	}
        
    public String getComparisonType()
	{
		return builderInputs.getString(
			"ComparisonType", 
			null );
	}

    public void setComparisonType( String val )
	{
		setStringInput( "ComparisonType", val );
	}
        
    /**
     * MaxResults, PickerWidth, PickerHeight and RowsPerPage are all kept as strings, so callers
     * pass numbers in text form, such as "10".
     */
    public String getMaxResults()
	{
		return builderInputs.getString(
			"MaxResults", 
			null );
	}

    public void setMaxResults( String val )
	{
		setStringInput( "MaxResults", val );
	}
        
    public String getPickerType()
	{
		return builderInputs.getString(
			"PickerType", 
			null );
	}

    public void setPickerType( String val )
	{
		setStringInput( "PickerType", val );
	}
        
    public String getPickerUpdateAction()
	{
		return builderInputs.getString(
			"PickerUpdateAction", 
			null );
	}

    public void setPickerUpdateAction( String val )
	{
		setStringInput( "PickerUpdateAction", val );
	}

    public String getPickerWidth()
	{
		return builderInputs.getString(
			"PickerWidth", 
			null );
	}

    public void setPickerWidth( String val )
	{
		setStringInput( "PickerWidth", val );
	}
	public String getPickerHeight()
	{
		return builderInputs.getString(
			"PickerHeight", 
			null );
	}
    public void setPickerHeight( String val )
	{
		setStringInput( "PickerHeight", val );
	}

    /**
     * The only boolean input here. It is read with getBoolean and false as the second argument,
     * which matches the false that initializeBuilderInputs writes.
     */
    public boolean getEnableDataPaging()
	{
		return builderInputs.getBoolean(
			"EnableDataPaging", 
			false );
	}

    public void setEnableDataPaging( boolean val )
	{
		setBooleanInput( "EnableDataPaging", val );
	}

    public String getRowsPerPage()
	{
		return builderInputs.getString(
			"RowsPerPage", 
			null );
	}

    public void setRowsPerPage( String val )
	{
		setStringInput( "RowsPerPage", val );
	}
        
    public String getXMLType()
    {
        return builderInputs.getString(
            "XMLType",
            null);
    }

    public void setXMLType( String val )
    {
        setStringInput( "XMLType", val );
    }

    /**
     * The argument name and value are two separate string inputs, and nothing in this class ties
     * one to the other.
     */
    public String getAdditionalEventArgumentName()
    {
        return builderInputs.getString(
            "AdditionalEventArgumentName",
            null);
    }

    public void setAdditionalEventArgumentName( String val )
    {
        setStringInput( "AdditionalEventArgumentName", val );
    }

    public String getAdditionalEventArgumentValue()
    {
        return builderInputs.getString(
            "AdditionalEventArgumentValue",
            null);
    }

    public void setAdditionalEventArgumentValue( String val )
    {
        setStringInput( "AdditionalEventArgumentValue", val );
    }
                        
	/**
	 * An empty array goes to setRequiredInputNames, so no input of this builder is registered as
	 * required.
	 */
	public IncrementalSearch( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Defaults go through the setters so they land under the same keys: FilterMode "Prefix",
	 * ComparisonType "CaseInsensitive", PickerType "Select", EnableDataPaging false. All other
	 * inputs are left unset.
	 */
	public void initializeBuilderInputs()
	{
        setFilterMode( BuilderStaticValues.FMVAL_Prefix );
        setComparisonType( BuilderStaticValues.CTVAL_CaseInsensitive );
        setPickerType( BuilderStaticValues.PTVAL_Select );
        setEnableDataPaging(false);
	}
        
    /**
     * Interface fields are implicitly public, static and final, so these are constants read as
     * BuilderStaticValues.X. Names with a VAL_ infix (FMVAL_, CTVAL_, PTVAL_) are allowed values
     * for the key listed just before them, not keys themselves.
     */
    public interface BuilderStaticValues {
            final String BuilderDefId = "com.valvatia.builders.webapp.IncrementalSearchBuilder";
            final String Name = "Name";
            final String PageLocation = "PageLocation";
            final String LookupTable = "LookupTable";
            final String Values = "Values";
            final String ValueElement = "ValueElement";
            final String FilterMode = "FilterMode";
            final String FMVAL_Prefix = "Prefix";
            final String FMVAL_Includes = "Includes";
            final String FMVAL_None = "None";
            final String ComparisonType = "ComparisonType";
            final String CTVAL_CaseInsensitive = "CaseInsensitive";
            final String CTVAL_CaseSensitive = "CaseSensitive";
            final String MaxResults = "MaxResults";
            final String PickerType = "PickerType";
            final String PTVAL_Select = "Select";
            final String PTVAL_Table = "Table";
            final String PTVAL_Custom = "Custom";
			final String PickerUpdateAction = "PickerUpdateAction";
			final String PickerWidth = "PickerWidth";
			final String PickerHeight = "PickerHeight";
            final String EnableDataPaging = "EnableDataPaging";
            final String RowsPerPage = "RowsPerPage";
            final String XMLType = "XMLType";
            final String AdditionalEventArgumentName = "AdditionalEventArgumentName";
            final String AdditionalEventArgumentValue = "AdditionalEventArgumentValue";
}
}

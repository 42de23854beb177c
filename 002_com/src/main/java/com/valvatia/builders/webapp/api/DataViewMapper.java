/*
 * Typed accessors over the DataViewMapperBuilder's named inputs: each getter reads builderInputs
 * under a string key, and each setter writes through the inherited setStringInput or
 * setBooleanInput under the same key. The constructor binds the instance to its builder definition
 * id and declares no required inputs. initializeBuilderInputs stores starting values for the two
 * boolean flags.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * BaseBuilderAPI class for DataViewMapperBuilder
 * 
 */
public class DataViewMapper extends BaseBuilderAPI 
{
    /**
     * Holds the input key names plus BuilderDefId. The accessors below spell the same keys as
     * literals rather than using these constants, so a rename must change both places.
     */
    public interface BuilderStaticValues
    {
        public static final String 
        	BuilderDefId = "com.valvatia.builders.webapp.DataViewMapperBuilder",
        	Name = "Name",
			PageName = "PageName",
			DataVariable = "DataVariable",
			NewDataVariable = "NewDataVariable",
			IncludeSpan = "IncludeSpan",
			IncludeInputs = "IncludeInputs";
    }

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }
    public String getPageName()
    {
        return builderInputs.getString("PageName", null);
    }

    public void setPageName(String value)
    {
        setStringInput("PageName", value);
    }
    public String getDataVariable()
    {
        return builderInputs.getString("DataVariable", null);
    }

    public void setDataVariable(String value)
    {
        setStringInput("DataVariable", value);
    }
    public String getNewDataVariable()
    {
        return builderInputs.getString("NewDataVariable", null);
    }

    public void setNewDataVariable(String value)
    {
        setStringInput("NewDataVariable", value);
    }
    public boolean getIncludeSpan()
    {
        return builderInputs.getBoolean("IncludeSpan", false);
    }

    public void setIncludeSpan(boolean value)
    {
        setBooleanInput("IncludeSpan", value);
    }
    public boolean getIncludeInputs()
    {
        return builderInputs.getBoolean("IncludeInputs", false);
    }

    public void setIncludeInputs(boolean value)
    {
        setBooleanInput("IncludeInputs", value);
    }
    
	/**
	 * Passes the definition id up and gives an empty array, so no input is listed as required.
	 */
	public DataViewMapper(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}
	
	/**
	 * IncludeSpan starts true while its getter's fallback argument is false, so the stored value
	 * decides what getIncludeSpan returns. IncludeInputs starts false, the same as its fallback.
	 */
	public void initializeBuilderInputs()
	{
		setIncludeSpan(true);
		setIncludeInputs(false);
	}

}

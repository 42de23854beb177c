/*
 * Typed accessors for the DiscardableVariableBuilder inputs, each read from builderInputs and
 * written through the inherited typed setters. The string inputs include SelectionType,
 * VariableName and CacheName, and the boolean flags are AutoFetch and EnableCaching. Construction
 * binds the builder definition id with no required inputs, and initializeBuilderInputs seeds the
 * two flags.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * BaseBuilderAPI class for DiscardableVariableBuilder
 * 
 */
public class DiscardableVariable extends BaseBuilderAPI 
{
    public interface BuilderStaticValues
    {
        public static final String 
        	BuilderDefId = "com.valvatia.builders.webapp.DiscardableVariableBuilder",
        	SelectionType = "SelectionType",
			ServiceOperation = "ServiceOperation",
			VariableName = "VariableName",
			ReloadingMethod = "ReloadingMethod",
			AutoFetch = "AutoFetch",
			EnableCaching = "EnableCaching",
			CacheSize = "CacheSize",
			CacheName = "CacheName";
        
		/**
		 * These are fixed value strings kept apart from the input key names above; no accessor
		 * here uses them as a key.
		 */
		public static final String STVAL_DataServiceOperation = "DataServiceOperation";		
        public static final String STVAL_SpecifiedVariable = "SpecifiedVariable";
	
    }
    
	
    public String getSelectionType()
    {
        return builderInputs.getString("SelectionType", null);
    }

    public void setSelectionType(String value)
    {
        setStringInput("SelectionType", value);
    }
    public String getServiceOperation()
    {
        return builderInputs.getString("ServiceOperation", null);
    }

    public void setServiceOperation(String value)
    {
        setStringInput("ServiceOperation", value);
    }
    public String getVariableName()
    {
        return builderInputs.getString("VariableName", null);
    }

    public void setVariableName(String value)
    {
        setStringInput("VariableName", value);
    }
    public String getReloadingMethod()
    {
        return builderInputs.getString("ReloadingMethod", null);
    }

    public void setReloadingMethod(String value)
    {
        setStringInput("ReloadingMethod", value);
    }
    public boolean getAutoFetch()
    {
        return builderInputs.getBoolean("AutoFetch", false);
    }

    public void setAutoFetch(boolean value)
    {
        setBooleanInput("AutoFetch", value);
    }
    public boolean getEnableCaching()
    {
        return builderInputs.getBoolean("EnableCaching", false);
    }

    public void setEnableCaching(boolean value)
    {
        setBooleanInput("EnableCaching", value);
    }
    /**
     * The cache size is held as text, so nothing in these accessors checks that it is numeric or
     * positive.
     */
    public String getCacheSize()
    {
        return builderInputs.getString("CacheSize", null);
    }

    public void setCacheSize(String value)
    {
        setStringInput("CacheSize", value);
    }
    public String getCacheName()
    {
        return builderInputs.getString("CacheName", null);
    }

    public void setCacheName(String value)
    {
        setStringInput("CacheName", value);
    }
    
	/**
	 * Passes the builder definition id up and names no required inputs, so SelectionType and the
	 * rest are all optional as far as this class declares.
	 */
	public DiscardableVariable(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}
	
	/**
	 * EnableCaching starts true, against a getter fallback of false. AutoFetch starts false, like
	 * its fallback. CacheSize and CacheName get no starting value here.
	 */
	public void initializeBuilderInputs()
	{
		setAutoFetch(false);
		setEnableCaching(true);
	}

}

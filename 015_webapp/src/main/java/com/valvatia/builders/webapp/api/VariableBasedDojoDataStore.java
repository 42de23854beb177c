/*
 * Gives typed access to the six inputs of one call of the builder named by BuilderDefId. Each
 * getter reads a String, or an Object for PageLocation, from the inherited builderInputs store,
 * and each setter writes it through the base class helpers. No defaults are set, so every getter
 * returns null until a value is stored.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Unlike EnhancedTableModifier it does not implement PageElementBuilderAPI; its state lives only
 * in the inherited builderInputs, keyed by the BuilderStaticValues strings.
 */
public class VariableBasedDojoDataStore extends BaseBuilderAPI
{
    // -- BuilderInput Name --
    public String getName()
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    // -- BuilderInput PageLocation --
    public Object getPageLocation()
    {
        // Read as a plain Object because the key can be written by either the Object or the String
        // setter below.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * String overload of the setter above; both use the PageLocation key, this one through
     * setStringInput.
     */
    public void setPageLocation(String value)
    {
        setStringInput(BuilderStaticValues.PageLocation, value);
    }

    // -- BuilderInput DataSource --
    public String getDataSource()
    {
        return builderInputs.getString(BuilderStaticValues.DataSource, null);
    }

    public void setDataSource(String value)
    {
        setStringInput(BuilderStaticValues.DataSource, value);
    }

    // -- BuilderInput DataVariable --
    public String getDataVariable()
    {
        return builderInputs.getString(BuilderStaticValues.DataVariable, null);
    }

    public void setDataVariable(String value)
    {
        setStringInput(BuilderStaticValues.DataVariable, value);
    }

    // -- BuilderInput RootItem --
    public String getRootItem()
    {
        return builderInputs.getString(BuilderStaticValues.RootItem, null);
    }

    public void setRootItem(String value)
    {
        setStringInput(BuilderStaticValues.RootItem, value);
    }

    // -- BuilderInput KeyAttribute --
    public String getKeyAttribute()
    {
        return builderInputs.getString(BuilderStaticValues.KeyAttribute, null);
    }

    public void setKeyAttribute(String value)
    {
        setStringInput(BuilderStaticValues.KeyAttribute, value);
    }


    // -- Static Values --
    public interface BuilderStaticValues
    {
        /**
         * Passed to the BaseBuilderAPI constructor to link these inputs to their builder
         * definition.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.VariableBasedDojoDataStoreBuilder";

        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String DataSource = "DataSource";
        public static final String DataVariable = "DataVariable";
        public static final String RootItem = "RootItem";
        public static final String KeyAttribute = "KeyAttribute";
    }
        
    
    // -- Constructor --
    public VariableBasedDojoDataStore(BuilderCall call, GenContext context)
    {
        super(call, context, BuilderStaticValues.BuilderDefId);
        // No input is marked required, and initializeBuilderInputs sets nothing, so a new instance
        // holds no default values.
        this.setRequiredInputNames(new String[] {});
    }
    
    // -- Default input values (none) --
    public void initializeBuilderInputs()
    {
    }
}

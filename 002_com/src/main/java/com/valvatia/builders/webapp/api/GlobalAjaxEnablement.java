/*
 * Exposes two inputs of the builder whose definition id is BuilderDefId, a string Name and a
 * boolean Enable. It reads them from builderInputs and writes them through the inherited string
 * and boolean setters. initializeBuilderInputs sets Enable only.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API giving typed access to the inputs of the global AJAX enablement builder.
 *
 */
public class GlobalAjaxEnablement extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.GlobalAjaxEnablementBuilder";
        public static final String Name = "Name";
        public static final String Enable = "Enable";
    }
    
    /**
     * Passes the parent call, the context and BuilderDefId to BaseBuilderAPI, and registers no
     * required input names.
     */
    public GlobalAjaxEnablement(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, GlobalAjaxEnablement.BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[]{            });
    }
    
    public String getName()
    {
         return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    
    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }
    
    /**
     * Reads Enable with getBoolean, passing false as the default argument.
     */
    public boolean getEnable()
    {
         return builderInputs.getBoolean(BuilderStaticValues.Enable, false);
    }
    
    public void setEnable(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Enable, value);
    }
    
    /**
     * Starts Enable at true, the opposite of the false that its getter passes as the default, and
     * leaves Name unwritten.
     */
    public void initializeBuilderInputs()
    {
        setEnable(true);
    }
}

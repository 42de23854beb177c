/*
 * Exposes three inputs of the builder whose definition id is BuilderDefId: a string Name, an
 * Object PageLocation and a string ActionName. Each getter reads builderInputs by a
 * BuilderStaticValues key, and each setter writes back through the inherited string or object
 * setter.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API giving typed access to the inputs of the frame builder.
 *
 */
public class Frame extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.FrameBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String ActionName = "ActionName";
    }
    
    /**
     * Binds the wrapper to the parent call and the generation context under BuilderDefId, and
     * declares an empty array of required input names.
     */
    public Frame(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, Frame.BuilderStaticValues.BuilderDefId);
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
     * PageLocation is an untyped Object, read with getObject and stored with setObjectInput.
     */
    public Object getPageLocation()
    {
         return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }
    
    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }
    
    public String getActionName()
    {
         return builderInputs.getString(BuilderStaticValues.ActionName, null);
    }
    
    public void setActionName(String value)
    {
        setStringInput(BuilderStaticValues.ActionName, value);
    }
    
    /**
     * Writes no starting values, so calling this leaves every input of this builder exactly as it
     * was.
     */
    public void initializeBuilderInputs()
    {
    }
}

package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 ** BuilderClass for PageAutomationGenerationManager. 
* 
 */
public class PageAutomationGenerationManager extends BaseBuilderAPI
{
    public String getName () {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName (String value) {
        setStringInput(BuilderStaticValues.Name, value);
		}
    /**
     * PageReference is stored untyped, so callers must cast the result; it is null when unset.
     */
    public Object getPageReference () {
        return builderInputs.getObject(BuilderStaticValues.PageReference, null);
    }

    public void setPageReference (Object value) {
        setObjectInput(BuilderStaticValues.PageReference, value);
		}

    /**
	 * Constructor
	 */
    public PageAutomationGenerationManager (BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // No input is required, so PageReference may be absent when this builder is added.
        setRequiredInputNames(new String[0]); // Create new array of required input names.
    }
	
    /**	
	 * Sets the initial defaults for the builder inputs (none for this builder).
	 */
    @Override
    public void initializeBuilderInputs() {
    }
    
	
	/** 
	 * Constants for all the inputs of the builder, and for all the choices
	 * of the inputs which allow a user selection from a set of identifiers.
	 *
	 * DO NOT CHANGE THESE VALUES 
	 */
    public interface BuilderStaticValues {
    
    	// Builder identifier
    	static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.PageAutomationGenerationManager";

    	//input names
        static final String Name = "Name";
        /**
         * The getter and setter above use this string as the input key.
         */
        static final String PageReference = "PageReference";
    }
}

package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 ** BuilderClass for Page Automation Labels Builder. 
* 
 */
public class PageAutomationLabels extends BaseBuilderAPI
{
    public String getName () {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName (String value) {
        setStringInput(BuilderStaticValues.Name, value);
		}
    /**
     * An unset input reads as false, which matches the default written in initializeBuilderInputs.
     */
    public boolean getUseFilter () {
        return builderInputs.getBoolean(BuilderStaticValues.UseFilter, false);
    }

    public void setUseFilter (boolean value) {
        setBooleanInput(BuilderStaticValues.UseFilter, value);
		}
    public String getContainer () {
        return builderInputs.getString(BuilderStaticValues.Container, null);
    }

    public void setContainer (String value) {
        setStringInput(BuilderStaticValues.Container, value);
		}
    public IXml getLabels () {
        return builderInputs.getXml(BuilderStaticValues.Labels, null);
    }

    public void setLabels (IXml value) {
        setXmlInput(BuilderStaticValues.Labels, value);
		}

    /**
	 * Constructor
	 */
    public PageAutomationLabels (BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[0]); // Create new array of required input names.
    }
	
    /**	
	 * Sets the initial defaults for the builder inputs.
	 */
    @Override
    public void initializeBuilderInputs() {
        // Storing false explicitly makes the input present, rather than relying on the getter's
        // fallback.
        setUseFilter(false);
    }
    
	
	/** 
	 * Constants for all the inputs of the builder, and for all the choices
	 * of the inputs which allow a user selection from a set of identifiers.
	 *
	 * DO NOT CHANGE THESE VALUES 
	 */
    public interface BuilderStaticValues {
    
    	// Builder identifier
    	static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.PageAutomationLabelsBuilder";

    	//input names
        static final String Name = "Name";
        /**
         * UseFilter is held as a boolean; UFVAL_false and UFVAL_true are its two string forms.
         */
        static final String UseFilter = "UseFilter";
        static final String UFVAL_false = "false";
        static final String UFVAL_true = "true";
        static final String Container = "Container";
        static final String Refresh = "Refresh";
        /**
         * The LabelsVAL_ names below follow the Labels XML input they belong to.
         */
        static final String Labels = "Labels";
        static final String LabelsVAL_Element = "Element";
        static final String LabelsVAL_Label = "Label";
    }
    
    
}

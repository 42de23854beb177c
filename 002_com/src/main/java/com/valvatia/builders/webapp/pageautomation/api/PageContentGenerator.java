/*
 * Exposes the inputs of a page content generation builder as typed getters and setters keyed by
 * constants in BuilderStaticValues. Scalar inputs are stored as strings through the inherited
 * setStringInput helper, while the two field lists are stored as IXml documents. Choice inputs
 * such as FieldSelector, PageSourceSelector, ElementToUse and ApplyToChildren accept any string:
 * the *VAL_* constants list their choices, but the setters do not check values against them.
 * initializeBuilderInputs fills three of the choice inputs with defaults and leaves the rest
 * unset.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 ** BuilderClass for PageContentGenerator. 
* 
 */
public class PageContentGenerator extends BaseBuilderAPI
{
    /**
     * Getters pass null as the fallback, so an input that was never set comes back as null rather
     * than an empty string.
     */
    public String getName () {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName (String value) {
        setStringInput(BuilderStaticValues.Name, value);
		}
    /**
     * The value is a plain string; code that branches on it should compare against the FSVAL_*
     * constants rather than inline literals.
     */
    public String getFieldSelector () {
        return builderInputs.getString(BuilderStaticValues.FieldSelector, null);
    }

    public void setFieldSelector (String value) {
        setStringInput(BuilderStaticValues.FieldSelector, value);
		}
    /**
     * Fields and FieldTypes are separate XML inputs, each with its own key, read and written
     * through getXml and setXmlInput.
     */
    public IXml getFields () {
        return builderInputs.getXml(BuilderStaticValues.Fields, null);
    }

    public void setFields (IXml value) {
        setXmlInput(BuilderStaticValues.Fields, value);
		}
    public IXml getFieldTypes () {
        return builderInputs.getXml(BuilderStaticValues.FieldTypes, null);
    }

    public void setFieldTypes (IXml value) {
        setXmlInput(BuilderStaticValues.FieldTypes, value);
		}
    /**
     * Holds one of the PSSVAL_* choices by convention only; the setter stores whatever string it
     * receives.
     */
    public String getPageSourceSelector () {
        return builderInputs.getString(BuilderStaticValues.PageSourceSelector, null);
    }

    public void setPageSourceSelector (String value) {
        setStringInput(BuilderStaticValues.PageSourceSelector, value);
		}
    public String getURL () {
        return builderInputs.getString(BuilderStaticValues.URL, null);
    }

    public void setURL (String value) {
        setStringInput(BuilderStaticValues.URL, value);
		}
    public String getElementToUse () {
        return builderInputs.getString(BuilderStaticValues.ElementToUse, null);
    }

    public void setElementToUse (String value) {
        setStringInput(BuilderStaticValues.ElementToUse, value);
		}
    public String getHTMLData () {
        return builderInputs.getString(BuilderStaticValues.HTMLData, null);
    }

    public void setHTMLData (String value) {
        setStringInput(BuilderStaticValues.HTMLData, value);
		}
    /**
     * The value "PageGenerationAgent" is both this input's name and the PSSVAL_PageGenerationAgent
     * choice, so comparisons must be clear about which one they mean.
     */
    public String getPageGenerationAgent () {
        return builderInputs.getString(BuilderStaticValues.PageGenerationAgent, null);
    }

    public void setPageGenerationAgent (String value) {
        setStringInput(BuilderStaticValues.PageGenerationAgent, value);
		}
    /**
     * Holds an ATCVAL_* choice as a string, defaulted to the ElementsOnly value by
     * initializeBuilderInputs.
     */
    public String getApplyToChildren () {
        return builderInputs.getString(BuilderStaticValues.ApplyToChildren, null);
    }

    public void setApplyToChildren (String value) {
        setStringInput(BuilderStaticValues.ApplyToChildren, value);
		}

    /**
	 * Constructor
	 */
    public PageContentGenerator (BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array means no input is enforced as required, so any getter may return its null
        // fallback.
        setRequiredInputNames(new String[0]); // Create new array of required input names.
    }
	
    /**	
	 * Sets the initial defaults for the builder inputs.
	 */
    @Override
    public void initializeBuilderInputs() {
        // The literal "Name" here equals FSVAL_Name, and also the input key Name, so it selects
        // the Name choice of FieldSelector.
        setFieldSelector("Name");
        // "EnterHere" equals PSSVAL_EnterHere, so a new builder call starts with that source
        // choice rather than Import or PageGenerationAgent.
        setPageSourceSelector("EnterHere");
        // "ElementsOnly" equals ATCVAL_ElementsOnly, the first of the two ApplyToChildren choices.
        setApplyToChildren("ElementsOnly");
    }
    
	
	/** 
	 * Constants for all the inputs of the builder, and for all the choices
	 * of the inputs which allow a user selection from a set of identifiers.
	 *
	 * DO NOT CHANGE THESE VALUES 
	 */
    public interface BuilderStaticValues {
    
    	// Builder identifier
    	static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.PageContentGenerator";

    	//input names
        static final String Name = "Name";
        /**
         * These constants are stored keys and choice values; changing one breaks lookups of values
         * saved under the old string.
         */
        static final String FieldSelector = "FieldSelector";
        static final String FSVAL_Name = "Name";
        static final String FSVAL_Type = "Type";
        static final String FSVAL_Both = "Both";
        static final String Fields = "Fields";
        static final String FieldTypes = "FieldTypes";
        /**
         * The three PSSVAL_* values choose how the page source is supplied, and the URL, HTMLData
         * and PageGenerationAgent inputs that follow are the inputs stored alongside that choice.
         */
        static final String PageSourceSelector = "PageSourceSelector";
        static final String PSSVAL_EnterHere = "EnterHere";
        static final String PSSVAL_Import = "Import";
        static final String PSSVAL_PageGenerationAgent = "PageGenerationAgent";
        static final String URL = "URL";
        /**
         * ElementToUse offers only the two choices ETUVAL_A and ETUVAL_B, and has no default set
         * in initializeBuilderInputs.
         */
        static final String ElementToUse = "ElementToUse";
        static final String ETUVAL_A = "A";
        static final String ETUVAL_B = "B";
        static final String HTMLData = "HTMLData";
        static final String PageGenerationAgent = "PageGenerationAgent";
        static final String ApplyToChildren = "ApplyToChildren";
        static final String ATCVAL_ElementsOnly = "ElementsOnly";
        static final String ATCVAL_ChildrenAlso = "ChildrenAlso";
    }
    
    
}

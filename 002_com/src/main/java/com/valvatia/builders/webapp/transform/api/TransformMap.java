package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 *
 * This api is for the transform map builder.  Transform path map is intended to provide an easy
 * mechanism for copying data from one path in a source document to a different path in a result
 * document.
 *
 */

public class TransformMap extends BaseBuilderAPI
{
    /**
     * Input names and allowed values for the map builder. The accessors use these names as keys
     * into builderInputs.
     */
    public interface BuilderStaticValues
    {
        /**
         * Passed to the BaseBuilderAPI constructor as this builder's definition id.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformMapBuilder";

        // inputs
        String Name = "Name";
        /**
         * Takes one of the TMVAL_ values. Results is the default.
         */
        String TransformMode = "TransformMode";		// list of how this builder is used
        String TMVAL_Results = "Results";           // in a live web application, transform runs to produce results
        String TMVAL_Inputs = "Inputs";				// in a live web application, transform runs to produce inputs to a webapp operation		
        String TMVAL_Reference = "Reference";       // this transform builder is used to provide a reference data source within the set of inputs 
                                                    // to another Transform operation
        String TargetOperation = "TargetOperation"; // type ref, the target operation which this transform builder should apply to
                                                    // the operation must be a member of the current transform chain; to obtain the 
                                                    // list of transform build to pick from, refer to the "TransformChain" property.

        String TransformChain = "TransformChain";   // static, not a real input property

        String SourceData = "SourceData";           // source data to transform; several types are accepted:
                                                    // * as a daisy result (by output id)
                                                    // * as a transform actions result (by output id or operation id)
                                                    // * as raw xml data
        String SourceSchema = "SourceSchema";       // the schema for the source data
		
        /**
         * Takes one of the RSMVAL_ values. UseExisting is the default here, where TransformGroup
         * and TransformMerge default to Generate.
         */
        String ResultSchemaMode = "ResultSchemaMode";
		// Controls whether, and from where, a schema should be obtained for the data 
		// produced by this transform. The available options are:  
		//    * Generate - the result schema is built by analyzing the source data after mapping, and optionally removing empty elements
		//    * UseExisting - the result schema is taken from the existing schema for the source data
		//    * None - there is no schema for this operation
		String RSMVAL_Generate = "Generate"; // rsm means "Result Schema Mode" 
		String RSMVAL_UseExisting = "UseExisting"; 
		String RSMVAL_None = "None";

		String ResultSchema = "ResultSchema";		// result, as an XML schema resource id
		/**
		 * initializeBuilderInputs sets true, but the getter falls back to false when unset.
		 */
		String FitToSchema = "FitToSchema";			// when true, only path elements found in the original schema are included in the filtered result;
													// when false, the returned schema (or the schema generated from the input data) is preserved
        String Mappings  = "Mappings";              // specify the source and target element paths for copying elements
        // This builder uses the following sub-elements...
        String MappingsVAL_SourcePath = "SourcePath";          // required - the path of an element in the source schema and source document which will provide data to be copied
        /**
         * These MappingsVAL_ names are entry names inside each Mappings entry, not builder inputs
         * themselves.
         */
        String MappingsVAL_TargetPath = "TargetPath";          // required - the path of the target element to be populated if the source path is found
        String MappingsVAL_CopyText = "CopyText";              // optional - if true, then the text content of the source element is copied if it exists;
        String MappingsVAL_CopyAttributes = "CopyAttributes";  // optional - if true, then the attributes of the source element are copied if the element exists
        String MappingsVAL_CopyChildren = "CopyChildren";      // optional - if true, then the children elements (including sub-trees) of the source element are copied if the element exists
        //                    note: if any option copies to the root element of a result document, and the root element does not exist, it is created
        //                          if any option copies to a path element other than the root element, and the path element does not exist, it is created
        //                          and once created, then the other selected option copies data into that newly created element


        String PopulateMappings = "PopulateMappings";

        String ResultSchemaPreview = "ResultSchemaPreview";

        /**
         * No getter or setter in this class reads or writes this input.
         */
        String GenerateLJO = "GenerateLJO";             // generate a java object external to this class's java source to contain the generated code
        String ClassName = "ClassName";                 // specify the name of the external java class
    }
 
   /** Getter for property Name */
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	/** Setter for property Name */
	public void setName(String propValue)
	{
		this.setStringInput(BuilderStaticValues.Name, propValue);
	}

	/** Getter for property TransformMode */
	public String getTransformMode()
	{
		return builderInputs.getString(BuilderStaticValues.TransformMode,
				null);
	}

	/** Setter for property TransformMode */
	public void setTransformMode(String propValue)
	{
		this.setStringInput(BuilderStaticValues.TransformMode, propValue);
	}

	/** Getter for property TargetOperation */
	public String getTargetOperation()
	{
		return builderInputs.getString(BuilderStaticValues.TargetOperation,
				null);
	}

	/** Setter for property TargetOperation */
	public void setTargetOperation(String propValue)
	{
		this.setStringInput(BuilderStaticValues.TargetOperation, propValue);
	}

	/** Getter for property SourceData */
	public String getSourceData()
	{
		return builderInputs.getString(BuilderStaticValues.SourceData, null);
	}

	/** Setter for property SourceData */
	public void setSourceData(String propValue)
	{
		this.setStringInput(BuilderStaticValues.SourceData, propValue);
	}

	/** Getter for property SourceSchema */
	public String getSourceSchema()
	{
		return builderInputs.getString(BuilderStaticValues.SourceSchema, null);
	}

	/** Setter for property SourceSchema */
	public void setSourceSchema(String propValue)
	{
		this.setStringInput(BuilderStaticValues.SourceSchema, propValue);
	}

	/** Getter for property ResultSchemaMode */
	public String getResultSchemaMode()
	{
		return builderInputs.getString(BuilderStaticValues.ResultSchemaMode, null);
	}

	/** Setter for property ResultSchemaMode */
	public void setResultSchemaMode(String propValue)
	{
		this.setStringInput(BuilderStaticValues.ResultSchemaMode, propValue);
	}

	/** Getter for property ResultSchema */
	public String getResultSchema()
	{
		return builderInputs.getString(BuilderStaticValues.ResultSchema, null);
	}

	/** Setter for property ResultSchema */
	public void setResultSchema(String propValue)
	{
		this.setStringInput(BuilderStaticValues.ResultSchema, propValue);
	}

	/** Getter for property FitToSchema */
	public boolean getFitToSchema()
	{
		return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);
	}

	/** Setter for property FitToSchema */
	public void setFitToSchema(boolean propValue)
	{
		this.setBooleanInput(BuilderStaticValues.FitToSchema, propValue);
	}

	/** Getter for property Mappings */
	public com.valvatia.util.IXml getMappings()
	{
		// Null when unset or when the default "<top />" failed to parse. Otherwise a new builder
		// starts with an empty root, meaning no mappings.
		return builderInputs.getXml(BuilderStaticValues.Mappings, null);
	}

	/** Setter for property Mappings */
	public void setMappings(com.valvatia.util.IXml propValue)
	{
		this.setXmlInput(BuilderStaticValues.Mappings, propValue);
	}

	/** Getter for property ClassName */
	public String getClassName()
	{
		return builderInputs.getString(BuilderStaticValues.ClassName, null);
	}

	/** Setter for property ClassName */
	public void setClassName(String propValue)
	{
		this.setStringInput(BuilderStaticValues.ClassName, propValue);
	}

	/** Creates a new instance of TransformMap */
	public TransformMap(BuilderCall parent, GenContext gc)
	{
		// The definition id must be handed to the base class before any input is set.
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// No input is listed as required by name.
		setRequiredInputNames(new String[]
		{});
	}

	/**
	 * This method initializes the default values for each of the builder
	 * inputs.
	 */
	public void initializeBuilderInputs()
	{
		setTransformMode(BuilderStaticValues.TMVAL_Results);
		// UseExisting means a fresh map builder takes its result schema from the source schema
		// instead of generating one.
		setResultSchemaMode(BuilderStaticValues.RSMVAL_UseExisting);
		// Overrides the getter's false fallback.
		setFitToSchema(true);
		try {
		// On IOException the stack trace is printed and Mappings stays unset, so getMappings
		// returns null.
		setMappings(com.valvatia.util.XmlUtil.parseXml("<top />"));
        } catch (java.io.IOException e) {e.printStackTrace();}
	}

}

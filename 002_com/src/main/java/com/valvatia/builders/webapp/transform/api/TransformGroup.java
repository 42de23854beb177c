package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * 
 * Builder to define values used by a transform group; to specify which
 * repeating element represents a group; and to select an element within the
 * repeating element to get the "value" of the group.
 * 
 */

public class TransformGroup extends BaseBuilderAPI
{
    /**
     * Input names and allowed values for the group builder. Getters and setters address
     * builderInputs by these names.
     */
    public interface BuilderStaticValues
    {
        /**
         * Passed to the BaseBuilderAPI constructor as this builder's definition id.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformGroupBuilder";

        // inputs
        String Name = "Name";

        /**
         * Takes one of the TMVAL_ values below. Results is the default.
         */
        String TransformMode = "TransformMode"; // list of how
        // this builder is used
        String TMVAL_Results = "Results"; // in a live web application,
                                                // transform runs to produce
                                                // results
        String TMVAL_Inputs = "Inputs"; // in a live web application,
                                                // transform runs to produce
                                                // inputs to a webapp operation
        String TMVAL_Reference = "Reference"; // this transform builder is used
                                                        // to provide a reference
                                                        // data source within
                                                        // the set of inputs to
                                                        // another Transform
                                                        // operation

        String TargetOperation = "TargetOperation"; // type ref, the target
                                                                // operation
                                                                // which this
                                                                // transform
                                                                // builder should
                                                                // apply to <br>
        // the operation must be a member
                                                                // of the current
                                                                // transform
                                                                // chain; to
                                                                // obtain the
                                                                // list of
                                                                // transform
                                                                // build to pick
                                                                // from, refer to
                                                                // the
                                                                // "TransformChain"
                                                                // property.

        String TransformChain = "TransformChain"; // static, not a real
                                                        // input property

        String SourceData = "SourceData"; // source data to transform;
                                                                // several types
                                                                // are accepted:
                                                                // <br>
        // * as a daisy result (by output
        // id)
        // <br>
        // * as a transform actions result
        // (by output id or operation id)
        // <br>
        // * as raw xml data
        String SourceSchema = "SourceSchema";
        /**
         * Stored and returned as a plain string path with no validation in this class.
         */
        String SourceElement = "SourceElement"; // specify the source element to group
        /**
         * Read and written through getGroupByElement and setGroupByElement as a string.
         */
        String GroupByElement = "GroupByElement"; // used to generate a new
                                                        // element in the source
                                                        // element to use as the
                                                        // grouped element;
        String GetGroupValueMethod = "GetGroupValueMethod";

		/**
		 * Defaults to false both from the getter fallback and from initializeBuilderInputs.
		 */
		String FilterRepeatedChildren = "FilterRepeatedChildren";
		/**
		 * Takes one of the RSMVAL_ values. Generate is the default here, unlike TransformMap,
		 * which defaults to UseExisting.
		 */
		String ResultSchemaMode = "ResultSchemaMode";
		// Controls whether, and from where, a schema should be obtained for the data
		// produced by this transform. The available options are:
		//    * Generate - the result schema is built by analyzing the source data after filtering and grouping
		//    * UseExisting - the result schema is taken from the existing schema for the source data
		//    * None - there is no schema for this operation
		String RSMVAL_Generate = "Generate"; // rsm means "Result Schema Mode" 
		String RSMVAL_UseExisting = "UseExisting"; 
		String RSMVAL_None = "None";
		/**
		 * Stored as a string. It stays null unless it is set explicitly; initialization leaves it
		 * unset.
		 */
		String ResultSchema = "ResultSchema";
		/**
		 * initializeBuilderInputs sets true, while the getter's fallback for an unset input is
		 * false.
		 */
		String FitToSchema = "FitToSchema";
		// If true, then the source data is filtered to only include grouped elements which are in the schema. 
		String TopLevelElement = "TopLevelElement";
		/**
		 * Both this and GroupValueElement are plain string inputs that stay null until set.
		 */
		String GroupElement = "GroupElement";
		// Certain use cases depend on knowing the source element at which a data group was recognized
		String GroupValueElement = "GroupValueElement";
		// Certain use cases depend on knowing the source element child which was used for generating the group names; 
		// this is the name of the element (path from the GroupElement element) within the group element;
		String ResultSchemaPreview = "ResultSchemaPreview";
		/**
		 * No getter or setter in this class reads or writes this input.
		 */
		String GenerateLJO = "GenerateLJO"; // generate a java object external
												  // to this class's java source
												  // to contain the generated
												  // code
		String ClassName = "ClassName"; // specify the name of the external
											   // java class
	}

	/** Getter for property Name */
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	/**
	 * Setter for property Name
	 */
	public void setName(String propValue)
	{
		this.setStringInput(BuilderStaticValues.Name, propValue);
	}

	/** Getter for property TransformMode */
	public String getTransformMode()
	{
		// Null until initializeBuilderInputs sets Results.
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

	/** Getter for property SourceElement */
	public String getSourceElement()
	{
		return builderInputs.getString(BuilderStaticValues.SourceElement, null);
	}

	/** Setter for property SourceElement */
	public void setSourceElement(String propValue)
	{
		this.setStringInput(BuilderStaticValues.SourceElement, propValue);
	}

    /** Getter for property GroupByElement */
    public String getGroupByElement()
    {
            return builderInputs.getString(BuilderStaticValues.GroupByElement, null);
        }

    /** Setter for property GroupByElement */
    public void setGroupByElement(String propValue)
    {
            this.setStringInput(BuilderStaticValues.GroupByElement, propValue);
        }

    /** Getter for property GetGroupValueMethod */
    public String getGetGroupValueMethod()
    {
            return builderInputs.getString(BuilderStaticValues.GetGroupValueMethod, null);
        }

    /** Setter for property GetGroupValueMethod */
    public void setGetGroupValueMethod(String propValue)
    {
            this.setStringInput(BuilderStaticValues.GetGroupValueMethod, propValue);
        }
    /** Getter for property FilterRepeatedChildren */
    public boolean getFilterRepeatedChildren()
    {
            // The fallback false matches the initialized default, so set and unset read the same.
            return builderInputs.getBoolean(BuilderStaticValues.FilterRepeatedChildren, false);
        }

    /** Setter for property FilterRepeatedChildren */
    public void setFilterRepeatedChildren(boolean propValue)
    {
            this.setBooleanInput(BuilderStaticValues.FilterRepeatedChildren, propValue);
        }

	/** Getter for property ResultSchemaMode */
	public String getResultSchemaMode()
	{
		// Null before initialization; Generate after it.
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
		// Unset reads false, but initialized reads true, so the two states differ.
		return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);
	}

	/** Setter for property FitToSchema */
	public void setFitToSchema(boolean propValue)
	{
		this.setBooleanInput(BuilderStaticValues.FitToSchema, propValue);
	}

	/** Getter for property TopLevelElement */
	public String getTopLevelElement()
	{
		return builderInputs.getString(BuilderStaticValues.TopLevelElement, null);
	}

	/** Setter for property TopLevelElement */
	public void setTopLevelElement(String propValue)
	{
		this.setStringInput(BuilderStaticValues.TopLevelElement, propValue);
	}

	/** Getter for property GroupElement */
	public String getGroupElement()
	{
		return builderInputs.getString(BuilderStaticValues.GroupElement, null);
	}

	/** Setter for property GroupElement */
	public void setGroupElement(String propValue)
	{
		this.setStringInput(BuilderStaticValues.GroupElement, propValue);
	}

	/** Getter for property GroupValueElement */
	public String getGroupValueElement()
	{
		return builderInputs.getString(BuilderStaticValues.GroupValueElement, null);
	}

	/** Setter for property GroupValueElement */
	public void setGroupValueElement(String propValue)
	{
		this.setStringInput(BuilderStaticValues.GroupValueElement, propValue);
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

	    /** Creates a new instance of TransformGroup */
	public TransformGroup(BuilderCall parent, GenContext gc)
    {
        // The definition id must be handed to the base class before any input is set.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // No input is listed as required by name.
        setRequiredInputNames(new String [] {});
    }

    /**
		 * This method initializes the default values for each of the builder inputs.
		 */
    public void initializeBuilderInputs()
    {
        // Only these four inputs get defaults. All other string inputs read null until set.
        setTransformMode(BuilderStaticValues.TMVAL_Results);

        // Set explicitly even though it equals the getter fallback, so the input is stored.
        setFilterRepeatedChildren(false);
        setResultSchemaMode(BuilderStaticValues.RSMVAL_Generate);
        // Overrides the getter's false fallback. A fresh builder limits grouped output to the
        // schema.
        setFitToSchema(true);
    }

}

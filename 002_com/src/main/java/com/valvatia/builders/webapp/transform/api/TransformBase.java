/*
 * Gives typed access to the inputs the transform builders have in common: mode, target operation,
 * source data and schema, result schema handling and a custom class name. Each getter reads
 * builderInputs by its BuilderStaticValues key, falling back to null or false, and each setter
 * writes the same key. Unlike the aggregate and combine APIs it has no Name input.
 * initializeBuilderInputs seeds Results mode, a preserved source, a generated result schema and
 * fitting results to that schema.
 */
package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TransformBase extends BaseBuilderAPI 
{
	public interface BuilderStaticValues 
	{
		String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformBase";
		String 	TransformMode 			= "TransformMode";
		/**
		 * The XSLT builder matches the literal "Inputs" here: in that mode it skips setting up a
		 * result schema path altogether.
		 */
		String		TMVAL_Results       = "Results";
		String		TMVAL_Inputs        = "Inputs";
		String		TMVAL_Reference     = "Reference";


		String 	TargetOperation 		    = "TargetOperation";	
    	String     TransformChain         = "TransformChain";

		String 	SourceData 					= "SourceData";
		String	PreserveSource              = "PreserveSource";
		String  SourceSchema                = "SourceSchema";
		String  SourceElement               = "SourceElement";
		String 	NonLeafSourceElement 		= "NonLeafSourceElement";

		/**
		 * ResultSchemaMode takes one of the RSMVAL values; the XSLT builder copies ResultSchema
		 * into its result schema path only for "UseExisting" and sets the path to null for any
		 * other mode.
		 */
		String	ResultSchemaMode		    = "ResultSchemaMode";
		String   		RSMVAL_Generate 				= "Generate";
		String 	    RSMVAL_UseExisting 			= "UseExisting";
		String 	    RSMVAL_None 					= "None";
		String 	ResultSchema 			    = "ResultSchema";	
		/**
		 * Has effect in the XSLT builder only when a result schema path exists; the generated
		 * invoke method then passes the transform result through SchemaMatcher.fitToSchema.
		 */
		String	FitToSchema                 = "FitToSchema";
		String	ResultSchemaPreview	        = "ResultSchemaPreview";
   
		String	GenerateLJO                 = "GenerateLJO"; 
		String  ClassName                   = "ClassName";	
	}

	//	Custom inputs

	//	TransformMode	: String
	public String getTransformMode(){return builderInputs.getString(BuilderStaticValues.TransformMode, null);}
	public void setTransformMode(String value){setStringInput(BuilderStaticValues.TransformMode, value);}

	//	TargetOperation	: String
	public String getTargetOperation(){return builderInputs.getString(BuilderStaticValues.TargetOperation, null);}
	public void setTargetOperation(String value){setStringInput(BuilderStaticValues.TargetOperation, value);}

	//	SourceData	: String
	public String getSourceData(){return builderInputs.getString(BuilderStaticValues.SourceData, null);}
	public void setSourceData(String value){setStringInput(BuilderStaticValues.SourceData, value);}

	//	PreserveSource	: boolean
	public boolean getPreserveSource(){return builderInputs.getBoolean(BuilderStaticValues.PreserveSource, false);}
	public void setPreserveSource(boolean value){setBooleanInput(BuilderStaticValues.PreserveSource, value);}

	//	SourceSchema	: String
	public String getSourceSchema(){return builderInputs.getString(BuilderStaticValues.SourceSchema, null);}
	public void setSourceSchema(String value){setStringInput(BuilderStaticValues.SourceSchema, value);}

	//	SourceElement	: String
	public String getSourceElement(){return builderInputs.getString(BuilderStaticValues.SourceElement, null);}
	public void setSourceElement(String value){setStringInput(BuilderStaticValues.SourceElement, value);}

	//	NonLeafSourceElement	: String
	public String getNonLeafSourceElement(){return builderInputs.getString(BuilderStaticValues.NonLeafSourceElement, null);}
	public void setNonLeafSourceElement(String value){setStringInput(BuilderStaticValues.NonLeafSourceElement, value);}

	//	ResultSchemaMode	: String
	public String getResultSchemaMode(){return builderInputs.getString(BuilderStaticValues.ResultSchemaMode, null);}
	public void setResultSchemaMode(String value){setStringInput(BuilderStaticValues.ResultSchemaMode, value);}

	//	ResultSchema	: String
	public String getResultSchema(){return builderInputs.getString(BuilderStaticValues.ResultSchema, null);}
	public void setResultSchema(String value){setStringInput(BuilderStaticValues.ResultSchema, value);}

	//	FitToSchema	: boolean
	public boolean getFitToSchema(){return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);}
	public void setFitToSchema(boolean value){setBooleanInput(BuilderStaticValues.FitToSchema, value);}

    //  ClassName    : String
    public String getClassName(){return builderInputs.getString(BuilderStaticValues.ClassName, null);}
    public void setClassName(String value){setStringInput(BuilderStaticValues.ClassName, value);}
    


	public TransformBase(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty array declares that no input is required.
		setRequiredInputNames(new String[]{
										});
	}

	public void initializeBuilderInputs()
    {
        setTransformMode(BuilderStaticValues.TMVAL_Results); // Results mode
        setPreserveSource(true);
        // Generate is the default here, while the XSLT builder's own inputs default to UseExisting
        // and never generate a schema.
        setResultSchemaMode(BuilderStaticValues.RSMVAL_Generate);
        setFitToSchema(true);
    }

}

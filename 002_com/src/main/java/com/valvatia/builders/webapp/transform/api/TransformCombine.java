/*
 * Gives typed access to the inputs of a builder call that combines several sources into one
 * result. The sources are held as a single XML input, and the result shape is given by a schema
 * mode, a top level element and a new repeating element. Each getter reads builderInputs by its
 * BuilderStaticValues key with a null or false fallback, and each setter writes that key.
 * initializeBuilderInputs seeds Reference mode, an empty sources tree, a generated result schema
 * and schema fitting.
 */
package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

public class TransformCombine extends BaseBuilderAPI 
{
	public interface BuilderStaticValues 
	{
		String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformCombineBuilder";
		String 	Name 					    = "Name";
		String 	TransformMode 			    = "TransformMode";
		/**
		 * Only Inputs and Reference are defined for this builder, with no Results value, and
		 * Reference is the seeded default.
		 */
		String  TMVAL_Inputs                = "Inputs";
		String  TMVAL_Reference             = "Reference";
		String 	TargetOperation 		    = "TargetOperation";	
		String	TransformChain         		= "TransformChain";
		String  Sources                     = "Sources";
		
		/**
		 * These three literals sit with Sources; they are not read by any accessor here, which
		 * exposes Sources only as a whole XML tree.
		 */
		String      SourcesVAL_SourceData       = "SourceData";	
		String      SourcesVAL_SchemaPath       = "SchemaPath";	
		String      SourcesVAL_RepeatingElement = "RepeatingElement";

		String	ResultSchemaMode	            = "ResultSchemaMode";
		String   		RSMVAL_Generate 				= "Generate";
		String 	    RSMVAL_UseExisting 			= "UseExisting";
		String 	    RSMVAL_None 					= "None";
		String 	ResultSchema 			    = "ResultSchema";	
		String	FitToSchema                 = "FitToSchema";
		/**
		 * TopLevelElement and NewRepeatingElement are plain strings with a null fallback, so both
		 * read null until they are set.
		 */
		String  TopLevelElement             = "TopLevelElement";
		String  NewRepeatingElement         = "NewRepeatingElement";
		String	ResultSchemaPreview	        = "ResultSchemaPreview";
		
		String	GenerateLJO                 = "GenerateLJO"; 
		String  ClassName                   = "ClassName";	
	}

	//	TransformCombine Custom inputs
	
    //  Name    : String
    public String getName(){return builderInputs.getString(BuilderStaticValues.Name, null);}
    public void setName(String value){setStringInput(BuilderStaticValues.Name, value);}

	//	TransformMode	: String
	public String getTransformMode(){return builderInputs.getString(BuilderStaticValues.TransformMode, null);}
	public void setTransformMode(String value){setStringInput(BuilderStaticValues.TransformMode, value);}

	//	TargetOperation	: String
	public String getTargetOperation(){return builderInputs.getString(BuilderStaticValues.TargetOperation, null);}
	public void setTargetOperation(String value){setStringInput(BuilderStaticValues.TargetOperation, value);}

    //   Sources    : IXml
    public IXml getSources(){return builderInputs.getXml(BuilderStaticValues.Sources, null);}
    public void setSources(IXml value){setXmlInput(BuilderStaticValues.Sources, value);}
	
	//	ResultSchemaMode	: String
	public String getResultSchemaMode(){return builderInputs.getString(BuilderStaticValues.ResultSchemaMode, null);}
	public void setResultSchemaMode(String value){setStringInput(BuilderStaticValues.ResultSchemaMode, value);}

	//	ResultSchema	: String
	public String getResultSchema(){return builderInputs.getString(BuilderStaticValues.ResultSchema, null);}
	public void setResultSchema(String value){setStringInput(BuilderStaticValues.ResultSchema, value);}

	//	FitToSchema	: boolean
	public boolean getFitToSchema(){return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);}
	public void setFitToSchema(boolean value){setBooleanInput(BuilderStaticValues.FitToSchema, value);}

    //  TopLevelElement    : String
    public String getTopLevelElement(){return builderInputs.getString(BuilderStaticValues.TopLevelElement, null);}
    public void setTopLevelElement(String value){setStringInput(BuilderStaticValues.TopLevelElement, value);}

    //  NewRepeatingElement    : String
    public String getNewRepeatingElement(){return builderInputs.getString(BuilderStaticValues.NewRepeatingElement, null);}
    public void setNewRepeatingElement(String value){setStringInput(BuilderStaticValues.NewRepeatingElement, value);}

    //  ClassName    : String
    public String getClassName(){return builderInputs.getString(BuilderStaticValues.ClassName, null);}
    public void setClassName(String value){setStringInput(BuilderStaticValues.ClassName, value);}



	public TransformCombine(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty array declares that no input is required.
		setRequiredInputNames(new String[]{
		        

										});
	}

	public void initializeBuilderInputs()
    {
        // Reference mode is seeded here, where the other transform APIs seed Results.
        setTransformMode(BuilderStaticValues.TMVAL_Reference); // Reference mode
        try {
            // parseXml declares IOException even for this fixed literal; if it were thrown,
            // Sources would stay unset and its getter would return null.
            setSources(XmlUtil.parseXml("<top />"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Seeds a generated result schema and fitting of results to it, the same pairing
        // TransformBase seeds.
        setResultSchemaMode(BuilderStaticValues.RSMVAL_Generate);
        setFitToSchema(true);
    }

}

/*
 * Lets code set up an aggregate transform builder call through typed getters and setters instead
 * of raw input keys. Each getter reads builderInputs under its BuilderStaticValues key, with null
 * as the fallback for strings and XML and false for booleans. Each setter stores the value under
 * the same key through the base class helpers. The constructor binds the call to BuilderDefId, and
 * initializeBuilderInputs seeds the mode, source preservation, an empty operations tree and row
 * element removal.
 */
package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

public class TransformAggregate extends BaseBuilderAPI 
{
	//	Static Constants for Aggregate Builder

	public interface BuilderStaticValues {
		/**
		 * Passed to the base constructor to identify which builder definition this call
		 * configures.
		 */
		String BuilderDefId 						= "com.valvatia.builders.webapp.transform.TransformAggregateBuilder";
		String Name 								= "Name";
		/**
		 * TransformMode takes one of the three TMVAL values that follow; initializeBuilderInputs
		 * picks Results.
		 */
		String TransformMode 						= "TransformMode";
		String TMVAL_Results                        = "Results";
        String TMVAL_Inputs                         = "Inputs";
        String TMVAL_Reference                      = "Reference";
		String TargetOperation 						= "TargetOperation";
		String TransformChain 						= "TransformChain";
		String SourceData 							= "SourceData";
		String PreserveSource						= "PreserveSource";
		String SourceSchema 						= "SourceSchema";
		String SourceElement						= "SourceElement";
		/**
		 * AggregateOperations is the XML input that the AOVAL_ constants relate to; no typed
		 * accessor is offered for the parts inside it, so callers build the tree themselves.
		 */
		String AggregateOperations 				    = "AggregateOperations";
        String AOVAL_Element                        = "Element";
        String AOVAL_Target                         = "Target";
        String AOVAL_Operation                      = "Operation";
        String AOVAL_Argument                       = "Argument";
        String AOVAL_CompareType                    = "CompareType";
        String AOVAL_DateFormat                     = "DateFormat";
    
        /**
         * Operation values are lowercase literals, unlike the capitalised key names above, so a
         * value such as "avg" has to be written in that case.
         */
        String AOVAL_Operation_count              	= "count";
        String AOVAL_Operation_distinct           	= "distinct";
        String AOVAL_Operation_sum                	= "sum";
        String AOVAL_Operation_product             	= "product";
        String AOVAL_Operation_avg                	= "avg";
        String AOVAL_Operation_min              	= "min";
        String AOVAL_Operation_max               	= "max";
        String AOVAL_Operation_first              	= "first";
        String AOVAL_Operation_last                	= "last";
        String AOVAL_Operation_concat              	= "concat";
        String AOVAL_Operation_constant             = "constant";
        
        /**
         * CompareType values are capitalised words, for example "CaseInsensitive" or "Numbers".
         */
        String AOVAL_CompareType_CaseSensitive    	= "CaseSensitive";
        String AOVAL_CompareType_CaseInsensitive  	= "CaseInsensitive";
        String AOVAL_CompareType_Numbers            = "Numbers";
        String AOVAL_CompareType_Date               = "Date";
        
		String RemoveRowElements                    = "RemoveRowElements";
		String GenerateLJO                          = "GenerateLJO"; 
		String ClassName                            = "ClassName";	
	}

	
	//  TransformAggregate Custom inputs

	//	Name	: String
	public String getName(){return builderInputs.getString(BuilderStaticValues.Name, null);}
	public void setName(String value){setStringInput(BuilderStaticValues.Name, value);}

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

	//	AggregateOperations	: IXml
	public IXml getAggregateOperations(){return builderInputs.getXml(BuilderStaticValues.AggregateOperations, null);}
	public void setAggregateOperations(IXml value){setXmlInput(BuilderStaticValues.AggregateOperations, value);}

	//	RemoveRowElements	: boolean
	public boolean getRemoveRowElements(){return builderInputs.getBoolean(BuilderStaticValues.RemoveRowElements, false);}
	public void setRemoveRowElements(boolean value){setBooleanInput(BuilderStaticValues.RemoveRowElements, value);}
	
    //  ClassName    : String
    public String getClassName(){return builderInputs.getString(BuilderStaticValues.ClassName, null);}
    public void setClassName(String value){setStringInput(BuilderStaticValues.ClassName, value);}
    


	public TransformAggregate(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty array declares that no input is required.
		setRequiredInputNames(new String[]{
										});
	}

	 public void initializeBuilderInputs()
	    {
	        // Seeds Results mode and keeps the source data alongside the result.
	        setTransformMode(BuilderStaticValues.TMVAL_Results); //Results
	        setPreserveSource(true);
	        // parseXml declares IOException, so even this fixed literal needs the try; if it were
	        // thrown, AggregateOperations would stay unset and its getter would return null.
	        try {
	            setAggregateOperations(XmlUtil.parseXml("<top />"));
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	        // Stores false explicitly, matching the getter's fallback, so the input is present
	        // rather than absent.
	        setRemoveRowElements(false);
	    }

}

package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * This class allows BuilderCalls with a Builder Definition Id of "com.valvatia.builders.webapp.transform.XSLTTransformBuilder" to be built directly in java using the correct Inputs.
 */
public class XSLTTransform extends BaseBuilderAPI {

/**
 * This interface provides static strings for each of the Inputs in the Builder Definition "com.valvatia.builders.webapp.transform.XSLTTransformBuilder".
 */
	public static interface BuilderStaticValues {
		  /**
		   * Must match the builder definition id exactly. The constructor passes it to the base
		   * class to bind these inputs to that builder.
		   */
		  static final String BuilderDefId = "com.valvatia.builders.webapp.transform.XSLTTransformBuilder";
		  static final String Name = "Name";
		  static final String TransformMode = "TransformMode";
		  /**
		   * These are the allowed values of the TransformMode input. initializeBuilderInputs
		   * starts it at Results.
		   */
		  static final String TMVAL_Results = "Results";
		  static final String TMVAL_Inputs = "Inputs";
		  static final String TMVAL_Reference = "Reference";
		  static final String TargetOperation = "TargetOperation";
		  static final String TransformChain = "TransformChain";
		  static final String SourceData = "SourceData";
		  static final String SourceSchema = "SourceSchema";
		  static final String XSLTFile = "XSLTFile";
		  static final String XSLTAPI = "XSLTAPI";
		  /**
		   * These are the allowed values of the XSLTAPI input. The default is JAXP.
		   */
		  static final String XSLTAPIVAL_JAXP = "JAXP";
		  static final String XSLTAPIVAL_IBM = "IBM";
		  static final String PreCompileXSLT = "PreCompileXSLT";
		  static final String RevertToJAXP = "RevertToJAXP";
		  static final String Parameters = "Parameters";
		  /**
		   * These are field names inside each entry of the Parameters XML input.
		   * ParametersVAL_Name is the same string as the top-level Name input, so which one a key
		   * means depends on where it is used.
		   */
		  static final String ParametersVAL_Name = "Name";
		  static final String ParametersVAL_Value = "Value";
		  static final String ResultSchemaMode = "ResultSchemaMode";
		  /**
		   * These are the allowed values of the ResultSchemaMode input. initializeBuilderInputs
		   * starts it at UseExisting.
		   */
		  static final String RSMVAL_UseExisting = "UseExisting";
		  static final String RSMVAL_None = "None";
		  static final String ResultSchema = "ResultSchema";
		  static final String FitToSchema = "FitToSchema";
		  static final String ResultSchemaPreview = "ResultSchemaPreview";
		  static final String GenerateLJO = "GenerateLJO";
		  static final String ClassName = "ClassName";
	}

	/**
	 * This method gets the Name Input
	 */
	public String getName() {
		// Returns null when Name has never been set. No default is filled in here.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	/**
	 * This method sets the Name Input
	 */
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}

	/**
	 * This method gets the TransformMode Input<br>
     * Default: Results
	 */
	public String getTransformMode() {
		return builderInputs.getString(BuilderStaticValues.TransformMode, null);
	}

	/**
	 * This method sets the TransformMode Input<br>
     * Default: Results
	 */
	public void setTransformMode(String value) {
		setStringInput(BuilderStaticValues.TransformMode, value);
	}

	/**
	 * This method gets the TargetOperation Input
	 */
	public String getTargetOperation() {
		return builderInputs.getString(BuilderStaticValues.TargetOperation, null);
	}

	/**
	 * This method sets the TargetOperation Input
	 */
	public void setTargetOperation(String value) {
		setStringInput(BuilderStaticValues.TargetOperation, value);
	}

	/**
	 * This method gets the SourceData Input
	 */
	public String getSourceData() {
		return builderInputs.getString(BuilderStaticValues.SourceData, null);
	}

	/**
	 * This method sets the SourceData Input
	 */
	public void setSourceData(String value) {
		setStringInput(BuilderStaticValues.SourceData, value);
	}

	/**
	 * This method gets the SourceSchema Input
	 */
	public String getSourceSchema() {
		return builderInputs.getString(BuilderStaticValues.SourceSchema, null);
	}

	/**
	 * This method sets the SourceSchema Input
	 */
	public void setSourceSchema(String value) {
		setStringInput(BuilderStaticValues.SourceSchema, value);
	}

	/**
	 * This method gets the XSLTFile Input
	 */
	public String getXSLTFile() {
		return builderInputs.getString(BuilderStaticValues.XSLTFile, null);
	}

	/**
	 * This method sets the XSLTFile Input
	 */
	public void setXSLTFile(String value) {
		setStringInput(BuilderStaticValues.XSLTFile, value);
	}

	/**
	 * This method gets the XSLTAPI Input<br>
     * Default: JAXP
	 */
	public String getXSLTAPI() {
		// Returns null when unset. The documented JAXP default exists only after
		// initializeBuilderInputs has run.
		return builderInputs.getString(BuilderStaticValues.XSLTAPI, null);
	}

	/**
	 * This method sets the XSLTAPI Input<br>
     * Default: JAXP
	 */
	public void setXSLTAPI(String value) {
		setStringInput(BuilderStaticValues.XSLTAPI, value);
	}

	/**
	 * This method gets the PreCompileXSLT Input
	 */
	public boolean getPreCompileXSLT() {
		return builderInputs.getBoolean(BuilderStaticValues.PreCompileXSLT, false);
	}

	/**
	 * This method sets the PreCompileXSLT Input
	 */
	public void setPreCompileXSLT(boolean value) {
		setBooleanInput(BuilderStaticValues.PreCompileXSLT, value);
	}

	/**
	 * This method gets the RevertToJAXP Input
	 */
	public boolean getRevertToJAXP() {
		return builderInputs.getBoolean(BuilderStaticValues.RevertToJAXP, false);
	}

	/**
	 * This method sets the RevertToJAXP Input
	 */
	public void setRevertToJAXP(boolean value) {
		setBooleanInput(BuilderStaticValues.RevertToJAXP, value);
	}

	/**
	 * This method gets the Parameters Input
	 */
	public IXml getParameters() {
		return builderInputs.getXml(BuilderStaticValues.Parameters, null);
	}

	/**
	 * This method sets the Parameters Input
	 */
	public void setParameters(IXml value) {
		setXmlInput(BuilderStaticValues.Parameters, value);
	}

	/**
	 * This method gets the ResultSchemaMode Input
	 */
	public String getResultSchemaMode() {
		// Returns null when unset, even though initializeBuilderInputs sets UseExisting.
		return builderInputs.getString(BuilderStaticValues.ResultSchemaMode, null);
	}

	/**
	 * This method sets the ResultSchemaMode Input
	 */
	public void setResultSchemaMode(String value) {
		setStringInput(BuilderStaticValues.ResultSchemaMode, value);
	}

	/**
	 * This method gets the ResultSchema Input
	 */
	public String getResultSchema() {
		return builderInputs.getString(BuilderStaticValues.ResultSchema, null);
	}

	/**
	 * This method sets the ResultSchema Input
	 */
	public void setResultSchema(String value) {
		setStringInput(BuilderStaticValues.ResultSchema, value);
	}

	/**
	 * This method gets the FitToSchema Input
	 */
	public boolean getFitToSchema() {
		// An unset FitToSchema reads as false here. The true default exists only after
		// initializeBuilderInputs has run.
		return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);
	}

	/**
	 * This method sets the FitToSchema Input
	 */
	public void setFitToSchema(boolean value) {
		setBooleanInput(BuilderStaticValues.FitToSchema, value);
	}

	/**
	 * This method gets the ClassName Input
	 */
	public String getClassName() {
		return builderInputs.getString(BuilderStaticValues.ClassName, null);
	}

	/**
	 * This method sets the ClassName Input
	 */
	public void setClassName(String value) {
		setStringInput(BuilderStaticValues.ClassName, value);
	}
	
	/**
	* This constuctor is needed to build the API.
	*
	* @param parent the parent BuilderCall.
	* @param gc GenContext parameter.
	*/
	public XSLTTransform(BuilderCall parent, GenContext gc) {
		// The base class receives the definition id, so this object only builds calls of the
		// XSLTTransformBuilder definition.
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty array marks no input as required.
		setRequiredInputNames(new String[] {});
	}

	/**
	* This method provides the default values for the Inputs.
	*
	*/
    @Override
    public void initializeBuilderInputs() {
		setTransformMode(BuilderStaticValues.TMVAL_Results);
		setXSLTAPI(BuilderStaticValues.XSLTAPIVAL_JAXP);
		// This stores false explicitly, so the input is present with the same value the getter's
		// fallback would give.
		setPreCompileXSLT(false);
		setRevertToJAXP(false);
		try {
			// Parameters starts as an empty top element rather than null, so parameter entries can
			// be added under an existing root.
			setParameters(XmlUtil.parseXml("<top />"));
		} catch (IOException ex) {
			// If parsing fails, the stack trace is printed and Parameters stays unset, so
			// getParameters then returns null.
			ex.printStackTrace();
		}
		// These two defaults sit after the try block, so they are applied even when the Parameters
		// parse fails.
		setResultSchemaMode(BuilderStaticValues.RSMVAL_UseExisting);
		setFitToSchema(true);
	}
}

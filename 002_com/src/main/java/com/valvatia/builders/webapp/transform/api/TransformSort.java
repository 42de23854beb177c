package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * This class allows BuilderCalls with a Builder Definition Id of "com.valvatia.builders.webapp.transform.TransformSortBuilder" to be built directly in java using the correct Inputs.
 */
public class TransformSort extends BaseBuilderAPI {

/**
 * This interface provides static strings for each of the Inputs in the Builder Definition "com.valvatia.builders.webapp.transform.TransformSortBuilder".
 */
	public static interface BuilderStaticValues {
		  /**
		   * Must match the builder definition id exactly. The constructor passes it to the base
		   * class to bind these inputs to that builder.
		   */
		  static final String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformSortBuilder";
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
		  static final String PreserveSource = "PreserveSource";
		  static final String SourceSchema = "SourceSchema";
		  static final String SourceElement = "SourceElement";
		  static final String SortBy = "SortBy";
		  /**
		   * These are field names inside each entry of the SortBy XML input, not top-level builder
		   * inputs.
		   */
		  static final String SBVAL_Element = "Element";
		  static final String SBVAL_CompareType = "CompareType";
		  static final String SBVAL_DateFormat = "DateFormat";
		  static final String SBVAL_Direction = "Direction";
		  /**
		   * These are the allowed values of the CompareType field in a SortBy entry.
		   */
		  static final String SBVAL_CompareType_CaseSensitive = "CaseSensitive";
		  static final String SBVAL_CompareType_CaseInsensitive = "CaseInsensitive";
		  static final String SBVAL_CompareType_Numbers = "Numbers";
		  static final String SBVAL_CompareType_Date = "Date";
		  /**
		   * These are the allowed values of the Direction field in a SortBy entry.
		   */
		  static final String SBVAL_Direction_Ascending = "Ascending";
		  static final String SBVAL_Direction_Descending = "Descending";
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
	 * This method gets the PreserveSource Input<br>
     * Default: true
	 */
	public boolean getPreserveSource() {
		// An unset PreserveSource reads as false here. The documented default of true exists only
		// after initializeBuilderInputs has run.
		return builderInputs.getBoolean(BuilderStaticValues.PreserveSource, false);
	}

	/**
	 * This method sets the PreserveSource Input<br>
     * Default: true
	 */
	public void setPreserveSource(boolean value) {
		setBooleanInput(BuilderStaticValues.PreserveSource, value);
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
	 * This method gets the SourceElement Input
	 */
	public String getSourceElement() {
		return builderInputs.getString(BuilderStaticValues.SourceElement, null);
	}

	/**
	 * This method sets the SourceElement Input
	 */
	public void setSourceElement(String value) {
		setStringInput(BuilderStaticValues.SourceElement, value);
	}

	/**
	 * This method gets the SortBy Input
	 */
	public IXml getSortBy() {
		return builderInputs.getXml(BuilderStaticValues.SortBy, null);
	}

	/**
	 * This method sets the SortBy Input
	 */
	public void setSortBy(IXml value) {
		setXmlInput(BuilderStaticValues.SortBy, value);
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
	public TransformSort(BuilderCall parent, GenContext gc) {
		// The base class receives the definition id, so this object only builds calls of the
		// TransformSortBuilder definition.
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
		setPreserveSource(true);
		try {
			// SortBy starts as an empty top element rather than null, so sort entries can be added
			// under an existing root.
			setSortBy(XmlUtil.parseXml("<top />"));
		} catch (IOException ex) {
			// If parsing fails, the stack trace is printed and SortBy stays unset, so getSortBy
			// then returns null. TransformMode and PreserveSource are already set by this point.
			ex.printStackTrace();
		}
	}
}

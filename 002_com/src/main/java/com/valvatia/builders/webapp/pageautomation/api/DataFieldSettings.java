/*
 * Exposes the inputs of a DataFieldSettings builder call as typed accessors over the inherited
 * builderInputs store, with every key taken from the nested BuilderStaticValues interface. The
 * inputs come in two sets: AllPages, Pages, DisplayBehavior and ValidationBehavior, and a parallel
 * CurPageDisplayBehavior and CurValidationBehavior pair whose option constants mirror the first
 * pair under CPDBVAL_ and CVBVAL_ prefixes. AllPageRadio takes one of the two APRVAL_ values, all
 * or current. initializeBuilderInputs sets both AllPages and AllPageRadio to their all-pages
 * defaults.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;

public class DataFieldSettings extends BaseBuilderAPI {
	/**
	* Record Name
	**/

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String s) {
		setStringInput(BuilderStaticValues.Name, s);
	}

	/**
	* Default RDD
	**/

	public String getDefaultRDD() {
		// Returns the raw string stored under DefaultRDD, or the null fallback when none is set;
		// nothing is parsed here.
		return builderInputs.getString(BuilderStaticValues.DefaultRDD, null);
	}
	public void setDefaultRDD(String s) {
		setStringInput(BuilderStaticValues.DefaultRDD, s);
	}

	/**
	* Apply Settings to multiple pages
	**/

	public boolean getAllPages() {
		// Falls back to false when AllPages is absent, while initializeBuilderInputs sets it to
		// true.
		return builderInputs.getBoolean(BuilderStaticValues.AllPages, false);
	}
	public void setAllPages(boolean b) {
		setBooleanInput(BuilderStaticValues.AllPages, b);
	}

	/**
	* Pages
	**/

	public com.valvatia.util.IXml getPages() {
		// The PagesVAL_ constants one, two and three are the option values listed for this key;
		// the accessor itself returns the XML value as stored.
		return builderInputs.getXml(BuilderStaticValues.Pages, null);
	}
	public void setPages(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.Pages, icat);
	}

	/**
	* DisplayBehavior
	**/

	public com.valvatia.util.IXml getDisplayBehavior() {
		// The DBVAL_ constants name the entries of this XML (Name, Label, Hide, Sort, DataType,
		// LookupTable) and the option values for Label, Hide, Sort and DataType.
		return builderInputs.getXml(BuilderStaticValues.DisplayBehavior, null);
	}
	public void setDisplayBehavior(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.DisplayBehavior, icat);
	}

	/**
	* Validation Behavior
	**/

	public com.valvatia.util.IXml getValidationBehavior() {
		// The VBVAL_ constants name the Name, Required, ValidationOp, Argument and ErrorMessage
		// entries of this XML; ValidationOp values include forms such as "Date(FormatString)" and
		// "RegularExpression(RegExString)" written out as whole strings.
		return builderInputs.getXml(BuilderStaticValues.ValidationBehavior, null);
	}
	public void setValidationBehavior(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.ValidationBehavior, icat);
	}

	/**
	* All Pages Radio Button
	**/

	public String getAllPageRadio() {
		// The setter writes whatever string it gets without checking it; APRVAL_all and
		// APRVAL_current are the two values listed for this key.
		return builderInputs.getString(BuilderStaticValues.AllPageRadio, null);
	}
	public void setAllPageRadio(String s) {
		setStringInput(BuilderStaticValues.AllPageRadio, s);
	}

	/**
	* CurPageDisplayBehavior
	**/

	public com.valvatia.util.IXml getCurPageDisplayBehavior() {
		return builderInputs.getXml(BuilderStaticValues.CurPageDisplayBehavior, null);
	}
	public void setCurPageDisplayBehavior(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.CurPageDisplayBehavior, icat);
	}

	/**
	* Current Page Validation Behavior
	**/

	public com.valvatia.util.IXml getCurValidationBehavior() {
		// Mirrors getValidationBehavior under its own key; the Required option list for this key
		// adds CVBVAL_Required_DoNotChange, which the VBVAL_Required values lack.
		return builderInputs.getXml(BuilderStaticValues.CurValidationBehavior, null);
	}
	public void setCurValidationBehavior(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.CurValidationBehavior, icat);
	}

	/**
	* Constuctor
	**/

	public DataFieldSettings(com.valvatia.generation.BuilderCall parent,com.valvatia.generation.GenContext gc) {
		// The literal equals BuilderStaticValues.BuilderDefId, so both must change together.
		super(parent,gc,"com.valvatia.builders.webapp.pageautomation.DataFieldSettings");
		// The array is empty, so no input is marked required.
		setRequiredInputNames(new String[] {});
	}

	public void initializeBuilderInputs() {
		setAllPages(true);
		// Uses the APRVAL_all constant rather than a literal, so this default follows any change
		// to that constant.
		setAllPageRadio(BuilderStaticValues.APRVAL_all);
	}

	public interface BuilderStaticValues {
		String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataFieldSettings";
		String Name = "Name";

		String DefaultRDD = "DefaultRDD";

		String AllPages = "AllPages";

		String Pages = "Pages";
			String PagesVAL_one = "one";

			String PagesVAL_two = "two";

			String PagesVAL_three = "three";

		String DispBehaviorInstruction = "DispBehaviorInstruction";

		String DisplayBehavior = "DisplayBehavior";
			String DBVAL_Name = "Name";

			String DBVAL_Label = "Label";
				/**
				 * Several option lists share the text "[Do Not Change]", brackets included, so any
				 * comparison against it needs the full string.
				 */
				String DBVAL_Label_DoNotChange = "[Do Not Change]";

			String DBVAL_Hide = "Hide";
				String DBVAL_Hide_ShowAlways = "ShowAlways";
				String DBVAL_Hide_HideInTables = "HideInTables";
				String DBVAL_Hide_HideAlways = "HideAlways";

			String DBVAL_Sort = "Sort";
				String DBVAL_Sort_On = "On";
				String DBVAL_Sort_Off = "Off";

			String DBVAL_DataType = "DataType";
				String DBVAL_DataType_string = "string";
				String DBVAL_DataType_integer = "integer";
				String DBVAL_DataType_float = "float";
				String DBVAL_DataType_date = "date";
				String DBVAL_DataType_time = "time";
				String DBVAL_DataType_datetime = "datetime";

			String DBVAL_LookupTable = "LookupTable";

		String ValBehaviorInstruction = "ValBehaviorInstruction";

		String ValidationBehavior = "ValidationBehavior";
			String VBVAL_Name = "Name";

			String VBVAL_Required = "Required";
				String VBVAL_Required_Required = "Required";
				String VBVAL_Required_NotRequired = "NotRequired";

			String VBVAL_ValidationOp = "ValidationOp";
				String VBVAL_ValidationOp_DoNotChange = "[Do Not Change]";
				String VBVAL_ValidationOp_None = "None";
				String VBVAL_ValidationOp_String = "String";
				String VBVAL_ValidationOp_Boolean = "Boolean";
				String VBVAL_ValidationOp_integer = "integer";
				/**
				 * Option values may hold spaces and symbols, as in "Floating Point Number" and
				 * "Compare Date > today", so they are display-style strings, not identifiers.
				 */
				String VBVAL_ValidationOp_FloatingPointNumber = "Floating Point Number";
				String VBVAL_ValidationOp_DateTime = "DateTime";
				String VBVAL_ValidationOp_DateOnly = "Date Only";
				String VBVAL_ValidationOp_TimeOnly = "Time Only";
				String VBVAL_ValidationOp_byte = "byte";
				String VBVAL_ValidationOp_long = "long";
				String VBVAL_ValidationOp_DateFormatString = "Date(FormatString)";
				String VBVAL_ValidationOp_RegularExpressionRegExString = "RegularExpression(RegExString)";
				String VBVAL_ValidationOp_CompareDatetoday = "Compare Date > today";

			String VBVAL_Argument = "Argument";

			String VBVAL_ErrorMessage = "ErrorMessage";

		String AllPageRadio = "AllPageRadio";
			String APRVAL_all = "all";

			String APRVAL_current = "current";

		String CurPageDisplayBehavior = "CurPageDisplayBehavior";
			String CPDBVAL_Name = "Name";

			String CPDBVAL_Label = "Label";
				String CPDBVAL_Label_DoNotChange = "[Do Not Change]";

			String CPDBVAL_Hide = "Hide";
				String CPDBVAL_Hide_ShowAlways = "ShowAlways";
				String CPDBVAL_Hide_HideInTables = "HideInTables";
				String CPDBVAL_Hide_HideAlways = "HideAlways";

			String CPDBVAL_Sort = "Sort";
				String CPDBVAL_Sort_On = "On";
				String CPDBVAL_Sort_Off = "Off";

			String CPDBVAL_DataType = "DataType";
				String CPDBVAL_DataType_string = "string";
				String CPDBVAL_DataType_integer = "integer";
				String CPDBVAL_DataType_float = "float";
				String CPDBVAL_DataType_date = "date";
				String CPDBVAL_DataType_time = "time";
				String CPDBVAL_DataType_datetime = "datetime";

			String CPDBVAL_LookupTable = "LookupTable";

		String CurValidationBehavior = "CurValidationBehavior";
			String CVBVAL_Name = "Name";

			String CVBVAL_Required = "Required";
				String CVBVAL_Required_DoNotChange = "[Do Not Change]";
				String CVBVAL_Required_Required = "Required";
				String CVBVAL_Required_NotRequired = "NotRequired";

			String CVBVAL_ValidationOp = "ValidationOp";
				String CVBVAL_ValidationOp_DoNotChange = "[Do Not Change]";
				String CVBVAL_ValidationOp_None = "None";
				String CVBVAL_ValidationOp_String = "String";
				String CVBVAL_ValidationOp_Boolean = "Boolean";
				String CVBVAL_ValidationOp_integer = "integer";
				String CVBVAL_ValidationOp_FloatingPointNumber = "Floating Point Number";
				String CVBVAL_ValidationOp_DateTime = "DateTime";
				String CVBVAL_ValidationOp_DateOnly = "Date Only";
				String CVBVAL_ValidationOp_TimeOnly = "Time Only";
				String CVBVAL_ValidationOp_byte = "byte";
				String CVBVAL_ValidationOp_long = "long";
				String CVBVAL_ValidationOp_DateFormatString = "Date(FormatString)";
				String CVBVAL_ValidationOp_RegularExpressionRegExString = "RegularExpression(RegExString)";
				String CVBVAL_ValidationOp_CompareDatetoday = "Compare Date > today";

			String CVBVAL_Argument = "Argument";

			String CVBVAL_ErrorMessage = "ErrorMessage";
	}

}

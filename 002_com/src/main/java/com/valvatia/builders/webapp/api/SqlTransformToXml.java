package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper over the inputs of one SqlTransformToXml builder call. Every accessor reads or
 * writes builderInputs under a string literal key. Each literal must stay equal to the matching
 * BuilderStaticValues constant, or code using the constants will address a different input.
 */
public class SqlTransformToXml
	extends BaseBuilderAPI
{
	/**
	 * Input keys and their allowed values. A VAL_ constant indented under a key is a value for
	 * that key, not a key of its own.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Passed to the base class by the constructor, so changing it binds this wrapper to a
		 * different builder definition.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlTransformToXmlBuilder";

		public static final String	Name = "Name";

		public static final String	TransformResult = "TransformResult";
			/**
			 * Values for TransformResult. The getter returns the raw string, so compare it against
			 * these constants.
			 */
			public static final String	TRVAL_CompleteXmlDocument = "CompleteXmlDocument";
			public static final String	TRVAL_PagedXmlDataRetriever = "PagedXmlDataRetriever";
		public static final String	AllowDataRetrieverConversion = "AllowDataRetrieverConversion";

		public static final String	RowCountCalculation = "RowCountCalculation";
			/**
			 * Values for RowCountCalculation. RowCountCustomValue only applies together with
			 * Custom.
			 */
			public static final String	RCCVAL_Auto = "Auto";
			public static final String	RCCVAL_Unspecified = "Unspecified";
			public static final String	RCCVAL_Custom = "Custom";
		public static final String	RowCountCustomValue = "RowCountCustomValue";

		public static final String	XmlVariableName = "XmlVariableName";

		public static final String	CreateVerboseXml = "CreateVerboseXml";

		public static final String	TopElementName = "TopElementName";

		public static final String	RowElementName = "RowElementName";

		public static final String	UseColumnLabels = "UseColumnLabels";

		public static final String	GenerateSchema = "GenerateSchema";

		public static final String	SchemaVariableName = "SchemaVariableName";

		public static final String	SchemaTargetNameSpace = "SchemaTargetNameSpace";

		public static final String	DefaultSchemaTargetNameSpace = "DefaultSchemaTargetNameSpace";

		public static final String	GenerateMetaData = "GenerateMetaData";

		public static final String	MetaDataVariableName = "MetaDataVariableName";

		public static final String	LogSqlWarnings = "LogSqlWarnings";

		public static final String	LogServerStats = "LogServerStats";

		public static final String	FireExecutionEvents = "FireExecutionEvents";

	}
	/**
	 * Name  : The name for this instance.
	 */
	public String getName()
	{
		// String getters pass null as the fallback, so an input that was never set reads as null
		// rather than an empty string.
		return builderInputs.getString("Name", null);
	}
	public void setName(String value)
	{
		setStringInput("Name", value);
	}

	/**
	 * Transform Result  : The type of result to expect when executing.
	 */
	public String getTransformResult()
	{
		return builderInputs.getString("TransformResult", null);
	}
	public void setTransformResult(String value)
	{
		setStringInput("TransformResult", value);
	}

	/**
	 * Allow Data Retriever Conversion  : If checked, the generated XML can be requested in the format of an XML Data Retriever in any step.  Otherwise, XML must be converted using the XmlDataRetrieverRequest builder before being used in the context of an XML Data Retriever in order to specify a calculation for the total number of records, paging parameters, and other HTTP request parameters.
	 */
	public boolean getAllowDataRetrieverConversion()
	{
		// Boolean getters pass false as the fallback, so an unset checkbox reads as unchecked.
		return builderInputs.getBoolean("AllowDataRetrieverConversion", false);
	}
	public void setAllowDataRetrieverConversion(boolean value)
	{
		setBooleanInput("AllowDataRetrieverConversion", value);
	}

	/**
	 * Row Count Calculation  : What calculation to use to populate the number of rows in the result set.<br>&nbsp;&nbsp;Auto : SQL will automatically calculate the row count.<br>&nbsp;&nbsp;Unspecified : Stored procedure execution after output parameters have pulled (or fetchMore) returns null for row count.<br>&nbsp;&nbsp;Custom : You can provide a calculation for the row count.
	 */
	public String getRowCountCalculation()
	{
		return builderInputs.getString("RowCountCalculation", null);
	}
	public void setRowCountCalculation(String value)
	{
		setStringInput("RowCountCalculation", value);
	}

	/**
	 * Row Count Custom Value  : Provide a calculation for the row count.
	 */
	public String getRowCountCustomValue()
	{
		return builderInputs.getString("RowCountCustomValue", null);
	}
	public void setRowCountCustomValue(String value)
	{
		setStringInput("RowCountCustomValue", value);
	}

	/**
	 * XML Output Variable Name  : The name for the XML document string.
	 */
	public String getXmlVariableName()
	{
		return builderInputs.getString("XmlVariableName", null);
	}
	public void setXmlVariableName(String value)
	{
		setStringInput("XmlVariableName", value);
	}

	/**
	 * Create Verbose XML  : If checked the generated XML will include additional attributes like a sequential row number, as well as name attributes on every result column.
	 */
	public boolean getCreateVerboseXml()
	{
		return builderInputs.getBoolean("CreateVerboseXml", false);
	}
	public void setCreateVerboseXml(boolean value)
	{
		setBooleanInput("CreateVerboseXml", value);
	}

	/**
	 * Top Element Name  : The name of the root element in the result XML.
	 */
	public String getTopElementName()
	{
		return builderInputs.getString("TopElementName", null);
	}
	public void setTopElementName(String value)
	{
		setStringInput("TopElementName", value);
	}

	/**
	 * Row Element Name  : The name of the row elements in the result XML.
	 */
	public String getRowElementName()
	{
		return builderInputs.getString("RowElementName", null);
	}
	public void setRowElementName(String value)
	{
		setStringInput("RowElementName", value);
	}

	/**
	 * Use Column Labels  : If checked, the name of individual elements in the generated XML will use the column labels in the result set.  Labels are specified with the SQL AS clause.  Otherwise, the column names are used.
	 */
	public boolean getUseColumnLabels()
	{
		return builderInputs.getBoolean("UseColumnLabels", false);
	}
	public void setUseColumnLabels(boolean value)
	{
		setBooleanInput("UseColumnLabels", value);
	}

	/**
	 * Generate Schema  : If checked, a variable will be created to hold the XML schema for the generated XML string.  The schema is always generated with default settings.  For additional customization, use the SqlMetaDataToXml builder.
	 */
	public boolean getGenerateSchema()
	{
		return builderInputs.getBoolean("GenerateSchema", false);
	}
	public void setGenerateSchema(boolean value)
	{
		setBooleanInput("GenerateSchema", value);
	}

	/**
	 * Schema Variable Name  : The variable name for the schema of the generated XML.
	 */
	public String getSchemaVariableName()
	{
		// Read alongside GenerateSchema. A name set here while GenerateSchema is false is still
		// stored.
		return builderInputs.getString("SchemaVariableName", null);
	}
	public void setSchemaVariableName(String value)
	{
		setStringInput("SchemaVariableName", value);
	}

	/**
	 * Schema Target Namespace  : The target namespace for the schema of the generated XML.  Use this value to provide a custom target namespace.  To use the default application namespace, choose the Application variable instead.   If specified, the target name space will be used as-is and ${tokens} will <b>not</b> be replaced.
	 */
	public String getSchemaTargetNameSpace()
	{
		return builderInputs.getString("SchemaTargetNameSpace", null);
	}
	public void setSchemaTargetNameSpace(String value)
	{
		setStringInput("SchemaTargetNameSpace", value);
	}

	/**
	 * Default Schema Target Namespace Variable Name  : If provided, the target namespace for the schema of the generated XML (if generated) will use the default application target namespace.  ${tokens} <b>will be</b> replaced.
	 */
	public String getDefaultSchemaTargetNameSpace()
	{
		return builderInputs.getString("DefaultSchemaTargetNameSpace", null);
	}
	public void setDefaultSchemaTargetNameSpace(String value)
	{
		setStringInput("DefaultSchemaTargetNameSpace", value);
	}

	/**
	 * Generate SQL Meta Data  : If checked, a variable will be created to hold the SQL meta data for this result set.  This meta data will contain detailed information for every column in the result set including the column name, label, data type, and so on.
	 */
	public boolean getGenerateMetaData()
	{
		return builderInputs.getBoolean("GenerateMetaData", false);
	}
	public void setGenerateMetaData(boolean value)
	{
		setBooleanInput("GenerateMetaData", value);
	}

	/**
	 * Meta Data Variable Name  : The SqlMetaData variable name.  This is only used when Generate Meta Data is checked.
	 */
	public String getMetaDataVariableName()
	{
		return builderInputs.getString("MetaDataVariableName", null);
	}
	public void setMetaDataVariableName(String value)
	{
		setStringInput("MetaDataVariableName", value);
	}

	/**
	 * Log Sql Warnings  : Log Sql Warnings to the web application log.
	 */
	public boolean getLogSqlWarnings()
	{
		return builderInputs.getBoolean("LogSqlWarnings", false);
	}
	public void setLogSqlWarnings(boolean value)
	{
		setBooleanInput("LogSqlWarnings", value);
	}

	/**
	 * Log Server Stats  : Log SQL Server runtime statistics for executing this query to the web application log.
	 */
	public boolean getLogServerStats()
	{
		return builderInputs.getBoolean("LogServerStats", false);
	}
	public void setLogServerStats(boolean value)
	{
		setBooleanInput("LogServerStats", value);
	}

	/**
	 * Fire Execution Events  : Enable this flag to fire SQL query pre-execution and post-execution events.  Anything in a RowCallbacks node will be code-gen'd immediately before this step executes the SQL query.  By default, RowCallbacks applies only to SqlSelect and SqlPreparedStatement builders, and applies in this context to any SQL query.
	 */
	public boolean getFireExecutionEvents()
	{
		return builderInputs.getBoolean("FireExecutionEvents", false);
	}
	public void setFireExecutionEvents(boolean value)
	{
		setBooleanInput("FireExecutionEvents", value);
	}


	public SqlTransformToXml(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// No input is listed as required, so the call can be built with nothing set.
		setRequiredInputNames(new String[] {
		});

	}


	/**
	 * Sets no defaults. Until a setter runs, every string getter here yields null and every
	 * boolean getter yields false.
	 */
	public void initializeBuilderInputs()
	{
	}

}

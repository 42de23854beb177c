/*
 * Gives typed access to the inputs of one formatting builder, on top of BaseBuilderAPI. Three date
 * and time format inputs are plain text, read with a null fallback and written through
 * setStringInput. TypeModifications and RequestedParsers are XML inputs, read with getXml and
 * written with setXmlInput under the same keys. initializeBuilderInputs fills only the three
 * format inputs.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/*
 * Builder API. The Id of the builder is
 * "com.valvatia.builders.webapp.pageautomation.DataPageFormatter"
 */
public class DataPageFormatter extends BaseBuilderAPI
{

	/**
	 * Input names and value lists for this builder, where each name must equal the literal key its
	 * accessors use.
	 */
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataPageFormatter";
		public static final String Name = "Name";
		public static final String DateFormat = "DateFormat";
		public static final String DateSample = "DateSample";
		public static final String TimeFormat = "TimeFormat";
		public static final String TimeSample = "TimeSample";
		public static final String DateTimeFormat = "DateTimeFormat";
		public static final String DateTimeSample = "DateTimeSample";
		public static final String TypeModifications = "TypeModifications";
		/**
		 * TMVAL_Field and TMVAL_Type are text constants for use with TypeModifications, and the
		 * TMVAL_Type_ strings list the type choices. Floating Point contains a space, so it must
		 * be matched exactly.
		 */
		public static final String TMVAL_Field = "Field";
		public static final String TMVAL_Type = "Type";
		public static final String TMVAL_Type_String = "String";
		public static final String TMVAL_Type_Integer = "Integer";
		public static final String TMVAL_Type_FloatingPoint = "Floating Point";
		public static final String TMVAL_Type_Boolean = "Boolean";
		public static final String TMVAL_Type_Date = "Date";
		public static final String TMVAL_Type_Time = "Time";
		public static final String TMVAL_Type_DateTime = "DateTime";
		public static final String RequestedParsers = "RequestedParsers";
	}

	/*
	* Start of Methods for the "Name" Input
	*/
	public String getName()
	{
		return builderInputs.getString("Name", null);
	}
	public void setName(String val)
	{
		setStringInput("Name", val);
	}

	/*
	* Start of Methods for the "DateFormat" Input
	*/
	public String getDateFormat()
	{
		return builderInputs.getString("DateFormat", null);
	}
	public void setDateFormat(String val)
	{
		setStringInput("DateFormat", val);
	}

	/*
	* Start of Methods for the "TimeFormat" Input
	*/
	public String getTimeFormat()
	{
		return builderInputs.getString("TimeFormat", null);
	}
	public void setTimeFormat(String val)
	{
		setStringInput("TimeFormat", val);
	}

	/*
	* Start of Methods for the "DateTimeFormat" Input
	*/
	public String getDateTimeFormat()
	{
		return builderInputs.getString("DateTimeFormat", null);
	}
	public void setDateTimeFormat(String val)
	{
		setStringInput("DateTimeFormat", val);
	}

	/*
	* Start of Methods for the "TypeModifications" Input
	*/
	public IXml getTypeModifications()
	{
		// Returns null until an XML value is set, because initializeBuilderInputs gives this input
		// no start value.
		return builderInputs.getXml("TypeModifications", null);
	}

	public void setTypeModifications(IXml val)
	{
		// XML inputs go through setXmlInput rather than setStringInput, matching the getXml read
		// above.
		setXmlInput("TypeModifications", val);
	}

	/*
	* Start of Methods for the "RequestedParsers" Input
	*/
	public IXml getRequestedParsers()
	{
		return builderInputs.getXml("RequestedParsers", null);
	}

	public void setRequestedParsers(IXml val)
	{
		setXmlInput("RequestedParsers", val);
	}

	public DataPageFormatter(BuilderCall parent, GenContext gn)
	{
		super(parent, gn, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[]{});
	}

	public void initializeBuilderInputs() 
	{
		// All three format inputs start with the same bracketed literal, so a caller comparing
		// against it must use the exact text, brackets and apostrophe included.
		setDateFormat("[The Server's Default]");
		setTimeFormat("[The Server's Default]");
		setDateTimeFormat("[The Server's Default]");
	}
}

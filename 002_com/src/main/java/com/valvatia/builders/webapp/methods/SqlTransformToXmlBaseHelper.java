/*
 * Converts JDBC query results into XML trees and builds matching XML Schema documents for them.
 * Settings arrive through setters that turn blank strings into null, and validateBaseClassState
 * checks the required ones at the start of the naming and value-conversion methods, so those throw
 * until the helper is fully configured. The result-set toXml walks a window of rows, names each
 * column through determineElementNames, and can route a column through a transform method named in
 * the statement metadata and invoked by WebAppAccess.callMethod. For callable statements, update
 * counts, result sets and declared output parameters are gathered under one
 * CallableStatementResultData element. Schemas are built on a skeleton from createSkeletalSchema,
 * using either a sample XML tree or result-set metadata.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.services.base.SQLResultXmlElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serializable, but the connection and the stats index are transient, so readObject registers the
 * stats event again after a copy is restored.
 */
public class SqlTransformToXmlBaseHelper implements Serializable
{
	/**
	 * Row numbers are 1-based, matching JDBC ResultSet.getRow and absolute.
	 */
	public static final int FIRST_ROW = 1;
	/**
	 * Passed as lastRow, this sentinel makes the result-set toXml read every row up to the end of
	 * the cursor.
	 */
	public static final int LAST_ROW = -1;

	/**
	 * Used as the prefix for verbose element names and for ref values in generated schemas. None
	 * of the setters here change it, and validateBaseClassState rejects a blank value.
	 */
	protected String nameSpacePrefix = "cns";
	protected String builderName = null;
	protected String topElementName = null;
	protected String rowElementName = null;
	protected boolean useColumnLabels = false;
	protected String schemaTargetNameSpace = null;
	protected String refreshMethodName = null;
	protected String xmlVariableName = null;
	protected String rowCountCalculation = null;
	protected boolean createVerboseXml = false;
	protected boolean generateSchema = false;
	protected String schemaVariableName = null;
	protected boolean generateMetaData = false;
	protected String metaDataVariableName = null;
	protected boolean logSqlWarnings = false;
	protected boolean logServerStats = false;
	protected boolean fireExecutionEvents = false;
	protected SqlDataSource dataSourceHelper = null;
	protected SqlStatement statementHelper = null;
	/**
	 * Transient, so a deserialized helper comes back with no override connection.
	 */
	protected transient Connection overrideConnection = null;
	protected transient int builderStatsIndex = -1;

	/**
	 * Read once, when the class loads, and used by createXmlElement to choose which IXml
	 * implementation to build.
	 */
	protected static final boolean useTaggedData =
		BSConfig.getPropertyBoolean("valvatia.sql.results.useTaggedData");

	//type id of NCLOB, may be null; values of this type are not serialized to XML
	protected static Integer nclobId = SqlUtilities.getJdbc4TypeId("NCLOB");

	/**
	 * After deserialization make sure the builder statistic index variable is reset.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// The default fields have to be restored first, because initServerStatsIndex reads
		// logServerStats.
		in.defaultReadObject();
		initServerStatsIndex();
	}

	/**
	 * Name under which the stats event is registered; a subclass can override it to register under
	 * another name.
	 */
	protected String getServerStatsPrefix()
	{ return("SqlTransformToXmlBase"); }

	protected void initServerStatsIndex()
	{
		// Registers only when stats logging is on, and keeps the index that ServerStats returns.
		if (logServerStats)
			builderStatsIndex = ServerStats.addServerStatsEvent(getServerStatsPrefix());
	}

	protected String suppressBlankString(String value)
	{
		// Whitespace-only input becomes null, while any other value is returned untrimmed. For
		// example, "  " gives null, " a " gives " a ", and null stays null.
		return ((value!=null) && (value.trim().length()==0) ? null : value);
	}

	public void setName(String builderName)
	{ this.builderName = suppressBlankString(builderName); }

	public void setTopElementName(String topElementName)
	{ this.topElementName = suppressBlankString(topElementName); }

	public void setRowElementName(String rowElementName)
	{ this.rowElementName = suppressBlankString(rowElementName); }

	/**
	 * Each Boolean setter here treats a null argument as false.
	 */
	public void setUseColumnLabels(Boolean useColumnLabels)
	{ this.useColumnLabels = useColumnLabels==null ? false : useColumnLabels.booleanValue(); }

	public void setSchemaTargetNameSpace(String schemaTargetNameSpace)
	{ this.schemaTargetNameSpace = suppressBlankString(schemaTargetNameSpace); }

	public void setRefreshMethodName(String refreshMethodName)
	{ this.refreshMethodName = suppressBlankString(refreshMethodName); }

	public void setXmlVariableName(String xmlVariableName)
	{ this.xmlVariableName = suppressBlankString(xmlVariableName); }

	public void setRowCountCalculation(String rowCountCalculation)
	{ this.rowCountCalculation = suppressBlankString(rowCountCalculation); }

	public void setCreateVerboseXml(Boolean createVerboseXml)
	{ this.createVerboseXml = createVerboseXml==null ? false : createVerboseXml.booleanValue(); }

	public void setGenerateSchema(Boolean generateSchema)
	{ this.generateSchema = generateSchema==null ? false : generateSchema.booleanValue(); }

	public void setSchemaVariableName(String schemaVariableName)
	{ this.schemaVariableName = suppressBlankString(schemaVariableName); }

	public void setGenerateMetaData(Boolean generateMetaData)
	{ this.generateMetaData = generateMetaData==null ? false : generateMetaData.booleanValue(); }

	public void setMetaDataVariableName(String metaDataVariableName)
	{ this.metaDataVariableName = suppressBlankString(metaDataVariableName); }

	public void setLogSqlWarnings(Boolean logSqlWarnings)
	{ this.logSqlWarnings = logSqlWarnings==null ? false : logSqlWarnings.booleanValue(); }

	public void setLogServerStats(Boolean logServerStats)
	{ this.logServerStats = logServerStats==null ? false : logServerStats.booleanValue(); }

	public void setFireExecutionEvents(Boolean fireExecutionEvents)
	{ this.fireExecutionEvents = fireExecutionEvents==null ? false : fireExecutionEvents.booleanValue(); }

	public void setDataSourceHelper(SqlDataSource dataSourceHelper)
	{ this.dataSourceHelper = dataSourceHelper; }

	public void setStatementHelper(SqlStatement statementHelper)
	{ this.statementHelper = statementHelper; }

	/**
	 * The checks run in a fixed order and the first one that fails throws. The schema and metadata
	 * variable names are required only when their flags are on. Because getElementName and the
	 * other converters call this, every generated name repeats the full check.
	 */
	protected void validateBaseClassState()
	{
		//make sure the name space prefix is present
		if ((nameSpacePrefix==null) || (nameSpacePrefix.trim().length()==0))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.0"));

		//make sure the builder name is present
		if ((builderName==null) || (builderName.trim().length()==0))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.1"));

		//make sure the top element name is present
		if ((topElementName==null) || (topElementName.trim().length()==0))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.2"));

		//make sure the row element name is present
		if ((rowElementName==null) || (rowElementName.trim().length()==0))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.3"));

		//make sure the schema target name space is present
		if ((schemaTargetNameSpace==null) || (schemaTargetNameSpace.trim().length()==0))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.4"));

		//make sure the XML variable name is present
		if ((xmlVariableName==null) || (xmlVariableName.trim().length()==0))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.5"));

		//make sure the schema variable name is present when it is needed
		if (generateSchema && ((schemaVariableName==null) || (schemaVariableName.trim().length()==0)))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.6"));

		//make sure the meta data variable name is present when it is needed
		if (generateMetaData && ((metaDataVariableName==null) || (metaDataVariableName.trim().length()==0)))
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.7"));

		//make sure the data source helper is present
		if (dataSourceHelper==null)
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.8"));

		//make sure the statement helper is present
		if (statementHelper==null)
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.9"));
	}

	/**
	 * Replaces each character that is not a letter or digit, as Character.isLetterOrDigit judges
	 * Unicode, with an underscore and keeps the length. "ORDER DATE" becomes "ORDER_DATE" and
	 * "a.b-c" becomes "a_b_c". Leading digits are left as they are.
	 */
	protected static String toSimpleXmlElementName(String columnName)
	{
		if (columnName==null)
			return(null);

		char[] elementName = columnName.toCharArray();
		for (int i=0; i<elementName.length; i++)
			if (!Character.isLetterOrDigit(elementName[i]))
				elementName[i] = '_';

		return(new String(elementName));
	}

	/**
	 * In verbose mode the name is prefixed, so "Row" becomes "cns:Row". Otherwise the name is
	 * returned as given.
	 */
	protected String getElementName(boolean createVerboseXml, String name)
	{
		validateBaseClassState();
		String elementName = name;
		if (createVerboseXml)
			elementName = StringUtil.strcat(nameSpacePrefix, ":", name);

		return(elementName);
	}

	/**
	 * Strips the prefix only when the name starts with it followed by a colon. With "cns",
	 * endOfPrefix is 3+1=4, so "cns:Row" becomes "Row", while "xsd:Row" and "Row" are returned
	 * unchanged.
	 */
	protected String removeNameSpace(String elementName)
	{
		validateBaseClassState();
		String unadornedName = elementName;
		if (  (elementName!=null)
			&&(elementName.startsWith(StringUtil.strcat(nameSpacePrefix, ":")))  )
		{
			int endOfPrefix = nameSpacePrefix.length()+1;
			unadornedName = elementName.substring(endOfPrefix);
		}
		return(unadornedName);
	}

	/**
	 * Returns one name per column, in column order, so index column-1 matches JDBC column numbers.
	 */
	protected String[] determineElementNames(boolean createVerboseXml, ResultSet resultSet)
		throws SQLException
	{
		validateBaseClassState();
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columns = metaData.getColumnCount();
		String[] elementNames = new String[columns];

		//use the column label if requested, falling back to the column name
		for (int column=1; column<=columns; column++)
		{
			if (useColumnLabels)
				elementNames[column-1] =
						getElementName(createVerboseXml, toSimpleXmlElementName(metaData.getColumnLabel(column)));

			// A slot is still null here when labels are off, or when a missing label gave a null
			// name; in either case the column name is used.
			if (elementNames[column-1]==null)
			{
				elementNames[column-1] =
						getElementName(createVerboseXml, toSimpleXmlElementName(metaData.getColumnName(column)));
			}
		}

		return(elementNames);
	}

	/**
	 * Builds an array indexed by column-1 that holds the transform method name for each column
	 * listed under CustomTransforms, and leaves other slots null. It returns null when there is no
	 * result set, no metadata or no transform entries, and callers read that as no transforms. A
	 * later entry for the same column overwrites an earlier one.
	 */
	protected String[] determineElementTransforms(ResultSet resultSet, IXml statementMetaData)
		throws SQLException
	{
		validateBaseClassState();
		String[] elementTransforms = null;

		if ((resultSet!=null) && (statementMetaData!=null))
		{
			IXml resultSetTransforms = statementMetaData.findElement("CustomTransforms");
			List transformList = (resultSetTransforms==null) ? null : resultSetTransforms.getChildren();
			if ((transformList!=null) && (transformList.size()>0))
			{
				ResultSetMetaData metaData = resultSet.getMetaData();
				int columnCount = metaData.getColumnCount();
				elementTransforms = new String[columnCount];

				Iterator i = transformList.iterator();
				while (i.hasNext())
				{
					IXml transform = (IXml)i.next();
					// Each transform entry must carry non-empty Column and TransformMethod text,
					// or the builder throws with the builder name.
					String column = transform.getText("Column");
					String transformMethod = transform.getText("TransformMethod");

					//verify the column value
					if ((column==null) || (column.length()==0))
						throw new WebAppRuntimeException(
								StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.10"),builderName));

					//verify the transform method
					if ((transformMethod==null) || (transformMethod.length()==0))
						throw new WebAppRuntimeException(
								StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.11"),builderName));

					//verify the transform column number
					try
					{
						// A column number below 1 throws. A number above the column count is
						// skipped, so Column "5" against a 3-column result is ignored. The
						// exception thrown inside this try is not a NumberFormatException, so the
						// catch below passes it on unchanged.
						int columnValue = Integer.parseInt(column);
						if (columnValue < 1)
							throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.12"), builderName));
						else if (columnValue <= columnCount)
							elementTransforms[columnValue-1] = transformMethod;
					}
					catch (NumberFormatException nfe)
					{
						throw new WebAppRuntimeException(
								StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.13"), builderName));
					}
				}
			}
		}
		return(elementTransforms);
	}

	/**
	 * Maps the three JDBC nullability constants to the strings "false", "true" and "unknown". Any
	 * other driver value throws, with the raw number in the message.
	 */
	protected static String getNullability(ResultSetMetaData metaData, int column)
	    throws SQLException
	{
        switch (metaData.isNullable(column)) 
        {
            case ResultSetMetaData.columnNoNulls:
                return "false";
            case ResultSetMetaData.columnNullable:
                return "true";
            case ResultSetMetaData.columnNullableUnknown:
                return "unknown";
            default:
                throw new WebAppRuntimeException(
                	StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.14"), Integer.toString(metaData.isNullable(column))));
        }
	}

	/**
	 * Returns null for the types that isSerializedType refuses, and callers treat that as no
	 * element. A null value still produces an element, marked xsi:nil.
	 */
	protected IXml toXml(boolean createVerboseXml, int jdbcType, Object value, String elementName)
	{
		validateBaseClassState();
		IXml resultXml = null;
		//some data types are not serialized to XML
		if (!isSerializedType(jdbcType))
			return(resultXml);
		switch (jdbcType)
		{
			case Types.VARBINARY:
			case Types.BINARY:
				resultXml = createXmlElement(elementName);
			    if (value==null)
					resultXml.setAttribute("xsi:nil", "true");
			    else
				{
					byte[] bytes = (byte[])value;
					// new String(byte[]) decodes the bytes with the platform default charset.
					String stringForBytes = new String(bytes);
		    		resultXml.addText(stringForBytes);
		    	}
				// The xsi:type attribute is added only in verbose mode, which is also the only
				// mode in which the top element declares the xsd namespace.
				if (createVerboseXml)
	    			resultXml.setAttribute("xsi:type", SqlUtilities.toXsdType(jdbcType));
				break;

			default:
				resultXml = createXmlElement(elementName);
			    if (value==null)
					resultXml.setAttribute("xsi:nil", "true");
				else
			    	resultXml.addText(value.toString());
				if (createVerboseXml)
			    	resultXml.setAttribute("xsi:type", SqlUtilities.toXsdType(jdbcType));
			    break;
		}

		return(resultXml);
	}

	protected IXml toXml(
		WebAppAccess webAppAccess,
		boolean createVerboseXml,
		Integer columnNumber,
		Object columnValue,
		ResultSetMetaData metaData,
		String elementName,
		String transformMethod)
		throws SQLException
	{
		validateBaseClassState();
		IXml resultXml = null;
		// With no WebAppAccess or no transform method, conversion depends on the column's JDBC
		// type alone.
		if ((webAppAccess == null) || (transformMethod == null))
		{
			int jdbcType = metaData.getColumnType(columnNumber.intValue());
			resultXml = toXml(createVerboseXml, jdbcType, columnValue, elementName);
		}
		else
		{
			// The transform receives the builder name, the 1-based column number as an Integer,
			// the raw value, the already prefixed element name and the verbose flag.
			Object transformResult =
					webAppAccess.callMethod(
						transformMethod,
						builderName,
						columnNumber,
						columnValue,
						elementName,
						new Boolean(createVerboseXml));
			// A null transform result means the column gets no element. Any non-IXml result
			// throws, naming the method, the column and the builder.
			if (transformResult != null)
			{
				if (transformResult instanceof IXml)
					resultXml = (IXml)transformResult;
				else
				{
					String fmt =  Messages.getString("SqlTransformToXmlBaseHelper.15");
					throw new WebAppRuntimeException(
							StringUtil.printf(fmt,
								transformMethod, Integer.toString(columnNumber.intValue()), builderName));
				}
			}
		}
		return(resultXml);
	}

	/**
	 * Static and does no state validation. It emits one Column child per column, numbered from 1,
	 * each holding the driver's descriptive metadata as text children.
	 */
	protected static IXml toXml(WebAppAccess webAppAccess, ResultSetMetaData metaData)
		throws SQLException
	{
		//create top element
		int columns = metaData.getColumnCount();
		IXml metaDataXml = XmlUtil.create("MetaData");
		metaDataXml.setAttribute("ColumnCount", String.valueOf(columns));

		//create nested child elements
		for (int column=1; column<=columns; column++)
		{
			IXml columnXml = metaDataXml.addChildElement("Column");
			columnXml.setAttribute("Number", String.valueOf(column));
			columnXml.addChildWithText("CatalogName", metaData.getCatalogName(column));
			columnXml.addChildWithText("ColumnClassName", metaData.getColumnClassName(column));
			columnXml.addChildWithText("ColumnDisplaySize", String.valueOf(metaData.getColumnDisplaySize(column)));
			columnXml.addChildWithText("ColumnLabel", metaData.getColumnLabel(column));
			columnXml.addChildWithText("ColumnName", metaData.getColumnName(column));
			columnXml.addChildWithText("ColumnType", String.valueOf(metaData.getColumnType(column)));
			columnXml.addChildWithText("ColumnTypeName", metaData.getColumnTypeName(column));
			columnXml.addChildWithText("Precision", String.valueOf(metaData.getPrecision(column)));
			columnXml.addChildWithText("Scale", String.valueOf(metaData.getScale(column)));
			columnXml.addChildWithText("SchemaName", metaData.getSchemaName(column));
			columnXml.addChildWithText("TableName", metaData.getTableName(column));
			columnXml.addChildWithText("isAutoIncrement", metaData.isAutoIncrement(column) ? "true" : "false");
			columnXml.addChildWithText("isCaseSensitive", metaData.isCaseSensitive(column) ? "true" : "false");
			columnXml.addChildWithText("isCurrency", metaData.isCurrency(column) ? "true" : "false");
			columnXml.addChildWithText("isDefinitelyWritable", metaData.isDefinitelyWritable(column) ? "true" : "false");
			// Unlike the boolean flags, nullability is three-valued and can throw for an
			// unexpected driver value.
			columnXml.addChildWithText("isNullable", getNullability(metaData, column));
			columnXml.addChildWithText("isReadOnly", metaData.isReadOnly(column) ? "true" : "false");
			columnXml.addChildWithText("isSearchable", metaData.isSearchable(column) ? "true" : "false");
			columnXml.addChildWithText("isSigned", metaData.isSigned(column) ? "true" : "false");
			columnXml.addChildWithText("isWritable", metaData.isWritable(column) ? "true" : "false");
		}

		return(metaDataXml);
	}

	/**
	 * Emits rows firstRow through lastRow inclusive, or through the end when lastRow is LAST_ROW.
	 * For example, firstRow 3 and lastRow 5 give rows 3, 4 and 5. A null result set returns null.
	 */
	protected IXml toXml(
		WebAppAccess webAppAccess,
		boolean createVerboseXml,
		int firstRow,
		int lastRow,
		ResultSet resultSet,
		IXml statementMetaData)
		throws SQLException
	{
		IXml resultSetXml = null;

		//if we are using a scrollable cursor position it to the first row,
		//  or if we are using a forward only cursor skip to the first row.
		boolean getAllRows = false;
		boolean rowIsAvailable = true;
		if (lastRow==LAST_ROW)
			getAllRows = true;

		// This check runs before the null test, so a bad firstRow throws even when there is no
		// result set.
		if (firstRow<1)
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.16"));

		//a null result set yields no XML
		if (resultSet!=null)
		{
			// A forward-only cursor cannot move back, so if it is already past firstRow the method
			// throws.
			if (resultSet.getType()==ResultSet.TYPE_FORWARD_ONLY)
			{
				if (firstRow < resultSet.getRow())
					throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.17"));

				// Calls next until getRow reaches firstRow or rows run out. Starting before the
				// first row (getRow 0) with firstRow 2, next is called twice. If the set has only
				// one row, the second next returns false and rowIsAvailable ends false.
				for (; rowIsAvailable && (resultSet.getRow()<firstRow); rowIsAvailable=resultSet.next())
					;
			}
			else
			{
				// absolute returns false when firstRow lies beyond the last row, and then no row
				// elements are emitted.
				rowIsAvailable = resultSet.absolute(firstRow);
			}

	 		//wrapper XML element to hold all the records
			resultSetXml = createXmlElement(getElementName(createVerboseXml, topElementName));
			// The xsi namespace is always declared because any column element may carry xsi:nil.
			// Verbose output maps the prefix to the target namespace, while plain output makes
			// that namespace the default.
			resultSetXml.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			if (createVerboseXml)
			{
				resultSetXml.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
				resultSetXml.setAttribute(StringUtil.strcat("xmlns:", nameSpacePrefix), schemaTargetNameSpace);
			}
			else
				resultSetXml.setAttribute("xmlns", schemaTargetNameSpace);

			//if the row is valid process the transformation from ResultSet to XML
			if (rowIsAvailable)
			{
				//get info about the structure of the result
				ResultSetMetaData metaData = resultSet.getMetaData();
				int columns = metaData.getColumnCount();
				String[] elementNames = determineElementNames(createVerboseXml, resultSet);
				// Transforms are looked up only when a WebAppAccess exists, since the column toXml
				// ignores transform names without one.
				String[] elementTransforms = (webAppAccess==null) ? null : determineElementTransforms(resultSet, statementMetaData);

				//build an XML document row by row and column by column
				while (rowIsAvailable)
				{
					// Stops when the cursor is past lastRow. With firstRow 5 and lastRow 3, the
					// first check breaks and the wrapper stays empty.
					if (  !getAllRows && (resultSet.getRow() > lastRow)  )
						break;

					IXml rowXml = resultSetXml.addChildElement(getElementName(createVerboseXml, rowElementName));
					for (int column=1; column<=columns; column++)
					{
						Integer columnNumber = new Integer(column);
						Object columnValue = resultSet.getObject(column);
						String elementName = elementNames[column-1];
						String transformMethod = (elementTransforms==null) ? null : elementTransforms[column-1];
						IXml columnXml =
								toXml(
									webAppAccess,
									createVerboseXml,
									columnNumber,
									columnValue,
									metaData,
									elementName,
									transformMethod);
						// Columns whose type is not serialized, or whose transform returned null,
						// are left out of the row.
						if (columnXml != null)
							rowXml.addChildElement(columnXml);
					}

					//advance to the next row unless the last requested row was reached
					if (getAllRows || (resultSet.getRow() < lastRow))
						rowIsAvailable = resultSet.next();
					else
						break;
				}
			}
		}
		return(resultSetXml);
	}

	protected IXml createXmlElement(String name)
	{
		IXml resultSetXml;
		// Both branches return a fresh element with the given name; only the implementation class
		// differs.
		if (useTaggedData)
			resultSetXml = XmlUtil.create(name);
		else
			resultSetXml = new SQLResultXmlElement(name);

		return(resultSetXml);
	}

	/**
	 * Defines the sample node's element once at schema top level and recurses into its children.
	 * Child elements become refs in a sequence, and a leaf takes its xsi:type, or xsd:anyType when
	 * it has none. Null arguments add nothing.
	 */
	protected void addElementDefinition(IXml schema, IXml sampleNode)
		throws SQLException
	{
		//parameter checking
		if ((schema==null) || (sampleNode==null))
			return;

		//prune out any existing name space
		String elementName = removeNameSpace(sampleNode.getName());

		//quick return if we have already defined this element
		boolean elementUndefined =
					(schema.findElement(StringUtil.strcat("xsd:element[@name=", elementName, "]"))==null);
		// An element name that is already defined is not redefined, which also ends the recursion
		// for repeated names.
		if (!elementUndefined)
			return;

		IXml newElement = schema.addChildElement("xsd:element");
		newElement.setAttribute("name", elementName);

		//get any type attribute of the sample node
		Map attributes = sampleNode.getAttributes();
		String xsdType = (attributes==null) ? null : (String)attributes.get("xsi:type");

		//complex type
		List subElements = sampleNode.getChildren();
		if ( (subElements!=null) && (subElements.size()!=0) )
		{
			IXml complexElement = newElement.addChildElement("xsd:complexType");
			IXml sequence = complexElement.addChildElement("xsd:sequence");
			for (int i=0; i<subElements.size(); i++)
			{
				IXml child = (IXml)subElements.get(i);
				String name = removeNameSpace(child.getName());
				// Only the first occurrence of a child name adds a ref, so later siblings with the
				// same name are skipped here.
				boolean childUndefined =
							(sequence.findElement(StringUtil.strcat("xsd:element[@ref=", nameSpacePrefix, ":", name, "]"))==null);
				if (childUndefined)
				{
					IXml elementReference = sequence.addChildElement("xsd:element");
					elementReference.setAttribute("ref", StringUtil.strcat(nameSpacePrefix, ":", name));
					//quickly scan the rest of the row for the same column
					for (int j=i+1; j<subElements.size(); j++)
					{
						String name2 = removeNameSpace(((IXml)subElements.get(j)).getName());
						if (name2.equalsIgnoreCase(name))
						{
							elementReference.setAttribute("minOccurs", "0");
							elementReference.setAttribute("maxOccurs", "unbounded");
							break;
						}
					}
					// Recursion happens only for a newly added ref, and names already defined
					// return early at the top.
					addElementDefinition(schema, child);
				}
			}
		}
		//simple type
		else
		{
			//we are missing type attribute information
			if (xsdType==null)
			{
				//if it is unclear, use any simple type
				xsdType = "xsd:anyType";
			}
			newElement.setAttribute("type", xsdType);
		}
	}

	/**
	 * Adds one row element with a local complex type that lists every column, named like
	 * determineElementNames but without a prefix, with its XSD type. Null arguments add nothing.
	 */
	protected void addElementDefinition(IXml schema, ResultSetMetaData metaData)
		throws SQLException
	{
		//parameter checking
		if ((schema==null) || (metaData==null))
			return;

		//setup with element level information accross the result set
		IXml rowElement = schema.addChildElement("xsd:element");
		// Set unprefixed because the skeleton's ref to the prefixed row name resolves through the
		// target namespace.
		rowElement.setAttribute("name", rowElementName);
		IXml complexElement = rowElement.addChildElement("xsd:complexType");
		IXml sequence = complexElement.addChildElement("xsd:sequence");

		//crate element definition for existing column
		for (int column=1; column<=metaData.getColumnCount(); column++)
		{
			//generate filtered name
			String elementName = toSimpleXmlElementName(
				useColumnLabels ? metaData.getColumnLabel(column) : metaData.getColumnName(column));

			//create data
			boolean isRequired = (metaData.isNullable(column)==ResultSetMetaData.columnNoNulls)
					&& isSerializedType(metaData.getColumnType(column));
			IXml newElement = sequence.addChildElement("xsd:element");
			newElement.setAttribute("name", elementName);
			newElement.setAttribute("type", SqlUtilities.toXsdType(metaData.getColumnType(column)));
			newElement.setAttribute("minOccurs", (isRequired) ? "1" : "0");
			newElement.setAttribute("maxOccurs", "1");
			newElement.setAttribute("nillable", (isRequired) ? "false" : "true");
		}
	}

	/**
	 * True when toXml writes an element for values of this JDBC type.
	 */
	private static boolean isSerializedType(int jdbcType)
	{
		// Refuses the listed types, and also NCLOB when a type id for it is known. With nclobId
		// null, only the listed types are refused.
		switch (jdbcType)
		{
			case Types.LONGVARBINARY:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.DISTINCT:
			case Types.STRUCT:
			case Types.ARRAY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.REF:
				return(false);
			default:
				return((nclobId==null) || (nclobId.intValue()!=jdbcType));
		}
	}

	/**
	 * Builds the schema root, a dated annotation, the top element and its named complex type,
	 * which holds zero or more refs to the row element. With topElementName "Results", the top
	 * element is typed cns:ResultsType. Callers add the row definition afterwards.
	 */
	protected IXml createSkeletalSchema(String xmlVariableName)
		throws SQLException
	{
		IXml schema = null;

        schema = XmlUtil.create("xsd:schema");
        schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        schema.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        schema.setAttribute(StringUtil.strcat("xmlns:", nameSpacePrefix), schemaTargetNameSpace);
        schema.setAttribute("targetNamespace", schemaTargetNameSpace);
        schema.setAttribute("elementFormDefault", "qualified");
        schema.setAttribute("attributeFormDefault", "unqualified");
        // Uses the default locale's full date-time format, so the annotation text differs on each
        // call.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        String timeStamp = dateFormat.format(new Date());
  		String annotation =
				(xmlVariableName==null)
					? StringUtil.strcat("Schema automatically generated on \"", timeStamp, "\"")
					: StringUtil.strcat("Schema automatically generated on \"", timeStamp, "\" from the content of XML Variable \"",
		                    xmlVariableName, "\"");
		IXml annotationElement = schema.addChildElement("xsd:annotation");
		IXml documentationElement = annotationElement.addChildElement("xsd:documentation");
		documentationElement.setAttribute("xml:lang", "en");
		documentationElement.setText(annotation);
		IXml topElement = schema.addChildElement("xsd:element");
		topElement.setAttribute("name", topElementName);
		topElement.setAttribute("type", StringUtil.strcat(nameSpacePrefix, ":", topElementName, "Type"));
		IXml topElementType = schema.addChildElement("xsd:complexType");
		topElementType.setAttribute("name", StringUtil.strcat(topElementName, "Type"));
		IXml topElementSequence = topElementType.addChildElement("xsd:sequence");
		IXml sequenceElement = topElementSequence.addChildElement("xsd:element");
		sequenceElement.setAttribute("ref", StringUtil.strcat(nameSpacePrefix, ":", rowElementName));
		sequenceElement.setAttribute("minOccurs", "0");
		sequenceElement.setAttribute("maxOccurs", "unbounded");

		return(schema);
	}

	/**
	 * Describes only the first child element of the sample, which is taken as a representative
	 * row. A null sample gives just the skeleton.
	 */
	public IXml toXmlSchema(IXml sampleData, String xmlVariableName)
		throws SQLException
	{
		//get minimal schema
		IXml schema = createSkeletalSchema(xmlVariableName);

		//if someone bypassed formal interface, simply add nothing
		if (sampleData != null)
	 		addElementDefinition(schema, sampleData.getFirstChildElement());

		return(schema);
	}

	/**
	 * Builds the row definition from column metadata instead of from sample XML. Null metadata
	 * gives just the skeleton.
	 */
	public IXml toXmlSchema(ResultSetMetaData metaData, String xmlVariableName)
		throws SQLException
	{
		//get minimal schema
		IXml schema = createSkeletalSchema(xmlVariableName);

		//if someone bypassed formal interface, simply add nothing
		if (metaData != null)
	 		addElementDefinition(schema, metaData);

		return(schema);
	}

	/**
	 * Expects a statement that has already run. It follows the JDBC loop: a non-negative update
	 * count is an update result, otherwise a null getResultSet means the results are exhausted.
	 * Each result set is converted in full and then closed before getMoreResults moves on.
	 */
	protected IXml toXmlResults(
		WebAppAccess webAppAccess,
		boolean createVerboseXml,
		CallableStatement statement,
		IXml statementMetaData)
		throws SQLException
	{
		IXml resultsGroupXml = createXmlElement(getElementName(createVerboseXml, "OutputResults"));
		for(;;)
		{
			IXml newElement = null;
			int updateCount = statement.getUpdateCount();
			if (updateCount >= 0)
			{
				newElement = resultsGroupXml.addChildWithText(getElementName(createVerboseXml, "Output"), String.valueOf(updateCount));
				newElement.setAttribute("Type", "UpdateCount");
				// getMoreResults must run in both branches, or the same update count or result set
				// would be read again and the loop would not end.
				statement.getMoreResults();
			}
			else
			{
				ResultSet resultSet = statement.getResultSet();
				if (resultSet==null)
					break;

				newElement = resultsGroupXml.addChildElement(getElementName(createVerboseXml, "Output"));
				newElement.setAttribute("Type", "ResultSet");
				newElement.addChildElement(toXml(webAppAccess, createVerboseXml, FIRST_ROW, LAST_ROW, resultSet, statementMetaData));
				resultSet.close();
				statement.getMoreResults();
			}
		}
		return(resultsGroupXml);
	}

	/**
	 * Reads the OutputParameters entries from the statement metadata. Each needs a numeric
	 * Position of at least 1 and a TypeCast, even when TypeCast is not used. Missing metadata or
	 * an empty list returns an empty group element.
	 */
	protected IXml toXmlOutputParameters(
		WebAppAccess webAppAccess,
		boolean createVerboseXml,
		CallableStatement statement,
		IXml statementMetaData)
		throws SQLException
	{
		IXml outputParametersGroupXml =
				createXmlElement(getElementName(createVerboseXml, "OutputParameters"));

		//quick return if there is nothing to process
		if (statementMetaData==null)
			return(outputParametersGroupXml);

		//get child list of parameter elements
		IXml outputParameters = statementMetaData.findElement("OutputParameters");
		List parameterList = (outputParameters==null) ? null : outputParameters.getChildren();
		if ((parameterList==null) || (parameterList.size()==0))
			return(outputParametersGroupXml);

		//process every set of parameter
		Iterator i = parameterList.iterator();
		while (i.hasNext())
		{
			IXml parameter = (IXml)i.next();
			String position = parameter.getText("Position");
			String typeCast = parameter.getText("TypeCast");
			String transformMethod = parameter.getText("TransformMethod");

			//verify the position
			if ((position==null) || (position.length()==0))
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.18"), builderName));

			//verify the type cast
			if ((typeCast==null) || (typeCast.length()==0))
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.19"), builderName));

			//verify the parameter position number
			try
			{
				int positionValue = Integer.parseInt(position);
				if (positionValue < 1)
					throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.20"), builderName));

				// A ResultSet value is expanded in full and then closed. Other values go either to
				// type-based conversion with TypeCast or to the named transform.
				Object outputValue = statement.getObject(positionValue);
				if (outputValue instanceof ResultSet)
				{
					ResultSet resultSet = (ResultSet)outputValue;
					String elementName = getElementName(createVerboseXml, "Output");
					IXml parameterXml = outputParametersGroupXml.addChildElement(elementName);
					parameterXml.setAttribute("Position", position);
					parameterXml.setAttribute("Type", "ResultSet");
					parameterXml.addChildElement
						(toXml(webAppAccess, createVerboseXml, FIRST_ROW, LAST_ROW, resultSet, statementMetaData));
					resultSet.close();
				}
				else if (  (webAppAccess==null) || (transformMethod==null) || (transformMethod.trim().length()==0)  )
				{
					String elementName = getElementName(createVerboseXml, "Output");
					IXml parameterXml =
							toXml(createVerboseXml, SqlUtilities.toJdbcType(typeCast).intValue(), outputValue, elementName);
					if (parameterXml != null)
					{
						parameterXml.setAttribute("Position", position);
						parameterXml.setAttribute("Type", "Other");
						outputParametersGroupXml.addChildElement(parameterXml);
					}
				}
				else
				{
					// A custom transform gets the position as an Integer, plus the same other
					// arguments as a column transform. A result that is not an IXml, including
					// null, is dropped; otherwise it is given Position and Type attributes.
					String elementName = getElementName(createVerboseXml, "Output");
					Object transformResult =
							webAppAccess.callMethod(
								transformMethod,
								builderName,
								new Integer(position),
								outputValue,
								elementName,
								new Boolean(createVerboseXml));
					if (transformResult instanceof IXml)
					{
						IXml parameterXml = (IXml)transformResult;
						parameterXml.setAttribute("Position", position);
						parameterXml.setAttribute("Type", "CustomTransform");
						outputParametersGroupXml.addChildElement(parameterXml);
					}
				}

			}
			catch (NumberFormatException nfe)
			{
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.21"), builderName));
			}
		}

		return(outputParametersGroupXml);
	}

	/**
	 * Wraps all results and output parameters under one element that carries the same namespace
	 * declarations as the result-set toXml.
	 */
	protected IXml toXml(
		WebAppAccess webAppAccess,
		boolean createVerboseXml,
		CallableStatement statement,
		IXml statementMetaData)
		throws SQLException
	{
		IXml resultXml = createXmlElement(getElementName(createVerboseXml, "CallableStatementResultData"));
		resultXml.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		if (createVerboseXml)
		{
			resultXml.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			resultXml.setAttribute(StringUtil.strcat("xmlns:", nameSpacePrefix), schemaTargetNameSpace);
		}
		else
			resultXml.setAttribute("xmlns", schemaTargetNameSpace);

		//create result set xml
		resultXml.moveContent(toXmlResults(webAppAccess, createVerboseXml, statement, statementMetaData));

		//create output prarmeters xml
		resultXml.moveContent(toXmlOutputParameters(webAppAccess, createVerboseXml, statement, statementMetaData));

		return(resultXml);
	}

	public void setConnection(Connection connection)
	{
		// Stored only in the transient field, so it is not kept across serialization.
		overrideConnection = connection;
	}
}

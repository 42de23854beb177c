/*
 * Supplies SQL helpers for builders: lookup tables that translate JDBC type names, java.sql.Types
 * ids, Java class names, XSD type names and comparison codes, all filled once in the static
 * initializer; generators that assemble insert, select, update and delete text from column
 * metadata XML while appending matching Parameter elements; a tokenizer that splits SQL around
 * ${...} references; and parsers for a semicolon-separated catalog;schema;entity spec. The
 * statement generators share generateWhereClause and addParameter, which number parameters from a
 * position the caller passes in. Each parameter's type cast is resolved through getJdbcTypeCast,
 * which reads the optional type-cast XML loaded during class initialization. Metadata for the
 * generators can be fetched through fetchMetaDataFromServer, whose input element
 * getDataSourceInputs builds.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SqlUtilities {
	
	// Customizable class for parameter name generation.
    private static SqlParameterNameGenerator parameterNameGenerator = null;

	/**
	 * JDBC type name to a Java class name, e.g. INTEGER to Integer and DECIMAL to
	 * java.math.BigDecimal; read only by toJavaType.
	 */
	private static final HashMap jdbcTypeNameToJavaMap;
	/**
	 * JDBC type name to its java.sql.Types id, e.g. VARCHAR to 12; read by toJdbcType(String) and
	 * the source from which the reverse map below is built.
	 */
	private static final HashMap jdbcTypeNameToIdMap;
	/**
	 * Inverse of jdbcTypeNameToIdMap, built from it once it is filled; it is one-to-one because no
	 * two names in that map share an id.
	 */
	private static final HashMap jdbcTypeIdToNameMap;
	/**
	 * java.sql.Types id to an XSD type name; the binary, LOB, reference and structured ids all map
	 * to xsd:anyType.
	 */
	private static final HashMap xsdTypeMap;
	/**
	 * Comparison code to the SQL operator text it stands for; read only by toSqlComparison.
	 */
	private static final HashMap comparisonOpMap;
	/**
	 * Type-cast XML parsed from the config directory; it stays null on the server or when loading
	 * fails, and getJdbcTypeCast then always returns null.
	 */
	private static IXml jdbcTypeCastMap;

	/**
	 * Both flags are read once from BSConfig properties at the very end of the static initializer.
	 */
	public static final boolean enableGlobalStatementLogging;
	public static final boolean enableGlobalServerStatistics;	

	static {		
		jdbcTypeNameToJavaMap = new HashMap();
		jdbcTypeNameToIdMap = new HashMap();
		jdbcTypeIdToNameMap = new HashMap();
		xsdTypeMap = new HashMap();
		comparisonOpMap = new HashMap();
		// The JDBC4 type names are added only when java.sql.Types defines them. Otherwise
		// LONGNVARCHAR, NCHAR, NCLOB and NVARCHAR are in none of the maps, and the lookups below
		// throw for them.
		boolean jdbc4IsAvailable;
		// Probing for the NVARCHAR field decides whether the four JDBC4 names are added to the
		// maps, each resolved by reflection through getJdbc4TypeId.
		try {
			Types.class.getField("NVARCHAR"); //$NON-NLS-1$
			jdbc4IsAvailable = true;
		} catch (NoSuchFieldException e) {
			jdbc4IsAvailable = false;
		}
        // Configure parameter name generator class
        try {
            String generatorClassNameProperty = "com.valvatia.builders.sqlParameterNameGenerator"; //$NON-NLS-1$
            String defaultGeneratorClassName = "com.valvatia.builders.webapp.methods.SqlReadableParameterNameGenerator"; //$NON-NLS-1$
            
            // The factory receives the property name and a default class name; any Throwable from
            // it, including a failed cast to SqlParameterNameGenerator, is logged and leaves the
            // generator null rather than failing class initialization.
            GenericClassFactory factory = new GenericClassFactory(generatorClassNameProperty, defaultGeneratorClassName);
            
            parameterNameGenerator = (SqlParameterNameGenerator) factory.createHandler();
        }        
        catch (Throwable t) {
            parameterNameGenerator = null; 
            LogEvent.writeLogEntry(Severity.ERROR, Component.DB, t);
        }		
		jdbcTypeNameToJavaMap.put("ARRAY", "java.sql.Array");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("BIGINT", "Long");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("BINARY", "Byte[]");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("BIT", "Boolean");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("BLOB", "java.sql.Blob");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("CHAR", "String");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("CLOB", "java.sql.Clob");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("DATE", "java.sql.Date"); //$NON-NLS-1$ //$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("DECIMAL", "java.math.BigDecimal"); //$NON-NLS-1$ //$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("DISTINCT","Object"); //$NON-NLS-1$ //$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("DOUBLE", "Double");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("FLOAT", "Double");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("INTEGER", "Integer");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("JAVA_OBJECT", "Object");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("LONGVARBINARY", "Byte[]");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("LONGVARCHAR", "String");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("NULL", "Object");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("NUMERIC", "java.math.BigDecimal");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("OTHER", "Object");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("REAL", "Float");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("REF", "java.sql.Ref");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("SMALLINT", "Short");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("STRUCT", "java.sql.Struct");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("TIME", "java.sql.Time"); //$NON-NLS-1$ //$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("TIMESTAMP", "java.sql.Timestamp"); //$NON-NLS-1$ //$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("TINYINT", "Byte");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("VARBINARY", "Byte[]");  //$NON-NLS-1$//$NON-NLS-2$
		jdbcTypeNameToJavaMap.put("VARCHAR", "String");  //$NON-NLS-1$//$NON-NLS-2$
		if (jdbc4IsAvailable) {
			// JDBC4 types:
			jdbcTypeNameToJavaMap.put("LONGNVARCHAR", "String");  //$NON-NLS-1$//$NON-NLS-2$
			jdbcTypeNameToJavaMap.put("NCHAR", "String");  //$NON-NLS-1$//$NON-NLS-2$
			jdbcTypeNameToJavaMap.put("NCLOB", "java.sql.NClob");  //$NON-NLS-1$//$NON-NLS-2$
			jdbcTypeNameToJavaMap.put("NVARCHAR", "String");  //$NON-NLS-1$//$NON-NLS-2$
		}
		
		// Each id equals the java.sql.Types constant of the same name, written as a literal; the
		// JDBC4 ids further down are read by reflection instead.
		jdbcTypeNameToIdMap.put("ARRAY", new Integer(2003));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("BIGINT", new Integer(-5));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("BINARY", new Integer(-2));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("BIT", new Integer(-7));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("BLOB", new Integer(2004));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("CHAR", new Integer(1));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("CLOB", new Integer(2005));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("DATE", new Integer(91));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("DECIMAL", new Integer(3));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("DISTINCT", new Integer(2001));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("DOUBLE", new Integer(8));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("FLOAT", new Integer(6));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("INTEGER", new Integer(4));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("JAVA_OBJECT", new Integer(2000));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("LONGVARBINARY", new Integer(-4));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("LONGVARCHAR", new Integer(-1));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("NULL", new Integer(0));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("NUMERIC", new Integer(2));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("OTHER", new Integer(1111));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("REAL", new Integer(7));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("REF", new Integer(2006));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("SMALLINT", new Integer(5));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("STRUCT", new Integer(2002));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("TIME", new Integer(92));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("TIMESTAMP", new Integer(93));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("TINYINT", new Integer(-6));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("VARBINARY", new Integer(-3));  //$NON-NLS-1$
		jdbcTypeNameToIdMap.put("VARCHAR", new Integer(12));  //$NON-NLS-1$
		if (jdbc4IsAvailable) {
			// JDBC4 types, looked up by name through reflection
			jdbcTypeNameToIdMap.put("LONGNVARCHAR", getJdbc4TypeId("LONGNVARCHAR")); //$NON-NLS-1$ //$NON-NLS-2$
			jdbcTypeNameToIdMap.put("NCHAR", getJdbc4TypeId("NCHAR"));  //$NON-NLS-1$//$NON-NLS-2$
			jdbcTypeNameToIdMap.put("NCLOB", getJdbc4TypeId("NCLOB"));  //$NON-NLS-1$//$NON-NLS-2$
			jdbcTypeNameToIdMap.put("NVARCHAR", getJdbc4TypeId("NVARCHAR"));  //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Runs after every name-to-id entry, the JDBC4 ones included, is in place, so the reverse
		// map covers all of them.
		Iterator i = jdbcTypeNameToIdMap.keySet().iterator();
		while(i.hasNext()) {
			String typeName = (String) i.next();
			Integer typeId = (Integer)jdbcTypeNameToIdMap.get(typeName);
			jdbcTypeIdToNameMap.put(typeId, typeName);
		}
		// Keyed by the same ids as jdbcTypeNameToIdMap, so every id that toJdbcType(String) can
		// return also has an XSD name here, including the JDBC4 ids when they were registered.
		xsdTypeMap.put(new Integer(2003), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-5), "xsd:long");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-2), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-7), "xsd:boolean");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2004), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(1), "xsd:string");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2005), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(91), "xsd:date");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(3), "xsd:decimal");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2001), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(8), "xsd:double");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(6), "xsd:float");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(4), "xsd:integer");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2000), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-4), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-1), "xsd:string");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(0), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2), "xsd:decimal");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(1111), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(7), "xsd:double");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2006), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(5), "xsd:short");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(2002), "xsd:anyType");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(92), "xsd:time");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(93), "xsd:dateTime"); //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-6), "xsd:byte");  //$NON-NLS-1$
		xsdTypeMap.put(new Integer(-3), "xsd:anyType"); //$NON-NLS-1$
		xsdTypeMap.put(new Integer(12), "xsd:string");  //$NON-NLS-1$
		
		if (jdbc4IsAvailable) {
			xsdTypeMap.put(getJdbc4TypeId("LONGNVARCHAR"), "xsd:string");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			xsdTypeMap.put(getJdbc4TypeId("NCHAR"), "xsd:string"); //$NON-NLS-1$ //$NON-NLS-2$
			xsdTypeMap.put(getJdbc4TypeId("NCLOB"), "xsd:anyType");//$NON-NLS-1$ //$NON-NLS-2$
			xsdTypeMap.put(getJdbc4TypeId("NVARCHAR"), "xsd:string");//$NON-NLS-1$ //$NON-NLS-2$
		}

		// Keys are the comparison codes callers pass in; the word operators such as BETWEEN, IN
		// and IS NULL map to themselves.
		comparisonOpMap.put("LT", "<"); //$NON-NLS-1$ //$NON-NLS-2$
		comparisonOpMap.put("LTE", "<="); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("EQ", "="); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("NEQ", "<>"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("GTE", ">="); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("GT", ">"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("LIKE", "LIKE"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("NOT LIKE", "NOT LIKE"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("BETWEEN", "BETWEEN"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("NOT BETWEEN", "NOT BETWEEN"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("IN", "IN"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("NOT IN", "NOT IN"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("IS NULL", "IS NULL"); //$NON-NLS-1$ //$NON-NLS-2$ 
		comparisonOpMap.put("IS NOT NULL", "IS NOT NULL"); //$NON-NLS-1$ //$NON-NLS-2$ 
				
		// The map is read from the config folder under BSConfig.getHomedir(); the reader is closed
		// in finally even when parsing throws, and any failure is logged and leaves the map null.
		jdbcTypeCastMap = null;
		// the DB type maps are only loaded when not running on the server
		if (!BSConfig.isRunningOnServer()) {
			try {
				if (jdbcTypeCastMap == null) {
					String configDirectory = BSConfig.getHomedir() + File.separatorChar + "config"; // $NON-NLS-1$
					File mapFile = new File(configDirectory, "sqlcall_type_maps.xml"); // $NON-NLS-1$
					FileReader mapReader = new FileReader(mapFile);
					try {
						jdbcTypeCastMap = XmlUtil.parseXml(mapReader);
					} finally {
						mapReader.close();
					}
				}
			} catch (Throwable e) {
				// log and continue without a type map
				LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
			} 
		}
		
        enableGlobalStatementLogging = BSConfig.getPropertyBoolean("valvatia.builder.enableGlobalSqlBuilderStatementLogging"); //$NON-NLS-1$
        enableGlobalServerStatistics = BSConfig.getPropertyBoolean("valvatia.builder.enableGlobalSqlBuilderServerStatistics"); //$NON-NLS-1$
	}
	
	/**
	 * Reads a static int constant of java.sql.Types by name, e.g. NVARCHAR, and returns it boxed;
	 * if the field is missing or unreadable it logs a formatted message with the exception and
	 * returns null.
	 */
	public static Integer getJdbc4TypeId(String typeName) {
		Integer id = null;
		try {
			Field field = Types.class.getField(typeName);
			id = (Integer) field.get(null);			
		} catch (Exception e) {
			String pattern = Messages.getString("SqlUtilities.4");
			String errorMessage = StringUtil.printf(pattern, typeName);
			LogEvent.writeLogEntryMsgWithThrowable(
					2, 5, errorMessage, e);
		}		
		return id;  		 
	}
	
	
	/**
	 * Throws WebAppRuntimeException for any name not in the map, including the JDBC4 names when
	 * they were not registered; the lookup is case-sensitive, so integer in lower case fails.
	 */
	public static String toJavaType(String jdbcTypeName) {
		String javaTypeName = (String) jdbcTypeNameToJavaMap.get(jdbcTypeName);
		if (javaTypeName == null)
			throw new WebAppRuntimeException(
					StringUtil.printf( Messages.getString("SqlUtilities.0"), 
					jdbcTypeName));
		return javaTypeName;
	}

	/**
	 * Same rule as toJavaType: an unknown name throws rather than returning null.
	 */
	public static Integer toJdbcType(String jdbcTypeName) {
		Integer typeId = (Integer) jdbcTypeNameToIdMap.get(jdbcTypeName);
		if (typeId == null)
			throw new WebAppRuntimeException(
					StringUtil.printf(Messages.getString("SqlUtilities.1"), jdbcTypeName)); //$NON-NLS-1$
		return typeId;
	}

	/**
	 * Reverse lookup the statement generators use after parsing a column's DATA_TYPE; for example
	 * 4 yields INTEGER, and an id with no entry throws.
	 */
	public static String toJdbcType(Integer typeId) {
		String typeName = (String) jdbcTypeIdToNameMap.get(typeId);
		if (typeName == null)
			throw new WebAppRuntimeException(
				StringUtil.printf(Messages.getString("SqlUtilities.2"), typeId)); //$NON-NLS-1$
		return typeName;
	}

	/**
	 * Unlike the toJdbcType lookups, an unknown id returns null instead of throwing.
	 */
	public static String toXsdType(int typeId) {
		return (String) xsdTypeMap.get(new Integer(typeId));
	}
	
	/**
	 * For example GTE yields >=; an unrecognised code returns null.
	 */
	public static String toSqlComparison(String comparison) {
		return (String) comparisonOpMap.get(comparison);
	}

	/**
	 * Walks the warning chain through getNextWarning, logging one entry per warning with the
	 * builder name, SQL state and message; a null warning, or a level that fails the okToWrite
	 * check, logs nothing.
	 */
	public static void logWarnings(String builderName, SQLWarning warning) {
		if (LogEvent.okToWrite(3, 5)) {
			while (warning != null) {
				String fmt = Messages.getString("SqlUtilities.3"); //$NON-NLS-1$
				String message = StringUtil.printf(fmt,
						builderName, warning.getSQLState(),
								warning.getMessage());
				LogEvent.writeLogEntry(Severity.WARNING, Component.DB,
						message);
				warning = warning.getNextWarning();
			}
		}
	}
	
	// validate a user-specified input parameter and return a default if invalid.
	public static String validateGreaterThanZero(BuilderCall builderCall, String value, String errorMessage, String alternateValue) {
		// Null values and values starting with ${ pass through unchecked. Otherwise 0, -3 or abc
		// each add errorMessage to builderCall and return alternateValue, while 5 comes back
		// unchanged.
		String validatedValue = value;
		if (value != null && !value.startsWith("${")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(value) <= 0) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
					validatedValue = alternateValue;
				}
			}
			catch (NumberFormatException nfe) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
				validatedValue = alternateValue;
			}
		}
		return validatedValue;
	}
	
	// validate a user-specified input parameter and return a default if invalid.
	public static String validateZeroOrGreater(BuilderCall builderCall, String value, String errorMessage, String alternateValue) {
		// Same as validateGreaterThanZero except that 0 is accepted; only negative numbers and
		// text that is not an integer are replaced.
		String validatedValue = value;
		if (value != null && !value.startsWith("${")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(value) < 0) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
					validatedValue = alternateValue;
				}
			}
			catch (NumberFormatException nfe) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
				validatedValue = alternateValue;
			}
		}
		return validatedValue;
	}

	
	/**
	 * Splits SQL into plain-text pieces and whole ${...} references, in order, so joining the
	 * tokens rebuilds the input. For a=${x}b the tokens are a=, ${x} and b. A null source gives an
	 * empty list.
	 */
	public static List tokenizeSql(String sqlSource) {
		ArrayList tokens = new ArrayList();
		if (sqlSource == null) {
			return tokens;
		}
		int i = 0; // index of current character
		char c = 0; // current character
		int state = 0; // current state of statemachine
		int start = 0; // index of first character that's not yet in a token.
		// Counts open ${ markers so that a nested reference such as ${a${b}} ends only at the
		// outer closing brace.
		int nestLevel = 0;
		
		while (i < sqlSource.length()) {
			c = sqlSource.charAt(i++);
			switch (state) {
			case 0: // plain sql text
				// A quote switches to the literal state, so ${ inside a quoted string is not split
				// out as a reference.
				if (c == '$')
					state = 1;
				else if (c == '\'')
					state = 4;
				else
					state = 0; 
				break;
			case 1: // after '$', expecting '{'
				if (c == '{') {
					nestLevel++;
					// i has already moved past the {, so i - 2 is the index of the $; any text
					// before it becomes its own token, and nothing is added when that text is
					// empty.
					if (i - 2 > start) {
						tokens.add(sqlSource.substring(start, i - 2));
					}
					start = i - 2;
					state = 2;
				}
				else
					state = 0;
				break;
			case 2: // inside ${...}
				// i is one past the closing brace here, so substring(start, i) takes the whole
				// reference including ${ and }.
				if (c == '}' && nestLevel == 1) {
					nestLevel--;
					tokens.add(sqlSource.substring(start, i)); // add ${...}
					start = i;
					state = 0;
				} else if (c == '}' && nestLevel > 1) {
					nestLevel--;
					state = 2;
				} else if (c == '$') 
					state = 3;
				else
					state = 2; // Stay the same for the next character.
				break;
			case 3: // '$' inside ${...}
				if (c == '{') {
					nestLevel++;
					state = 2;
				}
				else
					state = 2;
				break;
			case 4: // inside a quoted string
				// A backslash moves to the skip state, so an escaped quote does not end the
				// literal.
				if (c == '\'') 
					state = 0;
				else if (c == '\\')
					state = 5;
				else
					state = 4;
				break;
			case 5: // skip next char
				state = 4;
				break;
			}
		}
		
		// Make sure that we don't leave anything uninserted at the end.
		if (start < sqlSource.length())
			tokens.add(sqlSource.substring(start));

		// An unterminated ${ or quote leaves its text from start onward as the last token, added
		// by the step above.
		return tokens;
	}

	public static boolean isValidJavaIdentifier(String s) { 
		return StringUtil.isJavaIdentifier(s);
	}
	
	/**
	 * Gets a map of parameter index (SqlParameter.getPosition()) to readable parameter names
	 */
	public static Map getReadableParameterNames(String sqlStatement) {
        // Returns null when no generator was loaded or the generator returns null. Otherwise the
        // generator's map is changed in place, each name replaced by StringUtil.getSafeXMLName of
        // it, and that same map is returned.
        Map positionToNameMap = null;
		if (parameterNameGenerator != null) {
			positionToNameMap = parameterNameGenerator.getReadableParameterNames(sqlStatement);
			
	        // Ensure that generated names only contain characters valid for XML Schema.
	        if (positionToNameMap != null && positionToNameMap.size() > 0) {
	            Iterator i = positionToNameMap.entrySet().iterator();
	            while (i.hasNext()) {
	                Map.Entry entry = (Map.Entry) i.next();
                    entry.setValue(StringUtil.getSafeXMLName((String) entry.getValue()));
	            }
	        }
		}
		
		return positionToNameMap;
	}
	
	// assumes tableColumns and parameters are document roots
	public static String generateInsertStatement(IXml tableColumns, IXml parameters, String catalogPattern, String schemaPattern,
			String tablePattern) {
		// buffer for return sql statement.
		StringBuffer buffer;
		// The product name on the metadata root selects the per-database section of the type-cast
		// map.
		String databaseProductName = tableColumns.getAttribute("DatabaseProductName");
		// build sql statement and parameters
		buffer = new StringBuffer("insert into "); //$NON-NLS-1$       
		// A schema given as the text null, in any case, is treated as absent, so the table name
		// stays unqualified.
		if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern))
			buffer.append(schemaPattern).append('.');
		buffer.append(tablePattern).append("\n  (");
		StringBuffer values = new StringBuffer("values\n  (");
		int position = 1;
		// Adds one column and one ? per child; i.hasNext() picks the separator, so the last entry
		// closes both lists. Columns ID and NAME in table S.T give insert into S.T, then (ID,
		// NAME), then values (?, ?), each on its own line.
		Iterator i = tableColumns.getChildren().iterator();
		while (i.hasNext()) {
			// get name and nullability of the column
			IXml columnXml = (IXml) i.next();
			String columnName = suppressBlankString(columnXml.getText("COLUMN_NAME"));
			String nullable = suppressBlankString(columnXml.getText("NULLABLE"));

			// add column name to statement
			buffer.append(columnName).append(i.hasNext() ? ", " : ")\n");

			// add parameter place holder to statement
			values.append('?').append(i.hasNext() ? ", " : ")\n");

			// add parameter to parameters xml
			if (parameters != null) {
				String dbType = suppressBlankString(columnXml.getText("TYPE_NAME"));
				String jdbcType = suppressBlankString(columnXml.getText("DATA_TYPE"));
				// DATA_TYPE must be a numeric id present in the type maps: blank or non-numeric
				// text makes Integer.valueOf throw, and an unknown id makes toJdbcType throw.
				String jdbcTypeName = toJdbcType(Integer.valueOf(jdbcType));
				Object[] typeCast = getJdbcTypeCast(databaseProductName, "Input", dbType, jdbcTypeName);
				IXml parameter = parameters.addChildElement("Parameter");
				parameter.addChildWithText("COLUMN_NAME", columnName);
				parameter.addChildWithText("NULLABLE", nullable);
				// Positions are 1-based in column order, matching the placeholders in the values
				// list.
				parameter.addChildWithText("Position", Integer.toString(position++));
				parameter.addChildWithText("Direction", "Input");
				parameter.addChildWithText("DbType", dbType);
				// Without a cast entry, the JDBC type name itself becomes the TypeCast and
				// ValueSetCastMethod is given null.
				if (typeCast == null) {
					parameter.addChildWithText("TypeCast", jdbcTypeName);
					parameter.addChildWithText("ValueSetCastMethod", null);
				} else {
					parameter.addChildWithText("TypeCast", (String) typeCast[0]);
					parameter.addChildWithText("ValueSetCastMethod", (String) typeCast[1]);
				}

			}
		}
		buffer.append(values.toString());
		return buffer.toString();
	}

	// assumes allColumnMetadata, returnedColsMetadata, whereClauseMetadata, parameters
	// are document roots
	public static String generateSelectStatement(IXml allColumnMetadata,
			IXml returnedColsMetadata, IXml whereClauseMetadata, boolean termsAreOptional, IXml parameters,
			String catalogPattern, String schemaPattern, String tablePattern) {
		
		// buffer for return sql statement.
		StringBuffer buffer;

		// Generate the statement
		buffer = new StringBuffer("select\n  ");
		// Returned columns are listed in child order; the select list has no placeholders, so the
		// where clause numbers its parameters from 1.
		Iterator i = returnedColsMetadata.getChildren().iterator();
		while (i.hasNext()) {
			// append column name to buffer
			IXml columnXml = (IXml) i.next();
			String columnName = suppressBlankString(columnXml.getText("COLUMN_NAME"));
			buffer.append(columnName).append(i.hasNext() ? ", " : "\n");
		}
		buffer.append("from\n  ");
		if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern))
			buffer.append(schemaPattern).append('.');
		buffer.append(tablePattern);
		
		// generate where clause if where terms were selected.
		if (whereClauseMetadata != null)
			buffer.append(generateWhereClause(parameters, 1, whereClauseMetadata, allColumnMetadata, termsAreOptional));
			
		return buffer.toString();
	}

	// assumes tableColumns, tableKeys and parameters are document roots
	public static String generateDeleteStatement(IXml tableColumns, IXml tableKeys,
			IXml parameters, String catalogPattern, String schemaPattern, String tablePattern) {
		// buffer for return sql statement.
		StringBuffer buffer = new StringBuffer("delete from\n  ");
		if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern))
			buffer.append(schemaPattern).append('.');
		buffer.append(tablePattern);
		// Key columns form the where clause, with parameters numbered from 1 and terms never
		// optional.
		buffer.append(generateWhereClause(parameters, 1, tableKeys, tableColumns, false));
		return buffer.toString();
	}

	// assumes tableColumns, tableKeys and parameters are document roots
	public static String generateUpdateStatement(IXml tableColumns, IXml tableKeys,
			IXml parameters, String catalogPattern, String schemaPattern, String tablePattern) {
		// buffer for return sql statement.
		StringBuffer buffer = null;
		String databaseProductName = tableColumns.getAttribute("DatabaseProductName");
		// get set of keys (to exclude from SET clause)
		HashSet keySet = new HashSet();
		// Key names are gathered first so that the SET loop below can skip them; names are
		// compared after blank suppression.
		Iterator i = tableKeys.getChildren().iterator();
		while (i.hasNext()) {
			// add key name to the set.
			IXml keyXml = (IXml) i.next();
			String keyName = suppressBlankString(keyXml.getText("COLUMN_NAME"));
			keySet.add(keyName);
		}

		// generate the statement
		int position = 1;
		// position carries over to the where clause: with three non-key columns and one key, the
		// SET parameters take 1 to 3 and the key's parameter takes 4.
		buffer = new StringBuffer("update\n  ");
		if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern))
			buffer.append(schemaPattern).append('.');
		buffer.append(tablePattern);
		buffer.append("\nset\n  ");
		Iterator columnIterator = tableColumns.getChildren().iterator();
		boolean firstSetColumn = true;
		while (columnIterator.hasNext()) {
			IXml columnXml = (IXml) columnIterator.next();
			String columnName = suppressBlankString(columnXml.getText("COLUMN_NAME"));
			String nullable = suppressBlankString(columnXml.getText("NULLABLE"));

			// ignore key columns when generating the set clause
			if (!keySet.contains(columnName)) {
				// firstSetColumn keeps the comma off the first assignment; each non-key column
				// becomes col = ? and, when parameters is given, gets the next Parameter element.
				buffer.append(firstSetColumn ? "" : ", ").append(columnName).append(" = ?");
				firstSetColumn = false;
				if (parameters != null) {
					String dbType = suppressBlankString(columnXml.getText("TYPE_NAME"));
					String jdbcType = suppressBlankString(columnXml.getText("DATA_TYPE"));
					String jdbcTypeName = toJdbcType(Integer.valueOf(jdbcType));
					Object[] typeCast = getJdbcTypeCast(databaseProductName, "Input", dbType, jdbcTypeName);
					IXml parameter = parameters.addChildElement("Parameter");
					parameter.addChildWithText("COLUMN_NAME", columnName);
					parameter.addChildWithText("NULLABLE", nullable);
					parameter.addChildWithText("Position", Integer.toString(position++));
					parameter.addChildWithText("Direction", "Input");
					if (typeCast == null) {
						parameter.addChildWithText("TypeCast", jdbcTypeName);
						parameter.addChildWithText("ValueSetCastMethod", null);
					} else {
						parameter.addChildWithText("TypeCast", (String) typeCast[0]);
						parameter.addChildWithText("ValueSetCastMethod", (String) typeCast[1]);
					}

				}
			}
		}

		// add the where clause
		buffer.append(generateWhereClause(parameters, position, tableKeys, tableColumns, false));
		
		return buffer.toString();
	}

	/**
	 * Maps null and whitespace-only text to null; other text comes back untrimmed, so a padded
	 * value keeps its spaces.
	 */
	public static String suppressBlankString(String value) {
		return (value != null && value.trim().length() == 0) ? null : value;
	}

	/**
	 * Searches the TypeMap whose DatabaseProductName matches, then the Generic TypeMap when that
	 * gives no match; returns null whenever the cast map was not loaded. A hit is a two-element
	 * array holding the JdbcTypeCast and CastMethod attributes.
	 */
	public static Object[] getJdbcTypeCast(String databaseProductName,
			String direction, String dbType, String jdbcType) {
		Object[] typeCast = null;
		if (jdbcTypeCastMap != null) {
			String dbMapXPath = StringUtil.strcat("TypeMap[@DatabaseProductName=", databaseProductName, "]"); // $NON-NLS-1$ //$NON-NLS-2$

			IXml mapXml = jdbcTypeCastMap.findElement(dbMapXPath);
			typeCast = getJdbcTypeCast(mapXml, direction, dbType, jdbcType);
			if (typeCast == null) {
				// fallback to the generic map if we can't find a match.
				String genericMapXPath = "TypeMap[@DatabaseProductName=Generic]"; // $NON-NLS-1$
				mapXml = jdbcTypeCastMap.findElement("TypeMap[@DatabaseProductName=Generic]"); // $NON-NLS-1$
				typeCast = getJdbcTypeCast(mapXml, direction, dbType, jdbcType);
			}
		}
		return typeCast;
	}

	/**
	 * Looks up the direction's Entry by DbType first and falls back to the Entry for the JDBC type
	 * name; returns null if any argument is null or neither entry exists.
	 */
	public static Object[] getJdbcTypeCast(IXml mapXml, String direction,
			String dbType, String jdbcType) {
		Object[] typeCast = null;
		if (mapXml != null && direction != null && dbType != null && jdbcType != null) {
			IXml typeCastElement = null;
			String dbTypeXPath = StringUtil.strcat(direction, "/Entry[@DbType=", dbType, "]");	// $NON-NLS-1$ //$NON-NLS-2$
			String jdbcTypeXPath = StringUtil.strcat(direction, "/Entry[@JdbcType=", jdbcType, "]");	// $NON-NLS-1$ //$NON-NLS-2$
			if ((typeCastElement = mapXml.findElement(dbTypeXPath)) == null) {
				// Fall back to using the jdbc type name
				typeCastElement = mapXml.findElement(jdbcTypeXPath);
			}
			if (typeCastElement != null) {
				typeCast = new Object[2];
				typeCast[0] = typeCastElement.getAttribute("JdbcTypeCast");
				typeCast[1] = typeCastElement.getAttribute("CastMethod");
			}
		}
		return typeCast;
	}

	/**
	 * Builds one term per child of colsInWhereClause, joined by AND, with OPERATOR defaulting to
	 * =, and returns an empty string when there are no children. Keys A and B starting at position
	 * 3 give where A = ? AND B = ? with parameters 3 and 4.
	 */
	public static String generateWhereClause(IXml parameters, int position, IXml colsInWhereClause, 
	        IXml allTableColMetaData, boolean termsAreOptional) {
		StringBuffer buffer = new StringBuffer("");
		String databaseProductName = allTableColMetaData.getAttribute("DatabaseProductName");
		Iterator colsInWhereClauseIt = colsInWhereClause.getChildren().iterator();
		if (colsInWhereClauseIt.hasNext()) {
			buffer.append("\nwhere\n  ");
			while (colsInWhereClauseIt.hasNext()) {
				IXml keyXml = (IXml) colsInWhereClauseIt.next();
				String keyName = suppressBlankString(keyXml.getText("COLUMN_NAME"));
				// The key's full metadata is found by COLUMN_NAME in allTableColMetaData; when
				// parameters is given, the key must exist there, since addParameter reads its
				// TYPE_NAME and DATA_TYPE.
				IXml columnXml = allTableColMetaData.findElement("Column[COLUMN_NAME='" + keyName + "']");
				String operator = keyXml.getText("OPERATOR");
				if (StringUtil.isEmpty(operator))
				    operator = "=";
				// An optional term becomes (1 = ? or A = ?); binding 1 to the first placeholder
				// makes the term true whatever the column holds. Each such term takes two
				// positions, so A and B starting at 3 use positions 3 to 6.
				if (termsAreOptional)
				    buffer.append("(1 = ? or ");
				buffer.append(keyName).append(" ").append(operator).append(" ?");
				if (termsAreOptional)
				    buffer.append(")");
				buffer.append(colsInWhereClauseIt.hasNext() ? " AND " : "\n");
				if (parameters != null) {
				    // Both parameters of an optional term get identical metadata and differ only
				    // in position.
				    addParameter(parameters, columnXml, keyXml, databaseProductName, position++);
				    if (termsAreOptional)
				        addParameter(parameters, columnXml, keyXml, databaseProductName, position++);
				}	
			}
		}
		return buffer.toString();
	}
	
    /**
     * Appends one Input Parameter element at the given position, named from keyXml but typed from
     * columnXml. A blank DATA_TYPE leaves the JDBC type name null, which also makes
     * getJdbcTypeCast return null, so TypeCast is given null.
     */
    protected static void addParameter(IXml parameters, IXml columnXml, IXml keyXml, String databaseProductName, int position) {
        String dbType = suppressBlankString(columnXml.getText("TYPE_NAME"));
        String jdbcType = suppressBlankString(columnXml.getText("DATA_TYPE"));
        String jdbcTypeName = jdbcType == null ? null : toJdbcType(Integer.valueOf(jdbcType));
        Object[] typeCast = getJdbcTypeCast(databaseProductName, "Input", dbType, jdbcTypeName);
        IXml parameter = parameters.addChildElement("Parameter");
        String columnName = keyXml.getText("COLUMN_NAME");
        parameter.addChildWithText("COLUMN_NAME", columnName);
        parameter.addChildWithText("Position", Integer.toString(position));
        parameter.addChildWithText("Direction", "Input");
        parameter.addChildWithText("DbType", dbType);
        if (typeCast == null) {
            parameter.addChildWithText("TypeCast", jdbcTypeName);
            parameter.addChildWithText("ValueSetCastMethod", null);
        } else {
            parameter.addChildWithText("TypeCast", (String) typeCast[0]);
            parameter.addChildWithText("ValueSetCastMethod", (String) typeCast[1]);
        }
    }
    
	/**
	 * Copies the data-source and JNDI inputs, each blank-suppressed, and the three patterns into
	 * the service's parameters, then returns whatever invoke yields.
	 */
	public static IXml fetchMetaDataFromServer(SqlDbMetaDataService serviceInstance,
			IXml sqlDataSourceBuilderInputs, String catalogPattern, String schemaPattern,
			String tablePattern) {
		IXml metaData = null;
		String dataSourceName = suppressBlankString(sqlDataSourceBuilderInputs.getText("DataSourceName"));
		String dataSourceUser = suppressBlankString(sqlDataSourceBuilderInputs.getText("DataSourceUser"));
		String dataSourcePassword = suppressBlankString(sqlDataSourceBuilderInputs.getText("DataSourcePassword"));
		String jndiContextFactory = suppressBlankString(sqlDataSourceBuilderInputs.getText("JndiContextFactory"));
		String jndiUrl = suppressBlankString(sqlDataSourceBuilderInputs.getText("JndiUrl"));
		String jndiSecurityPrincipal = suppressBlankString(sqlDataSourceBuilderInputs.getText("JndiSecurityPrincipal"));
		String jndiSecurityCredentials = suppressBlankString(sqlDataSourceBuilderInputs.getText("JndiSecurityCredentials"));

		serviceInstance.addParameter("ds_DataSourceName", dataSourceName);
		serviceInstance.addParameter("var_MetaDataCatalogName", catalogPattern);
		serviceInstance.addParameter("var_MetaDataSchemaPattern", schemaPattern);
		serviceInstance.addParameter("var_MetaDataTablePattern", tablePattern);
		serviceInstance.addParameter("ds_JndiContextFactory", jndiContextFactory);
		serviceInstance.addParameter("ds_JndiUrl", jndiUrl);
		serviceInstance.addParameter("ds_JndiSecurityPrincipal", jndiSecurityPrincipal);
		serviceInstance.addParameter("ds_JndiSecurityCredentials", jndiSecurityCredentials);
		serviceInstance.addParameter("ds_DataSourceUser", dataSourceUser);
		serviceInstance.addParameter("ds_DataSourcePassword", dataSourcePassword);

		metaData = serviceInstance.invoke();
		return metaData;
	}

	/**
	 * The spec has the form catalog;schema;entity, so CAT;dbo;ORDERS gives CAT here. It must
	 * contain a semicolon, or substring receives -1 and throws; an empty catalog part gives null.
	 */
	public static String getCatalogPattern(String spec) {
		String name = null;
		if (spec != null) {
			spec = spec.trim();
			int firstSeparator = spec.indexOf(';');
			name = spec.substring(0, firstSeparator);
		}
		return ((name == null) || (name.length() == 0)) ? null : name;
	}

	/**
	 * For CAT;dbo;ORDERS this returns dbo, and an empty part or the text null gives null. Both
	 * semicolons are required, or substring gets an end index of -1 and throws.
	 */
	public static String getSchemaName(String spec) {
		String name = null;
		if (spec != null) {
			spec = spec.trim();
			int firstSeparator = spec.indexOf(';');
			int secondSeparator = spec.indexOf(';', firstSeparator + 1);
			name = spec.substring(firstSeparator + 1, secondSeparator);
		}
		return ((name == null) || (name.length() == 0) || "null".equals(name)) ? null : name;
	}

	/**
	 * Returns the text after the second semicolon, ORDERS for CAT;dbo;ORDERS. With fewer than two
	 * semicolons the second index is -1, so the whole trimmed spec comes back.
	 */
	public static String getEntityName(String spec) {
		String name = null;
		if (spec != null) {
			spec = spec.trim();
			int firstSeparator = spec.indexOf(';');
			int secondSeparator = spec.indexOf(';', firstSeparator + 1);
			name = spec.substring(secondSeparator + 1);
		}
		return ((name == null) || (name.length() == 0) || "null".equals(name)) ? null : name;
	}
	
	/**
	 * Builds an Inputs element holding only DataSourceName, the element fetchMetaDataFromServer
	 * reads its inputs from; returns null when StringUtil.isEmpty reports the name empty.
	 */
	public static IXml getDataSourceInputs(String dataSourceName) {
		if (!StringUtil.isEmpty(dataSourceName)) {
			IXml dataSourceInputs = XmlUtil.create("Inputs");
			dataSourceInputs.addChildWithText("DataSourceName", dataSourceName);
			return dataSourceInputs;
		} 
		return null;
	}
}

package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A utility class to create a database table and (optionally) populate
 * it with an arbitrary set of data.
 */
public class SqlTableUtil {

	/**
	 * Enumerations of supported databases.
	 */
	protected enum DatabaseImplementation {Cloudscape, DB2, Oracle, Other, SqlServer}

	/**
	 * JDBC table types to search for in tableExists().
	 */
	protected static String []tableTypes={"TABLE","VIEW","ALIAS"};

	/**
	 * Column type for date columns. Date values are parsed with
	 * defaultDateFormat by getType() and getValueForInsert().
	 * 
	 * @see #getType(String)
	 * @see #getValueForInsert
	 */
	final public static String DATE_COLUMN_TYPE="Date";
	
	/**
	 * Column type for numeric columns having fractional values. Used by the sample processing/column 
	 * definition logic to determine appropriate data types for the sample data.
	 */
	final public static String DOUBLE_COLUMN_TYPE="Double";

	/**
	 * Column type for integer columns. Used by the sample processing/column 
	 * definition logic to determine appropriate data types for the sample data.
	 */
	final public static String INTEGER_COLUMN_TYPE="Integer";

	/**
	 * Column type for string columns. Used by the sample processing/column 
	 * definition logic to determine appropriate data types for the sample data.
	 */
	final public static String STRING_COLUMN_TYPE="String";
	
	/**
	 * DDL column declaration pattern, {0} = column name, {1} = type.
	 * 
	 * @see #getColumnDeclarations
	 */
	protected final static String columnPattern="{0} {1}";
	
	/**
	 * Pattern for a DDL statement to create a table with a primary key, 
	 * {0} = table name, {1} = column delarations, {2} = primary 
	 * key column names, comma delimited.
	 * 
	 * @see #getTableCreateDDL
	 */
	protected final static String keyedTablePattern="CREATE TABLE {0} ( {1}, PRIMARY KEY ({2}) )";

	/**
	 * Pattern for a DDL statement to declare a table column as 
	 * NOT NULL joined to its type,  {0} = column name, {1} = type.
	 * 
	 * @see #getColumnDeclarations
	 */
	protected final static String requiredColumnPattern="{0} {1} NOT NULL";

	/**
	 * Pattern for a DDL statement to create a table without a primary key, 
	 * {0} = table name, {1} = column delarations.
	 * 
	 * @see #getTableCreateDDL
	 */
	protected final static String tablePattern="CREATE TABLE {0} ( {1} )";

	/**
	 * A Map from DatabaseImplementation to Map where keys are column types 
	 * (Date, Double, Integer or String), and values are the DDL types
	 * appropriate to this implementation (such as DATETIME for SQL Server).
	 * The DDL types are used in CREATE TABLE statements.
	 * 
	 * @see #getColumnDeclarations
	 */
	protected final static Map<DatabaseImplementation,Map<String,String>> toDdlTypeMap=new HashMap<DatabaseImplementation,Map<String,String>>();

	/**
	 * A Map where keys are column types (Date, Double, Integer or String),
	 * and the values are DDL types in the 'generic' implementation of JDBC.
	 * The maps specialized for specific databases start from these values.
	 */
	protected final static Map<String,String> toGenericJdbcTypeMap=new HashMap<String,String>();
		
	/**
	 * A Map where keys are column types (Date, Double, Integer or String),
	 * and the values are JDBC types used by the Oracle implementation of JDBC.
	 */
	protected final static Map<String,String> toOracleJdbcTypeMap=new HashMap<String,String>();
	
	/**
	 * A Map where keys are column types (Date, Double, Integer or String),
	 * and the values are JDBC types used by the SQL Server implementation of JDBC.
	 */
	protected final static Map<String,String> toSqlServerJdbcTypeMap=new HashMap<String,String>();

	/**
	 * Retrieve sample data from the file specified by sampleFilePath, relative
	 * to the HTML root directory. The file is expected to contain a sequence
	 * of row elements, each containing one element per column.
	 * 
	 * @param sampleFilePath The (relative) path to the file represening the
	 * sample data.
	 * @throws WebAppRuntimeException If the file cannot be found or read.
	 */
	protected static IXml fetchSampleData(String sampleFilePath) {
		// The path is resolved against the HTML root directory, not the working directory.
		File sampleFile=new File(BSConfig.getHtmlRootDir(),sampleFilePath);
		try {
			FileReader fr=new FileReader(sampleFile);
			return XmlUtil.parseXml(fr);
		}
		catch (FileNotFoundException fnfe) {
			// FileNotFoundException must be caught before IOException because it is a subclass of
			// it; otherwise this message would never be used.
			String pattern=Messages.getString("SqlTableUtil.8"); //$NON-NLS-1$
			String message=StringUtil.printf(pattern, sampleFile.getAbsolutePath());
			throw new WebAppRuntimeException(message);
		}
		catch (IOException ioe) {
			String pattern=Messages.getString("SqlTableUtil.9"); //$NON-NLS-1$
			String message=StringUtil.printf(pattern, sampleFile.getAbsolutePath(), ioe.getLocalizedMessage());
			throw new WebAppRuntimeException(message);
		}		
	}
	
	/**
	 * Generate a column definitions string from the column definitions XML. 
	 * Columns named as primary key are automatically marked as being 
	 * <B>NOT NULL</B>. Because different databases use different
	 * types for the same logical column type (i.e., a <B>Double</B> column
	 * is created as <B>NUMBER</B> in Oracle, but as <B>FLOAT</B>
	 * in SQL Server), the database implementation value is important, as is
	 * the maximum length of string columns. 
	 * <P>
	 * Specifically, the columnDefs must be of the form
	 * <pre>
	 * <ColumnDefs>
	 * 	<ColumnDef>
	 * 		<Name>name of column in table</Name>
	 * 		<Type>one of Date, Double, Integer or String</Type>
	 * 		<Required>true|false</Required>
	 *		<JdbcType>JDBC type for column</JdbcType>
	 * 	</ColumnDef>
	 * 	<ColumnDef>
	 * 		<Name>name of column in table</Name>
	 * 		<Type>one of Date, Double, Integer or String</Type>
	 * 		<Required>true|false</Required>
	 *		<JdbcType>JDBC type for column</JdbcType>
	 * 	</ColumnDef>
	 * </ColumnDefs>
	 * </pre>
	 *
	 * @param implementation The implementation of the JDBC database
	 * @param primaryKey Name of primary key column(s)
	 * @param columnDefs The column specifications for this table
	 * @param maxStringLength The maximum length of a DDL string column.
	 * @return A SQL DDL string representing the columns in this table,
	 * in the order of the columns
	 */
	protected static String getColumnDeclarations(DatabaseImplementation implementation, String primaryKey, IXml columnDefs, int maxStringLength) {
		StringBuffer definitions=new StringBuffer();
		
		// Retrieve map for database
		
		Map<String,String> ddlTypeMap=toDdlTypeMap.get(implementation);
		
		// Declare the columns in order
		
		Iterator i=columnDefs.getChildren().iterator();
		while (i.hasNext()) {
			IXml columnDef=(IXml) i.next();
			String columnName=columnDef.getText("Name"); //$NON-NLS-1$
			String columnType=columnDef.getText("Type"); //$NON-NLS-1$
			// The lookup key must match "Date", "Double", "Integer" or "String" exactly.
			// addColumnDef() only accepts those exact keys.
			String ddlColumnType=ddlTypeMap.get(columnType);
			String columnRequired=columnDef.getText("Required"); //$NON-NLS-1$
			// Only an exact, case-sensitive match against the whole primaryKey string forces a
			// column to NOT NULL.
			boolean isRequired=Boolean.valueOf(columnRequired).booleanValue() || columnName.equals(primaryKey);
			String pattern=isRequired ? requiredColumnPattern : columnPattern;
			
			// Handle string types
			
			if (STRING_COLUMN_TYPE.equalsIgnoreCase(columnType)) {
				// For example, VARCHAR with a size of 32 becomes "VARCHAR(32)".
				ddlColumnType=ddlColumnType + "(" + maxStringLength + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Each declaration looks like, e.g., "NAME VARCHAR(32) NOT NULL". The separator is
			// added only between declarations.
			definitions.append(StringUtil.printf(pattern,columnName,ddlColumnType));
			if (i.hasNext()) {
				definitions.append(", ");
			}
		}

		return definitions.toString();
	}

	/**
	 * Obtain a database connection from a JNDI reference.
	 * 
	 * @param jndiReference The JNDI reference for a connection pool
	 * @return a database connection from this pool
	 * @throws NamingException If the reference cannot be resolved.
	 * @throws SQLException If the connection cannot be retrieved
	 */
	protected static Connection getConnection(String jndiReference) throws NamingException, SQLException {
		Context context=new InitialContext();
		DataSource dataSource=(DataSource) context.lookup(jndiReference);
		// The caller owns the returned connection and must close it.
		return dataSource.getConnection();
	}
	
	/**
	 * Return the schema name portion of a JDBC table name. E.g.,
	 * 'ABC.FOO' returns ABC.
	 * 
	 * @param tableName the name to parse (required)
	 * @return the schema name of the table or null if there is no schema name
	 * @throws IllegalArgumentException If the table name is empty or null
	 */
	protected static String getSchemaNamePart(String tableName) {
		tableName=StringUtil.normalize(tableName);
		if (tableName==null) {
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.0")); //$NON-NLS-1$
		}
		int separator=tableName.indexOf('.');
		// Only the first '.' splits the name, so "A.B.C" gives the schema "A".
		return separator > -1 ? tableName.substring(0, separator) : null;
	}
	
	/**
	 * Get a SQL DDL statements to create a table and optionally a primary key.
	 * 
	 * @param implementation The database implementation
	 * @param tableName The name of the table
	 * @param primaryKey The name of the primary key, or null for none
	 * @param columnDefs Definitions for all columns (required)
	 * @param maxStringLength The maximum string length
	 * @return A CREATE TABLE statement
	 */
	protected static String getTableCreateDDL(DatabaseImplementation implementation, String tableName, String primaryKey, IXml columnDefs, int maxStringLength) {
		String columnDefinitions = getColumnDeclarations(implementation, primaryKey, columnDefs, maxStringLength);
		String ddlPattern = primaryKey == null ? tablePattern : keyedTablePattern;
		// tablePattern has no {2}, so primaryKey is ignored when it is null. Example: "CREATE
		// TABLE T ( ID INTEGER NOT NULL, NAME VARCHAR(32), PRIMARY KEY (ID) )".
		return StringUtil.printf(ddlPattern, tableName, columnDefinitions, primaryKey);
	}
	/**
	 * Build a SQL DDL statement to drop a table.
	 * 
	 * @param tableName Name of the table
	 * @return A DROP TABLE statement
	 */
	protected static String getTableDropDDL(String tableName) {
		return StringUtil.printf("DROP TABLE {0}",tableName); //$NON-NLS-1$
	}

	/**
	 * Build a parameterized SQL statement to insert a row into a table,
	 * with one parameter per column definition.
	 * 
	 * @param tableName Name of the table
	 * @param columnDefs Column definitions
	 * @return An INSERT statement
	 */
	protected static String getTableInsertDDL(String tableName, IXml columnDefs) {
		StringBuffer ddl=new StringBuffer();
		int columnCount=columnDefs.getChildren().size();
		ddl.append("INSERT INTO ").append(tableName); //$NON-NLS-1$
		ddl.append(" VALUES ( ");
		for (int i = 0; i < columnCount; i++) {
			// The statement has one placeholder per column and no column list, e.g. 3 definitions
			// give "INSERT INTO T VALUES ( ?, ?, ? )". The binding order must therefore match the
			// CREATE TABLE order, and it does because both come from the same columnDefs.
			ddl.append(i < columnCount-1 ? "?, " : "? "); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
		ddl.append(")");  //$NON-NLS-1$
		return ddl.toString();
	}

	/**
	 * Return the table name portion of a JDBC table name. E.g.,
	 * 'ABC.FOO' returns FOO. If there is no schema name, returns 
	 * the passed in name exactly.
	 * 
	 * @param tableName the name to parse (required)
	 * @return the table name portion
	 * @throws IllegalArgumentException If the table name is empty or null
	 */
	protected static String getTableNamePart(String tableName) {
		tableName=StringUtil.normalize(tableName);
		if (tableName==null) {
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.0")); //$NON-NLS-1$
		}
		int separator=tableName.indexOf('.');
		// Only the first '.' splits the name, so "A.B.C" gives the table "B.C".
		return separator > -1 ? tableName.substring(separator+1) : tableName;
	}

	/**
	 * Pattern used to parse Date values.
	 * 
	 * @see #setDefaultDateFormat(String)
	 */
	protected SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Column definitions, as added by setColumnDefs(String).
	 * 
	 * @see #setColumnDefs(String)
	 * @see #addColumnDef
	 */
	protected IXml columnDefs=XmlUtil.create("ColumnDefs");
	
	/**
	 * A flag indicating whether prepopulateTable() should set the 
	 * value for a key column to the table row number.
	 * 
	 * @see #prepopulateTable()
	 * @see #setCreatePrimaryKeyColumn(String)
	 */
	protected boolean createPrimaryKeyColumn = false;
	
	/**
	 * JNDI reference to a database connection pool.
	 * 
	 * @see #getConnection(String)
	 * @see #setDataSourceName(String)
	 */
	protected String dataSourceName;
	
	/**
	 * The last error to have occurred in this object.
	 * 
	 * @see #getError()
	 * @see #executeDDL(String)
	 */
	protected Throwable error;

	/**
	 * Maximum string column length, 32 unless set by setMaxStringSize(String).
	 * Used when declaring String columns and to truncate String values
	 * when inserting sample data.
	 *
	 * @see #getColumnDeclarations
	 * @see #setMaxStringSize(String)
	 */
	protected int maxStringSize = 32;
	
	/**
	 * Column(s) that comprise a primary key.
	 * 
	 * @see #setPrimaryKey(String)
	 */
	protected String primaryKey;
	
	/**
	 * Path, relative to the HTML root directory, of the file containing
	 * the sample data used to prepopulate the table.
	 * 
	 * @see #setSampleData(String)
	 */
	protected String sampleData;

	/**
	 * Table to be created
	 * 
	 * @see #tableExists()
	 * @see #setTableName(String)
	 */
	protected String tableName;

	/**
	 * Fill the type maps; Oracle and SQL Server override some of the generic types.
	 */
	static {
		toGenericJdbcTypeMap.put(DATE_COLUMN_TYPE,"DATE");
		toGenericJdbcTypeMap.put(DOUBLE_COLUMN_TYPE,"DOUBLE");
		toGenericJdbcTypeMap.put(INTEGER_COLUMN_TYPE,"INTEGER");
		toGenericJdbcTypeMap.put(STRING_COLUMN_TYPE,"VARCHAR");
		// The generic entries are copied first and then overridden. Reordering these lines would
		// lose the Oracle and SQL Server overrides.
		toOracleJdbcTypeMap.putAll(toGenericJdbcTypeMap);
		toOracleJdbcTypeMap.put(DOUBLE_COLUMN_TYPE,"NUMBER");
		toSqlServerJdbcTypeMap.putAll(toGenericJdbcTypeMap);
		toSqlServerJdbcTypeMap.put(DATE_COLUMN_TYPE,"DATETIME");
		toSqlServerJdbcTypeMap.put(DOUBLE_COLUMN_TYPE,"FLOAT");
		// Cloudscape, DB2 and Other share one map instance, so a change to it affects all three.
		toDdlTypeMap.put(DatabaseImplementation.Cloudscape,toGenericJdbcTypeMap);
		toDdlTypeMap.put(DatabaseImplementation.DB2,toGenericJdbcTypeMap);
		toDdlTypeMap.put(DatabaseImplementation.Oracle,toOracleJdbcTypeMap);
		toDdlTypeMap.put(DatabaseImplementation.Other,toGenericJdbcTypeMap);
		toDdlTypeMap.put(DatabaseImplementation.SqlServer,toSqlServerJdbcTypeMap);
	}

	/**
	 * Create a table from the columnDefs.
	 */
	public boolean createTable() {
		// getImplementation() opens and closes its own connection before the DDL runs on another
		// one.
		DatabaseImplementation inmplementation=getImplementation();
		if (executeDDL(
			getTableCreateDDL(inmplementation,tableName,primaryKey,columnDefs,maxStringSize)
			)) {
				
			// Prepopulate with initial data (if any)
		
			if (sampleData != null && !prepopulateTable()) {
				
				// If we couldn't prepopulate, drop the table and
				// preserve the prepopulation error(s)
				
				Throwable prepopulateTableError = error;
				// dropTable() runs executeDDL(), which resets error to null, so a successful drop
				// would wipe the prepopulation failure and createTable() would report success. The
				// error is saved here and restored after the drop.
				dropTable();
				error = prepopulateTableError;
			}
		}
		// error is null only if the CREATE succeeded and, when sample data is set, every insert
		// succeeded.
		return error == null;
	}

	/**
	 * Drop the table. Generates a SQL DROP TABLE statement.
	 */
	public boolean dropTable() {
		return executeDDL(getTableDropDDL(tableName));			
	}

	/**
	 * Derive column definitions from the sample data (@see #setSampleData(String)).
	 * Each distinct element name found in the sample rows becomes a
	 * &lt;ColumnDefinition&gt; with Name (the upper-cased element name), Type and
	 * SourceElement, in the order in which the columns first appear in the sample file.
	 * The actualMaxStringSize attribute of the result holds the length of the
	 * longest value found.
	 * 
	 * @return The column definitions for the sample data
	 * @throws IOException If the error prevents reading the sample file. 
	 */
	public IXml getColumnDefsForSample() throws IOException  {
		IXml sampleData=fetchSampleData(this.sampleData);
		IXml columnDefs=XmlUtil.create("top");
		Set<String> knownColumns=new HashSet<String>();
		if (sampleData != null) {
			int actualMaxStringSize = 0;
			Iterator<IXml> rows=sampleData.getChildren().iterator();
			while (rows.hasNext()) {
				IXml row=rows.next();
				List<IXml> columns=row.getChildren();
				for (int i = 0; i < columns.size(); i++) {
					String elementName = columns.get(i).getLocalName();
					// Name is upper-cased, but SourceElement keeps the element's original case.
					// prepopulateTable() matches sample elements against SourceElement exactly.
					String columnName = elementName.toUpperCase();
					String columnValue = StringUtil.normalize(columns.get(i).getText());
					// The longest value counts across every column, numeric ones included.
					actualMaxStringSize = Math.max(actualMaxStringSize, columnValue == null ? 0 : columnValue.length());
					// A column's type comes only from the first value seen for it; later rows
					// never change it. An empty first value makes the column a String.
					if (!knownColumns.contains(columnName)) {
						knownColumns.add(columnName);
						IXml def = columnDefs.addChildElement("ColumnDefinition");
						def.addChildWithText("Name", columnName);
						def.addChildWithText("Type", getType(columnValue));
						def.addChildWithText("SourceElement", elementName);
					}
				}
			}
			columnDefs.setAttribute("actualMaxStringSize", Integer.toString(actualMaxStringSize));
		}
		return columnDefs;	
	}
		
	/**
	 * Retrieve the last error to have occurred when interacting with
	 * the database. Returns null if no error.
	 * 
	 * @see #error
	 */
	public Throwable getError() {
		return error;
	}
	
	/**
	 * Retrieve the last error to have occurred when interacting with
	 * the database. Returns an empty string if no error.
	 * 
	 * @see #error
	 */
	public String getErrorMessage() {
		// getMessage() can itself be null for some Throwables.
		return error == null ? "" : error.getMessage(); //$NON-NLS-1$ 
	}
	
	/**
	 * Return a suggested max value for string columns: 32, raised in steps of 16
	 * until it is at least the passed in length of the largest string in the
	 * current sample data.
	 * 
	 * @return A suggested value for the DB table's string column size.
	 */
	public String getSuggestedMaxStringSize(String actualMaxStringSize) {
		int suggested = 32;
		actualMaxStringSize = StringUtil.normalize(actualMaxStringSize);
		if (actualMaxStringSize != null) {
			int actual = Integer.parseInt(actualMaxStringSize);
			// The size grows in steps of 16 from 32. For example, 50 gives 32, 48, 64, so the
			// result is 64; anything up to 32 stays 32. A non-numeric value throws
			// NumberFormatException.
			while (suggested < actual) {
				suggested += 16;
			}
		}
		return Integer.toString(suggested);
	}

	/**
	 * Determine whether the sample data is 'bogus', meaning that some column
	 * element contains a child element instead of a plain value.
	 * 
	 * @return true if the sample data is bogus, false if valid
	 */
	public boolean sampleDataIsBogus()  {
		boolean sampleDataIsBogus = false;
		IXml sampleData = fetchSampleData(this.sampleData);
		if (sampleData != null) {
			Iterator<IXml> rows=sampleData.getChildren().iterator();
			while (!sampleDataIsBogus && rows.hasNext()) {
				IXml row = rows.next();
				Iterator<IXml> columns = row.getChildren().iterator();
				while (!sampleDataIsBogus && columns.hasNext()) {
					IXml column= columns.next();
					// Scanning stops at the first column element that has a child element.
					sampleDataIsBogus = column.getFirstChildElement() != null ? true : false;
				}
			}
		}
		return sampleDataIsBogus;
	}

	/**
	 * Set column definitions for this table. The column definitions are input as XML whose
	 * child elements each hold Name, Type and SourceElement values; each one is added
	 * with #addColumnDef as not required.
	 *  
	 * @param columnDefs The column definitions
	 * @throws IllegalArgumentException If the XML cannot be parsed or any type is unknown.
	 * @see #addColumnDef
	 */
	public void setColumnDefs(String columnDefs) {
		try {
			
			// Set column definitions
			
			IXml parsedColumnDefs=XmlUtil.parseXml(columnDefs);
			Iterator<IXml> i=parsedColumnDefs.getChildren().iterator();
			while (i.hasNext()) {
				IXml def=i.next();
				// Every column set this way is added as not required. An unknown Type makes
				// addColumnDef() throw IllegalArgumentException.
				addColumnDef(def.getText("Name"),def.getText("Type"),def.getText("SourceElement"),false);
			}
		}
		catch (IOException ioe) {
			// Only parse failures are reported with this message. An unknown type produces
			// addColumnDef()'s own message.
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.2")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Set whether prepopulateTable() fills the first column with the row number.
	 * 
	 * @param createPrimaryKeyColumn "true" (in any case) to enable, anything else to disable
	 */
	public void setCreatePrimaryKeyColumn(String createPrimaryKeyColumn) {
		// A null or any other value disables the feature.
		this.createPrimaryKeyColumn = "true".equalsIgnoreCase(createPrimaryKeyColumn) ? true : false; //$NON-NLS-1$
	}
	
	/**
	 * Specify the datasource (JNDI reference) for the table.
	 * 
	 * @see #dataSourceName
	 * @param dataSourceName The JNDI reference
	 * @throws IllegalArgumentException if the datasource name is null
	 */
	public void setDataSourceName(String dataSourceName) {
		if (dataSourceName == null) {
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.3")); //$NON-NLS-1$
		}
		this.dataSourceName = dataSourceName;			
	}
	
	/**
	 * Set default format for data values. 
	 * 
	 * @see #defaultDateFormat
	 * @param defaultDateFormat Format to use to create SimpleDateFormat, must be one of those
	 * supported by SimpleDateFormat; if null/empty, set to default yyyy-MM-dd
	 * @throws IllegalArgumentException If the date format cannot be used to create a SimpleDateFormat
	 */
	public void setDefaultDateFormat(String defaultDateFormat) {
		try {
			defaultDateFormat=StringUtil.normalize(defaultDateFormat);
			if (defaultDateFormat==null) {
				defaultDateFormat="yyyy-MM-dd";
			}
			// An invalid pattern makes the constructor throw, and that is reported as
			// IllegalArgumentException.
			this.defaultDateFormat = new SimpleDateFormat(defaultDateFormat);
		}
		catch (Throwable t) {
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.4")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Set the maximum string size for the table. See {@link #maxStringSize} for 
	 * more information about this information.
	 * 
	 * @param maxStringSize The maximum string length
	 * @throws IllegalArgumentException If the value cannot be 
	 * parsed into an int value
	 */
	public void setMaxStringSize(String maxStringSize) {
		try {
			// A null or non-numeric value throws NumberFormatException. No range check is made.
			this.maxStringSize = Integer.parseInt(maxStringSize);
		}
		catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.5")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Set primary key name
	 * 
	 * @param primaryKey The name of the primary key. Null allowed, indicating that no key exists.
	 */
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	
	/**
	 * Set the path of the sample data file used to prepopulate the table.
	 * @param sampleData The sample data path, or null to create an empty table
	 */
	public void setSampleData(String sampleData) {
		this.sampleData = sampleData;
	}

	/**
	 * Set the name of the table to be created. The name is stored in upper case.
	 * 
	 * @param tableName The name of the table (required)
	 * @throws IllegalArgumentException If the table name is null
	 */
	public void setTableName(String tableName) {
		if (tableName == null) {
			throw new IllegalArgumentException(Messages.getString("SqlTableUtil.6")); //$NON-NLS-1$
		}
		// The name is stored upper-cased, so the generated DDL and the getTables() lookup both use
		// the upper-case form.
		this.tableName = tableName.toUpperCase();
	}

	/**
	 * Return true if the table specified by tableName already 
	 * exists in the database specified by dataSourceName;
	 * false, if not or an error occurs while checking.
	 *
	 * @see #tableName
	 *	@see #getError()
	 */
	public boolean tableExists() {
		error = null;
		boolean tableExists=false;
		Connection connection = null;
		DatabaseMetaData metadata = null;
		ResultSet resultSet = null;
		try {
			connection = getConnection(dataSourceName);
			metadata = connection.getMetaData();
			String schemaPart = getSchemaNamePart(tableName);
			String tablePart = getTableNamePart(tableName);
			// A null catalog, or a null schema when the name has no '.', leaves that part out of
			// the search.
			resultSet = metadata.getTables(null, schemaPart, tablePart, tableTypes); 
			tableExists = resultSet.next();
			// Names passed to getTables() are patterns in which '_' and '%' act as wildcards. The
			// first row's TABLE_NAME (column 3) is therefore compared case-insensitively with the
			// requested name. Only that first row is checked.
			tableExists = tableExists && tablePart.equalsIgnoreCase(resultSet.getString(3)) ? true : false;
		}
		catch (Throwable t) {
			error = t;
		}
		finally {
			if (resultSet != null) {
				// Close failures are ignored so they do not change the result or the recorded
				// error.
				try { resultSet.close(); } catch (Exception e) {};
			}
			if (connection != null) {
				try { connection.close(); } catch (Exception e) {};
			}
		}
		return tableExists;
	}
	
	/**
	 * Add a column definition to the list of existing column definitions.
	 * The type must be one of the known column types; its generic JDBC type
	 * is stored with the definition.
	 * 
	 * @param columnName The name of the column
	 * @param columnType One of STRING_COLUMN_TYPE, INTEGER_COLUMN_TYPE, DATE_COLUMN_TYPE or DOUBLE_COLUMN_TYPE
	 * @param sourceElement Name of the sample data element holding values for the column
	 * @param required True if the value cannot be NULL
	 * @throws IllegalArgumentException If the column type is unknown
	 */
	protected void addColumnDef(String columnName, String columnType, String sourceElement, boolean required) {
		// The type is looked up case-sensitively. The stored generic JdbcType, such as VARCHAR
		// without a length, is later used to bind insert parameters.
		String jdbcType=toGenericJdbcTypeMap.get(columnType);
		if (jdbcType == null) {
			String message=StringUtil.printf(Messages.getString("SqlTableUtil.1"),columnType); //$NON-NLS-1$
			throw new IllegalArgumentException(message);
		}
		IXml columnDef = columnDefs.addChildElement("ColumnDef");
		columnDef.addChildWithText("Name", columnName);
		columnDef.addChildWithText("Type", columnType);
		columnDef.addChildWithText("SourceElement", sourceElement);
		columnDef.addChildWithText("JdbcType", jdbcType); 
		columnDef.addChildWithText("Required", required ? "true" : "false");
	}

	/**
	 * Executes the specified DDL, storing any error (if one occurs).
	 * 
	 * @param ddl The SQL statement
	 * @return true if the statement was successfully executed; false, if a 
	 * subclass of Throwable (including SQLExceptions) was thrown
	 * @see #error
	 * @see #getError()
	 */
	protected boolean executeDDL(String ddl) {
		// error is reset so that it reflects only this call.
		error = null;
		Connection connection = null;
		Statement statement = null;
		try {
			connection = getConnection(dataSourceName);
			statement = connection.createStatement();
			statement.execute(ddl);
		}
		catch (Throwable t) {
			error = t;
		}
		finally {
			if (statement != null) {
				// Close failures are swallowed so they cannot replace the statement's own error or
				// result.
				try {statement.close();} catch (Throwable t) {}
			}
			if (connection != null) {
				try {connection.close();} catch (Throwable t) {}
			}
		}
		return error == null;
	}
	
	/**
	 * Executes the specified (parameterized) DDL, storing any error (if one occurs).
	 * 
	 * @param ddl The SQL statement
	 * @return true if the statement was successfully executed; false, if a 
	 * subclass of Throwable (including SQLExceptions) was thrown
	 * @see #error
	 * @see #getError()
	 */
	protected boolean executeDDL(String ddl, Object[] parameters) {
		error = null;
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection(dataSourceName);
			// With null parameters no statement is prepared or run, and the call returns true.
			if (parameters != null) {
				statement=connection.prepareStatement(ddl);
				List<IXml> settings=columnDefs.getChildren();
				// Parameter i is bound to the i-th column definition, so parameters must hold at
				// least one entry per definition. JDBC parameter indexes start at 1, hence i+1.
				for (int i = 0; i < settings.size(); i++) {
					String jdbcType=settings.get(i).getText("JdbcType");
					// setNull needs the column's SQL type, taken from the JdbcType stored by
					// addColumnDef().
					if (parameters[i] == null) {
						statement.setNull(i+1, SqlUtilities.toJdbcType(jdbcType).intValue());					
					}
					else {
						statement.setObject(i+1, parameters[i], SqlUtilities.toJdbcType(jdbcType).intValue());
					}
				}
				statement.execute();
			}
		}
		catch (Throwable t) {
			error = t;
		}
		finally {
			if (statement != null) {
				try {statement.close();} catch (Throwable t) {}
			}
			if (connection != null) {
				try {connection.close();} catch (Throwable t) {}
			}
		}
		return error == null;
	}

	/**
	 * Determine the database implementation for the database associated with
	 * dataSourceName.
	 * 
	 * @return The DatabaseImplementation for the datasource
	 * @see #toSqlServerJdbcTypeMap
	 * @see #toOracleJdbcTypeMap
	 */
	protected DatabaseImplementation getImplementation() {
		DatabaseImplementation implementation=DatabaseImplementation.Other; 
		Connection connection = null;
		try {
			connection = getConnection(dataSourceName);
			DatabaseMetaData metaData = connection.getMetaData();
			// This is a substring match on the lower-cased product name. Derby is treated as
			// Cloudscape, and both SQL Server spellings are accepted.
			String productName = metaData.getDatabaseProductName().toLowerCase();
			if (productName.indexOf("cloudscape") > -1) {
				implementation=DatabaseImplementation.Cloudscape;
			}
			else if (productName.indexOf("derby") > -1) {
				implementation=DatabaseImplementation.Cloudscape;
			}
			else if (productName.indexOf("db2") > -1) {
				implementation=DatabaseImplementation.DB2;
			}
			else if (productName.indexOf("oracle") > -1) {
				implementation=DatabaseImplementation.Oracle;
			}
			else if (productName.indexOf("sqlserver") > -1) {
				implementation=DatabaseImplementation.SqlServer;
			}
			else if (productName.indexOf("sql server") > -1) {
				implementation=DatabaseImplementation.SqlServer;
			}
		}
		catch (Throwable toIgnore) {}
		finally {
			if (connection != null) {
				try {connection.close();} catch (Throwable toIgnore) {}
			}
		}
		return implementation;
	}
	/**
	 * Determine the appropriate column type for a sample value: Integer, Double
	 * or Date if the value parses as one (in that order), otherwise String.
	 *
	 * @param columnVal An individual sample value (null if there is no value)
	 * @return The appropriate type, one of Date, Double, Integer or String (never null)
	 */
	protected String getType(String columnVal) {
		String type = STRING_COLUMN_TYPE;
		if (columnVal != null) {
			try {
				// The order matters. "12" becomes Integer rather than Double, and a whole number
				// too large for int, such as 3000000000, falls through to Double.
				Integer.parseInt(columnVal);
				type=INTEGER_COLUMN_TYPE;
			}
			catch (NumberFormatException toIgnore) {
				try {
					Double.parseDouble(columnVal);
					type=DOUBLE_COLUMN_TYPE;
				}
				catch (NumberFormatException toBeIgnored) {
					try {
						// SimpleDateFormat.parse(String) accepts a matching prefix and ignores
						// trailing text. The default format is also lenient.
						defaultDateFormat.parse(columnVal);
						type=DATE_COLUMN_TYPE;
					}
					catch (ParseException ignore) {
						// Ignore - type is already initialized to String
					}
				}
			}			
		}
		return type;
	}
	
	
	
	/**
	 * Return the appropriate value for inserting this column of a &lt;row&gt; into the table. Used by
	 * prepopulateTable().
	 * 
	 * 
	 * @param rowIndex The row at which this row occurred (used in Exception text only)
	 * @param row Entire row contents (used in Exception text only)
	 * @param columnName The name of the column (required) 
	 * @param value The value, or null
	 * @param columnType The column type associated with this element
	 * @param maxStringLength The string length not to exceed
	 * @return The value converted to the column type (String values truncated), or null
	 * @throws WebAppRuntimeException If the value cannot be converted to the column type
	 */
	protected Object getValueForInsert(int rowIndex, IXml row, String columnName, String value, String columnType, int maxStringLength) throws ParseException {
		Object valueForInsert=null;
		try {
			if (value != null) {
				if (STRING_COLUMN_TYPE.equalsIgnoreCase(columnType)) {
					// A value longer than the limit is cut, e.g. 40 characters with a limit of 32
					// keep the first 32.
					valueForInsert = value.length() > maxStringLength ? value.substring(0, maxStringLength) : value;
				}
				else if (INTEGER_COLUMN_TYPE.equalsIgnoreCase(columnType)) {
					// A value StringUtil.isEmpty() reports as empty is inserted as NULL instead of
					// failing to parse.
					valueForInsert = !StringUtil.isEmpty(value) ? Integer.valueOf(value) : null;
				}
				else if (DOUBLE_COLUMN_TYPE.equalsIgnoreCase(columnType)) {
					valueForInsert = !StringUtil.isEmpty(value) ? Double.valueOf(value) : null;
				}
				else if (DATE_COLUMN_TYPE.equalsIgnoreCase(columnType)) {
					// The parsed instant is wrapped as java.sql.Date for binding.
					valueForInsert = !StringUtil.isEmpty(value) ? new Date(defaultDateFormat.parse(value).getTime()) : null;
				}
			}
			return valueForInsert;
		}
		catch (Throwable t) {
			String pattern=Messages.getString("SqlTableUtil.7"); //$NON-NLS-1$
			String exception=StringUtil.strcat(t.getClass().getName(),": ",t.getLocalizedMessage()); //$NON-NLS-1$
			String message=MessageFormat.format(pattern,columnName,rowIndex,value,columnType,StringUtil.newline,exception,row.toString());
			throw new WebAppRuntimeException(message);
		}
	}

	/**
	 * Prepopulate the table from the sample data file, inserting one row
	 * per sample row. Stops at the first failed insert.
	 * 
	 * @see #sampleData
	 * @see #columnDefs
	 * @see #fetchSampleData(String)
	 * @see #error
	 * @see #getError()
	 */
	protected boolean prepopulateTable() {
		error = null;
		try {
			
			// Retrieve INSERT DDL to store rows in table
			
			String insertDDL=getTableInsertDDL(tableName,columnDefs);
			
			// Build map that can be used for looking up a column's position 
			// by the element name in a sample row.
			
			List<IXml> defs=columnDefs.getChildren();
			Map<String,Integer> positionMap=new HashMap<String,Integer>();
			Map<String,String> typeMap=new HashMap<String,String>();
			for (int i = 0; i < defs.size(); i++) {
				IXml def=defs.get(i);
				String sourceElement=StringUtil.normalize(def.getText("SourceElement"));
				if (sourceElement != null) {
					// Definitions without a SourceElement get no value from the samples. If two
					// definitions share a SourceElement, the later one wins.
					positionMap.put(sourceElement,i);
					typeMap.put(sourceElement, def.getText("Type"));
				}
			}

			// Process sample data into arrays of objects
			
			Object [] parameters=new Object[defs.size()];
			IXml sampleData=fetchSampleData(this.sampleData);
			int rowIndex=1;
			Iterator<IXml> i=sampleData.getChildren().iterator();
			while (i.hasNext()) {
				IXml sampleRow=i.next();
				if (createPrimaryKeyColumn) {
					// The row number, starting at 1, goes into the first parameter. This runs
					// before the sample columns are copied, so a sample element mapped to position
					// 0 overwrites it.
					parameters[0] = rowIndex;
				}
				Iterator<IXml> j=sampleRow.getChildren().iterator();
				while (j.hasNext()) {
					IXml sampleColumn=j.next();
					String elementName=sampleColumn.getLocalName();
					// Sample elements with no matching definition are skipped.
					if (positionMap.containsKey(elementName)) {
						String columnType=typeMap.get(elementName);
						Object columnValue=getValueForInsert(rowIndex,sampleRow,elementName,sampleColumn.getText(),columnType,this.maxStringSize);
						parameters[(positionMap.get(elementName)).intValue()]=columnValue;
					}
				}
				// rowIndex is advanced before the insert. Conversion error messages for this row
				// therefore still show the number this row started with.
				rowIndex++;
				// On failure executeDDL() has already set error, so breaking here makes
				// prepopulateTable() return false. Each insert opens its own connection, so rows
				// inserted before the failure stay until createTable() drops the table.
				if (!executeDDL(insertDDL, parameters)) {
					break;
				}
				else {
					// Parameters are cleared after each successful insert so that a column missing
					// from the next sample row is inserted as NULL instead of repeating the
					// previous row's value.
					for (int p = 0; p < parameters.length; p++) {
						parameters[p]=null;
					}
				}
			}
		}
		catch (Throwable t) {
			error = t;
		}
		return error == null;
	}

}

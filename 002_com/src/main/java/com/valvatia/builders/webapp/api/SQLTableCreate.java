package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Creates a table or optionally drops and re-creates a table with specified columns. You may opt to create the table
 * only if it does not currently exists and specify the default maximum string column length.
 * 
 */
public class SQLTableCreate extends BaseBuilderAPI {
	
	/**
	 * Input names and allowed values for the table builder. The accessors key builderInputs by
	 * these exact strings.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SQLTableCreateBuilder";
		/** Name of this builder.
		 */
		public static final String Name = "Name";
		public static final String FetchDataSourceNames = "FetchDataSourceNames";
		/** data source servicing CRUD requests */
		public static final String SqlDataSource = "SqlDataSource";
		/** table name mapped to dataset */
		public static final String TableName = "TableName";
		/** sample data to show designtime data pah */
		public static final String SampleData = "SampleData";
		/** scan for sample data but do not generate this data as static data */
		public static final String ScanSampleData = "ScanSampleData";
		/** auto generate a primary key column */
		public static final String CreatePrimaryKeyColumn = "CreatePrimaryKeyColumn";
		/** Ignored if CreatePrimaryKeyColumn==false. Name of the table column for the primary key */
		public static final String PrimaryKeyColumn = "PrimaryKeyColumn";
		/**
		 * Allowed values for PrimaryKeyColumn. That input is ignored when CreatePrimaryKeyColumn
		 * is false.
		 */
		public static final String PKCVAL_Choice1 = "Choice1";
		public static final String PKCVAL_Choice2 = "Choice2";
		public static final String PKCVAL_Choice3 = "Choice3";
		/** Message detailing the columne name and definition for the primary key if created */
		public static final String CreatedPrimaryKeyMessage = "CreatedPrimaryKeyMessage";
		/** columns to create */
		public static final String TableColumns = "TableColumns";
		/**
		 * Labels for the fields of each TableColumns entry: name, type and source element.
		 */
		public static final String TCVAL_Name = "Name";
		public static final String TCVAL_Type = "Type";
		public static final String TCVAL_SourceElement = "SourceElement";
		/**
		 * Allowed values for the Type field of a TableColumns entry.
		 */
		public static final String TCVAL_Type_Integer = "Integer";
		public static final String TCVAL_Type_String = "String";
		public static final String TCVAL_Type_Date = "Date";
		public static final String TCVAL_Type_Double = "Double";
		/** default max increment for creating string columns */
		public static final String MaxStringSize = "MaxStringSize";
		/** button to generate the table with the columns */
		public static final String CreateTable = "CreateTable";
		public static final String DeleteTable = "DeleteTable";
		/** intelligently create the table only if it does not already exist. */
		public static final String CreateIfNeeded = "CreateIfNeeded";
		/** format for reading and writing date values from the database. */
		public static final String DefaultDateFormat = "DefaultDateFormat";
		/** generate a slew of test actions for this data table. */
		public static final String EnableTestingSupport = "EnableTestingSupport";
		/** enable paging for test generation. */
		public static final String EnablePaging = "EnablePaging";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	
	public void setName(String argValue) {
		setStringInput(BuilderStaticValues.Name, argValue);
	}
	
	public String getSqlDataSource() {
		return builderInputs.getString(BuilderStaticValues.SqlDataSource, null);
	}
	
	public void setSqlDataSource(String argValue) {
		setStringInput(BuilderStaticValues.SqlDataSource, argValue);
	}
	
	public String getTableName() {
		return builderInputs.getString(BuilderStaticValues.TableName, null);
	}
	
	public void setTableName(String argValue) {
		setStringInput(BuilderStaticValues.TableName, argValue);
	}
	
	public String getSampleData() {
		return builderInputs.getString(BuilderStaticValues.SampleData, null);
	}
	
	public void setSampleData(String argValue) {
		setStringInput(BuilderStaticValues.SampleData, argValue);
	}
	
	public boolean getCreatePrimaryKeyColumn() {
		return builderInputs.getBoolean(BuilderStaticValues.CreatePrimaryKeyColumn, false);
	}
	
	public void setCreatePrimaryKeyColumn(boolean argValue) {
		setBooleanInput(BuilderStaticValues.CreatePrimaryKeyColumn, argValue);
	}
	
	public String getPrimaryKeyColumn() {
		return builderInputs.getString(BuilderStaticValues.PrimaryKeyColumn, null);
	}
	
	public void setPrimaryKeyColumn(String argValue) {
		setStringInput(BuilderStaticValues.PrimaryKeyColumn, argValue);
	}
	
	public IXml getTableColumns() {
		return builderInputs.getXml(BuilderStaticValues.TableColumns, null);
	}
	
	public void setTableColumns(IXml argValue) {
		setXmlInput(BuilderStaticValues.TableColumns, argValue);
	}
	
	/**
	 * The maximum string size is held as a string, for example "128". Nothing here parses it.
	 */
	public String getMaxStringSize() {
		return builderInputs.getString(BuilderStaticValues.MaxStringSize, null);
	}
	
	public void setMaxStringSize(String argValue) {
		setStringInput(BuilderStaticValues.MaxStringSize, argValue);
	}
	
	public boolean getCreateIfNeeded() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateIfNeeded, false);
	}
	
	public void setCreateIfNeeded(boolean argValue) {
		setBooleanInput(BuilderStaticValues.CreateIfNeeded, argValue);
	}
	
	public String getDefaultDateFormat() {
		return builderInputs.getString(BuilderStaticValues.DefaultDateFormat, null);
	}
	
	public void setDefaultDateFormat(String argValue) {
		setStringInput(BuilderStaticValues.DefaultDateFormat, argValue);
	}
	
	public boolean getEnableTestingSupport() {
		return builderInputs.getBoolean(BuilderStaticValues.EnableTestingSupport, false);
	}
	
	public void setEnableTestingSupport(boolean argValue) {
		setBooleanInput(BuilderStaticValues.EnableTestingSupport, argValue);
	}
	
	public boolean getEnablePaging() {
		return builderInputs.getBoolean(BuilderStaticValues.EnablePaging, false);
	}
	
	public void setEnablePaging(boolean argValue) {
		setBooleanInput(BuilderStaticValues.EnablePaging, argValue);
	}
	
	/**
	 * Constructor(s)
	 */
	public SQLTableCreate(BuilderCall parent, GenContext context) {
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input is marked required.
		setRequiredInputNames(new String[] {
		});
	}
	
	@Override
	public void initializeBuilderInputs() {
		// Starts false, so PrimaryKeyColumn is ignored until it is turned on.
		setCreatePrimaryKeyColumn(false);
		// Sets 128 as the default maximum increment for string columns.
		setMaxStringSize("128");
		// Starts true, so the table is created only when it does not already exist.
		setCreateIfNeeded(true);
		// The pattern has a four-digit year, then month and day, joined by hyphens. Case matters
		// with Java date-pattern letters: MM is month, while mm would be minutes.
		setDefaultDateFormat("yyyy-MM-dd");
		setEnableTestingSupport(false);
		// Paging starts on, but it concerns test generation, and EnableTestingSupport starts off
		// just above.
		setEnablePaging(true);
	}

}

/*
 * Typed wrapper that reads and writes the named inputs of the builder whose id is
 * "com.valvatia.builders.webapp.SqlCallBuilder", keyed by string constants grouped in the nested
 * BuilderStaticValues interface. Each getter reads the inherited builderInputs store by one of
 * those keys, and each setter writes back through an inherited setStringInput, setBooleanInput or
 * setXmlInput helper, so the same key always links a getter to its setter. The constructor binds
 * the wrapper to a parent BuilderCall and a GenContext and declares that no input is required.
 * initializeBuilderInputs then stores eleven starting values, which change what later getters
 * return compared with an empty input store.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Each accessor pair here is stateless apart from the inherited input store. A value set through
 * one wrapper is read back only by going through that same store, so no field of this class caches
 * an input.
 */
public class SqlCall extends BaseBuilderAPI {
  
  // Builder Definition: helper for SqlCall Builder
  public interface BuilderStaticValues {
    /**
     * The constructor passes this same id as a literal string rather than through this constant,
     * so the two must be kept identical by hand or the wrapper and its definition id will name
     * different builders.
     */
    public static final String BuilderDefId="com.valvatia.builders.webapp.SqlCallBuilder";
    /**
     * Every key constant holds a string equal to its own identifier, for example Name is "Name"
     * and SqlDataSource is "SqlDataSource". Each value constant holds the part of its identifier
     * after its prefix, for example ETTFVAL_Tables is "Tables". A renamed key string silently
     * breaks every stored input under the old key.
     */
    public static final String Name      =                              "Name";
    /**
     * FetchDataSourceNames has no typed getter or setter in this class, so it can only be read or
     * written through builderInputs using this key directly.
     */
    public static final String FetchDataSourceNames      =                              "FetchDataSourceNames";
    public static final String SqlDataSource      =                              "SqlDataSource";
    /**
     * The override key has its own accessor pair, independent of SqlDataSource. Setting one never
     * changes the other, so both can hold values at the same time.
     */
    public static final String SqlDataSourceOverride      =                              "SqlDataSourceOverride";
    /**
     * The two indented constants after this key are its listed values, "Tables" and
     * "StoredProcedures". No typed accessor for EntityTypeToFetch exists in this class.
     */
    public static final String EntityTypeToFetch      =                              "EntityTypeToFetch";
    public static final String   ETTFVAL_Tables      =                              "Tables";
    public static final String   ETTFVAL_StoredProcedures      =                              "StoredProcedures";
    /**
     * CatalogPattern, SchemaPattern and EntityPattern have no typed accessors here and receive no
     * starting value in initializeBuilderInputs.
     */
    public static final String CatalogPattern      =                              "CatalogPattern";
    public static final String SchemaPattern      =                              "SchemaPattern";
    public static final String EntityPattern      =                              "EntityPattern";
    /**
     * FetchEntityNames and EntityName are keys only. Nothing in this class reads or writes them.
     */
    public static final String FetchEntityNames      =                              "FetchEntityNames";
    public static final String EntityName      =                              "EntityName";
    /**
     * The four indented values after StatementType are "Select", "Insert", "Update" and "Delete".
     * As with the other entity and statement keys above, there is no typed accessor, so the choice
     * is stored as plain text under this key.
     */
    public static final String StatementType      =                              "StatementType";
    public static final String   STVAL_Select      =                              "Select";
    public static final String   STVAL_Insert      =                              "Insert";
    public static final String   STVAL_Update      =                              "Update";
    public static final String   STVAL_Delete      =                              "Delete";
    /**
     * GenerateSampleSql, SampleSql and SampleParameters are keys only here. SampleParameters is
     * the parent of the five column-name constants that follow it.
     */
    public static final String GenerateSampleSql      =                              "GenerateSampleSql";
    public static final String SampleSql      =                              "SampleSql";
    /**
     * The sample parameter table names five columns, Position, Direction, DbType, TypeCast and
     * ValueSetCastMethod. The Parameters table further down lists the same columns except DbType.
     */
    public static final String SampleParameters      =                              "SampleParameters";
    public static final String SampleParametersVAL_Position      =                              "Position";
    public static final String SampleParametersVAL_Direction      =                              "Direction";
    public static final String SampleParametersVAL_DbType      =                              "DbType";
    public static final String SampleParametersVAL_TypeCast      =                              "TypeCast";
    public static final String SampleParametersVAL_ValueSetCastMethod      =                              "ValueSetCastMethod";
    /**
     * Positions are string values from "1" to "10", ten in all, so a parameter at position 11 has
     * no listed constant. Compare them as text, not as numbers.
     */
    public static final String   SampleParametersVAL_Position_1      =                              "1";
    public static final String   SampleParametersVAL_Position_2      =                              "2";
    public static final String   SampleParametersVAL_Position_3      =                              "3";
    public static final String   SampleParametersVAL_Position_4      =                              "4";
    public static final String   SampleParametersVAL_Position_5      =                              "5";
    public static final String   SampleParametersVAL_Position_6      =                              "6";
    public static final String   SampleParametersVAL_Position_7      =                              "7";
    public static final String   SampleParametersVAL_Position_8      =                              "8";
    public static final String   SampleParametersVAL_Position_9      =                              "9";
    public static final String   SampleParametersVAL_Position_10      =                              "10";
    /**
     * The sample table lists four directions including "Unknown". The Parameters table below lists
     * only the first three.
     */
    public static final String   SampleParametersVAL_Direction_Input      =                              "Input";
    public static final String   SampleParametersVAL_Direction_Output      =                              "Output";
    public static final String   SampleParametersVAL_Direction_InputOutput      =                              "InputOutput";
    public static final String   SampleParametersVAL_Direction_Unknown      =                              "Unknown";
    /**
     * TypeCast begins with "Automatic" and "Custom", followed by names spelled like the constant
     * fields of java.sql.Types. Here they are held only as text, and nothing in this class maps
     * them to the integer codes.
     */
    public static final String   SampleParametersVAL_TypeCast_Automatic      =                              "Automatic";
    public static final String   SampleParametersVAL_TypeCast_Custom      =                              "Custom";
    public static final String   SampleParametersVAL_TypeCast_ARRAY      =                              "ARRAY";
    public static final String   SampleParametersVAL_TypeCast_BIGINT      =                              "BIGINT";
    public static final String   SampleParametersVAL_TypeCast_BINARY      =                              "BINARY";
    public static final String   SampleParametersVAL_TypeCast_BIT      =                              "BIT";
    public static final String   SampleParametersVAL_TypeCast_BLOB      =                              "BLOB";
    public static final String   SampleParametersVAL_TypeCast_CHAR      =                              "CHAR";
    public static final String   SampleParametersVAL_TypeCast_CLOB      =                              "CLOB";
    public static final String   SampleParametersVAL_TypeCast_DATE      =                              "DATE";
    public static final String   SampleParametersVAL_TypeCast_DECIMAL      =                              "DECIMAL";
    public static final String   SampleParametersVAL_TypeCast_DISTINCT      =                              "DISTINCT";
    public static final String   SampleParametersVAL_TypeCast_DOUBLE      =                              "DOUBLE";
    public static final String   SampleParametersVAL_TypeCast_FLOAT      =                              "FLOAT";
    public static final String   SampleParametersVAL_TypeCast_INTEGER      =                              "INTEGER";
    public static final String   SampleParametersVAL_TypeCast_JAVA_OBJECT      =                              "JAVA_OBJECT";
    public static final String   SampleParametersVAL_TypeCast_LONGVARBINARY      =                              "LONGVARBINARY";
    public static final String   SampleParametersVAL_TypeCast_LONGVARCHAR      =                              "LONGVARCHAR";
    /**
     * "NULL" here is an ordinary four-letter string value, not a Java null, so comparing against
     * it needs equals and cannot use a null check.
     */
    public static final String   SampleParametersVAL_TypeCast_NULL      =                              "NULL";
    public static final String   SampleParametersVAL_TypeCast_NUMERIC      =                              "NUMERIC";
    public static final String   SampleParametersVAL_TypeCast_OTHER      =                              "OTHER";
    public static final String   SampleParametersVAL_TypeCast_REAL      =                              "REAL";
    public static final String   SampleParametersVAL_TypeCast_REF      =                              "REF";
    public static final String   SampleParametersVAL_TypeCast_SMALLINT      =                              "SMALLINT";
    public static final String   SampleParametersVAL_TypeCast_STRUCT      =                              "STRUCT";
    public static final String   SampleParametersVAL_TypeCast_TIME      =                              "TIME";
    public static final String   SampleParametersVAL_TypeCast_TIMESTAMP      =                              "TIMESTAMP";
    public static final String   SampleParametersVAL_TypeCast_TINYINT      =                              "TINYINT";
    public static final String   SampleParametersVAL_TypeCast_VARBINARY      =                              "VARBINARY";
    public static final String   SampleParametersVAL_TypeCast_VARCHAR      =                              "VARCHAR";
    /**
     * ApplySampleSql and ExplorerSuggestion are keys only and have no typed accessors in this
     * class.
     */
    public static final String ApplySampleSql      =                              "ApplySampleSql";
    public static final String ExplorerSuggestion      =                              "ExplorerSuggestion";
    /**
     * SqlStatement and SqlStatementOverride each get their own getter and setter further down.
     * They are stored under separate keys.
     */
    public static final String SqlStatement      =                              "SqlStatement";
    public static final String SqlStatementOverride      =                              "SqlStatementOverride";
    /**
     * ParameterBinding takes one of the three values below. initializeBuilderInputs stores
     * "AutoCreateXMLVariable" as the starting choice.
     */
    public static final String ParameterBinding      =                              "ParameterBinding";
    public static final String   PBVAL_Manual      =                              "Manual";
    public static final String   PBVAL_AutoCreateDistinctVariables      =                              "AutoCreateDistinctVariables";
    public static final String   PBVAL_AutoCreateXMLVariable      =                              "AutoCreateXMLVariable";
    /**
     * PreserveAutomaticBindings is a boolean input. It is read with false as its fallback, and
     * initializeBuilderInputs also writes false.
     */
    public static final String PreserveAutomaticBindings      =                              "PreserveAutomaticBindings";
    /**
     * Parameters is stored as an IXml value rather than a string. These four column names,
     * Position, Direction, TypeCast and ValueSetCastMethod, identify its columns; unlike the
     * sample table there is no DbType column.
     */
    public static final String Parameters      =                              "Parameters";
    public static final String ParametersVAL_Position      =                              "Position";
    public static final String ParametersVAL_Direction      =                              "Direction";
    public static final String ParametersVAL_TypeCast      =                              "TypeCast";
    public static final String ParametersVAL_ValueSetCastMethod      =                              "ValueSetCastMethod";
    /**
     * These ten position strings repeat the sample table's list under a different prefix. A change
     * to one list needs the same change in the other if the two tables must stay aligned.
     */
    public static final String   ParametersVAL_Position_1      =                              "1";
    public static final String   ParametersVAL_Position_2      =                              "2";
    public static final String   ParametersVAL_Position_3      =                              "3";
    public static final String   ParametersVAL_Position_4      =                              "4";
    public static final String   ParametersVAL_Position_5      =                              "5";
    public static final String   ParametersVAL_Position_6      =                              "6";
    public static final String   ParametersVAL_Position_7      =                              "7";
    public static final String   ParametersVAL_Position_8      =                              "8";
    public static final String   ParametersVAL_Position_9      =                              "9";
    public static final String   ParametersVAL_Position_10      =                              "10";
    /**
     * Only "Input", "Output" and "InputOutput" are listed for Parameters. The "Unknown" direction
     * exists only in the sample table's list.
     */
    public static final String   ParametersVAL_Direction_Input      =                              "Input";
    public static final String   ParametersVAL_Direction_Output      =                              "Output";
    public static final String   ParametersVAL_Direction_InputOutput      =                              "InputOutput";
    /**
     * This TypeCast list matches the sample table's list value for value, "Automatic", "Custom",
     * then the same type names in the same order.
     */
    public static final String   ParametersVAL_TypeCast_Automatic      =                              "Automatic";
    public static final String   ParametersVAL_TypeCast_Custom      =                              "Custom";
    public static final String   ParametersVAL_TypeCast_ARRAY      =                              "ARRAY";
    public static final String   ParametersVAL_TypeCast_BIGINT      =                              "BIGINT";
    public static final String   ParametersVAL_TypeCast_BINARY      =                              "BINARY";
    public static final String   ParametersVAL_TypeCast_BIT      =                              "BIT";
    public static final String   ParametersVAL_TypeCast_BLOB      =                              "BLOB";
    public static final String   ParametersVAL_TypeCast_CHAR      =                              "CHAR";
    public static final String   ParametersVAL_TypeCast_CLOB      =                              "CLOB";
    public static final String   ParametersVAL_TypeCast_DATE      =                              "DATE";
    public static final String   ParametersVAL_TypeCast_DECIMAL      =                              "DECIMAL";
    public static final String   ParametersVAL_TypeCast_DISTINCT      =                              "DISTINCT";
    public static final String   ParametersVAL_TypeCast_DOUBLE      =                              "DOUBLE";
    public static final String   ParametersVAL_TypeCast_FLOAT      =                              "FLOAT";
    public static final String   ParametersVAL_TypeCast_INTEGER      =                              "INTEGER";
    public static final String   ParametersVAL_TypeCast_JAVA_OBJECT      =                              "JAVA_OBJECT";
    public static final String   ParametersVAL_TypeCast_LONGVARBINARY      =                              "LONGVARBINARY";
    public static final String   ParametersVAL_TypeCast_LONGVARCHAR      =                              "LONGVARCHAR";
    public static final String   ParametersVAL_TypeCast_NULL      =                              "NULL";
    public static final String   ParametersVAL_TypeCast_NUMERIC      =                              "NUMERIC";
    public static final String   ParametersVAL_TypeCast_OTHER      =                              "OTHER";
    public static final String   ParametersVAL_TypeCast_REAL      =                              "REAL";
    public static final String   ParametersVAL_TypeCast_REF      =                              "REF";
    public static final String   ParametersVAL_TypeCast_SMALLINT      =                              "SMALLINT";
    public static final String   ParametersVAL_TypeCast_STRUCT      =                              "STRUCT";
    public static final String   ParametersVAL_TypeCast_TIME      =                              "TIME";
    public static final String   ParametersVAL_TypeCast_TIMESTAMP      =                              "TIMESTAMP";
    public static final String   ParametersVAL_TypeCast_TINYINT      =                              "TINYINT";
    public static final String   ParametersVAL_TypeCast_VARBINARY      =                              "VARBINARY";
    public static final String   ParametersVAL_TypeCast_VARCHAR      =                              "VARCHAR";
    /**
     * The two concurrency values are "ReadOnly" and "Updatable". initializeBuilderInputs stores
     * "ReadOnly".
     */
    public static final String Concurrency      =                              "Concurrency";
    public static final String   ConcurrencyVAL_ReadOnly      =                              "ReadOnly";
    public static final String   ConcurrencyVAL_Updatable      =                              "Updatable";
    /**
     * The three scroll values are "Forward", "Insensitive" and "Sensitive".
     * initializeBuilderInputs stores "Insensitive".
     */
    public static final String ScrollType      =                              "ScrollType";
    public static final String   ScrollTypeVAL_Forward      =                              "Forward";
    public static final String   ScrollTypeVAL_Insensitive      =                              "Insensitive";
    public static final String   ScrollTypeVAL_Sensitive      =                              "Sensitive";
    /**
     * The three transform choices are "None", "CompleteXmlDocument" and "PagedXmlDataRetriever".
     * initializeBuilderInputs stores the paged one.
     */
    public static final String TransformResult      =                              "TransformResult";
    public static final String   TRVAL_None      =                              "None";
    public static final String   TRVAL_CompleteXmlDocument      =                              "CompleteXmlDocument";
    public static final String   TRVAL_PagedXmlDataRetriever      =                              "PagedXmlDataRetriever";
    /**
     * RowCountCalculation has three listed values, but initializeBuilderInputs sets none of them,
     * so its getter returns null until a value is set.
     */
    public static final String RowCountCalculation      =                              "RowCountCalculation";
    public static final String   RCCVAL_Auto      =                              "Auto";
    public static final String   RCCVAL_Unspecified      =                              "Unspecified";
    public static final String   RCCVAL_Custom      =                              "Custom";
    /**
     * RowCountCustomValue is held as a string, not a number, so any numeric check or parsing is
     * left to whoever reads it.
     */
    public static final String RowCountCustomValue      =                              "RowCountCustomValue";
    /**
     * TopElementName and RowElementName are plain string inputs with no listed values and no
     * starting value.
     */
    public static final String TopElementName      =                              "TopElementName";
    public static final String RowElementName      =                              "RowElementName";
    public static final String SqlTransformOverride      =                              "SqlTransformOverride";
    /**
     * Four schema generation choices follow. initializeBuilderInputs stores "FromSQLStatement".
     */
    public static final String SchemaGeneration      =                              "SchemaGeneration";
    public static final String   SGVAL_OmitGenerationStep      =                              "OmitGenerationStep";
    public static final String   SGVAL_FromSQLStatement      =                              "FromSQLStatement";
    public static final String   SGVAL_FromAlternateSQLStatement      =                              "FromAlternateSQLStatement";
    public static final String   SGVAL_UseExistingUrlFileVariable      =                              "UseExistingUrlFileVariable";
    /**
     * Three regeneration timings follow. initializeBuilderInputs stores
     * "OnlyWhenSQLBuilderChangesAreDetected".
     */
    public static final String SchemaRegenTime      =                              "SchemaRegenTime";
    public static final String   SRTVAL_OnDesignerRegen      =                              "OnDesignerRegen";
    public static final String   SRTVAL_OnEveryRegen      =                              "OnEveryRegen";
    public static final String   SRTVAL_OnlyWhenSQLBuilderChangesAreDetected      =                              "OnlyWhenSQLBuilderChangesAreDetected";
    /**
     * AlternateSqlStatement and SchemaLocation are free-text inputs with their own accessor pairs
     * and no starting value.
     */
    public static final String AlternateSqlStatement      =                              "AlternateSqlStatement";
    public static final String SchemaLocation      =                              "SchemaLocation";
    /**
     * Two import rules follow. initializeBuilderInputs stores "ImportOnlyAtDesignTime".
     */
    public static final String SchemaImportRule      =                              "SchemaImportRule";
    public static final String   SIRVAL_ImportOnlyAtDesignTime      =                              "ImportOnlyAtDesignTime";
    public static final String   SIRVAL_ImportOnEveryRegen      =                              "ImportOnEveryRegen";
    /**
     * UseColumnLabels is read with false as its fallback, but initializeBuilderInputs writes true,
     * so its value depends on whether that method has run.
     */
    public static final String UseColumnLabels      =                              "UseColumnLabels";
    /**
     * These six keys hold method names as plain strings. Each has a getter and setter that return
     * null when the input is absent.
     */
    public static final String InvokeMethodName      =                              "InvokeMethodName";
    public static final String InvokeWithParamsMethodName      =                              "InvokeWithParamsMethodName";
    public static final String GetTextByIndexMethodName      =                              "GetTextByIndexMethodName";
    public static final String GetTextByPositionMethodName      =                              "GetTextByPositionMethodName";
    public static final String GetXmlByIndexMethodName      =                              "GetXmlByIndexMethodName";
    public static final String GetXmlByPositionMethodName      =                              "GetXmlByPositionMethodName";
    /**
     * The three logging keys and FireEvents are boolean inputs. Each is read with false as its
     * fallback and gets no starting value from initializeBuilderInputs.
     */
    public static final String LogSqlStatements      =                              "LogSqlStatements";
    public static final String LogSqlWarnings      =                              "LogSqlWarnings";
    public static final String LogServerStats      =                              "LogServerStats";
    public static final String FireEvents      =                              "FireEvents";
    /**
     * The three builder keys hold strings and have ordinary accessor pairs below.
     */
    public static final String SqlDataSourceBuilder      =                              "SqlDataSourceBuilder";
    public static final String SqlStatementBuilder      =                              "SqlStatementBuilder";
    public static final String SqlTransformBuilder      =                              "SqlTransformBuilder";
    /**
     * SqlDataSourceValues, NameLabels and NameValues are keys only. No accessor or starting value
     * in this class touches them.
     */
    public static final String SqlDataSourceValues      =                              "SqlDataSourceValues";
    public static final String NameLabels      =                              "NameLabels";
    public static final String NameValues      =                              "NameValues";
    /**
     * RetrieveUpdateResults is boolean and GeneratedKeyColumn is a string. Each is stored under
     * its own key with no link between them in this class.
     */
    public static final String RetrieveUpdateResults      =                              "RetrieveUpdateResults";
    public static final String GeneratedKeyColumn      =                              "GeneratedKeyColumn";
    /**
     * AllowDynamicSQL, AllowDataRetrieverConversion and InputParametersAreSearchCriteria are
     * boolean inputs. initializeBuilderInputs writes false for the first and third only.
     */
    public static final String AllowDynamicSQL      =                              "AllowDynamicSQL";
    public static final String AllowDataRetrieverConversion      =                              "AllowDataRetrieverConversion";
    public static final String InputParametersAreSearchCriteria      =                              "InputParametersAreSearchCriteria";
  }
  
  public String getName() {
    // Passes null as the fallback, so an absent Name comes back as null rather than an empty
    // string. Callers must handle null.
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  
  public void setName(String value) {
    // Writes through the inherited string helper under the same key the getter reads, so a set
    // followed by a get returns this value.
    setStringInput(BuilderStaticValues.Name, value);
  }
  
  public String getSqlDataSource() {
    // Reads only SqlDataSource. The separate override input is not consulted here.
    return builderInputs.getString(BuilderStaticValues.SqlDataSource, null);
  }
  
  public void setSqlDataSource(String value) {
    setStringInput(BuilderStaticValues.SqlDataSource, value);
  }
  
  public String getSqlDataSourceOverride() {
    return builderInputs.getString(BuilderStaticValues.SqlDataSourceOverride, null);
  }
  
  public void setSqlDataSourceOverride(String value) {
    setStringInput(BuilderStaticValues.SqlDataSourceOverride, value);
  }
  
  public String getSqlStatement() {
    return builderInputs.getString(BuilderStaticValues.SqlStatement, null);
  }
  
  public void setSqlStatement(String value) {
    setStringInput(BuilderStaticValues.SqlStatement, value);
  }
  
  public String getSqlStatementOverride() {
    return builderInputs.getString(BuilderStaticValues.SqlStatementOverride, null);
  }
  
  public void setSqlStatementOverride(String value) {
    setStringInput(BuilderStaticValues.SqlStatementOverride, value);
  }
  
  public String getParameterBinding() {
    // Returns "AutoCreateXMLVariable" after initializeBuilderInputs has run, and null if that
    // method was never called and nothing was set.
    return builderInputs.getString(BuilderStaticValues.ParameterBinding, null);
  }
  
  public void setParameterBinding(String value) {
    setStringInput(BuilderStaticValues.ParameterBinding, value);
  }
  
  public boolean     getPreserveAutomaticBindings() {
    // Boolean getters pass false as the fallback, so an absent input and an input stored as false
    // read the same.
    return builderInputs.getBoolean(BuilderStaticValues.PreserveAutomaticBindings, false);
  }
  
  public void setPreserveAutomaticBindings(boolean value) {
    setBooleanInput(BuilderStaticValues.PreserveAutomaticBindings, value);
  }
  
  public IXml getParameters() {
    // Returns the Parameters table as IXml with null as the fallback. Check for null before
    // walking its rows.
    return builderInputs.getXml(BuilderStaticValues.Parameters, null);
  }
  
  public void setParameters(IXml value) {
    // Stores the table through the XML helper, not the string helper, so this key must be read
    // back with getXml.
    setXmlInput(BuilderStaticValues.Parameters, value);
  }
  
  public String getConcurrency() {
    // Yields "ReadOnly" once initializeBuilderInputs has run. Any other string may be stored,
    // since the setter does not check it against the two listed values.
    return builderInputs.getString(BuilderStaticValues.Concurrency, null);
  }
  
  public void setConcurrency(String value) {
    setStringInput(BuilderStaticValues.Concurrency, value);
  }
  
  public String getScrollType() {
    return builderInputs.getString(BuilderStaticValues.ScrollType, null);
  }
  
  public void setScrollType(String value) {
    setStringInput(BuilderStaticValues.ScrollType, value);
  }
  
  public String getTransformResult() {
    return builderInputs.getString(BuilderStaticValues.TransformResult, null);
  }
  
  public void setTransformResult(String value) {
    setStringInput(BuilderStaticValues.TransformResult, value);
  }
  
  public String getRowCountCalculation() {
    // Stays null unless set, since no starting value is written for this key.
    return builderInputs.getString(BuilderStaticValues.RowCountCalculation, null);
  }
  
  public void setRowCountCalculation(String value) {
    setStringInput(BuilderStaticValues.RowCountCalculation, value);
  }
  
  public String getRowCountCustomValue() {
    // Returns the raw text as stored. A value such as "25" is not turned into a number here.
    return builderInputs.getString(BuilderStaticValues.RowCountCustomValue, null);
  }
  
  public void setRowCountCustomValue(String value) {
    setStringInput(BuilderStaticValues.RowCountCustomValue, value);
  }
  
  public String getTopElementName() {
    return builderInputs.getString(BuilderStaticValues.TopElementName, null);
  }
  
  public void setTopElementName(String value) {
    setStringInput(BuilderStaticValues.TopElementName, value);
  }
  
  public String getRowElementName() {
    return builderInputs.getString(BuilderStaticValues.RowElementName, null);
  }
  
  public void setRowElementName(String value) {
    setStringInput(BuilderStaticValues.RowElementName, value);
  }
  
  public String getSqlTransformOverride() {
    return builderInputs.getString(BuilderStaticValues.SqlTransformOverride, null);
  }
  
  public void setSqlTransformOverride(String value) {
    setStringInput(BuilderStaticValues.SqlTransformOverride, value);
  }
  
  public String getSchemaGeneration() {
    return builderInputs.getString(BuilderStaticValues.SchemaGeneration, null);
  }
  
  public void setSchemaGeneration(String value) {
    setStringInput(BuilderStaticValues.SchemaGeneration, value);
  }
  
  public String getSchemaRegenTime() {
    return builderInputs.getString(BuilderStaticValues.SchemaRegenTime, null);
  }
  
  public void setSchemaRegenTime(String value) {
    setStringInput(BuilderStaticValues.SchemaRegenTime, value);
  }
  
  public String getAlternateSqlStatement() {
    return builderInputs.getString(BuilderStaticValues.AlternateSqlStatement, null);
  }
  
  public void setAlternateSqlStatement(String value) {
    setStringInput(BuilderStaticValues.AlternateSqlStatement, value);
  }
  
  public String getSchemaLocation() {
    return builderInputs.getString(BuilderStaticValues.SchemaLocation, null);
  }
  
  public void setSchemaLocation(String value) {
    setStringInput(BuilderStaticValues.SchemaLocation, value);
  }
  
  public String getSchemaImportRule() {
    return builderInputs.getString(BuilderStaticValues.SchemaImportRule, null);
  }
  
  public void setSchemaImportRule(String value) {
    setStringInput(BuilderStaticValues.SchemaImportRule, value);
  }
  
  public boolean     getUseColumnLabels() {
    // Worked case: with an empty input store this returns false, but after initializeBuilderInputs
    // has stored true it returns true.
    return builderInputs.getBoolean(BuilderStaticValues.UseColumnLabels, false);
  }
  
  public void setUseColumnLabels(boolean value) {
    setBooleanInput(BuilderStaticValues.UseColumnLabels, value);
  }
  
  public String getInvokeMethodName() {
    return builderInputs.getString(BuilderStaticValues.InvokeMethodName, null);
  }
  
  public void setInvokeMethodName(String value) {
    setStringInput(BuilderStaticValues.InvokeMethodName, value);
  }
  
  public String getInvokeWithParamsMethodName() {
    return builderInputs.getString(BuilderStaticValues.InvokeWithParamsMethodName, null);
  }
  
  public void setInvokeWithParamsMethodName(String value) {
    setStringInput(BuilderStaticValues.InvokeWithParamsMethodName, value);
  }
  
  public String getGetTextByIndexMethodName() {
    return builderInputs.getString(BuilderStaticValues.GetTextByIndexMethodName, null);
  }
  
  public void setGetTextByIndexMethodName(String value) {
    setStringInput(BuilderStaticValues.GetTextByIndexMethodName, value);
  }
  
  public String getGetTextByPositionMethodName() {
    return builderInputs.getString(BuilderStaticValues.GetTextByPositionMethodName, null);
  }
  
  public void setGetTextByPositionMethodName(String value) {
    setStringInput(BuilderStaticValues.GetTextByPositionMethodName, value);
  }
  
  public String getGetXmlByIndexMethodName() {
    return builderInputs.getString(BuilderStaticValues.GetXmlByIndexMethodName, null);
  }
  
  public void setGetXmlByIndexMethodName(String value) {
    setStringInput(BuilderStaticValues.GetXmlByIndexMethodName, value);
  }
  
  public String getGetXmlByPositionMethodName() {
    return builderInputs.getString(BuilderStaticValues.GetXmlByPositionMethodName, null);
  }
  
  public void setGetXmlByPositionMethodName(String value) {
    setStringInput(BuilderStaticValues.GetXmlByPositionMethodName, value);
  }
  
  public boolean     getLogSqlStatements() {
    // Like the other logging flags, this reads false when nothing was stored.
    return builderInputs.getBoolean(BuilderStaticValues.LogSqlStatements, false);
  }
  
  public void setLogSqlStatements(boolean value) {
    setBooleanInput(BuilderStaticValues.LogSqlStatements, value);
  }
  
  public boolean     getLogSqlWarnings() {
    return builderInputs.getBoolean(BuilderStaticValues.LogSqlWarnings, false);
  }
  
  public void setLogSqlWarnings(boolean value) {
    setBooleanInput(BuilderStaticValues.LogSqlWarnings, value);
  }
  
  public boolean     getLogServerStats() {
    return builderInputs.getBoolean(BuilderStaticValues.LogServerStats, false);
  }
  
  public void setLogServerStats(boolean value) {
    setBooleanInput(BuilderStaticValues.LogServerStats, value);
  }
  
  public boolean     getFireEvents() {
    return builderInputs.getBoolean(BuilderStaticValues.FireEvents, false);
  }
  
  public void setFireEvents(boolean value) {
    setBooleanInput(BuilderStaticValues.FireEvents, value);
  }
  
  public String getSqlDataSourceBuilder() {
    return builderInputs.getString(BuilderStaticValues.SqlDataSourceBuilder, null);
  }
  
  public void setSqlDataSourceBuilder(String value) {
    setStringInput(BuilderStaticValues.SqlDataSourceBuilder, value);
  }
  
  public String getSqlStatementBuilder() {
    return builderInputs.getString(BuilderStaticValues.SqlStatementBuilder, null);
  }
  
  public void setSqlStatementBuilder(String value) {
    setStringInput(BuilderStaticValues.SqlStatementBuilder, value);
  }
  
  public String getSqlTransformBuilder() {
    return builderInputs.getString(BuilderStaticValues.SqlTransformBuilder, null);
  }
  
  public void setSqlTransformBuilder(String value) {
    setStringInput(BuilderStaticValues.SqlTransformBuilder, value);
  }
  
  public boolean     getRetrieveUpdateResults() {
    return builderInputs.getBoolean(BuilderStaticValues.RetrieveUpdateResults, false);
  }
  
  public void setRetrieveUpdateResults(boolean value) {
    setBooleanInput(BuilderStaticValues.RetrieveUpdateResults, value);
  }
  
  public String getGeneratedKeyColumn() {
    return builderInputs.getString(BuilderStaticValues.GeneratedKeyColumn, null);
  }
  
  public void setGeneratedKeyColumn(String value) {
    setStringInput(BuilderStaticValues.GeneratedKeyColumn, value);
  }
  
  public boolean     getAllowDynamicSQL() {
    // Reads false both before initializeBuilderInputs, through the fallback, and after it, because
    // that method writes false explicitly.
    return builderInputs.getBoolean(BuilderStaticValues.AllowDynamicSQL, false);
  }
  
  public void setAllowDynamicSQL(boolean value) {
    setBooleanInput(BuilderStaticValues.AllowDynamicSQL, value);
  }
  
  public boolean     getAllowDataRetrieverConversion() {
    return builderInputs.getBoolean(BuilderStaticValues.AllowDataRetrieverConversion, false);
  }
  
  public void setAllowDataRetrieverConversion(boolean value) {
    setBooleanInput(BuilderStaticValues.AllowDataRetrieverConversion, value);
  }
  
  public boolean     getInputParametersAreSearchCriteria() {
    // Behaves like AllowDynamicSQL: false before and after initializeBuilderInputs unless a caller
    // sets true.
    return builderInputs.getBoolean(BuilderStaticValues.InputParametersAreSearchCriteria, false);
  }
  
  public void setInputParametersAreSearchCriteria(boolean value) {
    setBooleanInput(BuilderStaticValues.InputParametersAreSearchCriteria, value);
  }
  
  
  // end of strongly typed get/set methods
  public SqlCall(BuilderCall  parent, GenContext genContext) {
    // Hands the parent call and generation context to the base class along with the builder id,
    // which must equal BuilderDefId.
    super(parent, genContext, "com.valvatia.builders.webapp.SqlCallBuilder");
    // An empty array declares that no input is required, so none of the keys above is enforced as
    // mandatory by this wrapper.
    setRequiredInputNames(new String[] {
    });
  }
  
  /**
   * Writes eleven starting values through the typed setters. Keys it skips, such as SqlStatement,
   * Name or RowCountCalculation, stay absent and read as null or false.
   */
  public void initializeBuilderInputs() {
    // Stores the binding choice that creates an XML variable for parameters automatically.
    setParameterBinding(BuilderStaticValues.PBVAL_AutoCreateXMLVariable);
    // Writes false explicitly, so the key is present in the store rather than relying on the
    // getter's fallback.
    setPreserveAutomaticBindings(false);
    // Read-only is the starting concurrency value, chosen from the two listed options.
    setConcurrency(BuilderStaticValues.ConcurrencyVAL_ReadOnly);
    // The insensitive option is the starting scroll type, chosen from the three listed.
    setScrollType(BuilderStaticValues.ScrollTypeVAL_Insensitive);
    // The paged retriever is the starting transform choice rather than "None" or a complete
    // document.
    setTransformResult(BuilderStaticValues.TRVAL_PagedXmlDataRetriever);
    // Schema generation starts from the SQL statement itself rather than the alternate statement.
    setSchemaGeneration(BuilderStaticValues.SGVAL_FromSQLStatement);
    // Regeneration starts as the change-detected option, the last of the three listed timings.
    setSchemaRegenTime(BuilderStaticValues.SRTVAL_OnlyWhenSQLBuilderChangesAreDetected);
    // Starts with import at design time only, the first of the two import rules.
    setSchemaImportRule(BuilderStaticValues.SIRVAL_ImportOnlyAtDesignTime);
    // The only starting value that differs from its getter's fallback; removing this line would
    // change getUseColumnLabels from true to false.
    setUseColumnLabels(true);
    // Stores false explicitly, matching the getter's fallback but making the key present in the
    // store.
    setAllowDynamicSQL(false);
    // Written last. Like the other false booleans here, it matches the fallback but records the
    // key explicitly.
    setInputParametersAreSearchCriteria(false);
  }
}

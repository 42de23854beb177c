/*
 * A typed wrapper over the inherited builderInputs store for the SQL statement builder definition
 * named in BuilderDefId. Each getter reads one named entry from builderInputs, and each setter
 * writes the same key back through the inherited setStringInput, setXmlInput or setBooleanInput
 * helper. A string or XML getter returns null when its entry is absent, and a boolean getter
 * returns false. The keys all come from BuilderStaticValues, so a getter and its setter always
 * address the same entry. The constructor binds the definition id and registers no required
 * inputs, and initializeBuilderInputs fills in five starting values through the public setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * The class declares no fields of its own. All its state lives in the builderInputs store and the
 * set*Input helpers that BaseBuilderAPI supplies, so two instances differ only in what those hold.
 */
public class SqlStatement extends BaseBuilderAPI {
    
    /**
     * These are plain String constants. The constants indented one extra space follow the input
     * key whose short prefix they carry, as ACIVAL_ follows AutoCreateInputs, and they hold
     * literal option text rather than key names.
     */
    public static interface BuilderStaticValues {
        /**
         * This id is passed to super in the constructor and is never used as a key for
         * builderInputs in this class.
         */
        public static final String BuilderDefId             = "com.valvatia.builders.webapp.SqlStatementBuilder";
            
        public static final String Name                                  = "Name";
        public static final String SqlStatement                          = "SqlStatement";
        /**
         * This key names an XML-valued input, read and written as IXml. The SICVAL_ constants
         * after it are ordinary strings, and no method in this class reads or writes them.
         */
        public static final String SqlInClause                           = "SqlInClause";
        public static final String  SICVAL_ColumnName                      = "ColumnName";
        public static final String  SICVAL_Values                          = "Values";
        public static final String  SICVAL_Connector                       = "Connector";
        public static final String  SICVAL_Connector_AND                   = "AND";
        public static final String  SICVAL_Connector_OR                    = "OR";
        public static final String SqlInValuesDelimiter                  = "SqlInValuesDelimiter";
        public static final String  SIVDVAL_                               = "^";
        public static final String AutoCreateInputs                      = "AutoCreateInputs";
        public static final String  ACIVAL_Manual                          = "Manual";
        public static final String  ACIVAL_AutoCreateDistinctVariables     = "AutoCreateDistinctVariables";
        public static final String  ACIVAL_AutoCreateXMLVariable           = "AutoCreateXMLVariable";
        public static final String PreserveAutomaticBindings              = "PreserveAutomaticBindings";
        public static final String InputParameters                       = "InputParameters";
        /**
         * IPVAL_Position, IPVAL_TypeCast, IPVAL_Value and IPVAL_SampleData share their spellings
         * with other constants. For example, IPVAL_Position and OPVAL_Position are both
         * "Position", so a bare value does not show which group it came from.
         */
        public static final String  IPVAL_Position                         = "Position";
        public static final String  IPVAL_TypeCast                         = "TypeCast";
        public static final String  IPVAL_Value                            = "Value";
        public static final String  IPVAL_SampleData                       = "SampleData";
        /**
         * IPVAL_TypeCast_Automatic has no OPVAL_ counterpart. Apart from it, the input and output
         * TypeCast option lists hold the same strings, so "VARCHAR" compares equal whichever
         * constant produced it.
         */
        public static final String  IPVAL_TypeCast_Automatic               = "Automatic";
        public static final String  IPVAL_TypeCast_Custom                  = "Custom";
        /**
         * Each TypeCast option string equals its constant name with the prefix removed. For
         * example, IPVAL_TypeCast_BIGINT is "BIGINT" and IPVAL_TypeCast_JAVA_OBJECT is
         * "JAVA_OBJECT".
         */
        public static final String  IPVAL_TypeCast_ARRAY                   = "ARRAY";
        public static final String  IPVAL_TypeCast_BIGINT                  = "BIGINT";
        public static final String  IPVAL_TypeCast_BINARY                  = "BINARY";
        public static final String  IPVAL_TypeCast_BIT                     = "BIT";
        public static final String  IPVAL_TypeCast_BLOB                    = "BLOB";
        public static final String  IPVAL_TypeCast_CHAR                    = "CHAR";
        public static final String  IPVAL_TypeCast_CLOB                    = "CLOB";
        public static final String  IPVAL_TypeCast_DATE                    = "DATE";
        public static final String  IPVAL_TypeCast_DECIMAL                 = "DECIMAL";
        public static final String  IPVAL_TypeCast_DISTINCT                = "DISTINCT";
        public static final String  IPVAL_TypeCast_DOUBLE                  = "DOUBLE";
        public static final String  IPVAL_TypeCast_FLOAT                   = "FLOAT";
        public static final String  IPVAL_TypeCast_INTEGER                 = "INTEGER";
        public static final String  IPVAL_TypeCast_JAVA_OBJECT             = "JAVA_OBJECT";
        public static final String  IPVAL_TypeCast_LONGVARBINARY           = "LONGVARBINARY";
        public static final String  IPVAL_TypeCast_LONGVARCHAR             = "LONGVARCHAR";
        public static final String  IPVAL_TypeCast_NULL                    = "NULL";
        public static final String  IPVAL_TypeCast_NUMERIC                 = "NUMERIC";
        public static final String  IPVAL_TypeCast_OTHER                   = "OTHER";
        public static final String  IPVAL_TypeCast_REAL                    = "REAL";
        public static final String  IPVAL_TypeCast_REF                     = "REF";
        public static final String  IPVAL_TypeCast_SMALLINT                = "SMALLINT";
        public static final String  IPVAL_TypeCast_STRUCT                  = "STRUCT";
        public static final String  IPVAL_TypeCast_TIME                    = "TIME";
        public static final String  IPVAL_TypeCast_TIMESTAMP               = "TIMESTAMP";
        public static final String  IPVAL_TypeCast_TINYINT                 = "TINYINT";
        public static final String  IPVAL_TypeCast_VARBINARY               = "VARBINARY";
        public static final String  IPVAL_TypeCast_VARCHAR                 = "VARCHAR";
        public static final String OutputParameters                      = "OutputParameters";
        /**
         * OPVAL_Position and OPVAL_TypeCast hold the same text as IPVAL_Position and
         * IPVAL_TypeCast.
         */
        public static final String  OPVAL_Position                         = "Position";
        public static final String  OPVAL_TypeCast                         = "TypeCast";
        public static final String  OPVAL_CastMethod                       = "CastMethod";
        public static final String  OPVAL_TransformMethod                  = "TransformMethod";
        public static final String  OPVAL_TypeCast_Custom                  = "Custom";
        public static final String  OPVAL_TypeCast_ARRAY                   = "ARRAY";
        public static final String  OPVAL_TypeCast_BIGINT                  = "BIGINT";
        public static final String  OPVAL_TypeCast_BINARY                  = "BINARY";
        public static final String  OPVAL_TypeCast_BIT                     = "BIT";
        public static final String  OPVAL_TypeCast_BLOB                    = "BLOB";
        public static final String  OPVAL_TypeCast_CHAR                    = "CHAR";
        public static final String  OPVAL_TypeCast_CLOB                    = "CLOB";
        public static final String  OPVAL_TypeCast_DATE                    = "DATE";
        public static final String  OPVAL_TypeCast_DECIMAL                 = "DECIMAL";
        public static final String  OPVAL_TypeCast_DISTINCT                = "DISTINCT";
        public static final String  OPVAL_TypeCast_DOUBLE                  = "DOUBLE";
        public static final String  OPVAL_TypeCast_FLOAT                   = "FLOAT";
        public static final String  OPVAL_TypeCast_INTEGER                 = "INTEGER";
        public static final String  OPVAL_TypeCast_JAVA_OBJECT             = "JAVA_OBJECT";
        public static final String  OPVAL_TypeCast_LONGVARBINARY           = "LONGVARBINARY";
        public static final String  OPVAL_TypeCast_LONGVARCHAR             = "LONGVARCHAR";
        public static final String  OPVAL_TypeCast_NULL                    = "NULL";
        public static final String  OPVAL_TypeCast_NUMERIC                 = "NUMERIC";
        public static final String  OPVAL_TypeCast_OTHER                   = "OTHER";
        public static final String  OPVAL_TypeCast_REAL                    = "REAL";
        public static final String  OPVAL_TypeCast_REF                     = "REF";
        public static final String  OPVAL_TypeCast_SMALLINT                = "SMALLINT";
        public static final String  OPVAL_TypeCast_STRUCT                  = "STRUCT";
        public static final String  OPVAL_TypeCast_TIME                    = "TIME";
        public static final String  OPVAL_TypeCast_TIMESTAMP               = "TIMESTAMP";
        public static final String  OPVAL_TypeCast_TINYINT                 = "TINYINT";
        public static final String  OPVAL_TypeCast_VARBINARY               = "VARBINARY";
        public static final String  OPVAL_TypeCast_VARCHAR                 = "VARCHAR";
        public static final String CustomTransforms                      = "CustomTransforms";
        /**
         * CTVAL_TransformMethod holds the same string as OPVAL_TransformMethod, "TransformMethod".
         */
        public static final String  CTVAL_Column                           = "Column";
        public static final String  CTVAL_TransformMethod                  = "TransformMethod";
        public static final String Concurrency                           = "Concurrency";
        public static final String  ConcurrencyVAL_ReadOnly                = "ReadOnly";
        public static final String  ConcurrencyVAL_Updatable               = "Updatable";
        public static final String ScrollType                            = "ScrollType";
        /**
         * STVAL_Forward and FDVAL_Forward are both "Forward", though they sit under two different
         * inputs, ScrollType and FetchDirection.
         */
        public static final String  STVAL_Forward                          = "Forward";
        public static final String  STVAL_Insensitive                      = "Insensitive";
        public static final String  STVAL_Sensitive                        = "Sensitive";
        public static final String FetchDirection                        = "FetchDirection";
        public static final String  FDVAL_Forward                          = "Forward";
        public static final String  FDVAL_Reverse                          = "Reverse";
        public static final String  FDVAL_Unknown                          = "Unknown";
        /**
         * FetchSize, MaxFieldSize, MaxRows and ExecutionTimeout are stored as strings. Their
         * getters return String, and nothing in this class converts them to numbers.
         */
        public static final String FetchSize                             = "FetchSize";
        public static final String MaxFieldSize                          = "MaxFieldSize";
        public static final String MaxRows                               = "MaxRows";
        public static final String ExecutionTimeout                      = "ExecutionTimeout";
        public static final String LogSqlStatements                      = "LogSqlStatements";
        public static final String LogSqlWarnings                        = "LogSqlWarnings";
        public static final String LogServerStats                        = "LogServerStats";
        public static final String FireCreateEvents                      = "FireCreateEvents";
        public static final String DynamicParametersMethodName           = "DynamicParametersMethodName";
        public static final String HideWebAppArtifacts                   = "HideWebAppArtifacts";
        public static final String GeneratedKeyColumn                    = "GeneratedKeyColumn";
        public static final String AllowDynamicSQL                       = "AllowDynamicSQL";
        public static final String InputParametersAreSearchCriteria      = "InputParametersAreSearchCriteria";
    }

    // Name
    public String getName() {
        // This returns the Name entry, or null if it was never set. The getter does no trimming or
        // validation.
        return builderInputs.getString( BuilderStaticValues.Name, null );
    }
    public void setName( String value ) {
        setStringInput( BuilderStaticValues.Name, value );
    }

    // SqlStatement
    public String getSqlStatement() {
        // This returns the statement text exactly as builderInputs holds it, or null when none was
        // stored.
        return builderInputs.getString( BuilderStaticValues.SqlStatement, null );
    }
    public void setSqlStatement( String value ) {
        setStringInput( BuilderStaticValues.SqlStatement, value );
    }

    // SqlInClause
    public IXml getSqlInClause() {
        // This returns whatever builderInputs.getXml yields for the SqlInClause key, or null if no
        // XML was stored.
        return builderInputs.getXml( BuilderStaticValues.SqlInClause, null );
    }
    /**
     * The IXml argument goes to setXmlInput unchanged, and this class inspects none of its
     * content.
     */
    public void setSqlInClause( IXml value ) {
        setXmlInput( BuilderStaticValues.SqlInClause, value );
    }

    // SqlInValuesDelimiter
    public String getSqlInValuesDelimiter() {
        // After initializeBuilderInputs has run, this returns "," unless a later call changed it.
        // Without that call and without any setter call, it returns null.
        return builderInputs.getString( BuilderStaticValues.SqlInValuesDelimiter, null );
    }
    public void setSqlInValuesDelimiter( String value ) {
        setStringInput( BuilderStaticValues.SqlInValuesDelimiter, value );
    }

    // AutoCreateInputs
    public String getAutoCreateInputs() {
        // This returns the stored string, which is "Manual" after initializeBuilderInputs. It is
        // null if neither that method nor the setter has run.
        return builderInputs.getString( BuilderStaticValues.AutoCreateInputs, null );
    }
    /**
     * The value is forwarded without being compared to the ACIVAL_ strings, so any text a caller
     * passes is handed to setStringInput as is.
     */
    public void setAutoCreateInputs( String value ) {
        setStringInput( BuilderStaticValues.AutoCreateInputs, value );
    }

    // PreserveAutomaticBindings
    public boolean getPreserveAutomaticBindings() {
        // This yields false both when the entry is absent and when false was stored, so the caller
        // cannot tell those two cases apart.
        return builderInputs.getBoolean( BuilderStaticValues.PreserveAutomaticBindings, false );
    }
    /**
     * The parameter is a primitive boolean, so null can never be stored through this setter.
     */
    public void setPreserveAutomaticBindings( boolean value ) {
        setBooleanInput( BuilderStaticValues.PreserveAutomaticBindings, value );
    }

    // InputParameters
    public IXml getInputParameters() {
        // This returns the InputParameters XML, or null when absent. The IPVAL_ constants are
        // strings only and are not tied to this IXml by any code here.
        return builderInputs.getXml( BuilderStaticValues.InputParameters, null );
    }
    public void setInputParameters( IXml value ) {
        setXmlInput( BuilderStaticValues.InputParameters, value );
    }

    // OutputParameters
    public IXml getOutputParameters() {
        // This returns the OutputParameters XML, or null when absent, by the same route as
        // getInputParameters.
        return builderInputs.getXml( BuilderStaticValues.OutputParameters, null );
    }
    public void setOutputParameters( IXml value ) {
        setXmlInput( BuilderStaticValues.OutputParameters, value );
    }

    // CustomTransforms
    public IXml getCustomTransforms() {
        // This returns the CustomTransforms XML, or null if none was stored.
        return builderInputs.getXml( BuilderStaticValues.CustomTransforms, null );
    }
    public void setCustomTransforms( IXml value ) {
        setXmlInput( BuilderStaticValues.CustomTransforms, value );
    }

    // Concurrency
    public String getConcurrency() {
        // This returns the stored text, not checked against the ConcurrencyVAL_ options, or null
        // when the entry is absent.
        return builderInputs.getString( BuilderStaticValues.Concurrency, null );
    }
    public void setConcurrency( String value ) {
        setStringInput( BuilderStaticValues.Concurrency, value );
    }

    // ScrollType
    public String getScrollType() {
        // ScrollType is kept as text. The STVAL_ option strings are not applied or enforced here.
        return builderInputs.getString( BuilderStaticValues.ScrollType, null );
    }
    public void setScrollType( String value ) {
        setStringInput( BuilderStaticValues.ScrollType, value );
    }

    // FetchDirection
    public String getFetchDirection() {
        // FetchDirection is kept as text. The FDVAL_ option strings are not applied or enforced
        // here.
        return builderInputs.getString( BuilderStaticValues.FetchDirection, null );
    }
    public void setFetchDirection( String value ) {
        setStringInput( BuilderStaticValues.FetchDirection, value );
    }

    // FetchSize
    public String getFetchSize() {
        // A value stored as "50" comes back as the String "50". Parsing it, and handling text that
        // is not a number, is left to the caller.
        return builderInputs.getString( BuilderStaticValues.FetchSize, null );
    }
    public void setFetchSize( String value ) {
        setStringInput( BuilderStaticValues.FetchSize, value );
    }

    // MaxFieldSize
    public String getMaxFieldSize() {
        // This is handled as text in the same way as FetchSize. It returns null when unset.
        return builderInputs.getString( BuilderStaticValues.MaxFieldSize, null );
    }
    public void setMaxFieldSize( String value ) {
        setStringInput( BuilderStaticValues.MaxFieldSize, value );
    }

    // MaxRows
    public String getMaxRows() {
        // This is handled as text in the same way as FetchSize. It returns null when unset.
        return builderInputs.getString( BuilderStaticValues.MaxRows, null );
    }
    public void setMaxRows( String value ) {
        setStringInput( BuilderStaticValues.MaxRows, value );
    }

    // ExecutionTimeout
    public String getExecutionTimeout() {
        // This is handled as text in the same way as FetchSize. It returns null when unset.
        return builderInputs.getString( BuilderStaticValues.ExecutionTimeout, null );
    }
    public void setExecutionTimeout( String value ) {
        setStringInput( BuilderStaticValues.ExecutionTimeout, value );
    }

    // LogSqlStatements
    public boolean getLogSqlStatements() {
        // This is false when absent, and no default is written for it in initializeBuilderInputs.
        return builderInputs.getBoolean( BuilderStaticValues.LogSqlStatements, false );
    }
    public void setLogSqlStatements( boolean value ) {
        setBooleanInput( BuilderStaticValues.LogSqlStatements, value );
    }

    // LogSqlWarnings
    public boolean getLogSqlWarnings() {
        // This reads with a false default, like the other boolean inputs.
        return builderInputs.getBoolean( BuilderStaticValues.LogSqlWarnings, false );
    }
    public void setLogSqlWarnings( boolean value ) {
        setBooleanInput( BuilderStaticValues.LogSqlWarnings, value );
    }

    // LogServerStats
    public boolean getLogServerStats() {
        // This reads with a false default, like the other boolean inputs.
        return builderInputs.getBoolean( BuilderStaticValues.LogServerStats, false );
    }
    public void setLogServerStats( boolean value ) {
        setBooleanInput( BuilderStaticValues.LogServerStats, value );
    }

    // FireCreateEvents
    public boolean getFireCreateEvents() {
        // This reads with a false default, like the other boolean inputs.
        return builderInputs.getBoolean( BuilderStaticValues.FireCreateEvents, false );
    }
    public void setFireCreateEvents( boolean value ) {
        setBooleanInput( BuilderStaticValues.FireCreateEvents, value );
    }

    // DynamicParametersMethodName
    public String getDynamicParametersMethodName() {
        // This returns the method name as a string, or null. Nothing in this class checks that
        // such a method exists.
        return builderInputs.getString( BuilderStaticValues.DynamicParametersMethodName, null );
    }
    public void setDynamicParametersMethodName( String value ) {
        setStringInput( BuilderStaticValues.DynamicParametersMethodName, value );
    }

    // HideWebAppArtifacts
    public boolean getHideWebAppArtifacts() {
        // This reads with a false default, like the other boolean inputs.
        return builderInputs.getBoolean( BuilderStaticValues.HideWebAppArtifacts, false );
    }
    public void setHideWebAppArtifacts( boolean value ) {
        setBooleanInput( BuilderStaticValues.HideWebAppArtifacts, value );
    }

    // GeneratedKeyColumn
    public String getGeneratedKeyColumn() {
        // This returns the column name as stored, or null when unset.
        return builderInputs.getString( BuilderStaticValues.GeneratedKeyColumn, null );
    }
    public void setGeneratedKeyColumn( String value ) {
        setStringInput( BuilderStaticValues.GeneratedKeyColumn, value );
    }

    // AllowDynamicSQL
    public boolean getAllowDynamicSQL() {
        // This is false until it is set to true. initializeBuilderInputs also writes false here.
        return builderInputs.getBoolean( BuilderStaticValues.AllowDynamicSQL, false );
    }
    public void setAllowDynamicSQL( boolean value ) {
        setBooleanInput( BuilderStaticValues.AllowDynamicSQL, value );
    }

    // InputParametersAreSearchCriteria
    public boolean getInputParametersAreSearchCriteria() {
        // This is false until it is set to true. initializeBuilderInputs also writes false here.
        return builderInputs.getBoolean( BuilderStaticValues.InputParametersAreSearchCriteria, false );
    }
    public void setInputParametersAreSearchCriteria( boolean value ) {
        setBooleanInput( BuilderStaticValues.InputParametersAreSearchCriteria, value );
    }

    /**
     * Every instance passes the same BuilderDefId to BaseBuilderAPI along with the given parent
     * and gc, so all SqlStatement objects bind to one definition id.
     */
    public SqlStatement( BuilderCall parent, GenContext gc ) {
        super( parent, gc, BuilderStaticValues.BuilderDefId );
        // The empty array registers no input name as required.
        setRequiredInputNames( new String[] {  } );
    }
    
    /**
     * Starting values are written through the public setters, so each one lands under the key its
     * getter reads. Inputs not named here stay absent, so their string and XML getters yield null
     * and their boolean getters yield false.
     */
    @Override
    public void initializeBuilderInputs() {
        // The default delimiter is a single comma, so getSqlInValuesDelimiter returns "," after
        // this runs.
        setSqlInValuesDelimiter( "," );
        // This passes the ACIVAL_Manual constant, so getAutoCreateInputs then returns "Manual".
        setAutoCreateInputs( BuilderStaticValues.ACIVAL_Manual );
        // These three getters already return false for an absent entry, so writing false here does
        // not change any getter result.
        setPreserveAutomaticBindings( false );
        setAllowDynamicSQL( false );
        setInputParametersAreSearchCriteria( false );
    }
}

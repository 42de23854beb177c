/*
 * A typed wrapper over the inherited builderInputs store for the SQL-to-XML-schema builder
 * definition named in BuilderDefId. Each getter reads one string entry and returns null when it is
 * absent, and each setter writes the same key through setStringInput. The constructor binds the
 * definition id and registers no required inputs. initializeBuilderInputs writes nothing, so every
 * input starts unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class SqlToXmlSchema extends BaseBuilderAPI {
    
    /**
     * These are key names for builderInputs. The indented GSVAL_ and STVAL_ strings follow the key
     * whose prefix they carry.
     */
    public static interface BuilderStaticValues {
        public static final String BuilderDefId             = "com.valvatia.builders.webapp.SqlToXmlSchemaBuilder";
            
        public static final String Name                                  = "Name";
        public static final String GenerateSchema                        = "GenerateSchema";
        public static final String  GSVAL_OnDesignerRegen                  = "OnDesignerRegen";
        public static final String  GSVAL_OnEveryRegen                     = "OnEveryRegen";
        public static final String  GSVAL_OnlyWhenSQLBuilderChangesAreDetected = "OnlyWhenSQLBuilderChangesAreDetected";
        public static final String StatementType                         = "StatementType";
        public static final String  STVAL_IndividualSqlStatement           = "IndividualSqlStatement";
        public static final String  STVAL_StepWithinASqlTransaction        = "StepWithinASqlTransaction";
        public static final String SqlDataSource                         = "SqlDataSource";
        public static final String SqlStatement                          = "SqlStatement";
        public static final String SqlTransform                          = "SqlTransform";
        public static final String SqlTransactionStep                    = "SqlTransactionStep";
    }

    // Name
    public String getName() {
        return builderInputs.getString( BuilderStaticValues.Name, null );
    }
    public void setName( String value ) {
        setStringInput( BuilderStaticValues.Name, value );
    }

    // GenerateSchema
    public String getGenerateSchema() {
        // This returns the stored option text, or null. It is not compared with the GSVAL_
        // strings.
        return builderInputs.getString( BuilderStaticValues.GenerateSchema, null );
    }
    public void setGenerateSchema( String value ) {
        setStringInput( BuilderStaticValues.GenerateSchema, value );
    }

    // StatementType
    public String getStatementType() {
        // This returns the stored text, or null. It is not compared with the STVAL_ strings.
        return builderInputs.getString( BuilderStaticValues.StatementType, null );
    }
    public void setStatementType( String value ) {
        setStringInput( BuilderStaticValues.StatementType, value );
    }

    // SqlDataSource
    public String getSqlDataSource() {
        // All of these inputs, including the data source name, are plain strings with a null
        // default.
        return builderInputs.getString( BuilderStaticValues.SqlDataSource, null );
    }
    public void setSqlDataSource( String value ) {
        setStringInput( BuilderStaticValues.SqlDataSource, value );
    }

    // SqlStatement
    public String getSqlStatement() {
        return builderInputs.getString( BuilderStaticValues.SqlStatement, null );
    }
    public void setSqlStatement( String value ) {
        setStringInput( BuilderStaticValues.SqlStatement, value );
    }

    // SqlTransform
    public String getSqlTransform() {
        return builderInputs.getString( BuilderStaticValues.SqlTransform, null );
    }
    public void setSqlTransform( String value ) {
        setStringInput( BuilderStaticValues.SqlTransform, value );
    }

    // SqlTransactionStep
    public String getSqlTransactionStep() {
        return builderInputs.getString( BuilderStaticValues.SqlTransactionStep, null );
    }
    public void setSqlTransactionStep( String value ) {
        setStringInput( BuilderStaticValues.SqlTransactionStep, value );
    }

    public SqlToXmlSchema( BuilderCall parent, GenContext gc ) {
        super( parent, gc, BuilderStaticValues.BuilderDefId );
        // The empty array registers no input name as required.
        setRequiredInputNames( new String[] {  } );
    }
    
    /**
     * The body is empty, so no defaults are written. Each getter returns null until its setter is
     * called.
     */
    @Override
    public void initializeBuilderInputs() {
    }
}

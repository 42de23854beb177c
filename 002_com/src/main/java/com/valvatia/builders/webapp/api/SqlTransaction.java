/*
 * A typed wrapper over the inherited builderInputs store for the SQL transaction builder
 * definition named in BuilderDefId. Each getter reads one named entry, and each setter writes the
 * same key through setStringInput, setXmlInput or setBooleanInput. An absent string or XML entry
 * reads as null, and an absent boolean entry reads as false. The constructor binds the definition
 * id and registers no required inputs. initializeBuilderInputs writes nothing, so every input
 * starts unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class SqlTransaction extends BaseBuilderAPI {
    
    /**
     * These are key names for builderInputs. The indented ILVAL_ and TAVAL_ strings hold option
     * text and follow the key whose prefix they carry.
     */
    public static interface BuilderStaticValues {
        public static final String BuilderDefId             = "com.valvatia.builders.webapp.SqlTransactionBuilder";
            
        public static final String Name                                  = "Name";
        /**
         * The six ILVAL_ strings are only constants. Nothing in this class maps them to another
         * value or checks a stored isolation level against them.
         */
        public static final String IsolationLevel                        = "IsolationLevel";
        public static final String  ILVAL_None                             = "None";
        public static final String  ILVAL_Default                          = "Default";
        public static final String  ILVAL_ReadUncommitted                  = "ReadUncommitted";
        public static final String  ILVAL_ReadCommitted                    = "ReadCommitted";
        public static final String  ILVAL_RepeatableRead                   = "RepeatableRead";
        public static final String  ILVAL_Serializable                     = "Serializable";
        public static final String TransactionSteps                      = "TransactionSteps";
        /**
         * TimeoutPeriod is stored as text. Its getter returns String, so a value such as "30"
         * comes back as "30" and is not parsed here.
         */
        public static final String TimeoutPeriod                         = "TimeoutPeriod";
        public static final String TimeoutAction                         = "TimeoutAction";
        public static final String  TAVAL_Commit                           = "Commit";
        public static final String  TAVAL_Rollback                         = "Rollback";
        public static final String LogSqlWarnings                        = "LogSqlWarnings";
        public static final String LogServerStats                        = "LogServerStats";
        public static final String FireExecutionEvents                   = "FireExecutionEvents";
        public static final String FireCommitEvents                      = "FireCommitEvents";
        public static final String FireRollbackEvents                    = "FireRollbackEvents";
    }

    // Name
    public String getName() {
        return builderInputs.getString( BuilderStaticValues.Name, null );
    }
    public void setName( String value ) {
        setStringInput( BuilderStaticValues.Name, value );
    }

    // IsolationLevel
    public String getIsolationLevel() {
        // This returns the stored level string, or null when it was never set.
        return builderInputs.getString( BuilderStaticValues.IsolationLevel, null );
    }
    public void setIsolationLevel( String value ) {
        setStringInput( BuilderStaticValues.IsolationLevel, value );
    }

    // TransactionSteps
    public IXml getTransactionSteps() {
        // This returns the TransactionSteps XML, or null if none was stored.
        return builderInputs.getXml( BuilderStaticValues.TransactionSteps, null );
    }
    public void setTransactionSteps( IXml value ) {
        setXmlInput( BuilderStaticValues.TransactionSteps, value );
    }

    // TimeoutPeriod
    public String getTimeoutPeriod() {
        return builderInputs.getString( BuilderStaticValues.TimeoutPeriod, null );
    }
    public void setTimeoutPeriod( String value ) {
        setStringInput( BuilderStaticValues.TimeoutPeriod, value );
    }

    // TimeoutAction
    public String getTimeoutAction() {
        // This returns the stored action text, or null. It is not compared with TAVAL_Commit or
        // TAVAL_Rollback.
        return builderInputs.getString( BuilderStaticValues.TimeoutAction, null );
    }
    public void setTimeoutAction( String value ) {
        setStringInput( BuilderStaticValues.TimeoutAction, value );
    }

    // LogSqlWarnings
    public boolean getLogSqlWarnings() {
        // This yields false both when the entry is absent and when false was stored. The same
        // holds for the other boolean getters below.
        return builderInputs.getBoolean( BuilderStaticValues.LogSqlWarnings, false );
    }
    public void setLogSqlWarnings( boolean value ) {
        setBooleanInput( BuilderStaticValues.LogSqlWarnings, value );
    }

    // LogServerStats
    public boolean getLogServerStats() {
        return builderInputs.getBoolean( BuilderStaticValues.LogServerStats, false );
    }
    public void setLogServerStats( boolean value ) {
        setBooleanInput( BuilderStaticValues.LogServerStats, value );
    }

    // FireExecutionEvents
    public boolean getFireExecutionEvents() {
        return builderInputs.getBoolean( BuilderStaticValues.FireExecutionEvents, false );
    }
    /**
     * The setter takes a primitive boolean, so null cannot be stored through it.
     */
    public void setFireExecutionEvents( boolean value ) {
        setBooleanInput( BuilderStaticValues.FireExecutionEvents, value );
    }

    // FireCommitEvents
    public boolean getFireCommitEvents() {
        return builderInputs.getBoolean( BuilderStaticValues.FireCommitEvents, false );
    }
    public void setFireCommitEvents( boolean value ) {
        setBooleanInput( BuilderStaticValues.FireCommitEvents, value );
    }

    // FireRollbackEvents
    public boolean getFireRollbackEvents() {
        return builderInputs.getBoolean( BuilderStaticValues.FireRollbackEvents, false );
    }
    public void setFireRollbackEvents( boolean value ) {
        setBooleanInput( BuilderStaticValues.FireRollbackEvents, value );
    }

    /**
     * Every instance passes the same BuilderDefId to BaseBuilderAPI with the given parent and gc.
     * The empty array on the next line registers no required input names.
     */
    public SqlTransaction( BuilderCall parent, GenContext gc ) {
        super( parent, gc, BuilderStaticValues.BuilderDefId );
        setRequiredInputNames( new String[] {  } );
    }
    
    /**
     * The body is empty, so no defaults are written. String and XML getters return null, and
     * boolean getters return false, until a setter runs.
     */
    @Override
    public void initializeBuilderInputs() {
    }
}

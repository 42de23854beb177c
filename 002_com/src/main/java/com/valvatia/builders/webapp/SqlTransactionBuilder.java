package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The Java logic for the SQL Transaction builder, which generates a transaction
 * helper for the execution and management of multiple SQL statement steps.
 * Each step names its own data source, statement and optional transform.
 */
public class SqlTransactionBuilder implements WebAppBuilder
{
    /**
     * The name of the runtime helper class that manages the
     * generated transaction.
     */
    public static final String helperClass = "com.valvatia.builders.webapp.methods.SqlTransactionHelper"; //$NON-NLS-1$

    /**
     * The name of the helper interface under which the runtime instance
     * of the transaction helper is declared.
     */
    public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlTransaction"; //$NON-NLS-1$

    /**
     * The name of the event that may be fired by SqlTransactionBuilders.
     * <br><br>
     * Arguments for this event are:
     * <ul>
     *   <li><b>builderName</b> - The name of the transaction that fired the event</li>
     *   <li><b>eventSubtype</b> - The subtype of the event, where valid values are
     *                         "Execute", "Commit", and "Rollback"</li>
     *   <li><b>step</b> - The name of the transaction step that initiated the event,
     *                     if an execution event.</li>
     * </ul>
     */
    public static final String eventName = "SqlTransactionBuilderEvent"; //$NON-NLS-1$
    
    /**
     * The name of the event firing method for this builder's event.
     */
    public static final String eventFireMethod = "fireTargetedSqlTransactionBuilderEvent"; //$NON-NLS-1$

    /**
     * The name of the subtype used for execution steps
     * in the targeted event for this builder.
     */
    public static final String executeEventSubtypeName = "Execute"; //$NON-NLS-1$
    
    /**
     * The name of the subtype used for commits
     * in the targeted event for this builder.
     */
    public static final String commitEventSubtypeName = "Commit"; //$NON-NLS-1$
    
    /**
     * The name of the subtype used for rollbacks
     * in the targeted event for this builder.
     */
    public static final String rollbackEventSubtypeName = "Rollback"; //$NON-NLS-1$



    /**
     * Convert a blank string value to a real <b>null</b>.  This is useful
     * for working with string input values from builders where you really
     * don't want a blank string.
     * 
     * @param value The string to be suppressed.
     * @return The return value is normally <b>value</b> but can be <b>null</b> if:
     *         <ul>
     *          <li><b>value</b> is a blank string</li>
     *         </ul>
     */
    protected static String suppressBlankString( String value )
    {
        // Whitespace-only strings also become null, so "  " returns null. A null passes through,
        // and non-blank values come back untrimmed.
        if  ( ( null != value ) && ( 0 == value.trim().length() ) )
        {
            value = null;
        }
        return value;
    } // end-method: suppressBlankString( String )



    /**
     * Check each transform step referenced in the given transaction steps
     * collection to see if any transform variables upon which the transform
     * steps depend are attached to any other SQL builders via an internal
     * reference.  If a transform variable is also attached to another builder,
     * or is used by more than one step, then a WARNING message is generated
     * against the <b>currentBuilderCall</b> so that potential users of this
     * builder can see the sharing relationship in the designer.
     * @param webApp The WebApp object containing the data to be analyzed.
     * @param currentBuilderCall The builder call which will be decorated with
     *        warning messages regarding shared transform artifacts.
     * @param currentBuilderName The name of the builder referenced by the <b>currentBuilderCall</b>
     *        parameter.  This value is used to create a reference back to this
     *        builder from the transform variables.
     * @param stepSet The IXml object representing the containing element for the
     *        collection of steps to be analyzed.
     */
    protected static void registerTransformDependencies(
            WebApp webApp, 
            BuilderCall currentBuilderCall, 
            String currentBuilderName, 
            IXml stepSet )
    {
        // A null step set registers nothing and posts no messages.
        if  ( ( null != stepSet ) )
        {
            Set allTransformVariableNames = new HashSet();
            // A set is used so that a transform variable named by three or more steps yields its
            // duplicate-use warning only once. These are posted after the loop, so shared-artifact
            // warnings come first, and their order among themselves follows HashSet iteration.
            Set deferredWarningMessages = new HashSet();

            Iterator itSteps = stepSet.getChildren().iterator();
            for  ( ; itSteps.hasNext();  )
            {
                IXml step = (IXml) itSteps.next();
                // Blank transform names become null before the exported variable name is looked
                // up. A step whose lookup gives no variable name is passed over here.
                String refTransformName = suppressBlankString( 
                        step.getText( SqlTransactionBuilder.Constants.TRANSFORM_NAME ) );
                String refTransformVariableName = SqlBuilderComm.getExportedInputText( 
                        webApp, refTransformName, Constants.XMLVARIABLE_VARIABLENAME );
                if  ( null != refTransformVariableName )
                {
                    // add returns false for every step after the first that names the same
                    // transform variable.
                    if  ( ! allTransformVariableNames.add( refTransformVariableName ) )
                    {
                        // This means that the input of this step is also specified as the
                        // input to another step of the same transaction
                        String warningMessage = StringUtil.printf( 
                                Messages.getString("SqlTransactionBuilder.This_builder_is_sharing_SQL_Transform___001"), //$NON-NLS-1$
                                refTransformName,
                                refTransformVariableName );
                        deferredWarningMessages.add( warningMessage );
                    }

                    Variable transformVariable = webApp.getVariable( refTransformVariableName );
                    // The dependency is recorded for every step naming the variable, duplicates
                    // included, and before the shared check runs.
                    SqlBuilderComm.markAsDependent( currentBuilderName, transformVariable );
                    // Posted right away, once per step, unlike the deduplicated duplicate-use
                    // warnings.
                    if  ( SqlBuilderComm.artifactIsShared( transformVariable ) )
                    {
                        String warningMessage = StringUtil.printf( 
                                Messages.getString("SqlTransactionBuilder.This_builder_appears_to_be_sharing_SQL_Transform___495"), //$NON-NLS-1$
                                refTransformName,
                                refTransformVariableName );
                        currentBuilderCall.addMessage( BuilderCall.SEVERITY_WARNING, warningMessage );
                    }
                }
            }
            
            Iterator itMessages = deferredWarningMessages.iterator();
            for  ( ; itMessages.hasNext();  )
            {
                String message = (String) itMessages.next();
                currentBuilderCall.addMessage( BuilderCall.SEVERITY_WARNING, message );
            }
        }
    } // end-method: registerTransformDependencies( WebApp, BuilderCall, String, IXml )




    /**
     * Generate the statements to add the transaction steps to a standard
     * SqlTransactionHelper object, which is to be used in the creation
     * phase of a transaction.
     * @param methodContent The StringBuffer into which the statements will
     *        be written.
     * @param parameterSet The IXml tree object that represents the sub-elements that
     *        define the parameter blocks that were given as input to the builder call.
     * @param webApp The WebApp object into which the statements will be appended.
     * @param builderCall The BuilderCall object to which messages may be posted
     *        when errors are found.
     */
    protected static void generateTransactionStepCalls( 
            StringBuffer methodContent,
            IXml parameterSet,
            WebApp webApp,
            BuilderCall builderCall )
    {
        // With no steps input, the refresh method receives only the configuration setter calls.
        if  ( null == parameterSet )
        {
            return;
        }
        
        // Gather the collection of parameter definitions into a list
        List parameterList = parameterSet.getChildren();

        Iterator itParameters = parameterList.iterator();
        for  ( ; itParameters.hasNext();  )
        {
            IXml parameter = (IXml) itParameters.next();
            // Each failed check posts an error and skips only that step, and the remaining steps
            // are still generated. Example: of three steps, a second step with a blank data source
            // name leaves two addTransactionStep calls, in input order.
            String stepName = parameter.getText( SqlTransactionBuilder.Constants.STEP_NAME );
            String dataSourceName = parameter.getText( SqlTransactionBuilder.Constants.DATASOURCE_NAME );
            String statementName = parameter.getText( SqlTransactionBuilder.Constants.STATEMENT_NAME );
            String transformName = parameter.getText( SqlTransactionBuilder.Constants.TRANSFORM_NAME );

            // Perform the error checking for the required inputs of a transaction step:
            // - Step Name with a value
            // - Data Source Name with a value
            // - Statement Name key or value
            // - Transform Name is optional
            if  ( ( null == stepName ) || ( 0 == stepName.trim().length() ) )
            {
                String message = Messages.getString("SqlTransactionBuilder.The___Step_Name___input_must_be_given_when_a_transaction_step_is_defined;_ignoring_the_invalid_step_12"); //$NON-NLS-1$
                // Blank means null or whitespace only; the same test applies to the data source
                // and statement names below.
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                continue;
            }
            if  ( ( null == dataSourceName ) || ( 0 == dataSourceName.trim().length() ) )
            {
                String message = StringUtil.printf( 
                        Messages.getString("SqlTransactionBuilder.The___DataSource_Name___input_must_be_given_when_a_transaction_step_is_defined;_ignoring_the_invalid_step_named___13"), //$NON-NLS-1$
                        stepName );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                continue;
            }
            // Data source and statement names must name existing webapp variables at generation
            // time, not just be non-blank.
            if  ( webApp.getVariable( dataSourceName ) == null )
            {
                String message = StringUtil.printf( 
                        Messages.getString("SqlTransactionBuilder.The___DataSource_Name___input_of___15"), //$NON-NLS-1$
                        dataSourceName,
                        stepName );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                continue;
            }
            if  ( ( null == statementName ) || ( 0 == statementName.trim().length() ) )
            {
                String message = StringUtil.printf( 
                        Messages.getString("SqlTransactionBuilder.The___Statement_Name___input_must_be_given_when_a_transaction_step_is_defined;_ignoring_the_invalid_step_named___18"), //$NON-NLS-1$
                        stepName );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                continue;
            }
            if  ( webApp.getVariable( statementName ) == null )
            {
                String message = StringUtil.printf( 
                        Messages.getString("SqlTransactionBuilder.The___Statement_Name___input_of___20"), //$NON-NLS-1$
                        statementName,
                        stepName );
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                continue;
            }
            // The transform is optional; a null or whitespace-only name skips these checks and
            // goes to the generated call as is. A non-blank name must resolve to a variable or a
            // method, and when a method of that name exists it must be a transform method, even if
            // a variable of the same name also exists.
            if  ( ( null != transformName ) && ( 0 < transformName.trim().length() ) )
            {
                Variable transformReference = webApp.getVariable( transformName );
                Method transformMethod = webApp.getMethod( transformName );
                
                // ensure that the transform reference is a Variable or a Method,
                // and that a referenced Method is a transform method
                if  ( ( null == transformReference ) && ( null == transformMethod ) )
                {
                    String message = StringUtil.printf( 
                            Messages.getString("SqlTransactionBuilder.The___Transform_Name___input_of___23"), //$NON-NLS-1$
                            transformName,
                            stepName );
                    builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                    continue;
                }
                if  ( ( null != transformMethod ) && ! SqlBuilderComm.isTransformMethod( transformMethod ) )
                {
                    String message = StringUtil.printf( 
                            Messages.getString("SqlTransactionBuilder.The___Transform_Name___input_of___26"), //$NON-NLS-1$
                            transformName,
                            stepName );
                    builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
                    continue;
                }
            }
            
            // Finally, add the call to add the next step to the transaction helper
            methodContent.append( "  " ) //$NON-NLS-1$
                .append( "helper.addTransactionStep( " ) //$NON-NLS-1$
                .append( webApp.generateIndirectReference( stepName, 
                                                           "String" ) ) //$NON-NLS-1$
                .append( ", " ) //$NON-NLS-1$
                .append( webApp.generateIndirectReference( dataSourceName, 
                                                           "Object" ) ) //$NON-NLS-1$
                .append( ", " ) //$NON-NLS-1$
                .append( webApp.generateIndirectReference( statementName, 
                                                           "Object" ) ) //$NON-NLS-1$
                .append( ", " ) //$NON-NLS-1$
                .append( webApp.generateIndirectReference( transformName, 
                                                           "Object" ) ) //$NON-NLS-1$
                .append( " );\n" ); //$NON-NLS-1$
            
        } // end-for: each Parameters block
    } // end-method: generateTransactionStepCalls( StringBuffer, IXml, WebApp, BuilderCall )



    //====================================================================
    // WebAppBuilder API Methods
    //====================================================================


    /**
     * Generate the transaction helper methods and the variable holding the helper.
     * 
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(GenContext, WebApp, BuilderCall, BuilderInputs)
     */
    @Override
    public void doBuilderCall( final GenContext generationContext, 
                               final WebApp webApp, 
                               final BuilderCall builderCall, 
                               final BuilderInputs builderInputs )
    {

        // Collect and analyze the inputs from the builder call
        String builderName = builderInputs.getString( Constants.NAME, null /* no default */ );
        // The name becomes both the helper variable name and the prefix of the generated method
        // names, so it must be a valid Java identifier. When it is not, nothing at all is
        // generated.
        if  ( ! StringUtil.isJavaIdentifier( builderName ) )
        {
            String errorMessage = StringUtil.printf( 
                    Messages.getString("SqlTransactionBuilder.The_builder_name___36"), //$NON-NLS-1$
                    builderName );
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, errorMessage );
            return;
        }

        // These inputs are read as raw strings and later emitted through
        // generateIndirectReference, so an absent input is still passed to that call rather than
        // skipped.
        String isolationLevel = builderInputs.getString( Constants.ISOLATION_LEVEL, null /* no default */ );
        // This step set feeds dependency registration before any step is validated. Steps later
        // rejected in generateTransactionStepCalls therefore still mark their transform variables
        // as dependent.
        IXml parameterSet = builderInputs.getXml( Constants.TRANSACTION_STEPS, null /* no default */ );

        // Register any SQL Transform dependencies for the all the supplied steps
        registerTransformDependencies( webApp, builderCall, builderName, parameterSet );

        // A TimeoutPeriod requires a TimeoutAction to be given as well.
        // These values will be set in the runtime helper object as they
        // are specified in the builder call.
        String timeoutPeriod = builderInputs.getString( Constants.TIMEOUT_PERIOD, null /* no default */ );
        String timeoutAction = builderInputs.getString( Constants.TIMEOUT_ACTION, null /* no default */ );
        
        // The global flags force logging on for all statements.
        String logSqlWarnings = ( SqlUtilities.enableGlobalStatementLogging ? "true" : builderInputs.getString( Constants.LOG_SQL_WARNINGS, null /* no default */ ) ); //$NON-NLS-1$
        // When a global flag is on, the input is ignored and "true" is emitted instead; the same
        // holds for the SQL warnings flag above.
        String logServerStats = ( SqlUtilities.enableGlobalServerStatistics ? "true" : builderInputs.getString( Constants.LOG_SERVER_STATS, null /* no default */ ) ); //$NON-NLS-1$
        
        // Emitted as strings into the refresh method. Whether the event itself gets declared is
        // decided later from the boolean reading of these same inputs.
        String fireExecutionEvents = builderInputs.getString( Constants.FIRE_EXECUTION_EVENTS, null /* no default */ );
        String fireCommitEvents = builderInputs.getString( Constants.FIRE_COMMIT_EVENTS, null /* no default */ );
        String fireRollbackEvents = builderInputs.getString( Constants.FIRE_ROLLBACK_EVENTS, null /* no default */ );

        // Since timeout values are set in code that is part of the helper creation
        // method, these values are validated up-front for potential
        // build problems.
        if  ( null != timeoutPeriod )
        {
            // A missing action is reported, but generation continues and the period is still
            // emitted.
            if  ( null == timeoutAction )
            {
                String message = Messages.getString("SqlTransactionBuilder.The___Timeout_Action___input_must_be_given_when___Timeout_Period___is_given_47"); //$NON-NLS-1$
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
            }
        }
        // The period is replaced by the validator's result, with no default supplied when it is
        // absent or invalid.
        timeoutPeriod = SqlUtilities.validateZeroOrGreater( 
                builderCall, 
                timeoutPeriod, 
                Messages.getString("SqlTransactionBuilder.If_given,_the___Timeout_Period___input_must_be_a_number_greater_than_or_equal_to_zero_48"), //$NON-NLS-1$
                null /* no default value */ );

        // Generate the "create helper" method for initializing the runtime helper.
        String checkHelperMethodName = builderName + "_createHelper"; //$NON-NLS-1$
        // Example: builder "orders" yields methods "orders_createHelper" and
        // "orders_refreshHelper", plus a helper variable named "orders".
        String refreshHelperMethodName = builderName + "_refreshHelper"; //$NON-NLS-1$
        Method method = webApp.addMethod( checkHelperMethodName );
        method.addImport( helperClass );
        method.setReturnType( "Object" ); //$NON-NLS-1$
        
        StringBuffer methodContent = new StringBuffer();
        methodContent.append( "{\n" ); //$NON-NLS-1$
        // The create method only builds the helper, names it, gives it the refresh method's name
        // and initializes it. All configuration lives in the refresh method.
        methodContent.append( "  " ).append( helperClass ).append( " helper = new " ).append( helperClass ).append( "();\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        methodContent.append( "  helper.setName( \"" ).append( builderName ).append( "\" );\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        methodContent.append( "  helper.setRefreshMethodName( \"" ).append( refreshHelperMethodName ).append( "\" );\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        methodContent.append( "  helper.initialize( webAppAccess );\n" ); //$NON-NLS-1$
        methodContent.append( "  return helper;\n}" ); //$NON-NLS-1$
        method.setBody( methodContent.toString() );
        method.setHidden( true );

        // Create the variable that reference the helper and register the
        // method for lazy evaluation.
        Variable variable = webApp.addLinkedObjectVariable( builderName, helperInterfaceClass );
        // The variable is declared with the helper interface type, while the create method returns
        // the concrete helper class.
        variable.setInstantiateMethod( checkHelperMethodName );
        variable.setPersistFlag( Variable.PERSIST_NOTPERSISTED );

        // Generate the "refresh helper" method for initializing the runtime helper.
        method = webApp.addMethod( refreshHelperMethodName );
        method.addImport( helperClass );
        method.setReturnType( "void" ); //$NON-NLS-1$
        // The refresh method receives the helper as its only argument, typed as the concrete
        // helper class.
        method.addArgument( "helper", helperClass ); //$NON-NLS-1$
        
        methodContent = new StringBuffer();
        methodContent.append( "{\n" ); //$NON-NLS-1$
        // Each setting goes through generateIndirectReference with its target type: timeoutPeriod
        // as Integer, the flags as Boolean, isolation level and timeout action as String.
        methodContent.append( "  " ).append( "helper.setIsolationLevel( " ).append( webApp.generateIndirectReference( isolationLevel, "String" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setTimeoutPeriod( " ).append( webApp.generateIndirectReference( timeoutPeriod, "Integer" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setTimeoutAction( " ).append( webApp.generateIndirectReference( timeoutAction, "String" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setLogSqlWarnings( " ).append( webApp.generateIndirectReference( logSqlWarnings, "Boolean" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setLogServerStats( " ).append( webApp.generateIndirectReference( logServerStats, "Boolean" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setFireExecutionEvents( " ).append( webApp.generateIndirectReference( fireExecutionEvents, "Boolean" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setFireCommitEvents( " ).append( webApp.generateIndirectReference( fireCommitEvents, "Boolean" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodContent.append( "  " ).append( "helper.setFireRollbackEvents( " ).append( webApp.generateIndirectReference( fireRollbackEvents, "Boolean" ) ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Step calls follow the settings and come before the closing brace appended next. Steps
        // rejected during validation add nothing.
        generateTransactionStepCalls( methodContent, parameterSet, webApp, builderCall );
        methodContent.append( "}" ); //$NON-NLS-1$
        method.setBody( methodContent.toString() );
        method.setHidden( true );
        
        // Create the builder event if it is needed but does not exist
        boolean isCreationNeeded = ( null == webApp.getMethod( eventFireMethod ) );
        // Declaration is skipped whenever a method named eventFireMethod already exists in the
        // webapp. It is also skipped when none of the three fire flags is true.
        if  ( isCreationNeeded )
        {
            boolean isEventUsed = builderInputs.getBoolean( Constants.FIRE_EXECUTION_EVENTS, false );
            isEventUsed = isEventUsed || builderInputs.getBoolean( Constants.FIRE_COMMIT_EVENTS, false );
            isEventUsed = isEventUsed || builderInputs.getBoolean( Constants.FIRE_ROLLBACK_EVENTS, false );
            if  ( isEventUsed )
            {
                // Arguments are declared in the order builderName, eventSubtype, step, matching
                // the description on eventName.
                IXml eventParameterSet = XmlUtil.create( "Arguments" ); //$NON-NLS-1$
                
                // The builder name from which the event is raised
                IXml parameter = eventParameterSet.addChildElement( "Argument" ); //$NON-NLS-1$
                parameter.addChildWithText( "Name", "builderName" ); //$NON-NLS-1$ //$NON-NLS-2$
                parameter.addChildWithText( "Type", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
                
                // The subtype of the event, dependent upon the event being raised
                parameter = eventParameterSet.addChildElement( "Argument" ); //$NON-NLS-1$
                parameter.addChildWithText( "Name", "eventSubtype" ); //$NON-NLS-1$ //$NON-NLS-2$
                parameter.addChildWithText( "Type", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
                
                // The step name of the transaction step whose execution may have
                // initiated the event
                parameter = eventParameterSet.addChildElement( "Argument" ); //$NON-NLS-1$
                parameter.addChildWithText( "Name", "step" ); //$NON-NLS-1$ //$NON-NLS-2$
                parameter.addChildWithText( "Type", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
                
                EventDeclaration event = new EventDeclaration( builderCall, generationContext );
                event.setName( eventName );
                event.setEventName( eventName );
                event.setArguments( eventParameterSet );
                event.invokeBuilder();
            }
        }

        // Reached even when step or timeout errors were posted, since only an invalid builder name
        // returns early.
        SqlBuilderComm.export( webApp, builderName, builderInputs );
    } // end-method: doBuilderCall( GenContext, WebApp, BuilderCall, BuilderInputs );


    /**
     * Builder-specific input constants.
     */
    private static interface Constants
    {
        /**
         * The Name of the builder, which is both the name of the helper variable
         * as well as the prefix for the generated helper methods.
         */
        public static final String NAME = "Name"; //$NON-NLS-1$
        
        /**
         * The name of the SQL Statement.
         */
        public static final String STATEMENT_NAME = "StatementName"; //$NON-NLS-1$

        /**
         * The isolation level to which the transaction is to be configured.
         */
        public static final String ISOLATION_LEVEL = "IsolationLevel"; //$NON-NLS-1$

        /**
         * The steps that comprise the transaction.
         */
        public static final String TRANSACTION_STEPS = "TransactionSteps"; //$NON-NLS-1$
        

        /** Specify the "Step Name" for a given transaction step. */
        public static final String STEP_NAME = "StepName"; //$NON-NLS-1$

        /** Specify the "Datasource Name" for a given transaction step. */
        public static final String DATASOURCE_NAME = "DataSourceName"; //$NON-NLS-1$

        /** Specify the "Transform Name" for a given transaction step. */
        public static final String TRANSFORM_NAME = "TransformName"; //$NON-NLS-1$

        /** The exported input name for the XML variable of a transform */
        public static final String XMLVARIABLE_VARIABLENAME = "XmlVariableName"; //$NON-NLS-1$
        
        
        /** The error timeout period, which must be given along with a ... */
        public static final String TIMEOUT_PERIOD = "TimeoutPeriod"; //$NON-NLS-1$

        /** ... timeout action, which must be given along with a timeout period. */
        public static final String TIMEOUT_ACTION = "TimeoutAction"; //$NON-NLS-1$

        
        /** The "LogSqlWarnings" input determines if the server writes SQL warnings to the log file. */
        public static final String LOG_SQL_WARNINGS = "LogSqlWarnings"; //$NON-NLS-1$
        
        /** The "LogServerStats" input determines if the server writes execution metrics to the log file. */
        public static final String LOG_SERVER_STATS = "LogServerStats"; //$NON-NLS-1$

        /** The "FireExecutionEvents" input determines if the server fires events for every statement execution. */
        public static final String FIRE_EXECUTION_EVENTS = "FireExecutionEvents"; //$NON-NLS-1$

        /** The "FireCommitEvents" input determines if the server fires events after transaction commit. */
        public static final String FIRE_COMMIT_EVENTS = "FireCommitEvents"; //$NON-NLS-1$

        /** The "FireRollbackEvents" input determines if the server fires events after transaction rollback. */
        public static final String FIRE_ROLLBACK_EVENTS = "FireRollbackEvents"; //$NON-NLS-1$
    } // end-interface: Constants

} // end-class: SqlTransactionBuilder

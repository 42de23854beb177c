/*
 * Drives the editor inputs of an SQL-to-XML-schema builder from the Variables of the current
 * WebApp. initializeInputs first scans every Variable and sorts the Variable names by their object
 * class into choice lists for the SqlDataSource, SqlStatement and SqlTransform pickers. Each
 * SqlTransaction Variable adds its complete steps, read from a companion "_exportedInputs"
 * Variable, to the SqlTransactionStep picker. It then replays the StatementType input through
 * processInputChange, so the visible inputs match the saved statement type. Later StatementType
 * changes switch between the three individual-statement inputs and the single transaction-step
 * input, and a GenerateSchema change clears XmlSchemaCacheKey.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlToXmlSchemaCoordinator extends WebAppBaseCoordinator {

    /**
     * Creates a coordinator.
     */
    public SqlToXmlSchemaCoordinator()
    {
    }


    /**
     * Adds a description of each complete step of the named SQL Transaction
     * to the supplied list.
     */
    protected void setTransactionSteps( 
                List transactionSteps, 
                String transactionName )
    {
        // The exported inputs are found by naming convention: a transaction Variable named
        // "orders" is read from a Variable named "orders_exportedInputs".
        Variable inputsVariable = 
            getWebApp().getVariable( transactionName + "_exportedInputs" );
        // The stored value must be an IXml; any other type makes the cast throw
        // ClassCastException.
        IXml transactionInputs = (inputsVariable == null) ?
            null : (IXml) inputsVariable.getValue();
        // A missing Variable and a null value each get their own level-1 message. Both cases add
        // nothing to transactionSteps, and the caller's scan of the other Variables goes on.
        if( inputsVariable == null )
        {
            // No exported inputs Variable exists for this transaction
            context.getBuilderCall().addMessage( 1, 
                "Cannot locate the exported inputs for SQL Transaction builder \""
                    + transactionName + "\"; potential builder order issue" );
        }
        else if( transactionInputs == null )
            context.getBuilderCall().addMessage( 1, 
                "Exported inputs Variable for SQL Transaction builder \""
                    + transactionName + "\" contains a NULL value" );
        else
        {
            // Each child of Inputs/TransactionSteps is treated as one step; if that element is
            // absent, nothing is added and no message is issued.
            IXml stepDefinitions =
                transactionInputs.findElement( "Inputs/TransactionSteps" );
            if( stepDefinitions != null )
            {
                List steps = stepDefinitions.getChildren();
                Iterator stepIterator = steps.iterator();
                ArrayList discoveredSteps = new ArrayList();
                while( stepIterator.hasNext() )
                {
                    IXml step = (IXml) stepIterator.next();
                    // Paths are read relative to each child, so a child is expected to hold a Step
                    // element carrying these four fields.
                    String stepName = step.getText( "Step/StepName" );
                    String dataSourceName = step.getText( "Step/DataSourceName" );
                    String statementName = step.getText( "Step/StatementName" );
                    String transformName = step.getText( "Step/TransformName" );

                    // Only steps whose four fields are all non-null and non-empty are listed. For
                    // example, a step that still has no TransformName is skipped without a
                    // message.
                    boolean includeStep = ((stepName != null) && (stepName.length() > 0))
                                && ((dataSourceName != null) && (dataSourceName.length() > 0))
                                && ((statementName != null) && (statementName.length() > 0))
                                && ((transformName != null) && (transformName.length() > 0));
                    if( includeStep )
                    {
                        // Builds a label such as orders[ Step: 'load', DataSource: 'db',
                        // Statement: 'sel', Transform: 'toXml' ], which becomes one choice in the
                        // SqlTransactionStep picker.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append( transactionName );
                        buffer.append( "[ Step: '" );
                        buffer.append( stepName );
                        buffer.append( "', DataSource: '" );
                        buffer.append( dataSourceName );
                        buffer.append( "', Statement: '" );
                        buffer.append( statementName );
                        buffer.append( "', Transform: '" );
                        buffer.append( transformName );
                        buffer.append( "' ]" );
                        discoveredSteps.add( buffer.toString() );
                    }
                }
                // Steps from this transaction are appended in document order, after any steps
                // already added for earlier transactions.
                transactionSteps.addAll( discoveredSteps );
            }
        }
    }


    /**
     * Sets the choices for the SqlToXmlSchemaBuilder parameters
     * SqlDataSource, SqlStatement, SqlTransform and SqlTransactionStep.
     */

    private void setComboBoxChoices()
    {
        WebApp webApp = getWebApp();

        // With no WebApp, no choice list is set, and the pickers keep whatever arguments they
        // already had.
        if ( webApp != null )
        {
            ArrayList dataSources = new ArrayList();
            ArrayList statements = new ArrayList();
            ArrayList transforms = new ArrayList();
            ArrayList transactionSteps = new ArrayList();

            // A single pass fills all four lists, with SqlTransaction Variables contributing
            // through setTransactionSteps; a null iterator is treated like a WebApp with no
            // Variables.
            for (Iterator i = webApp.getVariables(); ((i != null) && (i.hasNext())); )
            {
                Variable var = (Variable)(i.next());
                // Variables are classified by the exact fully qualified class name of their
                // object; a Variable with no class name is skipped.
                String className = var.getObjectClassName();

                if( className == null )
                    continue;
                
                if (className.equals( "com.valvatia.builders.webapp.methods.SqlDataSource" ) )
                {
                    dataSources.add( var.getName() );
                }
                else if (className.equals( "com.valvatia.builders.webapp.methods.SqlStatement" ) )
                {
                    statements.add( var.getName() );
                }
                else if (className.equals( "com.valvatia.builders.webapp.methods.SqlTransform" )
                    || className.equals( "com.valvatia.builders.webapp.methods.SqlTransformForCaching" ))
                {
                    // The plain and the caching transform classes both feed the same SqlTransform
                    // list.
                    transforms.add( var.getName() );
                }
                else if (className.equals( "com.valvatia.builders.webapp.methods.SqlTransaction" ) )
                    setTransactionSteps( transactionSteps, var.getName() );
            }

            DynamicBuilderInputDefinition inputDefinition = null;

            // Each list is passed as the listDataObject argument only when its input is defined,
            // and is passed even when empty.
            if ( ( inputDefinition = context.findInputDefinition( "SqlDataSource" )) != null )
                inputDefinition.setArgument( "listDataObject", dataSources );

            if ( ( inputDefinition = context.findInputDefinition( "SqlStatement" )) != null )
                inputDefinition.setArgument( "listDataObject", statements );

            if ( ( inputDefinition = context.findInputDefinition( "SqlTransform" )) != null )
                inputDefinition.setArgument( "listDataObject", transforms );

            if ( ( inputDefinition = context.findInputDefinition( "SqlTransactionStep" )) != null )
                inputDefinition.setArgument( "listDataObject", transactionSteps );
        }
    }

    
    /**
     * Completes initialization of the inputs.
     *
     * @return null
     */
    public String initializeInputs( boolean isNewBuilderCall )
    {
        // Choices are filled before the StatementType replay, so every picker is populated
        // whichever group of inputs ends up visible.
        setComboBoxChoices();
        
        DynamicBuilderInputDefinition changed = 
                    context.findInputDefinition( "StatementType" );

        // Reusing processInputChange applies the visibility rules for the saved StatementType on
        // every initialization, not only after a user edit.
        processInputChange( changed );
        return null;
    }

    /**
     * Processes an input change.
     *
     * @param  changed the input whose value has changed.
     * @return true if any changes were made to the UI
     */
    public boolean processInputChange( DynamicBuilderInputDefinition changed )
    {
        boolean interfaceUpdated = false;

        DynamicBuilderInputDefinition inputDefinition = null;

        // Input names and choice values are compared here ignoring case.
        if( "GenerateSchema".equalsIgnoreCase( changed.getName() ) )
        {
            inputDefinition = context.findInputDefinition("XmlSchemaCacheKey");
            // Resets XmlSchemaCacheKey to null whenever GenerateSchema changes; this branch still
            // returns false.
            inputDefinition.setXml(null);
        }
        else if( "StatementType".equalsIgnoreCase( changed.getName() ) )
        {
            // The two statement types are exclusive. IndividualSqlStatement shows data source,
            // statement and transform and hides the transaction step, and
            // StepWithinASqlTransaction does the reverse. Any other value changes no visibility,
            // but the method still reports an update.
            if ( "IndividualSqlStatement".equalsIgnoreCase( changed.getString() ) )
            {
                inputDefinition = context.findInputDefinition( "SqlDataSource" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( true );

                inputDefinition = context.findInputDefinition( "SqlStatement" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( true );

                inputDefinition = context.findInputDefinition( "SqlTransform" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( true );


                inputDefinition = context.findInputDefinition( "SqlTransactionStep" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( false );
            }
            else if ( "StepWithinASqlTransaction".equalsIgnoreCase( changed.getString() ) )
            {
                inputDefinition = context.findInputDefinition( "SqlDataSource" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( false );

                inputDefinition = context.findInputDefinition( "SqlStatement" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( false );

                inputDefinition = context.findInputDefinition( "SqlTransform" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( false );


                inputDefinition = context.findInputDefinition( "SqlTransactionStep" );
                if ( inputDefinition != null )
                    inputDefinition.setVisible( true );
            }

            interfaceUpdated = true;
        }

        // A change to any other input modifies nothing and returns false.
        return interfaceUpdated;
    }

}

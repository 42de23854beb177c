package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 *  This class provides coordinated behavior for SqlStatement.
 *
 */

public class SqlStatementCoordinator extends WebAppBaseCoordinator {


    public SqlStatementCoordinator() {
    }
    
    /**
     * Runs when the editor opens the builder call. "Manual" (any case) and a missing input are
     * skipped, because replaying them would reach handleAutoCreateInputsChange and reset
     * InputParameters to an empty list. Any other value is replayed so InputParameters is rebuilt
     * from the current statement.
     */
    public String initializeInputs( boolean isNewBuilderCall )
    {
        DynamicBuilderInputDefinition autoCreateInputs = context.findInputDefinition( "AutoCreateInputs" );
        if( (autoCreateInputs != null) && !"Manual".equalsIgnoreCase( autoCreateInputs.getString() ) )
            processInputChange( autoCreateInputs );
        return null;
    }
    
    /**
     * Helper method: modifies the value of "InputParameters" to reflect
     * the user's "AutoCreateInputs" choice.  This method presumes that the
     * "Name", "SqlStatement" and "InputParameters" input definitions exist.
     * If the supplied input does not select one of the auto-create choices,
     * this method does nothing and returns false (because the interface was
     * not modified).
     *
     * @param  bindingInput for the "AutoCreateInputs" parameter
     * @return true if the interface was modified
     */
    protected boolean autoBindPositionalParameters( 
                            DynamicBuilderInputDefinition bindingInput )
    {
        // Only the two auto-create choices, matched ignoring case, regenerate anything. Any other
        // value leaves InputParameters untouched and returns false.
        boolean interfaceUpdated = false;
        boolean createDistinctVars = "AutoCreateDistinctVariables".equalsIgnoreCase( bindingInput.getString() );
        boolean createXmlVar = "AutoCreateXMLVariable".equalsIgnoreCase( bindingInput.getString() );
        if( createDistinctVars || createXmlVar )
        {
            // Find the builder name and SQL statement
            DynamicBuilderInputDefinition builderNameInputDefinition = context.findInputDefinition( "Name" );
            DynamicBuilderInputDefinition sqlStatementDefinition = 
                context.findInputDefinition( "SqlStatement" );
            DynamicBuilderInputDefinition inputParametersDefinition =
                context.findInputDefinition( "InputParameters" );
            String builderName = builderNameInputDefinition.getString();
            String sqlStatement = sqlStatementDefinition.getString();
            // The checks run in order: statement null, statement blank, name null, name blank. The
            // first failure adds a level-2 message and stops, and InputParameters keeps its
            // previous value. The Name and SqlStatement definitions must exist, since both are
            // read before any check.
            if( sqlStatement == null )
            {
                context.getBuilderCall().addMessage( 2, 
                    "The \"SQL Statement\" input is null; no input Variables were automatically created" );
                interfaceUpdated = false;
            }
            else
            {
                // A whitespace-only statement is rejected the same way as an empty one.
                if( sqlStatement.trim().length() == 0 )
                {
                    context.getBuilderCall().addMessage( 2, 
                        "The \"SQL Statement\" input is blank; no input Variables were automatically created" );
                    interfaceUpdated = false;
                }
                else
                {
                    if( builderName == null )
                    {
                        context.getBuilderCall().addMessage( 2, 
                            "The builder's \"Name\" input is null; no input Variables were automatically created" );
                        interfaceUpdated = false;
                    }
                    else
                    {
                        // A name that is not blank is used exactly as given, surrounding
                        // whitespace included, when the Variable references are built.
                        if( builderName.trim().length() == 0 )
                        {
                            context.getBuilderCall().addMessage( 2, 
                                "The builder's \"Name\" input is blank; no input Variables were automatically created" );
                            interfaceUpdated = false;
                        }
                        else
                        {
                            // The whole InputParameters value is replaced, not merged, so hand
                            // edits to the earlier list are lost.
                            if( createDistinctVars )
                            {
                                IXml topXml = generateDistinctInputParametersList( builderName, sqlStatement );
                                inputParametersDefinition.setObject( topXml );
                                interfaceUpdated = true;
                            }
                            else if( createXmlVar )
                            {
                                IXml topXml = generateXmlInputParametersList( builderName, sqlStatement );
                                inputParametersDefinition.setObject( topXml );
                                interfaceUpdated = true;
                            }
                        }
                    }
                }
            }
        }
        return interfaceUpdated;
    }


    /**
     * Helper method: updates the interface in response to a change on
     * "SqlStatement".  This method presumes that "SqlStatement" and
     * other related inputs exist.
     *
     * @param  changed the object representing the changed input
     * @return true if the interface was modified
     */
    protected boolean handleSqlStatementChange(
                DynamicBuilderInputDefinition changed )
    {
        // InputParameters is derived again only while AutoCreateInputs holds an auto-create
        // choice. Under "Manual", editing the statement leaves the parameters alone. The
        // AutoCreateInputs definition must exist here.
        boolean interfaceUpdated = false;
        DynamicBuilderInputDefinition bindingInput =
            context.findInputDefinition( "AutoCreateInputs" );
        boolean createDistinctVars = "AutoCreateDistinctVariables".equalsIgnoreCase( bindingInput.getString() );
        boolean createXmlVar = "AutoCreateXMLVariable".equalsIgnoreCase( bindingInput.getString() );
        if( createDistinctVars || createXmlVar )
            interfaceUpdated = autoBindPositionalParameters( bindingInput );    

        return interfaceUpdated;
    }

    
    /**
     * Helper method: updates the interface in response to a change on
     * "AutoCreateInputs".
     *
     * @param  changed the object representing the changed input
     * @return true; the output is always modified in some way
     */
    protected boolean handleAutoCreateInputsChange(
                DynamicBuilderInputDefinition changed )
    {
        DynamicBuilderInputDefinition inputParametersDefinition = null;
        
        boolean createDistinctVars = "AutoCreateDistinctVariables".equalsIgnoreCase( changed.getString() );
        boolean createXmlVar = "AutoCreateXMLVariable".equalsIgnoreCase( changed.getString() );
        // Any value other than the two auto choices, "Manual" included, resets InputParameters to
        // an empty top element and drops its previous entries. OutputParameters is shown in that
        // case and hidden in auto mode. The result of autoBindPositionalParameters is not checked,
        // so this method returns true even when it only reported a message.
        if( createDistinctVars || createXmlVar )
        {
            // Regenerate InputParameters from the current SQL statement
            autoBindPositionalParameters( changed );    
            
            // Hide OutputParameters while inputs are created automatically
            if( (inputParametersDefinition = context.findInputDefinition( "OutputParameters" )) != null )
                inputParametersDefinition.setVisible( false );
        }
        else
        {
            // non-autobind implies that the user MUST explicitly add all inputs
            if( (inputParametersDefinition = context.findInputDefinition( "InputParameters" )) != null )
                inputParametersDefinition.setXml( XmlUtil.create( "top" ) );

            if( (inputParametersDefinition = context.findInputDefinition( "OutputParameters" )) != null )
                inputParametersDefinition.setVisible( true );
        }

        return true;
    }
    
    
    /**
     * Processes an input change.
     *
     * @param  changed the input whose value has changed
     *
     * @return true if any changes were made to the UI
     */
    public boolean processInputChange( DynamicBuilderInputDefinition changed )
    {
        boolean interfaceUpdated = false;
        // Input names match ignoring case. A change to any other input does nothing and returns
        // false.
        if( "SqlStatement".equalsIgnoreCase( changed.getName() ) )
            interfaceUpdated = handleSqlStatementChange( changed );
        else if( "AutoCreateInputs".equalsIgnoreCase( changed.getName() ) )
            interfaceUpdated = handleAutoCreateInputsChange( changed );
        return interfaceUpdated;
    }


    /**
     * Generates and returns an XML-encoded description of a list of Variables
     * consisting of the standard InputParameters structure with
     * <sampleData> tags hard-coded to "0" and <typecast> tags hard-coded to
     * "Automatic".  The resulting list of parameters uses the specified
     * builderName in generating its name and each parameter value is 
     * indirectly de-referenced.
     * <P>
     * For example, for the statement <tt>"Insert into ORDERS values( ?, ?, 3.1415927 )"</tt>
     * and builderName of "arglebargle", the generated list looks like this: 
     * <PRE>
        &lt;top&gt;
        &lt;Parameter&gt;
        &lt;Position&gt;1&lt;/Position&gt;
        &lt;TypeCast&gt;Automatic&lt;/TypeCast&gt;
        &lt;Value&gt;${Variables/arglebargle_argInput1}&lt;/Value&gt;
        &lt;SampleData&gt;0&lt;/SampleData&gt;
        &lt;/Parameter&gt;
        &lt;Parameter&gt;
        &lt;Position&gt;2&lt;/Position&gt;
        &lt;TypeCast&gt;Automatic&lt;/TypeCast&gt;
        &lt;Value&gt;${Variables/arglebargle_argInput2}&lt;/Value&gt;
        &lt;SampleData&gt;0&lt;/SampleData&gt;
        &lt;/Parameter&gt;
        &lt;/top&gt;
     * </PRE>
     *
     * @param builderName the name of this builder, used in
     *        variable naming
     * @param sqlStatement the SQL statement, used to count the parameters
     *        and generate corresponding variable tags
     * @return the XML encoding
     */
    public static IXml generateDistinctInputParametersList(
                        String builderName,
                        String sqlStatement )
    {
        // Positions start at 1, one for each placeholder counted by
        // SqlStatementBuilder.countParameters. A statement without placeholders yields an empty
        // top element.
        IXml topXml = XmlUtil.create( "top" );
        int numberOfParameters = SqlStatementBuilder.countParameters( sqlStatement );
        for( int position=1; position <= numberOfParameters; position++ )
        {
            IXml parameter = topXml.addChildElement( "Parameter" );
            parameter.addChildWithText( "Position", Integer.toString( position ) );
            parameter.addChildWithText( "TypeCast", "Automatic" );
            // This creates one distinct Variable per placeholder. Builder "orders" at position 3
            // gives ${Variables/orders_argInput3}.
            String indirectReference = 
                StringUtil.strcat( 
                                "${Variables/", 
                                builderName, 
                                "_argInput", 
                                Integer.toString( position ), 
                                "}" );
            parameter.addChildWithText( "Value", indirectReference );
            // Every parameter gets SampleData "0" and TypeCast "Automatic", whatever the column
            // type.
            parameter.addChildWithText( "SampleData", "0" );
        }
        
        return topXml;
    }


    /**
     * Generates and returns an XML-encoded description of a list of Variables
     * consisting of the standard InputParameters structure with 
     * <sampleData> tags hard-coded to "0" and <typecast> tags hard-coded to
     * "Automatic".  The resulting list of parameters uses the specified
     * builderName in generating its name and each parameter value is 
     * indirectly de-referenced.  One parameter is generated for each ? 
     * in the supplied hard-coded input SQL statement.
     * <P>
     * For example, for the statement <tt>"Insert into ORDERS values( ?, ?, 3.1415927 )"</tt>
     * and builderName of "arglebargle", the generated list looks like this: 
     * <PRE>
        &lt;top&gt;
        &lt;Parameter&gt;
        &lt;Position&gt;1&lt;/Position&gt;
        &lt;TypeCast&gt;Automatic&lt;/TypeCast&gt;
        &lt;Value&gt;${Variables/arglebargleXmlInputs/argInput1}&lt;/Value&gt;
        &lt;SampleData&gt;0&lt;/SampleData&gt;
        &lt;/Parameter&gt;
        &lt;Parameter&gt;
        &lt;Position&gt;2&lt;/Position&gt;
        &lt;TypeCast&gt;Automatic&lt;/TypeCast&gt;
        &lt;Value&gt;${Variables/arglebargleXmlInputs/argInput2}&lt;/Value&gt;
        &lt;SampleData&gt;0&lt;/SampleData&gt;
        &lt;/Parameter&gt;
        &lt;/top&gt;
     * </PRE>
     *
     * @param builderName the name of this builder, used in
     *        variable naming
     * @param sqlStatement the SQL statement, used to count the parameters
     *        and generate corresponding variable tags
     * @return the XML encoding
     */
    public static IXml generateXmlInputParametersList(
                        String builderName,
                        String sqlStatement )
    {
        IXml topXml = XmlUtil.create( "top" );
        // The loop is the same as in generateDistinctInputParametersList; only the Value reference
        // differs. Keep the two structures in step.
        int numberOfParameters = SqlStatementBuilder.countParameters( sqlStatement );
        for( int position=1; position <= numberOfParameters; position++ )
        {
            IXml parameter = topXml.addChildElement( "Parameter" );
            parameter.addChildWithText( "Position", Integer.toString( position ) );
            parameter.addChildWithText( "TypeCast", "Automatic" );
            // Every parameter points into one shared Variable, and nothing separates the name from
            // "XmlInputs". Builder "orders" at position 3 gives
            // ${Variables/ordersXmlInputs/argInput3}.
            String indirectReference = 
                StringUtil.strcat( "${Variables/", 
                                    builderName,
                                    "XmlInputs/argInput", 
                                    Integer.toString( position ), 
                                    "}" ); 
            parameter.addChildWithText( "Value", indirectReference );
            parameter.addChildWithText( "SampleData", "0" );
        }
        
        return topXml;
    }


}

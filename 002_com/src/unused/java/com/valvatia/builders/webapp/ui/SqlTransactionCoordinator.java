package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class functions as a helper for SqlTransaction. It fills the cell
 * editors of the TransactionSteps input with the data sources, statements
 * and transforms available in the current WebApp.
 * 
 */

public class SqlTransactionCoordinator extends WebAppBaseCoordinator {

    protected static final String DATASOURCE_VARIABLES = "DATASOURCE_VARIABLES";
    protected static final String STATEMENT_VARIABLES = "STATEMENT_VARIABLES";
    protected static final String TRANSFORM_VARIABLES = "DATASOURCE_VARIABLES";

    /**
     * Converts the supplied List of strings into a single comma-separated list.
     */
    protected static String toCommaList( List list )
    {
        // ["a","b","c"] gives "a,b,c", and a null or empty list gives "". Names are joined as they
        // are, so a comma inside a name cannot be told from the separator. Every element must be a
        // String.
        StringBuffer commaList = new StringBuffer();
        if( list != null )
        {
            Iterator i = list.iterator();
            while( i.hasNext() )
            {
                commaList.append( (String) i.next() );
                if( i.hasNext() )
                    commaList.append( ',' );
            }        
        }
        return commaList.toString();
    }
    
    
    /**
     * Determines if the specified method looks like an
     * allowed SqlTransactionTransform transformation
     * method.
     * <p>
     * Filters valid methods based on the type and order of the
     * arguments in the method definition:
     * <pre>
        void transform( String dataSourceName, 
                        String statementName,
                        Object statementValue,
                        IXml webPageResults, 
                        boolean amDone )
        </pre>
     *
     * 
     * @param method to check for correctness
     * @return true if the method signature resembles a valid transformation method
     */
    public static boolean isTransactionTransformMethod( Method method )
    {
        // Only argument types are checked, not names, each ignoring case. There must be exactly
        // five, in the order String, String, Object, IXml, Boolean, and the return type must be
        // "void". Each type is read from the argument pair's value as a String.
        if( method == null )
            return false;
        if( !method.getReturnType().equalsIgnoreCase( "void" ) )
            return false;

        Iterator argumentIterator = method.getArguments();
        NameValuePair argument = null;

        // dataSourceName
        if( !argumentIterator.hasNext() )
            return false;
        argument = (NameValuePair) argumentIterator.next();
        if( !((String)argument.getValue()).equalsIgnoreCase( "String" ) )
            return false;
        
        // statementName
        if( !argumentIterator.hasNext() )
            return false;
        argument = (NameValuePair) argumentIterator.next();
        if( !((String)argument.getValue()).equalsIgnoreCase( "String" ) )
            return false;
        
        // statementValue
        if( !argumentIterator.hasNext() )
            return false;
        argument = (NameValuePair) argumentIterator.next();
        if( !((String)argument.getValue()).equalsIgnoreCase( "Object" ) )
            return false;
        
        // webPageResults
        if( !argumentIterator.hasNext() )
            return false;
        argument = (NameValuePair) argumentIterator.next();
        if( !((String)argument.getValue()).equalsIgnoreCase( "IXml" ) )
            return false;

        // amDone
        if( !argumentIterator.hasNext() )
            return false;
        argument = (NameValuePair) argumentIterator.next();
        // Comparing "Boolean" ignoring case also accepts the primitive spelling "boolean" used in
        // the documented signature.
        if( !((String)argument.getValue()).equalsIgnoreCase( "Boolean" ) )
            return false;

        // no more
        if( argumentIterator.hasNext() )
            return false;
        
        // presumably valid
        return true;
    }
    

    /**
     * Lists the methods in the current WebApp that look
     * like transformers which may be used to implement 
     * a transformation on the resulting IXml output 
     * ("page" result) in the context of a SqlTransaction method.
     *
     * @return the list of method names
     */
    protected List listTransformMethods()
    {
        // Hidden methods are left out even when their signature matches.
        ArrayList transformMethods = new ArrayList();
        WebApp webApp = getWebApp();

        if( webApp != null )
        {
            for( Iterator i = webApp.getMethods(); ((i != null) && (i.hasNext())); )
            {
                Method method = (Method)(i.next());
                if( (method.isHidden() == false)
                    && isTransactionTransformMethod( method ) )
                {
                    transformMethods.add( method.getName() );
                }
            }
        }
        return transformMethods;
    }
    

    /**
     * Creates and returns a cellEditors definition 
     * for the SqlTransaction TransactionSteps
     * input.
     */
    protected static IXml getCellEditorDefinition( 
        List dataSources,
        List statements,
        List transforms )
        throws java.io.IOException
    {
        // The size given is only the starting capacity; the buffer grows as needed.
        StringBuffer cellEditorsDefinition = new StringBuffer( 4096 );

        // Editor order follows the step fields StepName, DataSourceName, StatementName and
        // TransformName.
        cellEditorsDefinition.append( "<Editors>" );
        
        // StepName
        cellEditorsDefinition.append( 
            "  <Editor JavaClass=\"com.valvatia.editor.uitools.widgets.StringData\"/>" );
        
        // DataSourceName
        cellEditorsDefinition.append( 
            "  <Editor JavaClass=\"com.valvatia.editor.uitools.widgets.BComboBox\">" );
        cellEditorsDefinition.append(
            "    <Argument name=\"listData\">" )
            .append( toCommaList( dataSources ) )
            .append( "</Argument>" );
        cellEditorsDefinition.append(
            "  </Editor>" );

        // StatementName
        cellEditorsDefinition.append( 
            "  <Editor JavaClass=\"com.valvatia.editor.uitools.widgets.BComboBox\">" );
        cellEditorsDefinition.append(
            "    <Argument name=\"listData\">" )
            .append( toCommaList( statements ) )
            .append( "</Argument>" );
        cellEditorsDefinition.append(
            "  </Editor>" );

        // TransformName
        cellEditorsDefinition.append( 
            "  <Editor JavaClass=\"com.valvatia.editor.uitools.widgets.BComboBox\">" );
        // Only the transform editor sets isEditable, so a transform name missing from the list can
        // be typed in. The other two editors do not set it.
        cellEditorsDefinition.append(
            "    <Argument name=\"isEditable\">true</Argument>" );
        cellEditorsDefinition.append(
            "    <Argument name=\"listData\">" )
            .append( toCommaList( transforms ) )
            .append( "</Argument>" );
        cellEditorsDefinition.append(
            "  </Editor>" );

        // Finish the cellEditors and convert into IXml
        cellEditorsDefinition.append( "</Editors>" );

        return XmlUtil.parseXml( cellEditorsDefinition.toString() );
    }
    

    /**
     * Augments the display editors for the current inputs.
     */
    private void setCellEditors()
    {
        DynamicBuilderInputDefinition inputDefinition =
            context.findInputDefinition( "TransactionSteps" );
        if( inputDefinition != null )
        {
            ArrayList dataSources = new ArrayList();
            ArrayList statements = new ArrayList();
            // The transform choices start with visible WebApp methods that fit the transform
            // signature. They are followed by SqlTransform and SqlTransformForCaching Variables.
            ArrayList transforms = new ArrayList( listTransformMethods() );
            WebApp webApp = getWebApp();
    
            if ( webApp != null )
            {
                for (Iterator i = webApp.getVariables(); ((i != null) && (i.hasNext())); )
                {
                    Variable var = (Variable)(i.next());
                    String className = var.getObjectClassName();
    
                    if( className == null )
                        continue;
    
                    if ( className.equals( 
                             "com.valvatia.builders.webapp.methods.SqlDataSource" ) )
                    {
                        dataSources.add( var.getName() );
                    }
                    else if ( className.equals( 
                                  "com.valvatia.builders.webapp.methods.SqlStatement" ) )
                    {
                        statements.add( var.getName() );
                    }
                    else if (className.equals( 
                                 "com.valvatia.builders.webapp.methods.SqlTransform" )
                             || className.equals( 
                                     "com.valvatia.builders.webapp.methods.SqlTransformForCaching" ))
                    {
                        transforms.add( var.getName() );
                    }
                }
            }
    
            // If the definition cannot be built, a level-1 message is added and the cellEditors
            // argument is left as it was.
            try
            {
                IXml definition = getCellEditorDefinition( 
                                      dataSources, 
                                      statements, 
                                      transforms );
                inputDefinition.setArgument( "cellEditors", definition );
            }
            catch (java.io.IOException ioe)
            {
                context.getBuilderCall().addMessage( 1, 
                    "The \"Transaction Steps\" input definition could not be constructed" );
            }
        }
    }
    

    /** Completes initialization of the inputs.
     * 
     */
    public String initializeInputs( boolean isNewBuilderCall )
    {
        // Runs only at initialization, so the choices reflect the WebApp at that moment.
        setCellEditors();
        return null;
    }
}

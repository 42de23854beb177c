package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.api.SqlDataSource;
import com.valvatia.builders.webapp.api.SqlStatement;
import com.valvatia.builders.webapp.api.SqlToXmlSchema;
import com.valvatia.builders.webapp.api.SqlTransformToXml;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Executes an SQL statement and generates the Web App methods used to
 * invoke it and, where applicable, to transform its result.
 *
 */
public class SqlCallBuilder implements WebAppBuilder 
{
  
  /**
   * This is instance state that is assigned only when this builder creates its own data source. On
   * other paths it keeps whatever an earlier call stored.
   */
  private String sqlDataSource;
  
  /**
   * Small helper method that can be used to suppress a value that consists of
   * a blank string.
   * 
   * @param value the value to test
   * 
   * @return the value or null if it was a blank string
   */

  protected static String suppressBlankString( String value )
  {
    // Whitespace-only becomes null, and null stays null. Any other value is returned untrimmed, so
    // "  x  " keeps its spaces.
    return (value != null && value.trim().length() == 0) ? null : value;
  }
  
  
  /**
   * Returns true if the statement is a SELECT (or WITH) statement.
   */
  
  public static boolean isSelectStatement( String statement )
  {
    boolean isSelect = false;
    
    if( statement != null ) 
    {
      // The check is a case-insensitive prefix test after trimming, not a tokenizer. Text that
      // starts with a comment is not recognised, and a word such as "selection" would match.
      statement = statement.trim().toLowerCase();
      isSelect = statement.startsWith( "select" ) || statement.startsWith( "with" );
    }
    
    return isSelect;
  }
  
  

  /**
   * Returns true if the statement is an INSERT statement.
   */
  
  public static boolean isInsertStatement( String statement )
  {
    boolean isInsert = false;
    
    if( statement != null ) 
    {
      statement = statement.trim().toLowerCase();
      isInsert = statement.startsWith( "insert" );
    }
    
    return isInsert;
  }
  
  
  
  /**
   * Returns true if the statement is an UPDATE statement.
   */
  
  public static boolean isUpdateStatement( String statement )
  {
    boolean isInsert = false;
    
    if( statement != null ) 
    {
      statement = statement.trim().toLowerCase();
      isInsert = statement.startsWith( "update" );
    }
    
    return isInsert;
  }
  
  
  
  /**
   * Returns true if the statement is a DELETE statement.
   */
  
  public static boolean isDeleteStatement( String statement )
  {
    boolean isInsert = false;
    
    if( statement != null ) 
    {
      statement = statement.trim().toLowerCase();
      isInsert = statement.startsWith( "delete" );
    }
    
    return isInsert;
  }
  
  
  
  /**
   * Returns true if the statement is a stored procedure call in the
   * JDBC escaped call style ( {call stpName(?, ?...)} ).
   * 
   * @param statement The statement to test.
   * 
   * @return true if the statement appears to be a stored procedure call.
   */
  
  public static boolean isStpCallStatement( String statement )
  {
    // This is a check on the leading brace only. "{?= call f(?)}" and any other escape form also
    // count, and the text is not lowercased because the brace has no case.
    return (statement == null) ? false : statement.trim().startsWith( "{" );
  }
  
  
  
  /**
   * Returns true if the statement was entered indirectly.
   * 
   * @param text The text to test.
   * 
   * @return true if the statement appears to be indirect.
   */
  
  public static boolean isIndirect( String text )
  {
    // Indirect text is resolved only at run time, so callers treat it as possibly returning a
    // result set and possibly being a stored procedure.
    return (text == null) ? false : text.trim().startsWith( "${" );
  }
  
  
  
  /**
   * Returns true if the statement is one that can return results.
   * 
   * @param text The text to test.
   * 
   * @return true if the statement might return results.
   */
  
  public static boolean resultSetIsPossible( String text )
  {
    return isSelectStatement( text ) || isStpCallStatement( text ) || isIndirect( text );
  }
  
  
  
  /**
   * Generates an XML element that contains the parameters that will be exported
   * to the nested SQL statement.
   * 
   * @param genContext The generation context.
   * @param builderCall The builder call.
   * @param parameters The author-specified parameter bindings.
   * 
   * @return the input parameter bindings
   * 
   */

  protected IXml generateInputParameters( GenContext genContext, BuilderCall builderCall, IXml parameters )
  {
    // The "top" root yields an empty element when there are no input parameters, so callers always
    // get non-null XML.
    final IXml inputParameters = XmlUtil.create( "top" );

    // Make sure we don't get hosed by an empty parameters input.
    
    if( parameters != null && parameters.findElement( "Parameter" ) != null )
    {
      // The missing-direction warning is issued at most once per call, however many parameters
      // lack a Direction. Those parameters are skipped here and in generateOutputParameters.
      boolean directionNag = true;
      
      // Generate the list of test parameter bindings.
      
      for( final Iterator i = parameters.getChildren().iterator(); i.hasNext();  )
      {
        IXml element, parameter = (IXml) i.next();
        final String direction = suppressBlankString( parameter.getText( "Direction" ) );
        
        if( direction == null && directionNag )
        {
          builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "SqlCallBuilder.Direction_not_selected" ) ); //$NON-NLS-1$
          directionNag = false;
        }
          
        if( "Input".equals( direction ) || "InputOutput".equals( direction ) )
        {
          final IXml inputParameter = inputParameters.addChildElement( "Parameter" ); //$NON-NLS-1$

          if( (element = parameter.findElement( "Position" )) != null )
            inputParameter.addChildElement( element.cloneElement() );
          
          if( (element = parameter.findElement( "TypeCast" )) != null ) 
            inputParameter.addChildElement( element.cloneElement() );
          
          if( (element = parameter.findElement( "minOccurs" )) != null )
          {
            inputParameter.addChildElement( element.cloneElement() );
          }
          
          // The bound value comes from ValueSetCastMethod, and every input gets a fixed sample
          // value of "0".
          inputParameter.addChildWithText( "Value", parameter.getText( "ValueSetCastMethod" ) ); //$NON-NLS-1$ 
          inputParameter.addChildWithText( "SampleData", "0" );
        }
      }
    }
    
    return inputParameters;
  }
  
  

  /**
   * Generates an XML element that contains Java type information that will
   * be given to any DataRetriever-aware Web App artifacts created.  
   * 
   * @param builderCall The builder call.
   * @param parameters The author-specified parameter bindings.
   * 
   * @return the output parameter bindings
   * 
   */

  
  protected IXml generateOutputParameters( BuilderCall builderCall, IXml parameters )
  {
    final IXml outputParameters = XmlUtil.create( "top" );
    
    if( parameters != null && parameters.findElement( "Parameter" ) != null )
    {
      for( final Iterator i = parameters.getChildren().iterator(); i.hasNext();  )
      {
        IXml parameter = (IXml) i.next();
        final String direction = suppressBlankString( parameter.getText( "Direction" ) );
        final String typeCast = suppressBlankString( parameter.getText( "TypeCast" ) );
        
        if( "Output".equals( direction ) || "InputOutput".equals( direction ) )
        {
          IXml element;
          final IXml outputParameter;
          
          // Automatic type casting is not allowed for output parameters.
          
          if( "Automatic".equals( typeCast ) )
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "SqlCallBuilder.Automatic_type_casting_is_not_allowed_for_an_output_or_input/output_parameter._41" ) ); //$NON-NLS-1$ //$NON-NLS-2$
          
          outputParameter = outputParameters.addChildElement( "Parameter" ); //$NON-NLS-1$
          
          if( (element = parameter.findElement( "Position" )) != null ) 
            outputParameter.addChildElement( element.cloneElement() );
          
          if( (element = parameter.findElement( "TypeCast" )) != null ) 
            outputParameter.addChildElement( element.cloneElement() );
          
          // A cast method is carried only for Custom casts. TransformMethod is always left empty.
          if( "Custom".equals( typeCast ) )
            outputParameter.addChildWithText( "CastMethod", parameter.getText( "ValueSetCastMethod" ) ); //$NON-NLS-1$
          else
            outputParameter.addChildWithText( "CastMethod", null ); //$NON-NLS-1$
          
          outputParameter.addChildWithText( "TransformMethod", null ); //$NON-NLS-1$
        }
      }
    }
    
    return outputParameters;
  }
  
  
  
  /**
   * Generates the implementation of the base invocation method.
   * 
   * @param webApp The WebApp target of this Builder.
   * @param builderName The name of this Builder.
   * @param invokeMethodName The name of the component's invocation method.
   * @param inputParameters The parameter bindings to use in the exported SQL statement
   * @param sqlDataSourceBuilderName The name of the SQL data source to use.
   * @param sqlStatementBuilderName The name of the exported SQL statement.
   * @param sqlTransformBuilderName The name of the exported SQL Transform.
   * @param xmlVariableName The name of the XML variable that holds the result of the invocation.
   * @param shadowXmlVariableName The name of the hidden variable to receive STP output/return value if present.
   * @param returnType The return type of the method, or null/"void" if no result is returned.
   * @param retrieveKeys Whether the auto-generated key is fetched after execution.
   * @param generatedKeyVariable The variable that receives the auto-generated key.
   * @param retrieveUpdateCount Whether the update count is fetched after execution.
   * @param updateCountVariable The variable that receives the update count.
   */
  
  protected void generateInvokeMethodBase( WebApp webApp, String builderName, String invokeMethodName, IXml inputParameters, String sqlDataSourceBuilderName, String sqlStatementBuilderName, String sqlTransformBuilderName, String xmlVariableName, String shadowXmlVariableName, String returnType, boolean retrieveKeys, String generatedKeyVariable, boolean retrieveUpdateCount, String updateCountVariable ) 
  {
    // Create the Web App method that will execute the exported SQL statement.
    
    final Method method = webApp.addMethod( invokeMethodName );
    final StringBuffer body = new StringBuffer();
    // Placeholder slots for the body template: {2} data source, {3} statement, {4} transform, {5}
    // result variable, {6} shadow variable, {9} return type. Slots 7 and 8 are unused padding that
    // keeps the return type at index 9.
    final Object [] bodyParameters = new Object [] { builderName, invokeMethodName, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, shadowXmlVariableName, null, null, returnType };
    
    method.setHidden( true );
    method.addArgument( "invokeParameters", "Map" ); //$NON-NLS-1$ //$NON-NLS-2$
    
    method.addImport( "java.util.Map" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.webapp.Variables" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.builders.webapp.methods.SqlDataSource" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.builders.webapp.methods.SqlStatement" ); //$NON-NLS-1$

    if( returnType != null && !"void".equals( returnType ) ) //$NON-NLS-1$
    {
      // If we get here, then we expect the builder to execute a statement that
      // returns a result through the SQL transform.
      
      method.addImport( "com.valvatia.builders.webapp.methods.SqlTransform" ); //$NON-NLS-1$
      // Importing the return type also supplies the IXml import that the shadow block needs.
      method.addImport( returnType );
      method.setReturnType( returnType );

      body.append( "'{'\n" ); //$NON-NLS-1$
      body.append( "  {9} result = null;\n\n" ); //$NON-NLS-1$
      
      body.append( "  try\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    final Variables variables = webAppAccess.getVariables();\n" ); //$NON-NLS-1$
      body.append( "    final SqlDataSource sqlDataSource = (SqlDataSource) variables.getObject( \"{2}\" );\n" ); //$NON-NLS-1$
      body.append( "    final SqlStatement sqlStatement = (SqlStatement) variables.getObject( \"{3}\" );\n" ); //$NON-NLS-1$
      body.append( "    final SqlTransform sqlTransform = (SqlTransform) variables.getObject( \"{4}\" );\n\n" ); //$NON-NLS-1$
      
      body.append( "    // Execute the SQL statement and get the result.\n" ); //$NON-NLS-1$
      body.append( "    sqlTransform.setDataSourceHelper( sqlDataSource );\n" ); //$NON-NLS-1$
      body.append( "    sqlTransform.setStatementHelper( sqlStatement );\n" ); //$NON-NLS-1$
      body.append( "    sqlTransform.execute( webAppAccess, invokeParameters );\n" ); //$NON-NLS-1$
      // After execute, the result is read back from the result variable ({5}) that the transform
      // writes to. It is cast to the declared return type.
      body.append( "    result = ({9}) variables.getObject( \"{5}\" );\n" ); //$NON-NLS-1$
      
      if( shadowXmlVariableName != null )
      {
        body.append( "\n" ); //$NON-NLS-1$
        body.append( "    // Detect stored procedure results and extract the first result set, if any.\n" ); //$NON-NLS-1$
        // This block calls IXml methods on result, so it compiles only when the return type is
        // IXml. doBuilderCall passes a shadow variable name only together with the IXml return
        // type.
        body.append( "    if( result instanceof IXml && result.findElement( \"CallableStatementResultData\" ) != null )\n" ); //$NON-NLS-1$
        body.append( "    '{'\n" ); //$NON-NLS-1$
        // The full stored procedure result is kept in the shadow variable for the generated
        // get-by-index and get-by-position methods. The result variable is then replaced with only
        // the first result set.
        body.append( "      variables.setXml( \"{6}\", result );\n\n" ); //$NON-NLS-1$
        body.append( "      // Clone the first result set, if any\n" ); //$NON-NLS-1$
        body.append( "      if( (result = result.findElement( \"CallableStatementResultData/Output[@Type=ResultSet]\" )) != null )\n" ); //$NON-NLS-1$
        // If there is no ResultSet output, or it has no child element, result ends up null, and
        // null is what gets stored in the result variable.
        body.append( "        if( (result = result.getFirstChildElement()) != null )\n" ); //$NON-NLS-1$
        // Cloning detaches the row set from the document held in the shadow variable, so edits to
        // one do not show up in the other.
        body.append( "          result = result.cloneElement();\n\n" ); //$NON-NLS-1$
        body.append( "      variables.setXml( \"{5}\", result );\n" ); // $NON-NLS-1$
        body.append( "    '}'\n" ); //$NON-NLS-1$
      }
      
      body.append( "  '}'\n" ); //$NON-NLS-1$
      // Every failure, including Errors, is rethrown wrapped in WebAppRuntimeException.
      body.append( "  catch( Throwable t )\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    throw new WebAppRuntimeException( t );\n" ); //$NON-NLS-1$
      body.append( "  '}'\n\n" ); //$NON-NLS-1$
      
      body.append( "  return result;\n" ); //$NON-NLS-1$
      body.append( "'}'\n" ); //$NON-NLS-1$
    }
    else
    {
      // If we get here, then the statement is executed directly and no result
      // is returned.
      
      method.addImport( "java.sql.Connection" ); //$NON-NLS-1$
      method.addImport( "java.sql.PreparedStatement" ); //$NON-NLS-1$
      
      if( retrieveKeys )
        method.addImport( "java.sql.ResultSet" ); //$NON-NLS-1$
      
      method.setReturnType( "void" ); //$NON-NLS-1$
      
      body.append( "'{'\n" ); //$NON-NLS-1$
      body.append( "  SqlDataSource sqlDataSource = null;\n" ); //$NON-NLS-1$
      body.append( "  Connection connection = null;\n" ); //$NON-NLS-1$
      body.append( "  PreparedStatement statement = null;\n" ); //$NON-NLS-1$
      
      if( retrieveKeys )
        body.append( "  ResultSet autoGeneratedKeys = null;\n\n" ); //$NON-NLS-1$
      
      body.append( "  try\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    final Variables variables = webAppAccess.getVariables();\n" ); //$NON-NLS-1$
      body.append( "    final SqlStatement sqlStatement = (SqlStatement) variables.getObject( \"{3}\" );\n\n" ); //$NON-NLS-1$
      body.append( "    // Execute the SQL statement.\n" ); //$NON-NLS-1$
      body.append( "    sqlDataSource = (SqlDataSource) variables.getObject( \"{2}\" );\n" ); //$NON-NLS-1$
      body.append( "    connection = sqlDataSource.acquireConnection( webAppAccess );\n" ); //$NON-NLS-1$
      body.append( "    statement = sqlStatement.createStatement( webAppAccess, connection, invokeParameters );\n" ); //$NON-NLS-1$
      body.append( "    statement.execute();\n\n" ); //$NON-NLS-1$
      
      body.append( "    // Commit any DB changes.\n" ); //$NON-NLS-1$
      // Under auto-commit the driver has already committed, so an explicit commit happens only
      // when auto-commit is off.
      body.append( "    if( connection.getAutoCommit() == false )\n" ); //$NON-NLS-1$
      body.append( "      connection.commit();\n\n" ); //$NON-NLS-1$

      if( retrieveKeys )
      {
        body.append( "    // Fetch auto-generated key from the INSERT.\n" ); //$NON-NLS-1$
        // Keys are read after the commit. The statement stays open until the finally block closes
        // it.
        body.append( "    autoGeneratedKeys = statement.getGeneratedKeys();\n" ); //$NON-NLS-1$
        body.append( "    if( autoGeneratedKeys != null && autoGeneratedKeys.next() )\n" ); //$NON-NLS-1$
        // The variable name is spliced in before formatting, so it is also parsed by
        // MessageFormat. It must not contain braces or single quotes.
        body.append( "      variables.setLong( \"" + generatedKeyVariable + "\", autoGeneratedKeys.getLong(1) );\n\n" ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      
      if( retrieveUpdateCount )
      {
        body.append( "    // Fetch the update count, if one exists.\n" ); //$NON-NLS-1$
        // Per JDBC, getUpdateCount gives -1 when the result is a result set or there is no result.
        // The int is widened into the Long variable.
        body.append( "    variables.setLong( \"" + updateCountVariable + "\", statement.getUpdateCount() );\n" ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      
      body.append( "  '}'\n" ); //$NON-NLS-1$
      body.append( "  catch( Throwable t )\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    throw new WebAppRuntimeException( t );\n" ); //$NON-NLS-1$
      body.append( "  '}'\n" ); //$NON-NLS-1$
      body.append( "  finally\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    // Dispose of all DB resources.\n" ); //$NON-NLS-1$

      // Resources are closed in reverse order of acquisition, each in its own try so that one
      // failed close does not skip the rest. sqlDataSource is non-null whenever connection is,
      // since the connection came from it.
      if( retrieveKeys )
        body.append( "    try '{' if( autoGeneratedKeys != null ) autoGeneratedKeys.close(); '}' catch( Exception ignore ) '{' '}'\n" ); //$NON-NLS-1$
      
      body.append( "    try '{' if( statement != null ) statement.close(); '}' catch( Exception ignore ) '{' '}'\n" ); //$NON-NLS-1$
      body.append( "    try '{' if( connection != null ) sqlDataSource.releaseConnection( webAppAccess, connection ); '}' catch( Exception ignore ) '{' '}'\n" ); //$NON-NLS-1$
      body.append( "  '}'\n\n" ); //$NON-NLS-1$
      
      body.append( "'}'\n" ); //$NON-NLS-1$
    }
    
    // The whole body passes through MessageFormat. Literal braces in the template must be written
    // as '{' and '}', and any bare single quote added to the template text would be swallowed as a
    // quote character.
    method.setBody( MessageFormat.format( body.toString(), bodyParameters ) );
  }
  
  
  
  /**
   * Generates the two SQL statement invocation methods -- one for when the
   * input parameters are defined and one for when no input parameters are
   * defined.
   * 
   * @param webApp The WebApp target of this Builder.
   * @param builderName The name of this Builder.
   * @param invokeMethodName The name of the component's invocation method.
   * @param invokeWithParamsMethodName The name of the component's invocation method w/parameters.
   * @param inputParameters The parameter bindings to use in the exported SQL statement
   * @param sqlDataSourceBuilderName The name of the SQL data source to use.
   * @param sqlStatementBuilderName The name of the exported SQL statement.
   * @param sqlTransformBuilderName The name of the exported SQL Transform.
   * @param xmlVariableName The name of the XML variable that holds the result of the invocation.
   * @param shadowXmlVariableName The name of the hidden variable to receive STP output/return value if present.
   * @param returnType The return type of the methods, or null/"void" if no result is returned.
   * @param retrieveKeys Whether the auto-generated key is fetched after execution.
   * @param generatedKeyVariable The variable that receives the auto-generated key.
   * @param retrieveUpdateCount Whether the update count is fetched after execution.
   * @param updateCountVariable The variable that receives the update count.
   */
  
  protected void generateInvokeMethods( WebApp webApp, String builderName, String invokeMethodName, String invokeWithParamsMethodName, IXml inputParameters, String sqlDataSourceBuilderName, String sqlStatementBuilderName, String sqlTransformBuilderName, String xmlVariableName, String shadowXmlVariableName, String returnType, boolean retrieveKeys, String generatedKeyVariable, boolean retrieveUpdateCount, String updateCountVariable ) 
  {
    Method method;
    StringBuffer body;
    List parameters;
    // The worker method is hidden and named with a Base suffix. For example, invoke method
    // ordersInvoke gets base method ordersInvokeBase.
    String invokeBaseMethodName = invokeMethodName + "Base"; //$NON-NLS-1$
    
    // Generate the "base" method, the method that does the actual work.
    
    generateInvokeMethodBase( webApp, builderName, invokeBaseMethodName, inputParameters, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, shadowXmlVariableName, returnType, retrieveKeys, generatedKeyVariable, retrieveUpdateCount, updateCountVariable );
    
    // Generate the public SQL Call Invoke method.
    
    final Object [] bodyParameters = new Object [] { builderName, invokeBaseMethodName, returnType, "" }; //$NON-NLS-1$
    
    method = webApp.addMethod( invokeMethodName );
    body = new StringBuffer();
    
    method.addImport( "java.util.Map" ); //$NON-NLS-1$
    
    if( returnType != null && !"void".equals( returnType ) ) //$NON-NLS-1$
    {
      method.setReturnType( returnType );
      method.addImport( returnType );

      body.append( "'{'\n" ); //$NON-NLS-1$
      body.append( "  Map invokeParameters = null;\n" ); //$NON-NLS-1$
      // Slot 3 is empty for this parameterless method, so the base method receives a null map.
      body.append( "{3}" ); //$NON-NLS-1$
      // Slot {1} is the base method name and {2} is the return type, used for the cast of
      // callMethod's result.
      body.append( "  return ({2}) webAppAccess.callMethod( \"{1}\", invokeParameters );\n" ); //$NON-NLS-1$
      body.append( "'}'\n" ); //$NON-NLS-1$
      
      method.setBody( MessageFormat.format( body.toString(), bodyParameters ) );
    }
    else
    {
      method.setReturnType( "void" ); //$NON-NLS-1$
      
      body.append( "'{'\n" ); //$NON-NLS-1$
      body.append( "  Map invokeParameters = null;\n" ); //$NON-NLS-1$
      body.append( "{3}" ); //$NON-NLS-1$
      body.append( "  webAppAccess.callMethod( \"{1}\", invokeParameters );\n" ); //$NON-NLS-1$
      body.append( "'}'\n" ); //$NON-NLS-1$
      
      method.setBody( MessageFormat.format( body.toString(), bodyParameters ) );
    }
    
    // Generate method that takes a parameter list.

    if( inputParameters != null )
    {
      // Only Input and InputOutput parameters reach inputParametersXml, so output-only parameters
      // never become arguments. With none left, no with-params method is generated.
      if( !(parameters = inputParameters.getChildren()).isEmpty() )
      {
        method = webApp.addMethod( invokeWithParamsMethodName );
        final StringBuffer parameterBody = new StringBuffer();
        
        method.addImport( "java.util.Map" ); //$NON-NLS-1$
        method.addImport( "java.util.HashMap" ); //$NON-NLS-1$

        if( returnType != null && !"void".equals( returnType ) ) //$NON-NLS-1$
        {
          method.setReturnType( returnType );
          method.addImport( returnType );
        }
        else
        {
          method.setReturnType( "void" ); //$NON-NLS-1$
        }
        
        parameterBody.append( "\n" ); //$NON-NLS-1$
        parameterBody.append( "  // Build invocation parameter map to be used when the SQL statement\n" ); //$NON-NLS-1$
        parameterBody.append( "  // is prepared for execution.  The values provided in this map will be\n" ); //$NON-NLS-1$
        parameterBody.append( "  // used in place of the parameter bindings defined in the builder inputs.\n\n" ); //$NON-NLS-1$
        parameterBody.append( "  invokeParameters = new HashMap();\n" ); //$NON-NLS-1$
        
        for( Iterator i = parameters.iterator(); i.hasNext(); )
        {
          String position, typeCast, parameterName, javaType;
          IXml parameter = (IXml) i.next();
          
          position = suppressBlankString( parameter.getText( "Position" ) ); //$NON-NLS-1$
          typeCast = suppressBlankString( parameter.getText( "TypeCast" ) ); //$NON-NLS-1$
          // Position text is used verbatim both in the argument name and as the Integer literal,
          // so it must be a plain integer. For example, Position "2" yields argument position2 and
          // invokeParameters.put( new Integer( 2 ), position2 ).
          parameterName = "position" + position; //$NON-NLS-1$
          
          // A cast method name cannot be mapped to a Java type, so Automatic, Custom or missing
          // casts become Object arguments. Other casts are mapped through SqlUtilities.
          javaType = ( typeCast != null && !"Automatic".equals( typeCast ) //$NON-NLS-1$ 
                  && !"Custom".equals( typeCast ) ) ? SqlUtilities.toJavaType( typeCast ) : "Object"; //$NON-NLS-1$ //$NON-NLS-2$
          
          method.addArgument( parameterName, javaType );
          parameterBody.append( "  invokeParameters.put( new Integer( " ).append( position ).append( " ), " ).append( parameterName ).append( " );\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        parameterBody.append( "\n" ); //$NON-NLS-1$
        
        // The with-params body is the same template as the public invoke method. Slot 3 changes
        // from an empty string to the map-building block, so this method fills invokeParameters
        // before it calls the base method. The block is formatted once here, and MessageFormat
        // does not re-parse argument text, so the second format below inserts it literally.
        bodyParameters[ 3 ] = MessageFormat.format( parameterBody.toString(), bodyParameters );
        
        method.setBody( MessageFormat.format( body.toString(), bodyParameters ) );
      }
    }
  }
  
  
  /**
   * Generates the Java methods that will allow the author to extract individual
   * parts of the XML result generated by a stored procedure call.  This is done
   * by generating a set of methods that simply query the XML result of the stored
   * procedure call. 
   * 
   * @param webApp The WebApp target of this Builder.
   * @param builderName The name of this Builder.
   * @param getTextByIndexMethodName The name of the method that gets output text by index.
   * @param getTextByPositionMethodName The name of the method that gets output text by position.
   * @param getXmlByIndexMethodName The name of the method that gets output XML by index.
   * @param getXmlByPositionMethodName The name of the method that gets output XML by position.
   * @param xmlVariableName The variable name used to hold the SQL call result.  May be null.
   * @param shadowXmlVariableName The variable name used to hold the SQL call output/return value.
   * 
   */
  
  protected void generateStpArtifactGetMethods( WebApp webApp, String builderName, String getTextByIndexMethodName, String getTextByPositionMethodName, String getXmlByIndexMethodName, String getXmlByPositionMethodName, String xmlVariableName, String shadowXmlVariableName )
  {
    StringBuffer body;
    Method method = null;
    String returnType = null;

    // The accessors are generated only when a shadow variable exists, which doCallBuilder arranges
    // for stored procedure and indirect statements with a CompleteXmlDocument result.
    if( shadowXmlVariableName != null )
    {
      body = new StringBuffer();
      body.append( "'{'\n" ); //$NON-NLS-1$
      body.append( "  {0} value = null;\n" ); //$NON-NLS-1$
      body.append( "\n" ); //$NON-NLS-1$
      body.append( "  try\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    // Create the actual XPath used to identify the output element\n" ); //$NON-NLS-1$
      body.append( "    // the caller wants to retrieve from the STP output XML.  If they\n" ); //$NON-NLS-1$
      body.append( "    // provided a custom subpath, then add it as a suffix to the core\n" ); //$NON-NLS-1$
      body.append( "    // XPath used to identify the output element selected.  Note that\n" ); //$NON-NLS-1$
      body.append( "    // the custom subpath must start with an element name.\n" ); //$NON-NLS-1$
      // A blank subPath adds nothing. Any other subPath is joined with a slash, so it must not
      // start with one.
      body.append( "    subPath = (subPath == null || subPath.trim().length() == 0) ? \"\" : \"/\" + subPath;\n" ); //$NON-NLS-1$
      // The {1} argument closes and reopens the generated string literal. For the index variant
      // this yields "CallableStatementResultData/Output[" + index + "]" + subPath. For example,
      // index 2 with subPath "Value" gives CallableStatementResultData/Output[2]/Value.
      body.append( "    final String xPath = \"CallableStatementResultData/Output{1}\" + subPath;\n" ); //$NON-NLS-1$
      body.append( "\n" ); //$NON-NLS-1$
      body.append( "    final Variables variables = webAppAccess.getVariables();\n" ); //$NON-NLS-1$
      // The shadow variable name is appended before formatting, so it is parsed by MessageFormat
      // along with the rest of the template.
      body.append( "    IXml outputXml = (IXml) variables.getObject( \"" ).append( shadowXmlVariableName ).append( "\" );\n" ); //$NON-NLS-1$ //$NON-NLS-2$
      body.append( "\n" ); //$NON-NLS-1$
      body.append( "    if( outputXml != null && (outputXml = outputXml.findElement( xPath )) != null )\n" ); //$NON-NLS-1$
      body.append( "      value = outputXml.{2};\n" ); //$NON-NLS-1$
      body.append( "  '}'\n" ); //$NON-NLS-1$
      body.append( "  catch( Exception e )\n" ); //$NON-NLS-1$
      body.append( "  '{'\n" ); //$NON-NLS-1$
      body.append( "    throw new WebAppRuntimeException( e );\n" ); //$NON-NLS-1$
      body.append( "  '}'\n" ); //$NON-NLS-1$
      body.append( "\n" ); //$NON-NLS-1$
      body.append( "  return value;\n" ); //$NON-NLS-1$
      body.append( "'}'\n" ); //$NON-NLS-1$
      
      // Generate "get text" methods.
      
      method = webApp.addMethod( getTextByIndexMethodName  );
      method.addImport( "com.valvatia.webapp.Variables" ); //$NON-NLS-1$
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" ); //$NON-NLS-1$
      method.addArgument( "index", "int" ); //$NON-NLS-1$ //$NON-NLS-2$
      method.addArgument( "subPath", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
      returnType = "String"; //$NON-NLS-1$
      method.setReturnType( "String" ); //$NON-NLS-1$
      method.setBody( MessageFormat.format( body.toString(), returnType, "[\" + index + \"]", "getText()" ) ); //$NON-NLS-1$ //$NON-NLS-2$
      
      // Generate "get XML" methods.

      method = webApp.addMethod( getXmlByIndexMethodName  );
      method.addImport( "com.valvatia.webapp.Variables" ); //$NON-NLS-1$
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" ); //$NON-NLS-1$
      method.addArgument( "index", "int" ); //$NON-NLS-1$ //$NON-NLS-2$
      method.addArgument( "subPath", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
      returnType = "IXml"; //$NON-NLS-1$
      method.setReturnType( "IXml" ); //$NON-NLS-1$
      // XML accessors return a clone, so callers cannot alter the output document stored in the
      // shadow variable.
      method.setBody( MessageFormat.format( body.toString(), returnType, "[\" + index + \"]", "cloneElement()" ) ); //$NON-NLS-1$ //$NON-NLS-2$
      
      // Generate "get text by position" methods.

      method = webApp.addMethod( getTextByPositionMethodName  );
      method.addImport( "com.valvatia.webapp.Variables" ); //$NON-NLS-1$
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" ); //$NON-NLS-1$
      method.addArgument( "position", "int" ); //$NON-NLS-1$ //$NON-NLS-2$
      method.addArgument( "subPath", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
      returnType = "String"; //$NON-NLS-1$
      method.setReturnType( "String" ); //$NON-NLS-1$
      method.setBody( MessageFormat.format( body.toString(), returnType, "[@Position=\" + position + \"]", "getText()" ) ); //$NON-NLS-1$ //$NON-NLS-2$
      
      // Generate "get XML by position" methods.

      method = webApp.addMethod( getXmlByPositionMethodName  );
      method.addImport( "com.valvatia.webapp.Variables" ); //$NON-NLS-1$
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" ); //$NON-NLS-1$
      method.addArgument( "position", "int" ); //$NON-NLS-1$ //$NON-NLS-2$
      method.addArgument( "subPath", "String" ); //$NON-NLS-1$ //$NON-NLS-2$
      returnType = "IXml"; //$NON-NLS-1$
      method.setReturnType( "IXml" ); //$NON-NLS-1$
      method.setBody( MessageFormat.format( body.toString(), returnType, "[@Position=\" + position + \"]", "cloneElement()" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  
  /**
   * Create the SQL Call IBuilder.
   * 
   * @param genContext The object containing the context in which this
   * IBuilder may execute.
   * @param webApp The WebApp target of this Builder.
   * @param builderCall The BuilderCall interface instance.
   * @param builderInputs The object containing the IBuilder's input values.
   */
  
  @Override
  public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs ) 
  {
    // *****************************************************************
    // Get all inputs and validate them so long as the value is relevant 
    // to the configuration of the builder.
    // *****************************************************************

    // General builder inputs.
    
    final String builderName = suppressBlankString( builderInputs.getString( "Name", null ) ); //$NON-NLS-1$

    // Bad or missing builder name. 
    
    if( !StringUtil.isJavaIdentifier( builderName ) )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, "The builder name " + "\"" + builderName + "\" must be a valid Java identifier; regeneration terminated." ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      // The builder returns before creating the data service or any other artifact.
      return;
    }
    
    // Builder-specific and shared inputs.
    
    String parameterBinding = suppressBlankString( builderInputs.getString( "ParameterBinding", null ) ); //$NON-NLS-1$
    final String schemaGeneration = suppressBlankString( builderInputs.getString( "SchemaGeneration", "OmitGenerationStep" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final String schemaRegenTime = suppressBlankString( builderInputs.getString( "SchemaRegenTime", "OnlyWhenSQLBuilderChangesAreDetected" ) ); //$NON-NLS-1$ //$NON-NLS-2$

    String transformResult = suppressBlankString( builderInputs.getString( "TransformResult", "None" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final boolean allowDataRetrieverConversion = builderInputs.getBoolean( "AllowDataRetrieverConversion", true ); //$NON-NLS-1$
    final String rowCountCalculation = suppressBlankString( builderInputs.getString( "RowCountCalculation",  "Auto" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final String rowCountCustomValue = suppressBlankString( builderInputs.getString( "RowCountCustomValue", null ) ); //$NON-NLS-1$

    String sqlDataSourceBuilderName = suppressBlankString( builderInputs.getString( "SqlDataSourceBuilder", null ) ); //$NON-NLS-1$
    String sqlStatementBuilderName = suppressBlankString( builderInputs.getString( "SqlStatementBuilder", null ) ); //$NON-NLS-1$
    String sqlTransformBuilderName = suppressBlankString( builderInputs.getString( "SqlTransformBuilder", null ) ); //$NON-NLS-1$
    
    // The global switches override the per-builder inputs. Note that warning logging is tied to
    // the global statement-logging switch.
    final boolean logSqlStatements = SqlUtilities.enableGlobalStatementLogging || builderInputs.getBoolean( "LogSqlStatements", false ); //$NON-NLS-1$
    final boolean logSqlWarnings = SqlUtilities.enableGlobalStatementLogging || builderInputs.getBoolean( "LogSqlWarnings", false ); //$NON-NLS-1$
    final boolean logServerStats = SqlUtilities.enableGlobalServerStatistics || builderInputs.getBoolean( "LogServerStats", false ); //$NON-NLS-1$
    
    final boolean fireEvents = builderInputs.getBoolean( "FireEvents", false ); //$NON-NLS-1$
    final boolean allowDynSql = builderInputs.getBoolean( "AllowDynamicSQL", false ); //$NON-NLS-1$
    
    final String invokeMethodName = suppressBlankString( builderInputs.getString( "InvokeMethodName", builderName + "Invoke" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    
    // These are derived names, for example builder "orders" gives "ordersStatementForSchema" and
    // "ordersSchema". They are used only when a schema is generated from SQL.
    final String sqlStatementForSchemaBuilderName = builderName + "StatementForSchema"; //$NON-NLS-1$
    final String sqlSchemaBuilderName = builderName + "Schema"; //$NON-NLS-1$

    String sqlStatement = null;
    
    // Inputs not queried directly from the input fields
    
    IXml inputParametersXml = null;
    IXml outputParametersXml = null;
    
    // *****************************************************************
    // Set up builder-specific artifact documentation.
    // *****************************************************************
    
    final DataService dataService = webApp.addDataService( builderName );
    dataService.putProperty( "Type", "SQL Call" ); //$NON-NLS-1$ //$NON-NLS-2$
    
    final ServiceOperation serviceOperation = dataService.addOperation( "execute", invokeMethodName ); //$NON-NLS-1$
    
    // *****************************************************************
    // Generate the APIs
    // *****************************************************************
    
    // Generate the SQL Data Source.
    
    if( sqlDataSourceBuilderName == null )
    {
      // With no data source builder named, one is generated as <builderName>DataSource from the
      // SqlDataSource input.
      sqlDataSourceBuilderName = builderName + "DataSource"; //$NON-NLS-1$
      sqlDataSource = suppressBlankString( builderInputs.getString( "SqlDataSource", null ) ); //$NON-NLS-1$
      
      SqlDataSource sqlDataSourceBuilder = new SqlDataSource( builderCall, genContext );

      dataService.putProperty( "Data Source", sqlDataSource ); //$NON-NLS-1$
      sqlDataSourceBuilder.setName( sqlDataSourceBuilderName );
      sqlDataSourceBuilder.setDataSourceName( sqlDataSource );
      sqlDataSourceBuilder.setLogServerStats( logServerStats );
      sqlDataSourceBuilder.setFireAcquireEvents( fireEvents );
      sqlDataSourceBuilder.setFireReleaseEvents( fireEvents );
      sqlDataSourceBuilder.invokeBuilder();
    }
    
    // Generate the SQL Statement.

    if( sqlStatementBuilderName == null )
    {
      sqlStatementBuilderName = builderName + "Statement"; //$NON-NLS-1$
      sqlStatement = suppressBlankString( builderInputs.getString( "SqlStatement", null ) ); //$NON-NLS-1$

      // Generation continues with a null statement. No result-set artifacts follow, and the check
      // after this branch reports again.
      if( sqlStatement == null )
      {
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "SqlCallBuilder.The___SQL_Statement___input_is_null;_cannot_generate_builder_output_429" ) ); //$NON-NLS-1$
      }
      else
      {
        dataService.putProperty( "SQL Statement", sqlStatement ); //$NON-NLS-1$
        
        SqlStatement sqlStatementBuilder = new SqlStatement( builderCall, genContext );
        sqlStatementBuilder.setName( sqlStatementBuilderName );
        sqlStatementBuilder.setSqlStatement( sqlStatement );
        sqlStatementBuilder.setAutoCreateInputs( "Manual" ); //$NON-NLS-1$
        sqlStatementBuilder.setAllowDynamicSQL( allowDynSql );
        
        boolean isSelectStatement = isSelectStatement( sqlStatement );
        // The dynamic WHERE input applies only to SELECT, and its only effect is the deprecation
        // message.
        boolean hasDynamicWhereClause = isSelectStatement && builderInputs.getBoolean( "DynamicWhereClause", false ); //$NON-NLS-1$
        
        boolean isStpCallStatement = isStpCallStatement( sqlStatement );
        boolean isIndirectStatement = isIndirect( sqlStatement );
        
        if( hasDynamicWhereClause )
          builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "SqlCallBuilder_DWC_deprecated" ) ); //$NON-NLS-1$
        
        // Concurrency and scroll type are set only for statements that can return a result set.
        if( isSelectStatement || isStpCallStatement || isIndirectStatement )
        {
          sqlStatementBuilder.setConcurrency( suppressBlankString( builderInputs.getString( "Concurrency", null ) ) ); //$NON-NLS-1$
          sqlStatementBuilder.setScrollType( suppressBlankString( builderInputs.getString( "ScrollType", null ) ) ); //$NON-NLS-1$
        }
        
        IXml parameters = builderInputs.getXml( "Parameters", null ); //$NON-NLS-1$
        inputParametersXml = generateInputParameters( genContext, builderCall, parameters );
        outputParametersXml = generateOutputParameters( builderCall, parameters );

        sqlStatementBuilder.setInputParameters( inputParametersXml );
        sqlStatementBuilder.setOutputParameters( outputParametersXml );
        
        // A missing binding mode matches neither branch below, so it creates no variables, just
        // like Manual.
        if( !"Manual".equalsIgnoreCase( parameterBinding ) ) //$NON-NLS-1$
        {
          if( "AutoCreateDistinctVariables".equalsIgnoreCase( parameterBinding ) ) //$NON-NLS-1$
          {
            SqlStatementBuilder.generateDistinctInputVariables( inputParametersXml, webApp, builderCall, serviceOperation );
          }
          else if( "AutoCreateXMLVariable".equalsIgnoreCase( parameterBinding ) ) //$NON-NLS-1$
          {
            SqlStatementBuilder.generateXmlInputVariables( inputParametersXml, webApp, builderCall, genContext, serviceOperation );
          }
        }
        
        sqlStatementBuilder.setLogSqlStatements( logSqlStatements );
        sqlStatementBuilder.setLogSqlWarnings( logSqlWarnings );
        sqlStatementBuilder.setLogServerStats( logServerStats );
        sqlStatementBuilder.setFireCreateEvents( fireEvents );
        
        boolean retrieveUpdateResults = builderInputs.getBoolean( "RetrieveUpdateResults", false ); //$NON-NLS-1$
        String generatedKeyColumn = suppressBlankString( builderInputs.getString( "GeneratedKeyColumn", null ) ); //$NON-NLS-1$
        
        // The generated key column is passed on only when update results are requested.
        sqlStatementBuilder.setGeneratedKeyColumn( retrieveUpdateResults ? generatedKeyColumn : null );
        
        boolean inputParametersAreSearchCriteria = builderInputs.getBoolean( "InputParametersAreSearchCriteria", false ); //$NON-NLS-1$
        sqlStatementBuilder.setInputParametersAreSearchCriteria( inputParametersAreSearchCriteria );
        
        sqlStatementBuilder.invokeBuilder();
      }
    }
    else
    {
      // With an override statement builder, the statement text, its input parameters and the
      // binding mode are all taken from that builder's exported inputs.
      sqlStatement = SqlBuilderComm.getExportedInputText( webApp, sqlStatementBuilderName, "SqlStatement"  ); //$NON-NLS-1$
      // The parameters are copied under a new "top" element, giving the same shape that
      // generateInputParameters returns.
      inputParametersXml = XmlUtil.create( "top" ); //$NON-NLS-1$
      
      final IXml builderInputParameters = SqlBuilderComm.getExportedInput( webApp, sqlStatementBuilderName, "InputParameters"  ); //$NON-NLS-1$
      if( builderInputParameters != null )
        inputParametersXml.copyContent( builderInputParameters );
        
      parameterBinding = SqlBuilderComm.getExportedInputText( webApp, sqlStatementBuilderName, "AutoCreateInputs"  ); //$NON-NLS-1$
      
      if( !"Manual".equalsIgnoreCase( parameterBinding ) ) //$NON-NLS-1$
      {
        if( "AutoCreateDistinctVariables".equalsIgnoreCase( parameterBinding ) ) //$NON-NLS-1$
        {
          SqlStatementBuilder.generateDistinctInputVariables( inputParametersXml, webApp, builderCall, serviceOperation, false );
        }
        else if( "AutoCreateXMLVariable".equalsIgnoreCase( parameterBinding ) ) //$NON-NLS-1$
        {
          SqlStatementBuilder.generateXmlInputVariables( inputParametersXml, webApp, builderCall, genContext, serviceOperation, false );
        }
      }
    }
    
    // This check is reached on both paths. For the override path, it names the statement builder
    // that supplied no text.
    if( (sqlStatement = suppressBlankString( sqlStatement )) == null )
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( Messages.getString( "SqlCallBuilder.The___SQL_Statement___from_over-ride_builder___452" ), sqlStatementBuilderName ) ); //$NON-NLS-1$ //$NON-NLS-2$
            
    // Generate the output transform and any associated schemas and content models
    // for statements that may return a result set.
    
    if( resultSetIsPossible( sqlStatement ) )
    {
      if( sqlTransformBuilderName == null )
      {
        // With "None" and no override transform, no transform is generated.
        if( !"None".equals( transformResult ) ) //$NON-NLS-1$
        {
          sqlTransformBuilderName = builderName + "Transform"; //$NON-NLS-1$
          
          final SqlTransformToXml sqlTransformBuilder = new SqlTransformToXml( builderCall, genContext );
          
          final String topElementName = suppressBlankString( builderInputs.getString( "TopElementName", "RowSet" ) ); //$NON-NLS-1$ //$NON-NLS-2$
          final String rowElementName = suppressBlankString( builderInputs.getString( "RowElementName", "Row" ) ); //$NON-NLS-1$ //$NON-NLS-2$
          
          sqlTransformBuilder.setName( sqlTransformBuilderName );
          sqlTransformBuilder.setTransformResult( transformResult );
          sqlTransformBuilder.setAllowDataRetrieverConversion( allowDataRetrieverConversion );
          sqlTransformBuilder.setRowCountCalculation( rowCountCalculation );
          sqlTransformBuilder.setRowCountCustomValue( rowCountCustomValue );
          sqlTransformBuilder.setTopElementName( topElementName );
          sqlTransformBuilder.setRowElementName( rowElementName );
          
          final boolean useColLabels = builderInputs.getBoolean( "UseColumnLabels", true ); //$NON-NLS-1$
          
          sqlTransformBuilder.setUseColumnLabels( useColLabels );
          
          String targetNameSpace = SqlTransformToXmlBuilder.getDefaultSchemaNameSpace( webApp.getModelName(), builderName );
          sqlTransformBuilder.setSchemaTargetNameSpace( targetNameSpace );

          sqlTransformBuilder.setLogSqlWarnings( logSqlWarnings );
          sqlTransformBuilder.setLogServerStats( logServerStats );
          sqlTransformBuilder.setFireExecutionEvents( fireEvents );
          
          // *******************************************************************
          // Invoke the SQL Transform Builder.
          // *******************************************************************
          
          sqlTransformBuilder.invokeBuilder();
        }
      }
      else
      {
        // An override transform's own TransformResult drives the invoke-method choice further
        // down.
        transformResult = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "TransformResult" ); //$NON-NLS-1$
      }
      
      String transformVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
      final Variable transformVariable = webApp.getVariable( transformVariableName );
      SqlBuilderComm.markAsDependent( builderName, transformVariable );
      
      // Sharing a transform is reported at level 2 rather than as an error.
      if( SqlBuilderComm.artifactIsShared( transformVariable ) )
      {
        String message = StringUtil.printf( Messages.getString( "SqlCallBuilder.This_builder_appears_to_be_sharing_SQL_Transform___495" ), sqlTransformBuilderName, transformVariableName ); //$NON-NLS-1$
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING, message );
      }
      
      // Establish the schema path for the Variable object identified by the
      // SQL Transform.
      
      if( !"OmitGenerationStep".equalsIgnoreCase( schemaGeneration ) ) //$NON-NLS-1$
      {
        if( "UseExistingUrlFileVariable".equalsIgnoreCase( schemaGeneration ) ) //$NON-NLS-1$
        {
          final String schemaLocation = suppressBlankString( builderInputs.getString( "SchemaLocation", null ) ); //$NON-NLS-1$
          final String schemaImportRule = suppressBlankString( builderInputs.getString( "SchemaImportRule", null ) ); //$NON-NLS-1$
          final String importedSchemaBuilderName = builderName + "ImportedSchema"; //$NON-NLS-1$
          
          final Schema importedSchemaBuilder = new Schema( builderCall, genContext );
          
          importedSchemaBuilder.setName( importedSchemaBuilderName );
          importedSchemaBuilder.setSchemaSourceType( "Existing" ); //$NON-NLS-1$
          importedSchemaBuilder.setURI( schemaLocation );
          // The schema builder takes the checkbox as the strings "true" or "false".
          importedSchemaBuilder.setDesignTimeImportCheckBox( "ImportOnlyAtDesignTime".equalsIgnoreCase( schemaImportRule )  ? "true" : "false" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
          importedSchemaBuilder.invokeBuilder();

          if( sqlTransformBuilderName != null )
          {
            String xmlVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
            String topElementName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "TopElementName" ); //$NON-NLS-1$
            Variable xmlVariable = webApp.getVariable( xmlVariableName );
            // The schema path is the imported schema name plus the transform's top element, for
            // example ordersImportedSchema/RowSet.
            xmlVariable.setSchemaPath( importedSchemaBuilderName + "/" + topElementName ); //$NON-NLS-1$
          }
        }
        else
        {
          String targetSqlStatementInput = null;
          String sqlStatementForSchema = null;
          
          // Establish the SQL statement to be used when the schema is generated,
          // and report an error if no such statement can be identified.
          
          if( "FromSQLStatement".equalsIgnoreCase( schemaGeneration ) ) //$NON-NLS-1$
          {
            targetSqlStatementInput = "\"SQL Statement\""; //$NON-NLS-1$
            sqlStatementForSchema = suppressBlankString( sqlStatement );
          }
          else if( "FromAlternateSQLStatement".equalsIgnoreCase( schemaGeneration ) ) //$NON-NLS-1$
          {
            targetSqlStatementInput = "\"Alternate SQL\""; //$NON-NLS-1$
            sqlStatementForSchema = suppressBlankString( builderInputs.getString( "AlternateSqlStatement", null ) ); //$NON-NLS-1$
          }
          
          // This is also reached when schemaGeneration names neither SQL source.
          if( sqlStatementForSchema == null )
          {
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( Messages.getString( "SqlCallBuilder.The__475" ), targetSqlStatementInput ) ); //$NON-NLS-1$
          }
          else
          {
            final SqlStatement sqlStatementForSchemaBuilder = new SqlStatement( builderCall, genContext );
            
            sqlStatementForSchemaBuilder.setName( sqlStatementForSchemaBuilderName );
            sqlStatementForSchemaBuilder.setSqlStatement( sqlStatementForSchema );
            // The schema statement always auto-creates distinct variables and hides its artifacts,
            // whatever binding the author chose.
            sqlStatementForSchemaBuilder.setAutoCreateInputs( "AutoCreateDistinctVariables" ); //$NON-NLS-1$
            sqlStatementForSchemaBuilder.setAllowDynamicSQL( allowDynSql );
            sqlStatementForSchemaBuilder.setHideWebAppArtifacts( true );
            
            sqlStatementForSchemaBuilder.setLogSqlStatements( logSqlStatements );
            sqlStatementForSchemaBuilder.setLogSqlWarnings( logSqlWarnings );
            sqlStatementForSchemaBuilder.setLogServerStats( logServerStats );
            sqlStatementForSchemaBuilder.setFireCreateEvents( fireEvents );
            
            sqlStatementForSchemaBuilder.invokeBuilder();
            
            // Generate the SQL Transform that will receive the schema generation payload.
            
            if( sqlTransformBuilderName == null )
            {
              sqlTransformBuilderName = builderName + "TransformForSchema"; //$NON-NLS-1$
              
              final SqlTransformToXml sqlTransformBuilder = new SqlTransformToXml( builderCall, genContext );
              
              sqlTransformBuilder.setName( sqlTransformBuilderName );
              // Schema generation needs the complete XML document, whatever result form the author
              // chose.
              sqlTransformBuilder.setTransformResult( "CompleteXmlDocument" ); //$NON-NLS-1$
              sqlTransformBuilder.setLogSqlWarnings( logSqlWarnings );
              sqlTransformBuilder.setLogServerStats( logServerStats );
              sqlTransformBuilder.setFireExecutionEvents( fireEvents );
              
              // *******************************************************************
              // Invoke the SQL Transform Builder.
              // *******************************************************************
              
              sqlTransformBuilder.invokeBuilder();
            }
            
            // Generate the schema that will be assigned to the output from the SQL
            // transform payload.
            
            final SqlToXmlSchema sqlSchemaBuilder = new SqlToXmlSchema( builderCall, genContext );
            
            sqlSchemaBuilder.setName( sqlSchemaBuilderName );
            sqlSchemaBuilder.setGenerateSchema( schemaRegenTime );
            sqlSchemaBuilder.setStatementType( "IndividualSqlStatement" ); //$NON-NLS-1$
            sqlSchemaBuilder.setSqlDataSource( sqlDataSourceBuilderName );
            sqlSchemaBuilder.setSqlStatement( sqlStatementForSchemaBuilderName );
            sqlSchemaBuilder.setSqlTransform( sqlTransformBuilderName );
            
            // *******************************************************************
            // Invoke the SQL Schema Builder.
            // *******************************************************************
            
            sqlSchemaBuilder.invokeBuilder();
          }
        }
      }
    }
    
    // Resolve the names of the generated methods.

    final String invokeWithParamsMethodName = suppressBlankString( builderInputs.getString( "InvokeWithParamsMethodName", builderName + "InvokeWithParams" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final String getTextByIndexMethodName = suppressBlankString( builderInputs.getString( "GetTextByIndexMethodName", builderName + "GetTextByIndex" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final String getTextByPositionMethodName = suppressBlankString( builderInputs.getString( "GetTextByPositionMethodName", builderName + "GetTextByPosition" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final String getXmlByIndexMethodName = suppressBlankString( builderInputs.getString( "GetXmlByIndexMethodName", builderName + "GetXmlByIndex" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    final String getXmlByPositionMethodName = suppressBlankString( builderInputs.getString( "GetXmlByPositionMethodName", builderName + "GetXmlByPosition" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    
    // If the statement can return a result set, then create the invocation
    // methods according to the selected transform result.
    
    if( resultSetIsPossible( sqlStatement ) )
    {
      if( "CompleteXmlDocument".equals( transformResult ) ) //$NON-NLS-1$
      {
        // *******************************************************************
        // Generate the Invoke methods that return the complete XML result,
        // plus the stored procedure output accessors when needed.
        // *******************************************************************

        final String xmlVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
        String shadowXmlVariableName = null;
        
        // The operation's parameter is named "results" here, while the paged variant below uses
        // the variable's own name.
        serviceOperation.addParameter( "results", xmlVariableName, ServiceParameter.OUTPUT ); //$NON-NLS-1$
        
        // Only stored procedure and indirect calls can return the CallableStatementResultData
        // wrapper that the shadow variable holds.
        if( isIndirect( sqlStatement ) || isStpCallStatement( sqlStatement ) )
        {
          shadowXmlVariableName = xmlVariableName + "Shadow";  //$NON-NLS-1$

          // The shadow variable is added only if absent, since another builder using the same
          // transform may already have created it.
          if( !webApp.variableExists( shadowXmlVariableName ) )
            webApp.addVariable( shadowXmlVariableName, "XMLData" ); //$NON-NLS-1$
        }

        generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, shadowXmlVariableName, "com.valvatia.util.IXml", false, null, false, null ); //$NON-NLS-1$
        
        generateStpArtifactGetMethods( webApp, builderName, getTextByIndexMethodName, getTextByPositionMethodName, getXmlByIndexMethodName, getXmlByPositionMethodName, xmlVariableName, shadowXmlVariableName );
        
      }
      else if( "PagedXmlDataRetriever".equals( transformResult ) ) //$NON-NLS-1$
      {
        // *******************************************************************
        // Generate and wire the Invoke method to support execution of a
        // SQL SELECT statement whose implementation will return a paged
        // DataRetriever object for XML.  The operation is marked stateless.
        // *******************************************************************

        final String xmlVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
        
        serviceOperation.addParameter( xmlVariableName, xmlVariableName, ServiceParameter.OUTPUT );
        serviceOperation.putProperty( "PagedDataResource", Boolean.TRUE ); //$NON-NLS-1$
        serviceOperation.setStateful( false );

        // Paged results never get a shadow variable, so stored procedure output is not split out
        // for them.
        generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, null, "com.valvatia.builders.webapp.methods.DataRetriever", false, null, false, null ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
      {
        // *******************************************************************
        // Generate an invocation method that should ignore the result.
        // *******************************************************************

        generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, null, null, null, false, null, false, null );
      }
    }
    else
    {
      // If update results are requested, create the variables that receive the
      // generated key (INSERT only) and the update count.
      
      final boolean retrieveKeys = builderInputs.getBoolean( "RetrieveUpdateResults", false ) && isInsertStatement( sqlStatement ); //$NON-NLS-1$
      final boolean retrieveUpdateCount = builderInputs.getBoolean( "RetrieveUpdateResults", false ) && (isInsertStatement( sqlStatement ) || isUpdateStatement( sqlStatement ) || isDeleteStatement( sqlStatement ) ); //$NON-NLS-1$

      // These are derived names, for example builder "orders" gives ordersLastGeneratedKey and
      // ordersLastUpdateCount. Each is created only when the matching flag is set.
      final String keyVariable = builderName + "LastGeneratedKey"; //$NON-NLS-1$
      final String updateCountVariable = builderName + "LastUpdateCount"; //$NON-NLS-1$
      
      if( retrieveKeys )
        webApp.addVariable( keyVariable, "Long" ); //$NON-NLS-1$
      
      if( retrieveUpdateCount )
        webApp.addVariable( updateCountVariable, "Long" ); //$NON-NLS-1$
      
      // Generate methods.
      
      generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, null, null, null, retrieveKeys, keyVariable, retrieveUpdateCount, updateCountVariable );
    }
    
    // *****************************************************************
    // Export invoke method names.
    // *****************************************************************

    final IXml exportedInputs = SqlBuilderComm.export( webApp, builderName, null );
    // Only the two invoke method names are exported, under this builder's name.
    SqlBuilderComm.export( exportedInputs, "InvokeMethodName", invokeMethodName ); //$NON-NLS-1$
    SqlBuilderComm.export( exportedInputs, "InvokeWithParamsMethodName", invokeWithParamsMethodName ); //$NON-NLS-1$
  }  
}

/*
 * Builds a named lookup table whose XML data comes through a Domino view object, chosen by the
 * DataProvider input: the view's own data, a field of a profile document, or a free formula. The
 * view object is either an existing one named by input or one generated here by invoking the
 * Domino view builder with the connection inputs. The profile and formula cases add web app method
 * calls that evaluate a formula into a vector and then convert it to lookup XML, and the reference
 * to that conversion becomes the table's data.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.LookupTable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/**
 * A foundation builder to create a lookup table from Domino data.
 */
public class DominoKeywordLookupBuilder implements WebAppBuilder {
  /**
   * Compared case-sensitively with UseExecutionCredentials; a match only raises a deprecation
   * warning, and the value is still passed on to the view builder.
   */
  public static final String CRED_TYPE_JAAS = "jaas";

  /**
   * Generate the actions necessary to produce the building block.
   * 
   * @param genContext the generation context
   * @param webApp the web application to which the actions are added
   * @param builderCall the call to the builder (containing output locations)
   * @param builderInputs the inputs to the builder call
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    /*            <base name>_GetProfileFormula  Method
                <base name>_DoFormulaEval   MethodCall
                <base name>_DoXmlConversion MethodCall
                A view created by this builder is named viewFor<base name>
    */
    String          name;
    String          dataProvider;
    boolean         useExistingView;

    name = builderInputs.getString( "Name", null );
    dataProvider = builderInputs.getString( "DataProvider", null );

    // Without a data provider nothing is generated, not even the lookup table.
    if( dataProvider != null )
    {
      String         viewLJO = null;

      // An absent input means an existing view object is assumed.
      useExistingView = builderInputs.getBoolean( "UseExistingView", true );
      if( useExistingView )
      {
        viewLJO = builderInputs.getString( "ViewLJO", null );
      }
      else
      {
        // The generated view's name is derived from the base name, e.g. Name "colors" gives
        // "viewForcolors", and the same string is used below in every method reference to the
        // view.
        viewLJO = new StringBuffer( "viewFor" ).append( name ).toString();

        String connectionFile = builderInputs.getString( "ConnectionFile", null );
        String serverName = builderInputs.getString( "ServerName", null );
        String userName = builderInputs.getString( "UserName", null );
        String password = builderInputs.getString( "Password", null );
        String useExecutionCredentials = builderInputs.getString( "UseExecutionCredentials", null );
        String executionUserName = builderInputs.getString( "ExecutionUserName", null );
        String executionPassword = builderInputs.getString( "ExecutionPassword", null );
        String databaseName = builderInputs.getString( "DatabaseName", null );
        String viewName = builderInputs.getString( "ViewName", null );
        String rowsToInclude = builderInputs.getString( "RowsToInclude", null );

        // Support for jaas is deprecated, report it.
        if( !(useExecutionCredentials == null) )
        {
          if(useExecutionCredentials.equals( CRED_TYPE_JAAS ))
          {
            String m = DominoMessages.getString("Domino_jaas_support_deprecated");
            builderCall.addMessage( BuilderCall.SEVERITY_WARNING, m );
          }
        }

        // Create Builder Call
        BuilderInputs viewBuilderInputs = genContext.makeBuilderInputs();

        // The view builder receives the collected connection and view inputs under the same input
        // names, null ones included.
        viewBuilderInputs.setString( "Name", viewLJO );
        viewBuilderInputs.setString( "ConnectionFile", connectionFile );
        viewBuilderInputs.setString( "ServerName", serverName );

        viewBuilderInputs.setString( "UserName", userName );
        viewBuilderInputs.setString( "Password", password );
        viewBuilderInputs.setString( "UseExecutionCredentials", useExecutionCredentials );
        viewBuilderInputs.setString( "ExecutionUserName", executionUserName );
        viewBuilderInputs.setString( "ExecutionPassword", executionPassword );
        viewBuilderInputs.setString( "DatabaseName", databaseName );
        viewBuilderInputs.setString( "ViewName", viewName );
        viewBuilderInputs.setString( "RowsToInclude", rowsToInclude );

        genContext.invokeBuilder( builderCall, "com.valvatia.builders.webapp.DominoViewBuilder", viewBuilderInputs );
      }

      String xmlData = null;
      String valueElementName = null;
      String labelElementName = null;
      
      //  The data provider selects how the XML data is computed.
      if( "View".equalsIgnoreCase( dataProvider ) )
      {
        valueElementName = builderInputs.getString( "ValueElementName", null );
        labelElementName = builderInputs.getString( "LabelElementName", null );
        // For the View provider the element names come from the inputs and the data is read from
        // the view directly, e.g. "${MethodCall/viewForcolors.getViewData}".
        xmlData = new StringBuffer( "${MethodCall/" ).append( viewLJO ).append( ".getViewData}" ).toString();
      }
      else  if( "DominoProfileDocument".equalsIgnoreCase( dataProvider ) )
      {
        // Profile and formula data use fixed Value and Label element names, and the same names go
        // both to the conversion call and to the lookup table.
        valueElementName = "Value";
        labelElementName = "Label";
        String dominoProfileDocument = builderInputs.getString( "DominoProfileDocument", null );
        String fieldName = builderInputs.getString( "FieldName", null );
        String key = builderInputs.getString( "Key", null );
        // A profile lookup has no document context and no separator, so both are passed on as
        // null.
        String documentUNID = null;
        // The formula here is not text but a reference to a generated method that builds the
        // @GetProfileField formula at run time.
        String formula = addProfileFieldGetter( webApp, name, dominoProfileDocument, fieldName, key );
        String separator = null;
        xmlData = addFormulaInvocation( webApp, name, viewLJO, formula, documentUNID, valueElementName, labelElementName, separator );
      }
      else  if( "Formula".equalsIgnoreCase( dataProvider ) )
      {
        valueElementName = "Value";
        labelElementName = "Label";
        String documentUNID = builderInputs.getString( "DocumentUNID", null );
        // The formula input has its whitespace flattened and its quotes escaped before it is
        // embedded.
        String formula = convertWhitespace(builderInputs.getString( "Formula", null ));
        String separator = builderInputs.getString( "Separator", null );
        xmlData = addFormulaInvocation( webApp, name, viewLJO, formula, documentUNID, valueElementName, labelElementName, separator );
      }
      
      // For any other provider value, xmlData and both element names stay null and are passed to
      // the table as such.
      LookupTable lookupTable = new LookupTable( builderCall, genContext );
      lookupTable.setName( name );
      lookupTable.setDataType( "XmlData" );
      lookupTable.setXmlData( xmlData );
      lookupTable.setValueElementName( valueElementName );
      lookupTable.setLabelElementName( labelElementName );
      lookupTable.invokeBuilder();
    }
  }
  
  /**
   * Add a method that returns the formula fetching a field of a profile document.
   */
  protected String addProfileFieldGetter(WebApp webApp, String baseName, String profileName, String fieldName, String key)
  {
    Method       method;
    String       body;
      
    // The method is named from the base name, e.g. "colors_GetProfileFormula", hidden, and returns
    // a String.
    method    = webApp.addMethod(  baseName + "_GetProfileFormula" );
    body = "";
    ((WebAppObject)method).setHidden( true );
    method.setReturnType( "String" );
    // Each input is turned into the expression text that initializes the matching local in the
    // generated body.
    profileName = webApp.generateIndirectReference(profileName, "String");
    fieldName = webApp.generateIndirectReference(fieldName, "String");
    key = webApp.generateIndirectReference(key, "String");

    body = body + "{\n";
    body = body + "  final String qt = \"\\\"\";\n";
    body = body + "  final String profileName = " + profileName + ";\n";
    body = body + "  final String fieldName = " + fieldName + ";\n";
    body = body + "  final String key = " + key + ";\n";
    body = body + "\n";
    // A null or blank key selects the two-argument form; e.g. profile Settings and field Colors
    // give @GetProfileField( "Settings" ; "Colors"), and a key k adds ; "k" before the closing
    // parenthesis.
    body = body + "  if( key == null || key.trim().length() == 0 )\n";
    body = body + "    return \"@GetProfileField( \" + qt + profileName + qt + \" ; \" + qt + fieldName + qt + \")\";\n";
    body = body + "  else\n";
    body = body + "    return \"@GetProfileField( \" + qt + profileName + qt + \" ; \" + qt + fieldName + qt + \" ; \" + qt + key + qt + \")\";\n";
    body = body + "}";
    
    method.setBody( body );
    
    // The returned reference, e.g. "${MethodCall/colors_GetProfileFormula}", is later passed
    // through generateIndirectReference as the formula argument.
    return "${MethodCall/" + ((WebAppObject)method).getName() + "}";
  }

  /**
   * Add the dynamic invocaton of the formula
   */
  protected String addFormulaInvocation(WebApp webApp, String baseName, String viewLJO, String formula, String documentUNID, String valueElementName, String labelElementName, String separator)
  {
    String       callName = baseName + "_DoFormulaEval";
    // Two method calls are chained: this one evaluates the formula against the optional document
    // into a vector, and the second converts that result to lookup XML.
    String       methodName = viewLJO + ".evaluateFormulaAsVector";
    ActionListAction call = webApp.addMethodCall( callName, methodName );
    formula = webApp.generateIndirectReference(formula, "String");
    call.addArgumentSource( formula );
    documentUNID = webApp.generateIndirectReference(documentUNID, "String");
    call.addArgumentSource( documentUNID );
      

    methodName = viewLJO + ".convertToLookupXML";
    callName = baseName + "_DoXmlConversion";
    call = webApp.addMethodCall( callName, methodName );
    // Removing the 16 characters of "_DoXmlConversion" recovers the base name, so for base
    // "colors" the source is "${MethodCall/colors_DoFormulaEval}", the result of the first call.
    String source = "${MethodCall/" + callName.substring(0, callName.length() - 16) + "_DoFormulaEval}";
    source = webApp.generateIndirectReference(source, "Object");
    call.addArgumentSource( source );
    valueElementName = webApp.generateIndirectReference(valueElementName, "String");
    call.addArgumentSource( valueElementName );
    labelElementName = webApp.generateIndirectReference(labelElementName, "String");
    call.addArgumentSource( labelElementName );
    separator = webApp.generateIndirectReference(separator, "String");
    call.addArgumentSource( separator );
    
    // This conversion call's reference is what the lookup table uses as its XML data.
    return "${MethodCall/" + callName + "}";
  }
  
  
  /**
   * Turn whitespace in the formula into plain spaces and escape double quotes.
   * 
   * @param formula the formula
   * @return the formula with every whitespace character (also one following a backslash) changed to a simple space
   */
  protected static String convertWhitespace(String formula) {
    // For example, the letter a, a tab, then "b" comes out as a \"b\"; a backslash at the very end
    // has nothing to escape and is copied unchanged.
    if (formula == null)
      return null;
    
    // Turn all whitespace into ' '.
    // Escape sequences are copied as they are, so an escaped quote is not escaped again.
    StringBuffer buffer = new StringBuffer();
    int length = formula.length();
    for (int i = 0; i < length; i++) {
      char c = formula.charAt(i);
      if (Character.isWhitespace(c))
        buffer.append(' ');
      else if (c == '\\' && i+1 < length) {
        c = formula.charAt(++i);
        buffer.append('\\');
        // The escaped character is kept unless it is whitespace, which becomes a space
        buffer.append(Character.isWhitespace(c) ? ' ' : c);
      }
      else if (c == '\"')
        buffer.append("\\\"");
      else
        buffer.append(c);
    }
    return buffer.toString();
  }
}

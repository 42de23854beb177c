package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.SqlCall;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.WebAppImplDesignTime;
import com.valvatia.webapp.util.DataServiceUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The LookupTableBuilder creates utility methods that can be used to create
 * and maintain lookup tables.
 */
public class LookupTableBuilder implements WebAppBuilder
{
  private static final String VARIABLES_PREFIX = "${Variables/";
  
  /*
   * The following constants are added to the name of each lookup table
   * utility operation to create the method name.  All of the method names
   * for a builder have the same prefix (the builder name).
   */
  public static final String SUFFIX_GetLookupTable = "GetLookupTable";
  public static final String SUFFIX_Translate = "Translate";
  public static final String SUFFIX_GetLabelTagName = "GetLabelTagName";
  public static final String SUFFIX_GetValueTagName = "GetValueTagName";
  public static final String SUFFIX_GetParentTagName = "GetParentTagName";
  public static final String SUFFIX_GetAdditionalData = "GetAdditionalData";
  public static final String SUFFIX_ToLabel = "ToLabel";
  public static final String SUFFIX_ToValue = "ToValue";
  
  public static final String LOOKUP_TABLE_TAG = "LookupTableTag";

  /**
   * Method to test to see if a string is an indirect reference.
   */
  protected static boolean isIndirect( final String value )
  {
    // Null counts as direct. Any occurrence of "${" anywhere in the string makes it indirect.
    return ( value == null ) ? false : value.indexOf( "${" ) > -1;
  }  

  /**
   * Method that formats a string with a fixed set of variables such
   * as {0}, {1}, etc.
   * <p>
   * @param format The format string or pattern.
   * @param parameters A list of strings that give the values that should
   *     be substituted into the format.  Each element here corresponds
   *     to one of the insert sequences in the format.
   */
  protected String format( final String format, final String[] parameters )
  {
    // Replaces only single-digit placeholders {0} to {9}, so the braces of the generated Java
    // blocks pass through untouched. Single quotes are not special, unlike MessageFormat. The
    // digit must index into parameters. Null format or null parameters gives null. Example:
    // "x{1}y" with {"a","b"} gives "xby"; "{10}" is copied literally.
    StringBuffer result = null;
    
    if( format != null && parameters != null )
    {
      result = new StringBuffer();
      
      for( int i = 0; i < format.length(); i++ )
      {
        char c = format.charAt( i );
        
        if( c == '{' && i + 2 < format.length() )
        {
          if( Character.isDigit( format.charAt( i+1 ) ) && format.charAt( i+2 ) == '}' )
          {
            result.append( parameters[ format.charAt( i+1 ) - '0' ] );
            i += 2;
          }
          else
          {
            result.append( c );
          }
        }
        else
        {
          result.append( c );
        }
      }
    }
    
    return ( result == null ) ? null : result.toString();
  }
  
  /**
   * Method that creates a method returning the XML content found at the
   * given data expression, optionally passed through a filter method.
   * <p>
   * @param webApp The WebApp where the artifact should go.
   * @param builderName The name of the lookup table builder.
   * @param resolverMethodName The name of the resolver method to create.  This
   *     should be unique and the full name should be passed.
   * @param filterMethodName An optional method used to filter the XML content.
   * @param xmlData An expression to get the XML data where the XML that will
   *     be extracted resides.
   * @param xmlDataMethod An optional method that gets the data if it resides
   *     in a variable that would not automatically be initialized.
   */
  protected void generateXmlResolverMethod( final WebApp webApp, final String builderName,
                                            final String resolverMethodName,
                                            final String filterMethodName,
                                            final String xmlData, final String xmlDataMethod)
  {
    // Setup the method.
    final Method method = webApp.addMethod( resolverMethodName  );
    method.setReturnType( "IXml" );
    
    // Reword the access code so that if it resides in an object typed
    // variable it is cast to the right type.
    final String accessCode = webApp.generateIndirectReference( xmlData, "XMLData" );
    
    // Build the body of the method.
    final StringBuffer body = new StringBuffer("{\n");

    // When the source expression equals the data method, reading the source already runs the
    // operation, so it is not called twice. When they differ, the operation runs first so the
    // output variable it fills is current before it is read.
    if( xmlDataMethod != null && !xmlDataMethod.equals( xmlData ) )
    {
      body.append( "  // Invoke data service operation.\n" );
      body.append( "  " + webApp.generateIndirectReference( xmlDataMethod, "Object" ) + ";\n" );
    }
    
    body.append( "  // Extract the XML content, if any.  Otherwise ignore the content.\n");
    body.append( "  final Object content = " ).append( accessCode ).append( ";\n" );
    if( StringUtil.isEmpty( filterMethodName ) )
    {
      // Content that is not IXml, including null, yields null instead of a cast failure.
      body.append( "  return (content instanceof IXml) ? (IXml) content : null;\n" );
    }
    else 
    {
      String pre = "  return (content instanceof IXml) ? (IXml) ";
      String post = "( webAppAccess, (IXml) content ) : null;\n";
      body.append( "  return (content instanceof IXml) ? (IXml) " );
      body.append( filterMethodName ).append( "( webAppAccess, (IXml) content ) : null;\n");
    }
    body.append( "}\n" );
    
    method.setHidden( true );
    method.setBody( body.toString() );
  }

  /**
   * The method that does and reverse lookup from a label to a value or a value
   * to the label.  It is assumed that the label and value are unique in the
   * lookup table.
   * <p>
   * @param webApp The WebApp.
   * @param builderName The name of the lookup table builder that is being created.
   * @param isValueLookup This enables switching the method to do a value to
   *     label lookup instead of the normal label to value lookup.
   * @param getValueTagNameMethod The method that gets the name of the tag
   *     where values are stored.
   * @param getLabelTagNameMethod The method that gets the name of the tag
   *     where labels are stored.
   * @param getMainDataMethod The method that gets the main lookup table data.
   * @param additionalXmlData An expression for a variable that has any additional
   *     data that was specified with the builder.
   * @param isResourceType Whether lookup table is associated with a resource bundle 
   *    translation
   * @param isLabelEqualToValue Whether label and value are assumed to be the same thing
   */
  protected String generateLookupMethod( final WebApp webApp, final String builderName,
                                         final boolean isValueLookup,
                                         final String getValueTagNameMethod,
                                         final String getLabelTagNameMethod,
                                         final String getMainDataMethod,
                                         final String additionalXmlData, 
                                         final boolean isResourceType,
                                         final boolean isLabelEqualToValue)
  {
    // Placeholder layout: {0} is the input argument name and {1} the result variable name, so with
    // isValueLookup they swap to "label" and "value". {2} and {3} are the tag name methods, {4}
    // the access code for the additional data and {5} the main data method. The names in {0} and
    // {1} must stay "value" and "label", because
    // {0}TagName and {1}TagName must resolve to the valueTagName and labelTagName locals declared
    // in the body.
    final String[] bodyParameters = new String[]
    {
     isValueLookup ? "label" : "value",
     isValueLookup ? "value" : "label",
     getValueTagNameMethod, getLabelTagNameMethod,
     webApp.generateIndirectReference( additionalXmlData, "XMLData" ),
     getMainDataMethod
    };
        
    // These literals equal SUFFIX_ToValue and SUFFIX_ToLabel.
    final String lookupMethodName = builderName + ( isValueLookup ? "ToValue" : "ToLabel" );
    final Method  method          = webApp.addMethod( lookupMethodName );
    final StringBuffer body       = new StringBuffer();

    method.setVisibility( WebAppObject.SOMETIMES_VISIBLE );
    method.addImport(     "com.valvatia.util.IXml" );
    method.addImport(     "com.valvatia.webapp.engine.WebAppRuntimeException" );
    method.addImport(     "com.valvatia.builders.webapp.LookupTableBuilder" );
    // The argument name comes from bodyParameters[0], so it matches the {0} used throughout the
    // body.
    method.addArgument(   bodyParameters[ 0 ], "String" );
    method.setReturnType( "String" );
    
    body.append( "{\n" );
    body.append( "  if ({0} == null) return null;\n");
    body.append( "  String {1} = null;\n" );
    body.append( "\n" );
    body.append( "  try\n" );
    body.append( "  {\n" );
    body.append( "    // Get the tag names that identify the value and label elements\n" );
    body.append( "    // in the source data XML.\n" );
    body.append( "    final String valueTagName = {2}(webAppAccess);\n" );
    body.append( "    final String labelTagName = {3}(webAppAccess);\n" );
    body.append( "\n" );
    body.append( "    // Get any additional data from the XML variable.  This variable\n" );
    body.append( "    // is either provided by the modeller directly or is created from\n" );
    body.append( "    // the additional data input of the lookup table builder.\n" );
    body.append( "    final IXml additionalDataXml = {4};\n" );
    body.append( "    String {1}FromAdditionalData = null;\n" );
    body.append( "\n" );
    body.append( "    if( additionalDataXml != null )\n" );
    body.append( "    {\n" );
    body.append( "      // Look for an override {1} in the additional data.  If a parent\n" );
    body.append( "      // element was found see if it specifies an override (the default\n" );
    body.append( "      // behavior when the collision resolution is not specified).\n" );
    body.append( "\n" );
    // For a ToLabel call with value "A" and a value tag named Code, this finds the Code element
    // whose text is A. The matching element's parent is the pair that holds the label.
    body.append( "      final IXml element = LookupTableBuilder.findLookupElement( additionalDataXml, {0}TagName, {0} );\n" );
    body.append( "      final IXml parent = ( element == null ) ? null : element.getParentElement();\n" );
    body.append( "\n" );
    body.append( "      if( parent != null )\n" );
    body.append( "      {\n" );
    body.append( "        // Save the {1} just in case we need to use it as a default\n" );
    body.append( "        // below (when the main lookup table does not contain a reference).\n" );
    body.append( "        {1}FromAdditionalData = parent.getText( {1}TagName );\n" );
    body.append( "\n" );
    body.append( "        final String collisionResolution = parent.getText( \"CollisionResolution\" );\n" );
    // A missing CollisionResolution counts as an override. Any other value leaves the result null
    // here but still keeps the additional label as a fallback, used when the main table has no
    // match.
    body.append( "        final boolean performOverride = collisionResolution == null || \"UseThisValue\".equals( collisionResolution );\n" );
    body.append( "        {1} = ( performOverride ) ? {1}FromAdditionalData : null;\n" );
    body.append( "      }\n" );
    body.append( "    }\n" );
    body.append( "\n" );
    body.append( "    if( {1} == null )\n" );
    body.append( "    {\n" );
    body.append( "      // There was no override {1} in the additional data, so get\n" );
    body.append( "      // the main lookup table data and see if there is a match.\n" );
    body.append( "\n" );
    body.append( "      final IXml lookupTable = (IXml) webAppAccess.callMethod( \"{5}\" );\n" );
    body.append( "\n" );
    body.append( "      if( lookupTable != null )\n" );
    body.append( "      {\n" );
/* This code deals with the special case where the value is used as a key to get the label.
 * For this case the element name will be the value and text will be the label.
 */

    if (isResourceType)
    {
      // Resource tables use the element name as the value and its text as the label. A
      // label-to-value lookup therefore scans the children and takes the name of the first child
      // whose text equals the label.
      if (isValueLookup)
      {
        body.append( "        for( Iterator children = lookupTable.getChildren().iterator(); children.hasNext(); )\n" );
        body.append( "        {\n" );
        body.append( "          final IXml child = (IXml) children.next();\n" );
        body.append( "          final String tLabel = child.getText();\n" );
        body.append( "          if (label.equals(tLabel))\n" );
        body.append( "          {\n" );
        body.append( "            {1} = child.getName();\n" );
        body.append( "            break;\n" );
        body.append( "          }\n" );
        body.append( "        }\n" );       
      }
      else 
      {
        // A value-to-label lookup on a resource table reads the child element named by the value
        // directly.
        body.append( "        {1} = lookupTable.getText( value );\n" );
      }
    }
    else 
    {
      body.append( "        final IXml element = LookupTableBuilder.findLookupElement( lookupTable, {0}TagName, {0} );\n" );
      body.append( "        final IXml parent = ( element == null ) ? null : element.getParentElement();\n" );
      body.append( "        {1} = ( parent == null ) ? null : parent.getText( {1}TagName );\n" );      
    }
    body.append( "      }\n" );
    body.append( "    }\n" );
    body.append( "\n" );
    body.append( "    // If there was no match in the main lookup table then go back\n" );
    body.append( "    // to the additional data.  If a match was found previously,\n" );
    body.append( "    // then use this as the default for the {1}.\n" );
    // This is how UseOriginalValue entries still apply: they are only skipped when the main table
    // actually holds the key.
    body.append( "    if( {1} == null && {1}FromAdditionalData != null )\n" );
    body.append( "      {1} = {1}FromAdditionalData;\n" );    
    body.append( "  }\n" );
    // Any failure, including the name checks inside the generated tag name methods, surfaces as a
    // WebAppRuntimeException.
    body.append( "  catch( Throwable t )\n" );
    body.append( "  {\n" );
    body.append( "    throw new WebAppRuntimeException( t );\n" );
    body.append( "  }\n" );
    body.append( "\n" );
    
    // When the label and value tags are the same input, a missing or empty result falls back to
    // the input itself, so the lookup acts as an identity mapping.
    if (isLabelEqualToValue)
      body.append( "  if( {1} == null || {1}.length() == 0 )\n    {1} = {0};\n" );
    body.append( "  return {1};\n" );
    body.append( "}\n" );
        
    // Formatting runs once on the whole assembled body, so every literal brace in the template
    // must not be directly followed by a digit and '}'.
    method.setBody( format( body.toString(), bodyParameters ) );
    
    return lookupMethodName;
  }

  /**
   * Returns the first element named tagName whose text equals text: xml itself, else the first
   * found in each child's subtree in turn, else null. The lookup methods search this way, not by
   * an XPath filter, which a value such as "[L]" would end early.
   */
  public static IXml findLookupElement( final IXml xml, final String tagName, final String text )
  {
    if( ( tagName.equals( xml.getName() ) || tagName.equals( xml.getLocalName() ) ) && StringUtil.equals( text, xml.getText() ) )
      return xml;
    for( IXml child = xml.getFirstChildElement(); child != null; child = child.getNextSiblingElement() )
    {
      final IXml element = findLookupElement( child, tagName, text );
      if( element != null )
        return element;
    }
    return null;
  }

  /**
   * A method that creates the XMLData variable for the additional data and,
   * if there is additional data, a method that creates an XML object
   * representing it and serves as the variable's instantiate method.
   * <p>
   * To make it simpler to process, the XML will always be an object whose child
   * elements represent the value and label pairs.
   * <p>
   * @param webApp The WebApp where the artifact should go.
   * @param builderName The name of the lookup table builder.
   * @param getValueTagNameMethod The method that gets the name of the tag
   *     where values are stored.
   * @param getLabelTagNameMethod The method that gets the name of the tag
   *     where labels are stored.
   * @param getParentTagNameMethod The method that gets the name of the parent
   *     tag (used to hold the value and label definitions).
   * @param additionalDataXml The object XML that contains the additional data.
   *     This is just a list of one or more pairs.  Each pair has a value,
   *     label, and collision resolution tag (as well as some other information).
   *     It is assumed that these values are good.  They have already been
   *     checked.
   * @return A reference to the additional data XML variable.
   */
  protected String generateAdditionalDataArtifacts( final WebApp webApp,
                                                    final String builderName,
                                                    final String getValueTagNameMethod,
                                                    final String getLabelTagNameMethod,
                                                    final String getParentTagNameMethod,
                                                    final IXml additionalDataXml )
  {
    // The variable is created even when there is no additional data, so the returned reference
    // names an existing variable. In that case no instantiate method is attached.
    final String additionalDataVariableName = builderName + "AdditionalXmlData";
    final Variable additionalDataVariable = webApp.addVariable( additionalDataVariableName, "XMLData" );
    
    // Hide the variable from the build tree.
    additionalDataVariable.setHidden( true );
    
    if( additionalDataXml != null )
    {
      final String[] bodyParameters = new String[]
      {
       getValueTagNameMethod,
       getLabelTagNameMethod,
       getParentTagNameMethod
      };
         
      final String instantiateMethodName = builderName + SUFFIX_GetAdditionalData;
      final Method method = webApp.addMethod( instantiateMethodName );
      final StringBuffer body = new StringBuffer();
      
      method.setHidden( true );
      method.addImport( "com.valvatia.util.IXml" );
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
      method.setReturnType( "IXml" );
      
      body.append( "{\n" );
      body.append( "  final IXml additionalDataXml = XmlUtil.create( \"AdditionalData\" );\n" );
      body.append( "  IXml newPair = null;\n" );
      body.append( "\n" );
      body.append( "  try\n" );
      body.append( "  {\n" );
      body.append( "    // Get the tag names that identify the value and label elements\n" );
      body.append( "    // in the source data XML.\n" );
      body.append( "    final String valueTagName = {0}(webAppAccess);\n" );
      body.append( "    final String labelTagName = {1}(webAppAccess);\n" );
      body.append( "    final String parentTagName = {2}(webAppAccess);\n" );
      body.append( "\n" );
      
      for( final Iterator children = additionalDataXml.getChildren().iterator(); children.hasNext(); )
      {
        final IXml child                = (IXml) children.next();        
        final String value              = child.getText( "Value" );
        final String label              = child.getText( "Label" );
        String collisionResolution      = child.getText( "CollisionResolution" );
        // Value and Label may be indirect references, so they are turned into Java expressions
        // evaluated inside the generated method.
        final String valueAccessCode    = webApp.generateIndirectReference( value, "String" );
        final String labelAccessCode    = webApp.generateIndirectReference( label, "String" );
        
        // A blank resolution becomes UseThisValue, which matches the generated lookup code where
        // null also means override.
        if( collisionResolution == null || collisionResolution.trim().length() == 0 )
          collisionResolution = "UseThisValue";
       
        body.append( "    newPair = additionalDataXml.addChildElement( parentTagName );\n" );
        body.append( "    newPair.addChildWithText( valueTagName, " ).append( valueAccessCode ).append( " );\n" );
        body.append( "    newPair.addChildWithText( labelTagName, " ).append( labelAccessCode ).append( " );\n" );
        // The resolution text is placed inside a Java string literal as it stands.
        body.append( "    newPair.addChildWithText( \"CollisionResolution\", \"" ).append( collisionResolution ).append( "\" );\n" );
        body.append( "\n" );
      }
    
      body.append( "  }\n" );
      body.append( "  catch( Throwable t )\n" );
      body.append( "  {\n" );
      body.append( "    throw new WebAppRuntimeException( t );\n" );
      body.append( "  }\n" );
      body.append( "\n" );
      body.append( "  return additionalDataXml;\n" );
      body.append( "}\n" );
      
      method.setBody( format( body.toString(), bodyParameters ) );
   
      additionalDataVariable.setInstantiateMethod( instantiateMethodName );
      // The instantiate method is set to run on every fetch, so indirect Value and Label
      // references are evaluated again each time rather than once.
      additionalDataVariable.setInitializeEveryFetch( true );
    }
    
    // Example: builder "Colors" gives "${Variables/ColorsAdditionalXmlData}".
    return  VARIABLES_PREFIX + additionalDataVariableName + "}";
  }
    
  /**
   * A method used to generate a simple static returns a value tag or value.
   * In the special case where the input is indirect, the method is elaborated
   * and additional code is generated that makes sure the name is valid.
   * <p>
   * @param webApp The WebApp where the artifact should go.
   * @param builderName The name of the lookup table builder.
   * @param genericMethodName The generic part of the method name, preceded by the 
   *     builderName.
   * @param readableInputName The readable name of the input for use in error 
   *     messages.
   * @param inputValue The value that get specified in the builder inputs.
   */
  protected String generateGetElementNameMethod( final WebApp webApp,
                                                 final String builderName,
                                                 final String genericMethodName,
                                                 final String readableInputName,
                                                 final String inputValue )
  {
    final Method method = webApp.addMethod( builderName + genericMethodName );
    final StringBuffer body = new StringBuffer();
    
    // A direct name is emitted into a Java string literal as written, and is checked only by the
    // builder-time identifier checks. An indirect name is checked at runtime: it must be
    // non-blank, start with a Java identifier start character, and contain only identifier part
    // characters, so "1abc" fails the first check.
    if( isIndirect( inputValue ) )
    {
      body.append( "{\n" );
      body.append( "  final String name = " ).append( webApp.generateIndirectReference( inputValue, "String" ) ).append( ";\n\n" );
      body.append( "  // The name must not be null or contain only whitespace.\n" );
      body.append( "  if( name == null || name.trim().length() == 0 )\n" );
      body.append( "    throw new WebAppRuntimeException( \"The \\\"" ).append( readableInputName );
      body.append( "\\\" input was null or contained only whitespace for builder \\\"" ).append( builderName ).append( "\\\".\" );\n\n" );
      body.append( "  // The name must start with a Java identifier character.\n" );
      body.append( "  if( Character.isJavaIdentifierStart( name.charAt( 0 ) ) == false )\n" );
      body.append( "    throw new WebAppRuntimeException( \"The first character of the \\\"" ).append( readableInputName );
      body.append( "\\\" input is not a valid Java identifier for builder \\\"" ).append( builderName ).append( "\\\".\" );\n\n" );
      body.append( "  // The name must not contain any other characters not allowed in a Java identifier.\n" );
      body.append( "  for( int i = 1; i < name.length(); i++ )\n" );
      body.append( "    if( Character.isJavaIdentifierPart( name.charAt( i ) ) == false )\n" );
      body.append( "      throw new WebAppRuntimeException( \"The \\\"" ).append( readableInputName );
      body.append( "\\\" input is not a valid Java identifier for builder \\\"" ).append( builderName ).append( "\\\".\" );\n\n" );
      body.append( "  return name;\n" );
      body.append( "}" );
    }
    else
    {
      body.append( "{\n" );
      body.append( "  return \"" ).append( inputValue ).append( "\";\n" );
      body.append( "}" );
    }
    
    // Added in both branches, although only the indirect branch throws.
    method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
    
    method.setReturnType( "String" );
    method.setHidden( true );
    method.setBody( body.toString() );
    
    return method.getName();
  }
  
  /**
   * The method that returns all of the lookup table data as a single XML object.
   * As part of this method, the additional XML data is extracted and merged with
   * that main lookup table data.
   * <p>
   * @param webApp The WebApp.
   * @param builderName The name of the lookup table builder that is being created.
   * @param getValueTagNameMethod The name of the method that gets the value tag name.
   * @param getLabelTagNameMethod The name of the method that gets the label tag name.
   * @param getParentTagNameMethod The name of the method that gets the parent tag name.
   * @param getMainDataMethod The method that retrieves the main lookup table data.
   * @param additionalXmlData An expression that can be used to get the additional
   *     data XML that is not coming directly from the main lookup table data.
   * @param putNewPairsInFront If true, then new pairs are put in front of the
   *     original pairs.  Otherwise they are put at the end.
   * @return The name of the method that will be generated.
   */
  protected String generateGetLookupTableMethod( final WebApp webApp,
                                                 final String builderName,
                                                 final String getValueTagNameMethod,
                                                 final String getLabelTagNameMethod,
                                                 final String getParentTagNameMethod,
                                                 final String getMainDataMethod,
                                                 final String additionalXmlData,
                                                 final boolean putNewPairsInFront )
  {
    // Placeholder layout: {0} is the main data method, {1} to {3} the value, label and parent tag
    // name methods, {4} the additional data access code and {5} a boolean literal that fixes the
    // insert position in the generated text.
    final String[] bodyParameters = new String[]
     {
      getMainDataMethod,
      getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod,
      webApp.generateIndirectReference( additionalXmlData, "XMLData" ),
      putNewPairsInFront ? "true" : "false"
     };
        
    final String lookupMethodName = builderName + SUFFIX_GetLookupTable;
    final Method  method          = webApp.addMethod( lookupMethodName );
    final StringBuffer body       = new StringBuffer();

    // This property is what findLookupTables reads to list the builder names of lookup tables in a
    // WebApp.
    method.putProperty( LOOKUP_TABLE_TAG, builderName );
    method.setHidden( true );
    method.addImport( "com.valvatia.util.IXml" );
    method.addImport( "com.valvatia.util.XmlUtil" );
    method.addImport( "com.valvatia.builders.webapp.LookupTableBuilder" );
    method.setReturnType( "IXml" );
    
    body.append( "{\n" );
    body.append( "  // Fetch the content of the main lookup table.  If no main table\n" );
    body.append( "  // exists, then create an empty one as a default.\n" );
    body.append( "  IXml lookupTable = (IXml) webAppAccess.callMethod( \"{0}\" );\n" );
    // The clone means the inserts and setText calls below never modify the object returned by the
    // main data method. A missing main table becomes an empty LookupTable root.
    body.append( "  lookupTable = (lookupTable == null) ? XmlUtil.create( \"LookupTable\" ) : lookupTable.cloneElement();\n" );
    body.append( "\n" );
    body.append( "  // Get any additional data from the XML variable.  This variable\n" );
    body.append( "  // is either provided by the modeller directly or is created from\n" );
    body.append( "  // the additional data input of the lookup table builder.\n" );
    body.append( "  final IXml additionalDataXml = {4};\n" );
    body.append( "\n" );
    body.append( "  if( additionalDataXml != null )\n" );
    body.append( "  {\n" );
    body.append( "    // Get the tag names that identify the value and label elements\n" );
    body.append( "    // in the source data XML.\n" );
    body.append( "    final String valueTagName = {1}(webAppAccess);\n" );
    body.append( "    final String labelTagName = {2}(webAppAccess);\n" );
    body.append( "    final String parentTagName = {3}(webAppAccess);\n" );
    body.append( "\n" );
    body.append( "    // Find the first original value/label pair in the table.\n" );
    // Captured once before the loop, so every front insertion goes before the same original pair.
    // Additional pairs A, B with originals X, Y therefore give A, B, X, Y, keeping the additional
    // data in its input order.
    body.append( "    final IXml firstOriginalPair = lookupTable.getFirstChildElement();\n" );
    body.append( "\n" );
    body.append( "    for( Iterator children = additionalDataXml.getChildren().iterator(); children.hasNext(); )\n" );
    body.append( "    {\n" );
    body.append( "      final IXml child = (IXml) children.next();\n" );
    body.append( "      final String value = child.getText( valueTagName );\n" );
    body.append( "      final String label = child.getText( labelTagName );\n" );
    body.append( "      final String collisionResolution = child.getText( \"CollisionResolution\" );\n" );
    body.append( "      final boolean performOverride = collisionResolution == null || \"UseThisValue\".equals( collisionResolution );\n" );
    body.append( "\n" );
    body.append( "      // Search for the value in the main lookup table.\n" );
    // Pairs are matched by value only, at any depth. A matched pair gets only its label replaced,
    // and only when the override applies.
    body.append( "      final IXml element = LookupTableBuilder.findLookupElement( lookupTable, valueTagName, value );\n" );
    body.append( "      final IXml parent = ( element == null ) ? null : element.getParentElement();\n" );
    body.append( "\n" );
    body.append( "      if( parent == null )\n" );
    body.append( "      {\n" );
    body.append( "        // The value does not exist in the main lookup table so\n" );
    body.append( "        // we will need to merge it and put the new pair either at\n" );
    body.append( "        // the front or back.\n" );
    body.append( "\n" );
    body.append( "        if( {5} )\n" );
    body.append( "        {\n" );
    body.append( "          // Add the new value/label pair at the front of the table\n" );
    body.append( "          // because one was not found in the main lookup table.\n" );
    body.append( "          final IXml newPair = XmlUtil.create( parentTagName );\n" );
    body.append( "          newPair.addChildWithText( valueTagName, value );\n" );
    body.append( "          newPair.addChildWithText( labelTagName, label );\n" );
    body.append( "          lookupTable.insertBefore( newPair, firstOriginalPair );\n" );
    body.append( "        }\n" );
    body.append( "        else\n" );
    body.append( "        {\n" );
    body.append( "          // Add the new value/label pair at the back of the table\n" );
    body.append( "          // because one was not found in the main lookup table.\n" );
    body.append( "          final IXml newPair = lookupTable.addChildElement( parentTagName );\n" );
    body.append( "          newPair.addChildWithText( valueTagName, value );\n" );
    body.append( "          newPair.addChildWithText( labelTagName, label );\n" );
    body.append( "        }\n" );
    body.append( "      }\n" );
    body.append( "      else if( performOverride )\n" );
    body.append( "      {\n" );
    body.append( "        // The value exists in the main lookup table and it is marked\n" );
    body.append( "        // to override any original label, so merge the new value and\n" );
    body.append( "        // label in-place.\n" );
    body.append( "        parent.setText( labelTagName, label );\n" );
    body.append( "      }\n" );
    body.append( "    }\n" );
    body.append( "  }\n" );
    body.append( "\n" );
    body.append( "  return lookupTable;\n" );
    body.append( "}\n" );
        
    method.setBody( format( body.toString(), bodyParameters ) );
    
    return lookupMethodName;
  }

  
  /**
   * The method that extracts data from a Lookup Table which uses an element
   * name as the key for the lookup with the label as content, and returns it
   * in the value/label convention of using the "Value" field to hold the key
   * and the "Label" field to hold the label.
   * <p>
   * @param webApp The WebApp.
   * @param builderName The name of the lookup table builder that is being created.
   * @param getValueTagNameMethod The name of the method that gets the value tag name.
   * @param getLabelTagNameMethod The name of the method that gets the label tag name.
   * @param getParentTagNameMethod The name of the method that gets the parent tag name.
   * @param getMainDataMethod The method that retrieves the main lookup table data.
   * @param valueSetRef An optional reference to the set of values that should
   *   be translated.
   * @return The name of the method that will be generated.
   */
  protected String generateLookupTableTranslateMethod( final WebApp webApp,
                                                 final String builderName,
                                                 final String getValueTagNameMethod,
                                                 final String getLabelTagNameMethod,
                                                 final String getParentTagNameMethod,
                                                 final String getMainDataMethod,
                                                 final String valueSetRef            )
  {
    final String[] bodyParameters = new String[]
     {
      getMainDataMethod,
      getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod,
      valueSetRef
     };
        
    final String translateMethodName = builderName + SUFFIX_Translate;
    final Method  method          = webApp.addMethod( translateMethodName );
    final StringBuffer body       = new StringBuffer();

    method.setHidden( true );
    method.addImport( "com.valvatia.util.IXml" );   
    method.addImport( "com.valvatia.util.XmlUtil" );
    if (valueSetRef != null)
        method.addImport("com.valvatia.methods.CollectionUtil");
    
    method.setReturnType( "IXml" );
    
    body.append( "{\n" );
    body.append( "  // Fetch the content of the main lookup table.  \n" );
    body.append( "  IXml lookupTable = (IXml) webAppAccess.callMethod( \"{0}\" );\n" );
    // Unlike GetLookupTable, a missing main table gives null here rather than an empty table.
    body.append( "  if (lookupTable == null) return null;\n" );
    body.append( "  // Translate to normalized format\n" );
    body.append( "\n" );
    body.append( "  final String valueTagName = {1}(webAppAccess);\n" );
    body.append( "  final String labelTagName = {2}(webAppAccess);\n" );
    body.append( "  final String parentTagName = {3}(webAppAccess);\n" );
    body.append( "  final IXml translatedTable = XmlUtil.create( \"top\");\n" );
    body.append( "\n" );
    // Both branches must open a loop body that declares value and label, because the shared
    // pair-writing code and closing brace follow.
    if (valueSetRef == null)
    {
        body.append( "  for( Iterator children = lookupTable.getChildren().iterator(); children.hasNext(); )\n" );
        body.append( "  {\n" );
        body.append( "     final IXml child = (IXml) children.next();\n" );
        body.append( "     final String value = child.getName();\n" );
        body.append( "     final String label = child.getText();\n" );
    }
    else 
    {
        // Placeholder {4} appears only in this branch, so a null valueSetRef is never substituted.
        body.append( "  Iterator values = CollectionUtil.getIterator({4});\n" );
        body.append( "  while( values.hasNext() )\n" );
        body.append( "  {\n" );
        body.append( "     String value = null;\n" );
        body.append( "     Object vRef = values.next();\n" );
        // Each element of the value set may be a String or an IXml whose text is the key. Any
        // other type leaves value null.
        body.append( "     if (vRef instanceof String)  value = (String)vRef;\n" );
        body.append( "     else if (vRef instanceof IXml)  value = ((IXml)vRef).getText();\n" );
        body.append( "     final String label = lookupTable.getText(value);\n" );   
    }
    body.append( "     final IXml newPair = translatedTable.addChildElement( parentTagName );\n" );
    body.append( "     newPair.addChildWithText( valueTagName, value );\n" );
    body.append( "     newPair.addChildWithText( labelTagName, label );\n" );
    body.append( "  }\n" );
    body.append( "\n" );
    body.append( "  return translatedTable;\n" );
    body.append( "}\n" );
        
    method.setBody( format( body.toString(), bodyParameters ) );
    
    return translateMethodName;
  }
  

  /**
   * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(
   *     com.valvatia.generation.GenContext,
   *     com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall,
   *     com.valvatia.generation.BuilderInputs)
   */
  @Override
  public void doBuilderCall( final GenContext genContext, final WebApp webApp, 
                             final BuilderCall builderCall,
                             final BuilderInputs builderInputs )
  {
    final String builderName = StringUtil.normalize( builderInputs.getString( "Name", null ) );
    final String variableType = StringUtil.normalize( builderInputs.getString( "VariableType", 
        "ValueTagLabelTag" ));
    final boolean isResourceType = "ResourceBundle".equalsIgnoreCase( 
        variableType );
    final String filterMode = builderInputs.getString("LabelValueFilterMode", "None");
    String filterMethodName = null;
    // A filter is only set up for non-resource tables that have a filter mode other than None and
    // different label and value tag inputs. It is applied only through the XML resolver methods.
    if (!isResourceType && !"None".equals(filterMode) && !labelEqualsValue(builderInputs)) filterMethodName = 
        StringUtil.strcat(builderName, "FilterXml");
    // An invalid builder name ends the call before any artifact is generated, because every
    // generated name is built from it.
    if (!StringUtil.isJavaIdentifier( builderName ))
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
          StringUtil.printf( Messages.getString(
              "LookupTableBuilder.The_builder_name___243" ), builderName ) ); //$NON-NLS-1$
      return;
    }
    
    final String dataType = StringUtil.normalize( builderInputs.getString( "DataType", null ) );
    String getMainDataMethod = null;      
    //--------------------------------------------
    // Deal with the Sql Data Source type.
    //--------------------------------------------
    if( "DatabaseQuery".equalsIgnoreCase( dataType ) )
    {
      final String sqlDataSource = StringUtil.normalize( builderInputs.getString( "SqlDataSource", null ) );
      final String sqlStatement  = StringUtil.normalize( builderInputs.getString( "SqlStatement",  null ) );
      
      if( sqlDataSource == null )
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "LookupTableBuilder.The___SQL_DataSource___input_is_missing_249" ) );
      else if( sqlStatement == null )
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "LookupTableBuilder.The___SQL_Statement___input_is_missing_250" ) );
      else
      {
        final String sqlCallBuilderName = builderName + "SqlCall";
        final String concurrency        = StringUtil.normalize( builderInputs.getString( "Concurrency",    null ) );
        final String scrollType         = StringUtil.normalize( builderInputs.getString( "ScrollType",     null ) );        
                
        // Invoke the SQL Call builder.
        final SqlCall sqlCallBuilder = new SqlCall(builderCall, genContext);        
        sqlCallBuilder.setName( sqlCallBuilderName );
        sqlCallBuilder.setSqlDataSource( sqlDataSource );
        sqlCallBuilder.setSqlStatement( sqlStatement );
        sqlCallBuilder.setParameterBinding( "Manual" );
        sqlCallBuilder.setConcurrency( concurrency );
        sqlCallBuilder.setScrollType( scrollType );
        sqlCallBuilder.setTransformResult( "CompleteXmlDocument" );
        sqlCallBuilder.setSchemaGeneration( "OmitGenerationStep" );
        sqlCallBuilder.invokeBuilder();
        
        // Get the resolver method name from the SQL Call builder.
        getMainDataMethod = SqlBuilderComm.getExportedInputText( webApp, sqlCallBuilderName, "InvokeMethodName" );
            
        //--------------------------------
        // Add this to the Domain Model.
        //--------------------------------
        // Add this GenElement to the domain model as a child
        // of the GenElement of the WebApp itself.
        if (genContext.isDesignTime())
        {
          final String msg = StringUtil.printf(
              Messages.getString("LookupTableBuilder.0"), builderName, sqlDataSource, sqlStatement); //$NON-NLS-1$
          WebAppImplDesignTime webAppImplDesignTime = (WebAppImplDesignTime)webApp;
          GenElement webAppGenElement = webAppImplDesignTime.getGenElement();
          webAppGenElement.addChildDomainObject("Lookup Table", builderName, builderCall,
                  builderCall.getBuilderCallID(), msg );
        }
      }
    }
    //--------------------------------------------
    // Deal with the XML Data input type.
    //--------------------------------------------
    else if( "XmlData".equalsIgnoreCase(dataType ) )
    {
      // Generate the resolver method.
      final String xmlData = StringUtil.normalize( builderInputs.getString( "XmlData", null ) );
      
      if( xmlData == null )
      {
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
                                Messages.getString( "LookupTableBuilder.The___XML_Data___input_cannot_be_blank_or_null._4" ));
      }
      else
      {
        // The XmlData and NewXmlData paths share this method name, and only one of them runs per
        // call.
        getMainDataMethod = builderName + "GetXmlData";
        generateXmlResolverMethod( webApp, builderName, getMainDataMethod, filterMethodName, xmlData, null );
        
        if (genContext.isDesignTime())
          createMetaData(webApp, builderCall, builderName, xmlData);
      }
    }

    //--------------------------------------------
    // Deal with the New XML Data input type.
    //--------------------------------------------
    else if( "NewXmlData".equalsIgnoreCase(dataType ) )
    {
      // Get the new XML data.
      final Object newXmlData = builderInputs.getObject( "NewXmlData", null );
      
      if( newXmlData == null )
      {
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
                                Messages.getString( "LookupTableBuilder.The___New_XML_Data___input_is_blank_or_null._5" ) );
      }
      else
      {
        // Setup a variable for the data.
        final String newXmlDataVariableName = builderName + "XmlData";
        final Variable newXmlDataVariable = webApp.addVariable( newXmlDataVariableName, "XMLData" );
        
        newXmlDataVariable.setPersistFlag( Variable.PERSIST_READONLY );
        newXmlDataVariable.setVisibility(  WebAppObject.SOMETIMES_VISIBLE  );
        newXmlDataVariable.setValue(       newXmlData );
      
        // Generate the resolver method.  Reference the variable that was created
        // rather than the builder input directly.
        getMainDataMethod = builderName + "GetXmlData";        
        // This literal must keep the VARIABLES_PREFIX form, because createMetaData uses startsWith
        // on it to find the variable.
        final String xmlData = "${Variables/" + newXmlDataVariableName + "}";
        
        generateXmlResolverMethod( webApp, builderName, getMainDataMethod, filterMethodName, xmlData, null );
        
        if (genContext.isDesignTime())
          createMetaData(webApp, builderCall, builderName, xmlData);
      }
    }
    
    //--------------------------------------------
    // Deal with the DataService input type.
    //--------------------------------------------
    else if( "DataServiceData".equalsIgnoreCase(dataType ) )
    {
      // Generate the resolver method.
      String dataServiceData = StringUtil.normalize( builderInputs.getString( "DataServiceData", null ) );
      
      if( dataServiceData == null )
      {
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR,
                                Messages.getString( "LookupTableBuilder.The___DataService_input_must_be_specified._303" ));
      }
      else if (!DataServiceUtils.isDataService(dataServiceData))
      {
        final String pattern = Messages.getString( "LookupTableBuilder.The___DataService_input_value._302" );
        final Object[] arguments = { dataServiceData };
        final String message = MessageFormat.format(pattern, arguments); //$NON-NLS-1$      
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
      }
      else
      {        
        final ServiceOperation dataServiceDataOperation = DataServiceUtils
              .getServiceOperation( webApp, dataServiceData );

        getMainDataMethod = builderName + "GetXmlData";
        if (dataServiceDataOperation != null)
        {
          // When the operation has exactly one output variable, the resolver calls the operation
          // and then reads that variable. With no output variables, both expressions are this same
          // method call and the operation runs once.
          String xmlDataMethod = "${MethodCall/" + dataServiceDataOperation.getExecutionMethodName() + "}";
          String xmlDataSource = getXmlSourceExpression(builderCall, dataServiceDataOperation); 
          generateXmlResolverMethod( webApp, builderName, getMainDataMethod, filterMethodName,
                                     xmlDataSource, xmlDataMethod );
          if (genContext.isDesignTime())
          {
            String msg = StringUtil.printf( 
                  Messages.getString("LookupTableBuilder.3"), builderName, dataServiceData);
            GenElement webAppGenElement = WebAppUtil.getWebAppGenElement(webApp);
            GenElement myGenElement = webAppGenElement.addChildDomainObject("Lookup Table", builderName, builderCall,
                builderCall.getBuilderCallID(), msg ); 
            DataService ds = webApp.getDataService(
                DataServiceUtils.getDataServiceName(dataServiceData));
            GenElement serviceGenElement = WebAppUtil.findGenElementFor(webApp, ds);
            myGenElement.addAssociation(serviceGenElement, builderCall.getBuilderCallID(),
                "reliesOn", null, 1); //$NON-NLS-1$
          }
        }
        else 
        {
          final String pattern = Messages.getString( "LookupTableBuilder.The___DataService_Operation_NotFound._301" );
          final Object[] arguments = { dataServiceData };
          final String message = MessageFormat.format(pattern, arguments); //$NON-NLS-1$      
          builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
        }
      } 
    }
    //--------------------------------------------
    // Gather the remaining information and generate
    // the rest of the methods.
    //--------------------------------------------
    if( getMainDataMethod != null )
    {
      // Reached only when a data source produced a main data method. An unrecognized DataType, or
      // any missing input above, leaves it null and nothing more is generated.
      String valueTagName             = StringUtil.normalize( builderInputs.getString( "ValueElementName",       null ) );
      String labelTagName             = StringUtil.normalize( builderInputs.getString( "LabelElementName",       null ) );
      final String refreshInterval    = StringUtil.normalize( builderInputs.getString( "RefreshInterval",        null ) );
      final String getDataFrom        = StringUtil.normalize( builderInputs.getString( "GetDataFrom",            "BuilderInput" ) );
      IXml        additionalLabelsValues = builderInputs.getXml(    "AdditionalLabelsValues",   null );
      final boolean addBlankSelection = builderInputs.getBoolean(  "AddBlankSelection",        false );
      String additionalXmlData        = StringUtil.normalize( builderInputs.getString( "AdditionalXmlData",      null ) );
      final String tablePosition      = StringUtil.normalize( builderInputs.getString( "TablePosition",          "InFront" ) );
      final String parentTagName      = StringUtil.normalize( builderInputs.getString( "ParentElementName",      "UserAddition" ) );
      final boolean isLabelEqualToValue = labelEqualsValue(builderInputs);
      String valueSetRef = StringUtil.normalize(builderInputs.getString("ValueSet", null));
      if (valueSetRef != null)
      {
        if (isIndirect(valueSetRef))
          valueSetRef = webApp.generateIndirectReference(valueSetRef, "Object");
        else 
          valueSetRef = StringUtil.strcat("\"", valueSetRef, "\"");
      }
      if (isResourceType)
      {
        // Resource-type tables fall back to Value and Label tags, because the Translate method
        // writes pairs with these names.
        if (valueTagName == null)
          valueTagName = "Value";
        if (labelTagName == null)
          labelTagName = "Label";
      }
      else if (isLabelEqualToValue)
      {
        // Label and value inputs that are equal get a distinct value tag, so the two tags differ.
        // Example: label tag Name gives value tag Name_ValueForLookupTable. Resource types keep
        // their own defaults instead.
        valueTagName = labelTagName + "_ValueForLookupTable";
      }
      
      
      
      // If the value and label tags were specified, then they must both be valid
      // unless they are indirect.  Normalized first, so we can reference this below.
      if( isIndirect( valueTagName ) == false && StringUtil.isJavaIdentifier( valueTagName ) == false )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString( "LookupTableBuilder.The___Value_Tag___must_be_a_valid_Java_identifier._271" ));
      if( isIndirect( labelTagName ) == false && StringUtil.isJavaIdentifier( labelTagName ) == false )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString( "LookupTableBuilder.The___Label_Tag___must_be_a_valid_Java_identifier._272" ));
      if( isIndirect( parentTagName ) == false && StringUtil.isJavaIdentifier( parentTagName ) == false )
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString( "LookupTableBuilder.The___Parent_Tag___must_be_a_valid_Java_identifier._273" ));
      
      // Do some more checking depending on the type.
      if( "XmlData".equals( getDataFrom ) && additionalXmlData == null )        
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString( "LookupTableBuilder.The___Additional_XML_Data___input_must_be_specified_9" ));
      
      // If blank selection should be added, then set it up.
      if( addBlankSelection )
      {
        // The blank pair is appended after any user pairs and uses UseOriginalValue, so an
        // existing blank entry in the main table keeps its label. It only takes effect when
        // GetDataFrom is BuilderInput, since that is the only path that reads
        // additionalLabelsValues.
        if( additionalLabelsValues == null )
          additionalLabelsValues = XmlUtil.create( "top" );        
          
        final IXml node = additionalLabelsValues.addChildElement( "Columns" );
        
        node.addChildWithText( "Value", "" );
        node.addChildWithText( "Label", "" );
        node.addChildWithText( "CollisionResolution", "UseOriginalValue" );
      }
      
      // Hook up the cache control builder if a refresh interval was given.
      if( refreshInterval != null )
      {
        final String cacheControlBuilderName = builderName + "CacheControl";
        final CacheControl cacheControlBuilder = new CacheControl(builderCall, genContext);
        
        cacheControlBuilder.setName( cacheControlBuilderName );
        cacheControlBuilder.setActionToCache( getMainDataMethod );
        cacheControlBuilder.setTimeOut( refreshInterval );
        cacheControlBuilder.invokeBuilder();
      }
      
      // Generate the methods to get the value and label elements.
      final String getValueTagNameMethod = generateGetElementNameMethod( webApp, builderName,
                                                                         SUFFIX_GetValueTagName, "Value Tag",
                                                                         valueTagName );
      final String getLabelTagNameMethod = generateGetElementNameMethod( webApp, builderName,
                                                                         SUFFIX_GetLabelTagName, "Label Tag",
                                                                         labelTagName );
      final String getParentTagNameMethod = generateGetElementNameMethod( webApp, builderName,
                                                                          SUFFIX_GetParentTagName, "Parent Tag",
                                                                          parentTagName );
      
      // If the additional data comes from the builder inputs then generate
      // the additional data artifacts.
      if( "BuilderInput".equals( getDataFrom ) )
        additionalXmlData = generateAdditionalDataArtifacts( webApp, builderName, getValueTagNameMethod,
                                                             getLabelTagNameMethod, getParentTagNameMethod,
                                                             additionalLabelsValues );
      
      // Generate the lookup methods for label to value and value to label.
      generateLookupMethod( webApp, builderName, false, getValueTagNameMethod, getLabelTagNameMethod,
                            getMainDataMethod, additionalXmlData, isResourceType, isLabelEqualToValue);
      generateLookupMethod( webApp, builderName, true, getValueTagNameMethod, getLabelTagNameMethod,
          getMainDataMethod, additionalXmlData, isResourceType, isLabelEqualToValue);
      
      // Generate the methods to merge and return the lookup.
      if (isResourceType)
      {
        // This reassignment has to come after both lookup methods are generated. They read the raw
        // resource-style table, where the element name is the key, while GetLookupTable below is
        // handed the Translate method and so merges into normalized value/label pairs.
        getMainDataMethod = generateLookupTableTranslateMethod(webApp, builderName, getValueTagNameMethod, getLabelTagNameMethod, getParentTagNameMethod, 
            getMainDataMethod, valueSetRef);
        if( refreshInterval != null )
        {
          // A distinct name keeps this second cache, on the Translate method, from colliding with
          // the first one on the main data method.
          final String cacheControlBuilderName = builderName + "CacheControl2";
          final CacheControl cacheControlBuilder = new CacheControl(builderCall, genContext);
          
          cacheControlBuilder.setName( cacheControlBuilderName );
          cacheControlBuilder.setActionToCache( getMainDataMethod );
          cacheControlBuilder.setTimeOut( refreshInterval );
          cacheControlBuilder.invokeBuilder();
        }        
      }
      else 
      {
        generateFilterMethod(webApp, builderName, getValueTagNameMethod, getLabelTagNameMethod, 
            filterMethodName, filterMode);
      }  
      // Finally generate the method used to get the lookup table.
      generateGetLookupTableMethod( webApp, builderName, getValueTagNameMethod, getLabelTagNameMethod,
                                    getParentTagNameMethod, getMainDataMethod, additionalXmlData,
                                    "InFront".equals( tablePosition ) );
    }
  }

  
  private void createMetaData(final WebApp webApp, final BuilderCall builderCall,
      final String builderName, final String xmlData)
  {
    GenElement webAppGenElement = WebAppUtil.getWebAppGenElement(webApp);
    GenElement myGE = null;
    // Only variable references get a reliesOn association. Every other source falls through to the
    // generic entry below.
    if (xmlData.startsWith(VARIABLES_PREFIX)) 
    {
      String varName = WebAppUtil.extractVariableName(xmlData);
      if (varName != null)
      { 
        Variable var = webApp.getVariable(varName);
        if (var != null)
        { 
          Object varValue = var.getValue();
          // A variable with no value is shown as an empty string in the message.
          String value = "";
          if (varValue != null)
          {
            if (varValue instanceof IXml)
              value = XmlUtil.prettyPrint((IXml)varValue);
            else
              value = varValue.toString();                
          }       
          final String msg = StringUtil.printf(
                Messages.getString("LookupTableBuilder.1"), builderName, varName, value);
          myGE = webAppGenElement.addChildDomainObject("Lookup Table", builderName, builderCall,
              builderCall.getBuilderCallID(), msg );
          WebAppUtil.addAssociation(myGE, var, builderCall.getBuilderCallID(), "reliesOn", null,
              WebAppUtil.ASSODIR_SOURCE);
        }
      }
    }
    if (myGE == null)
    {
      final String msg = StringUtil.printf(
          Messages.getString("LookupTableBuilder.2"), builderName);
      myGE = webAppGenElement.addChildDomainObject("Lookup Table", builderName, builderCall,
          builderCall.getBuilderCallID(), msg );
    }    
  }

  private boolean labelEqualsValue(final BuilderInputs builderInputs)
  {
    // The raw inputs are compared, not the normalized ones used elsewhere.
    String label = builderInputs.getString( "LabelElementName", null );
    String value = builderInputs.getString( "ValueElementName", null );
    return StringUtil.equals(label, value);
  }

  
  protected void generateFilterMethod(final WebApp webApp, 
                       final String builderName, final String getValueTagNameMethod, 
                       final String getLabelTagNameMethod, final String filterMethodName,
                       final String filterMode)
  {
    // No filter method is generated when no filter name was set up.
    if (StringUtil.isEmpty(filterMethodName)) return;
    Method filterMethod = webApp.addMethod(filterMethodName);
    filterMethod.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
    StringBuffer body = new StringBuffer("{\n");
    body.append( "  String labelTag = ").append(getLabelTagNameMethod).append("(webAppAccess);\n");
    body.append( "  String valueTag = ").append(getValueTagNameMethod).append("(webAppAccess);\n");
    body.append( "  if (StringUtil.isEmpty(labelTag) || StringUtil.isEmpty(valueTag))\n");
    body.append( "    return data;\n"); // no usable tag names, so leave the data unchanged
    // Rows are removed from a clone, so the caller's XML is left unchanged.
    body.append( "  data = data.cloneElement();\n");   
    body.append( "  java.util.List rows = data.getChildren();\n");
    body.append( "  for (int i = 0; i < rows.size(); i++)\n" );
    body.append( "  {\n");
    body.append( "    IXml row = (IXml)rows.get(i);\n");
    body.append( "    if (row.findElement(valueTag) == null || row.findElement(labelTag) == null)\n");
    body.append( "        data.removeChildElement(row);\n");
    body.append( "  }");
    body.append( "  return data;\n}" );
    filterMethod.setBody(body.toString());
    filterMethod.addArgument("data", "IXml");
    filterMethod.setReturnType("IXml");
    filterMethod.addImport("com.valvatia.util.StringUtil");
  }

  public static List<String> findLookupTables(final WebApp webapp)
  {
    List<String> result = new ArrayList<String>();
    // A null WebApp gives an empty list. Otherwise there is one entry per tagged method.
    if (webapp == null) return result;
    
    Iterator methods = webapp.getMethods();
    while (methods.hasNext())
    {
      Method method = (Method)methods.next();
      String tag = (String)method.getProperty(LOOKUP_TABLE_TAG);
      if (tag != null) result.add(tag);
    }
    return result;
  }

  /**
   * Determines the xml source expression. If a variable contains the xml output 
   * of the service operation call, then that variable will be returned.
   * Otherwise the direct method execution expression is returned.
   */
  protected String getXmlSourceExpression(final BuilderCall builderCall, 
      final ServiceOperation operation)
  {
    String expression = "${MethodCall/" + operation.getExecutionMethodName() + "}";
    
    List<String> outputVariables = new ArrayList<String>();
    Iterator<ServiceParameter> i = operation.getParameters();
    while (i.hasNext())
    {
      ServiceParameter parameter = i.next();
      int direction = parameter.getDirection();
      // Only parameters with direction 1 or 2 are collected as outputs.
      if (direction != 1 && direction != 2)
          continue;
      outputVariables.add(parameter.getVariableName());
    }
    // No outputs gives a warning and keeps the direct method call. One output uses that variable.
    // Several outputs give a warning and use the first one, so output variables A and B yield
    // ${Variables/A}.
    if (outputVariables.size() == 0)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, 
          Messages.getString("LookupTableBuilder.4")); //$NON-NLS-1$
    }
    else if (outputVariables.size() == 1)
    {
      expression = "${Variables/" + outputVariables.get(0) + "}";
    }
    else if (outputVariables.size() > 1)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, 
          Messages.getString("LookupTableBuilder.5")); //$NON-NLS-1$
      expression = "${Variables/" + outputVariables.get(0) + "}";
    }
    return expression;
  }

  
}

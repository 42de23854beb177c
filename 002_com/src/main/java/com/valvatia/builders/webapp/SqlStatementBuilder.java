/*
 * Generates, at build time, the web application code that backs one SQL statement: two hidden
 * methods, a linked helper variable, optional input variables with a schema, and an optional
 * create event. doBuilderCall reads the builder inputs, upgrades legacy values, validates them and
 * chooses how input parameters are bound. It then writes a method that creates the helper and a
 * refresh method whose body the static generate*Calls methods assemble in a fixed order. The
 * automatic binding modes derive a parameter list from the ? markers of the statement and then
 * create variables for the references in that list. Only the name check and the dynamic-reference
 * check stop generation; other failed checks add a message to the BuilderCall and generation goes
 * on.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.SchemaGenerator;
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
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds through doBuilderCall. Its only instance state is the indirRefPattern string; the schema
 * flag is static and set once when the class is loaded.
 */
public class SqlStatementBuilder implements WebAppBuilder {
	/**
	 * If true, create the input schemas with xsd:type's.
	 * If false, use the SchemaGenerator builder to generate
	 * the input schema.
	 */
	private static final boolean createSchemaWithTypes = BSConfig.getPropertyBoolean("valvatia.builders.webapp.sql.createInputSchemasWithTypes", true);
    
    /**
     * Concrete helper type: the generated create method instantiates it, and the generated refresh
     * method takes it as its argument type.
     */
    public static final String helperClass = "com.valvatia.builders.webapp.methods.SqlStatementHelper";
    /**
     * Declared type of the linked variable that doBuilderCall adds under the builder's own name.
     */
    public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlStatement";
    
    /**
     * Used as both the declaration name and the event name of the EventDeclaration made in
     * doBuilderCall.
     */
    public static final String eventName = "SqlStatementBuilderEvent";
    /**
     * doBuilderCall looks this method up on the web app and declares the event only when it is
     * absent, so the first builder with FireCreateEvents declares it for all of them.
     */
    public static final String eventFireMethod = "fireTargetedSqlStatementBuilderEvent";
    
    public static final String createEventSubtypeName = "Create";
    
    /**
     * With matches() and DOTALL, this accepts any whole text that contains "${Variables" followed
     * by at least one more character. The leading group allows text before it, and ^ allows the
     * reference to sit at the very start.
     */
    public final String indirRefPattern = "((.+?)|(^))\\$\\{Variables(.+?)";

    /**
     * Flattens the statement to one line and escapes double quotes before tokenizing. Every
     * whitespace character becomes a space. A backslash is kept together with the next character,
     * which turns into a space if it is whitespace and is otherwise kept as is, so an existing \"
     * is not escaped twice. Example: a, tab, "b" gives a \"b\". Null input returns null.
     */
    protected static String convertWhitespace( String sqlStatement ) {
        if ( sqlStatement == null ) return null;
        
        final StringBuffer buffer = new StringBuffer();
        
        for ( int i = 0, length = sqlStatement.length(); i < length; i++ ) {
            char c = sqlStatement.charAt( i );
            if ( Character.isWhitespace( c ) ) {
                buffer.append( ' ' );
            } else if ( c == '\\' && (i + 1) < length ) {
                // Pre-increment consumes the escaped character so the loop does not visit it
                // again.
                char escapedChar = sqlStatement.charAt( ++i );
                buffer.append( '\\' );
                buffer.append( Character.isWhitespace( escapedChar ) ? ' ' : escapedChar );
            } else if ( c == '"' ) {
            	buffer.append( "\\\"" );
            } else {
                buffer.append( c );
            }
        }
        
        return buffer.toString();
    }
    
    /**
     * Counts JDBC ? markers that lie outside single-quoted literals, with a three-state scan.
     * State 0 is outside a literal, state 1 is inside one, and state 2 has just seen a quote while
     * inside. From state 2, a second quote is a doubled quote and returns to state 1; anything
     * else ends the literal. Example: WHERE a = ? AND b = 'it''s?' counts 1. A null statement
     * counts 0.
     */
    public static int countParameters( String sqlStatement ) {
        if ( sqlStatement == null ) return 0;
        
        int numberOfParameters = 0;
        
        for ( int i = 0, length = sqlStatement.length(), state = 0; i < length; i++ ) {
            char c = sqlStatement.charAt( i );
            
            switch ( state ) {
                case 0:
                    if ( c == '\'' ) {
                        state = 1;
                    } else if ( c == '?' ) {
                        state = 0;
                        ++numberOfParameters;
                    } else {
                        state = 0;
                    }
                    break;
                case 1:
                    if ( c == '\'' ) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                    break;
                // A quote right after a quote inside a literal is the escaped '' form, so the scan
                // stays in the literal.
                case 2:
                    if ( c == '\'' ) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                    break;
            }
        }
        
        return numberOfParameters;
    }    
        
    /**
     * Counts the distinct, non-blank Positions used by the Input and Output Parameters.
     * @param inputParameters the Input Parameters, may be null
     * @param outputParameters the Output Parameters, may be null
     * @return the number of distinct positions
     */
    protected static int countParameters( IXml inputParameters, IXml outputParameters ) {
        // Positions are compared as raw strings, so an input and an output parameter that share
        // position "2" count once, while "2" and "02" count twice.
        final HashSet positionSet = new HashSet();
        
        if ( inputParameters != null ) {
            final java.util.List parameterList = inputParameters.getChildren();
            for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
                final IXml parameter = (IXml) i.next();
                
                // Blank positions are dropped, so rows left empty in the input table do not add to
                // the count.
                final String position = suppressBlankString( parameter.getText( "Position" ) );
                if ( position != null ) {
                    positionSet.add ( position );
                }
            }
        }
        
        if ( outputParameters != null ) {
            final java.util.List parameterList = outputParameters.getChildren();
            for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
                final IXml parameter = (IXml) i.next();
                
                final String position = suppressBlankString( parameter.getText( "Position" ) );
                if ( position != null ) {
                    positionSet.add ( position );
                }
            }
        }
        
        return positionSet.size();
    }
    
    /**
     * Emits the setSqlStatement call of the refresh method. The flattened statement is split by
     * SqlUtilities.tokenizeSql, and each token becomes one argument expression produced by
     * generateIndirectReference with type String. One token is passed directly. Several tokens are
     * joined at run time in a StringBuffer declared in the generated code. With no tokens, the
     * generated code passes null and an error is recorded.
     */
    protected static void generateStatementCalls(
        StringBuffer methodBody,
        String sqlStatement,
        WebApp webApp,
        BuilderCall builderCall ) {
        final java.util.List tokenList = SqlUtilities.tokenizeSql( convertWhitespace( sqlStatement ) );
        if ( tokenList.size() == 0 ) {
            methodBody.append( "  " ).append( "helper.setSqlStatement" ).append( "( " ).append( "null" ).append( " );" ).append( '\n' );
            builderCall.addMessage(
                BuilderCall.SEVERITY_ERROR,
                Messages.getString(
                    "SqlStatementBuilder.The___SQL_Statement___input_is_NULL_or_empty_11" ) );
        } else if ( tokenList.size() == 1 ) {
            final String token = (String) tokenList.get( 0 );
            methodBody.append( "  " ).append( "helper.setSqlStatement" ).append( "( " )
                .append( webApp.generateIndirectReference( token, "String" ) ).append( " );" ).append( '\n' );
        } else {
            // The generated local is named statement; it is declared only in this branch, so no
            // other generated line may rely on it.
            methodBody.append( "  " ).append( "final StringBuffer statement = new StringBuffer();" ).append( '\n' );
            for ( java.util.Iterator i = tokenList.iterator(); i.hasNext(); ) {
                final String token = (String) i.next();
                methodBody.append( "  " ).append( "statement.append" ).append( "( " )
                    .append( webApp.generateIndirectReference( token, "String" ) ).append( " );" ).append( '\n' );
            }
            methodBody.append( "  " ).append( "helper.setSqlStatement" ).append( "( statement.toString()" ).append( " );" ).append( '\n' );
        }
    }
    
    /**
     * Appends a helper.addSqlIn call for each configured SQL IN clause.
     */
    protected void generateSqlInClauseCalls(
            StringBuffer methodBody,
            IXml sqlInClausesIXml,
            String valuesDelim,
            WebApp webApp,
            BuilderCall builderCall ) {
        if ( sqlInClausesIXml == null ) return;
        final java.util.List sqlInClauses = sqlInClausesIXml.getChildren();
        for ( java.util.Iterator i = sqlInClauses.iterator(); i.hasNext(); ) {
        	final IXml inClause = (IXml) i.next();
            String connector = inClause.getText( "SqlInClause/Connector" );
            String columnName = inClause.getText( "SqlInClause/ColumnName" );
            String values = inClause.getText( "SqlInClause/Values" );
            
            // Blank texts become null so the checks below treat them the same as absent inputs.
            if ( connector != null && connector.trim().length() == 0 ) {
            	connector = null;
            }
            if ( columnName != null && columnName.trim().length() == 0 ) {
            	columnName = null;
            }
            if ( values != null && values.trim().length() == 0 ) {
            	values = null;
            }
            // A connector is required only when another clause follows, because it joins this
            // clause to the next; the last clause may leave it empty.
            if ( i.hasNext() && connector == null) {
            	builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
            			Messages.getString("SqlStatementBuilder.SqlInEmptyConnector"));
            }
            if ( columnName == null) {
            	builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
            			Messages.getString("SqlStatementBuilder.SqlInEmptyColumnName"));
            }
            if ( values == null) {
            	builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
            			Messages.getString("SqlStatementBuilder.SqlInEmptyValues"));
            }
            
            methodBody.append( "  " ).append( "helper.addSqlIn" ).append( "( " )
            .append( webApp.generateIndirectReference( connector, "String" ) ).append( ", ")
            .append( webApp.generateIndirectReference( columnName, "String" ) ).append( ", ")
            .append( webApp.generateIndirectReference( values, "Object" ) ) .append( ", ")
            .append( webApp.generateIndirectReference( valuesDelim, "String" ) ) .append( " );" )
            .append( '\n' );
        }
    }
    
    /**
     * Emits one helper.addInputParameter call per row of the parameter table. Blank fields are
     * normalized to null, and a row whose four fields are all empty is skipped as an unused table
     * line. Missing fields add errors, yet the call is still written. The type cast and sample
     * data go into the generated code as quoted literals, while position and value pass through
     * generateIndirectReference.
     */
    protected static void generateInputParameterCalls(
        StringBuffer methodBody,
        IXml inputParameters,
        WebApp webApp,
        BuilderCall builderCall ) {
        
        if ( inputParameters == null ) return;
        final java.util.List parameterList = inputParameters.getChildren();
        for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
            final IXml parameter = (IXml) i.next();
            
            String position = parameter.getText( "Position" );
            String typeCast = parameter.getText( "TypeCast" );
            String value = parameter.getText( "Value" );
            String sampleData = parameter.getText( "SampleData" );
            
            if ( position != null && position.trim().length() == 0 ) position = null;
            if ( typeCast != null && typeCast.trim().length() == 0 ) typeCast = null;
            if ( value != null && value.trim().length() == 0 ) value = null;
            if ( sampleData != null && sampleData.trim().length() == 0 ) sampleData = null;
            
            if ( position == null && typeCast == null && value == null && sampleData == null ) continue;
            if ( position == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Position___input_is_missing_for_an___Input_Parameter__26" ) );
            }
            if ( typeCast == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Type_Cast___input_is_missing_for_an___Input_Parameter__27" ) );
            }
            // A Custom type cast needs a value to bind with, so that case reports its own message.
            if ( "Custom".equalsIgnoreCase( typeCast ) && value == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.A___Value_or_Set_Method___input_must_be_given_when_the___Type_Cast___is_Custom_29" ) );
            } if ( value == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Value___input_is_missing_for_an___Input_Parameter__30" ) );
            }
            
            methodBody.append( "  " ).append( "helper.addInputParameter( " )
                .append( webApp.generateIndirectReference( position, "Integer" ) )
                .append( ", \"" ).append( typeCast );
            // Only a VARCHAR cast asks for a String-typed reference; every other cast, Automatic
            // and Custom included, asks for Object. Example: TypeCast "varchar" matches because
            // the comparison ignores case.
            final String typeOfIndirect = "VARCHAR".equalsIgnoreCase( typeCast ) ? "String" : "Object";
            methodBody.append( "\", " ).append( webApp.generateIndirectReference( value, typeOfIndirect ) )
            	.append( ", " ).append( "\"" ).append( sampleData ).append( "\"" )
                .append( " );" ).append( '\n' );
        }
    }
    
    /**
     * Same pattern as the input calls for output parameters, but a value is not required. A Custom
     * cast instead needs a cast method. Both method inputs are referenced as Object. doBuilderCall
     * calls this only in Manual binding mode.
     */
    protected static void generateOutputParameterCalls(
        StringBuffer methodBody,
        IXml outputParameters,
        WebApp webApp,
        BuilderCall builderCall ) {
        
        if ( outputParameters == null ) return;
        final java.util.List parameterList = outputParameters.getChildren();
        for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
            final IXml parameter = (IXml) i.next();
            
            String position = parameter.getText( "Position" );
            String typeCast = parameter.getText( "TypeCast" );
            String castMethod = parameter.getText( "CastMethod" );
            String transformMethod = parameter.getText( "TransformMethod" );
            
            if ( position != null && position.trim().length() == 0 ) position = null;
            if ( typeCast != null && typeCast.trim().length() == 0 ) typeCast = null;
            if ( castMethod != null && castMethod.trim().length() == 0 ) castMethod = null;
            if ( transformMethod != null && transformMethod.trim().length() == 0 ) transformMethod = null;
            
            if ( position == null && typeCast == null && castMethod == null && transformMethod == null ) continue;
            if ( position == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Position___input_is_missing_for_an___Output_Parameter__42" ) );
            }
            if ( typeCast == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Type_Cast___input_is_missing_for_an___Output_Parameter__43" ) );
            }
            if ( "Custom".equalsIgnoreCase( typeCast ) && castMethod == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.A___Cast_Method___input_must_be_given_when_the___Type_Cast___is_Custom_45" ) );
            }
            
            methodBody.append( "  " ).append( "helper.addOutputParameter( " )
                .append( webApp.generateIndirectReference( position, "Integer" ) )
                .append( ", \"" ).append( typeCast )
                .append( "\", " ).append( webApp.generateIndirectReference( castMethod, "Object" ) )
                .append( ", " ).append( webApp.generateIndirectReference( transformMethod, "Object" ) )
                .append( " );" ).append( '\n' );
        }
    }
    
    /**
     * When a method name is given, the refresh body calls that web app method with the helper, so
     * the method can work on the helper at refresh time. It has no effect when the name is null,
     * and blank names were already turned into null by the caller.
     */
    protected static void generateDynamicParametersCall(
            StringBuffer methodBody,
            String dynamicParametersMethodName,
            WebApp webApp,
            BuilderCall builderCall ) {
    	if (dynamicParametersMethodName != null) {
    		methodBody.append( "  " ).append( "webAppAccess.callMethod( " );
    		methodBody.append( '"' ).append( dynamicParametersMethodName ).append( '"' );
    		methodBody.append( ", helper" ).append( " );" ).append( '\n' );
    	}
    }
    
    /**
     * Emits helper.addResultSetColumnTransform per row and skips rows with neither field. The
     * column is referenced as Integer and the transform method as Object. A partly filled row
     * records an error but is still emitted.
     */
    protected static void generateResultSetColumnTransformCalls(
        StringBuffer methodBody,
        IXml customTransforms,
        WebApp webApp,
        BuilderCall builderCall ) {
        
        if ( customTransforms == null ) return;
        final java.util.List parameterList = customTransforms.getChildren();
        for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
            final IXml parameter = (IXml) i.next();
            
            String column = parameter.getText( "Column" );
            String transformMethod = parameter.getText( "TransformMethod" );
            
            if ( column != null && column.trim().length() == 0 ) column = null;
            if ( transformMethod != null && transformMethod.trim().length() == 0 ) transformMethod = null;
            
            if ( column == null && transformMethod == null ) continue;
            if ( column == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Column___input_is_missing_for_a___Custom_Transform__57" ) );
            }
            if ( transformMethod == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Transform_Method___input_is_missing_for_a___Custom_Transform__58" ) );
            }
            
            methodBody.append( "  " ).append( "helper.addResultSetColumnTransform( " )
                .append( webApp.generateIndirectReference( column, "Integer" ) )
                .append( ", " ).append( webApp.generateIndirectReference( transformMethod, "Object" ) )
                .append( " );" ).append( '\n' );
        }
    }
    
    /**
     * Convenience overload with no service operation and with web app variables created.
     */
    public static void generateDistinctInputVariables( IXml inputParameters, WebApp webApp, BuilderCall builderCall ) {
    	generateDistinctInputVariables(inputParameters, webApp, builderCall, null);
    }

    /**
     * Adds service-operation wiring, and still creates web app variables.
     */
    public static void generateDistinctInputVariables( IXml inputParameters, WebApp webApp, 
                                                       BuilderCall builderCall, ServiceOperation serviceOperation ) {
    	generateDistinctInputVariables(inputParameters, webApp, builderCall, serviceOperation, true);
    }

    /**
     * Creates one Object variable for each Value of the form ${Variables/name}, dropping the
     * 12-character prefix and the last character. Example: ${Variables/Q_argInput1} gives
     * Q_argInput1. A row missing Position or Value stops the whole loop, so later rows get no
     * variables. When createWebAppVar is false, no variable is made or checked, but service
     * parameters are still added.
     */
    static void generateDistinctInputVariables( IXml inputParameters, WebApp webApp, 
                                                BuilderCall builderCall, ServiceOperation serviceOperation,
                                                boolean createWebAppVar ) {
        if ( inputParameters == null ) return;
        final java.util.List parameterList = inputParameters.getChildren();
        // HideWebAppArtifacts decides whether the created variables are hidden.
        final boolean hideVariables = builderCall.getBuilderInputs().getBoolean("HideWebAppArtifacts", false);
        for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
            final IXml parameter = (IXml) i.next();

            String position = parameter.getText( "Position" );
            String value = parameter.getText( "Value" );
            // Unlike the call generators, these fields are not blank-suppressed here, so only an
            // absent child counts as missing.
            if ( position == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Position___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_66" ) );
                break;
            }
            if ( value == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Value___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_67" ) );
                break;
            }
            
            // Values that are not variable references, such as literals, need no variable and are
            // passed over silently.
            if ( value.startsWith( "${Variables/" ) ) {
                final String variableName = value.substring( 12, ( value.length()-1 ) );
                // An existing variable is reused. The warning is recorded and the row skipped,
                // which also leaves it out of the service operation.
                if (createWebAppVar && webApp.variableExists( variableName ) ) {
                    builderCall.addMessage(
                        BuilderCall.SEVERITY_WARNING,
                        StringUtil.printf(
                            Messages.getString(
                                "SqlStatementBuilder.A_Variable_named___69" ),
                            variableName ) );
                    continue;
                }

                if (createWebAppVar) {
                    final Variable variable = webApp.addVariable( variableName, "Object" );
                    variable.setHidden(hideVariables);
                }

                if (serviceOperation != null) {
                	// The service parameter name is the variable name with the builder name prefix
                	// removed, while the parameter still maps to the full variable name.
                	String parameterName = getServiceParameterName(builderCall, variableName);
                	serviceOperation.addParameter( parameterName, variableName, ServiceParameter.INPUT );
                }
            }
        }
    }

    /**
     * Convenience overload with no service operation and with the web app variable created.
     */
    public static void generateXmlInputVariables( IXml inputParameters, WebApp webApp, BuilderCall builderCall, 
                                                  GenContext genContext ) {
    	generateXmlInputVariables(inputParameters, webApp, builderCall, genContext, null);
    }

    /**
     * Adds service-operation wiring, and still creates the web app variable.
     */
    public static void generateXmlInputVariables( IXml inputParameters, WebApp webApp, BuilderCall builderCall, 
                                                  GenContext genContext, ServiceOperation serviceOperation ) {
        generateXmlInputVariables(inputParameters, webApp, builderCall, genContext,serviceOperation, true);
    }

    /**
     * Collects all ${Variables/top/.../element} references into one XML variable. The first
     * reference fixes the top element name, and every distinct reference adds its last path
     * segment as a child of the skeleton. Each element's TypeCast and minOccurs are recorded for
     * the schema built afterwards. As in the distinct variant, a row missing Position or Value
     * ends the loop.
     */
    static void generateXmlInputVariables( IXml inputParameters, WebApp webApp, BuilderCall builderCall, 
                                    GenContext genContext, ServiceOperation serviceOperation, boolean createWebAppVar  ) {
        if ( inputParameters == null ) return;
        Variable inputVariable = null;
        HashMap colNameToJdbcType = new HashMap();
        HashMap colNameToMinOccurs = new HashMap();
        // Rows without a minOccurs child get "1", which is always the case for lists made by
        // generateXmlInputParametersList.
        final String mininoccursDef = "1";
        final java.util.List parameterList = inputParameters.getChildren();
        IXml xmlSkeleton = null;
        String variableName = null;
        final boolean hideVariables = builderCall.getBuilderInputs().getBoolean("HideWebAppArtifacts", false);
        // We build a xml skeleton and track the elements that we have added in order not to duplicate them if found twice
        // in the parameter list
        final Set encounteredParameters = new HashSet();
        for ( java.util.Iterator i = parameterList.iterator(); i.hasNext(); ) {
            final IXml parameter = (IXml) i.next();

            String position = parameter.getText( "Position" );
            String value = parameter.getText( "Value" );
            String jdbcType = parameter.getText("TypeCast" );
            String minOccurs = parameter.getText("minOccurs" );
            if ( position == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Position___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_74" ) );
                break;
            }
            if ( value == null ) {
                builderCall.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Value___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_75" ) );
                break;
            }

            // Deduplication is by the full reference text, so a statement that uses the same named
            // parameter twice adds only one element.
            if ( value.startsWith( "${Variables/" ) && !encounteredParameters.contains(value) ) {
                encounteredParameters.add(value);
                // length of the "${Variables/" prefix
                final int startLength = 12;
                // Expects a second slash after the prefix. Example:
                // ${Variables/QXmlInputs/argInput1} gives top QXmlInputs and element argInput1.
                final String topElementName = value.substring( startLength, value.indexOf('/', startLength) );
                final String elementName = value.substring( value.lastIndexOf('/')+1, value.lastIndexOf('}') );
                if (!StringUtil.isEmpty(elementName)) {
                	colNameToJdbcType.put(elementName, jdbcType);
                    colNameToMinOccurs.put(elementName, (StringUtil.isEmpty(minOccurs) ? mininoccursDef : minOccurs));
                }

                // Only the first accepted reference picks the top element; later references are
                // assumed to share it and only add elements.
                if (variableName == null) {
                    variableName = topElementName;

                    // Add a variable for the top xml element
                    if (createWebAppVar && webApp.variableExists( variableName ) ) {
                        builderCall.addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            StringUtil.printf(
                                Messages.getString(
                                    "SqlStatementBuilder.A_Variable_named___77" ),
                                variableName ) );
                    } else {
                        // The skeleton is created even when createWebAppVar is false, because it
                        // is still needed to produce the schema.
                        xmlSkeleton = XmlUtil.create(variableName);
                        if (createWebAppVar) {
                            inputVariable = webApp.addVariable( variableName, "XMLData" );
                            inputVariable.setValue( xmlSkeleton );
                            inputVariable.setHidden(hideVariables);
                        }

                        if (serviceOperation != null) {
                        	String parameterName = getServiceParameterName(builderCall, variableName);
                        	serviceOperation.addParameter( parameterName, variableName, ServiceParameter.INPUT );
                        }
                    }
                }
                // Children are added as empty elements in first-seen order; the schema step later
                // reads them as sample data.
                if (xmlSkeleton != null) {
                    xmlSkeleton.addChildElement( elementName );
                }
            }
        }

        // Do the following only if a skeleton was built for a new top-level variable.
        final String nameSpace = webApp.getModelName() + "/" + builderCall.getReadableName() + "/" + variableName;
        if (xmlSkeleton != null) {
            if (createSchemaWithTypes) {
	            // Generate a schema for the top level element from the sample data
	            // in the skeleton xml.
	            final IXml schema = SchemaSampleData.createSchemaFromSampleData(xmlSkeleton, "tns", nameSpace);
	            // Set the minOccurs and maxOccurs attributes for all the <xsd:elements>
	            final IXml seq = schema.findElement("xsd:schema/xsd:element/xsd:complexType/xsd:sequence[0]");
	            Iterator schemaIt = seq.getChildren().iterator();
	            while (schemaIt.hasNext()) {
					IXml schemaElement = (IXml) schemaIt.next();
					final String ref = schemaElement.getAttribute("ref");
					final String name = ref.substring(ref.indexOf(":")+1);
					schemaElement.setAttribute("minOccurs", (String)colNameToMinOccurs.get(name));
					// Each child is set to occur at most once, since each reference binds a single
					// value.
					schemaElement.setAttribute("maxOccurs", "1");
				}
	            
	            // Set the type for all the created <xsd:elements>
                schemaIt = schema.getChildren().iterator();
				while (schemaIt.hasNext()) {
					IXml schemaElement = (IXml) schemaIt.next();
                    
                    // Only modify <xsd:element> entries that have a type attribute
                    // (only "simple" xml elements have a type property)
                    if ( schemaElement.getName().equals("xsd:element") &&
                         !StringUtil.isEmpty(schemaElement.getAttribute("type"))) {
                        String nameAttr = schemaElement.getAttribute("name");
                        
                        String xsdType = null;
                        String jdbcType = (String)colNameToJdbcType.get(nameAttr);
                        // The JDBC type name is converted to a java.sql.Types code and then to an
                        // XSD type. Automatic, Custom or an empty cast falls back to xsd:string,
                        // and an unrecognized name is treated as VARCHAR. Example: TypeCast
                        // "Automatic" yields xsd:string.
                        if (!StringUtil.isEmpty(jdbcType) && !"Automatic".equals(jdbcType) && !"Custom".equals(jdbcType)) {
                            Integer jdbcTypeInt = SqlUtilities.toJdbcType(jdbcType);
                            if (jdbcTypeInt == null) {
                                // Default unknown type to VARCHAR
                                jdbcTypeInt = Integer.valueOf(Types.VARCHAR);
                            }
                            xsdType = SqlUtilities.toXsdType(jdbcTypeInt);
                        } else {
                            // Default non-specified type to "xsd:string"
                            xsdType = "xsd:string";
                        }
                        
                        // Guards against toXsdType returning an empty value by falling back to
                        // xsd:string.
                        schemaElement.setAttribute("type", !StringUtil.isEmpty(xsdType) ? xsdType : "xsd:string");
                    }
                }
	            
	            // The schema is registered under the variable's name, and the path below points
	            // the variable at its same-named top element.
	            webApp.addSchema(variableName, schema.toString(), "");
	            
	            if (createWebAppVar) {
	                inputVariable.setSchemaPath(variableName+"/"+variableName);
	            }
	            
            } else {
	            // Generate the schema with the SchemaGenerator builder
                final SchemaGenerator schemaGen = new SchemaGenerator(builderCall, genContext );
	            schemaGen.setTargetNamespaceURI( nameSpace );
	            schemaGen.setTargetNamespacePrefix( "tns" );
	            schemaGen.setName( variableName );
	            schemaGen.setModifyVariable( true );
	            schemaGen.setSampleData( variableName );
	            schemaGen.invokeBuilder();
            }
        }
    }

    /**
     * Strips the builder Name from the front of the variable name when it is there. Example:
     * builder Q and variable QXmlInputs give XmlInputs. With no Name input, or with no such
     * prefix, the name is returned unchanged.
     */
    private static String getServiceParameterName( BuilderCall builderCall, String variableName ) {
    	String parameterName = variableName;
    	final BuilderInputs builderInputs = builderCall.getBuilderInputs();
    	final String builderName = builderInputs.getString( "Name", null );
    	if (builderName != null)
    	{
	    	if (variableName.startsWith(builderName))
	    	{
	    		parameterName = variableName.substring(builderName.length());
	    	}
    	}
    	return parameterName;
    }
    
    /**
     * Maps empty or whitespace-only text to null. Any other text, null included, is returned
     * untouched and untrimmed.
     */
    protected static String suppressBlankString( String value ) {
        return
            value != null && value.trim().length() == 0 ?
            null :
            value;
    }

    /**
     * Rewrites the legacy boolean AutoCreateInputs value into the current choice names: true
     * becomes AutoCreateDistinctVariables and false becomes Manual. A warning asks for the builder
     * to be saved. Other values are left alone. It must run before doBuilderCall reads
     * AutoCreateInputs, because the rewritten value is read back from the same inputs object.
     */
    protected synchronized void autoUpgradeInputs( BuilderCall builderCall, BuilderInputs builderInputs ) {
        if (builderCall == null || builderInputs == null) {
            return;
        }
        
        // Upgrade the AutoCreateInputs input
        String value = null;
        if ( ( value = suppressBlankString( builderInputs.getString( "AutoCreateInputs", null ) ) ) == null ) return;
        if ( "true".equalsIgnoreCase( value ) ) {
            builderInputs.setString( "AutoCreateInputs", "AutoCreateDistinctVariables" );
            builderCall.addMessage(
                    BuilderCall.SEVERITY_WARNING,
                    Messages.getString(
                        "SqlStatementBuilder.The___Input_Parameter_Binding___input_has_been_automatically_upgraded_by_the_builder;_please_save_the_builder_to_commit_the_change_83" ) );
        } else if ( "false".equalsIgnoreCase( value ) ) {
            builderInputs.setString( "AutoCreateInputs", "Manual" );
            builderCall.addMessage(
                    BuilderCall.SEVERITY_WARNING,
                    Messages.getString(
                        "SqlStatementBuilder.The___Input_Parameter_Binding___input_has_been_automatically_upgraded_by_the_builder;_please_save_this_builder_to_commit_the_change_87" ) );
        }
    }
    
    /**
     * Builder entry point. The order is: upgrade inputs, validate the name and dynamic references,
     * read the inputs, bind parameters, validate the remaining inputs, generate the create method,
     * helper variable and refresh method, declare the event, then export the inputs for other SQL
     * builders.
     */
    public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs ) {
        autoUpgradeInputs( builderCall, builderInputs );
        
        // Obtain builder inputs
        final String builderName = suppressBlankString( builderInputs.getString( "Name", null ) );
        // The name becomes part of the generated method and variable names, so an invalid
        // identifier stops all generation.
        if ( !StringUtil.isJavaIdentifier( builderName ) ) {
            builderCall.addMessage(
                BuilderCall.SEVERITY_ERROR,
                StringUtil.printf(
                    Messages.getString(
                        "SqlStatementBuilder.The_builder_name___89" ),
                    builderName ) );
            return;
        }
        
        final String sqlStatement = suppressBlankString( builderInputs.getString( "SqlStatement", null ) );
        
        // Variable references inside the statement text are refused unless AllowDynamicSQL is set.
        // Example: SELECT * FROM ${Variables/t} is rejected with the default false.
        if ( !StringUtil.isEmpty( sqlStatement) ) {
            final boolean allowDynSql = builderInputs.getBoolean( "AllowDynamicSQL", false );
            final Pattern pattern = Pattern.compile(indirRefPattern, Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(sqlStatement);
        
            if (matcher.matches() && !allowDynSql) {
                // Don't allow indirect references unless explicitly authorized
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                    Messages.getString("SqlStatementBuilder.IndirectRefInSqlStatement"));
                return;
            }
        }
        
        final IXml sqlInClausesIXml = builderInputs.getXml("SqlInClause", null);
        final String sqlInClauseValuesDelimeter = builderInputs.getString("SqlInValuesDelimiter", ",");
        // A missing or blank binding choice means Manual, and then the stored InputParameters are
        // used as entered.
        final String autoCreateInputs = suppressBlankString(builderInputs.getString("AutoCreateInputs", "Manual"));
        final IXml inputParameters = builderInputs.getXml("InputParameters", null);
        final IXml outputParameters = builderInputs.getXml("OutputParameters", null);
        final IXml customTransforms = builderInputs.getXml("CustomTransforms", null);
        
        String maxFieldSize = suppressBlankString( builderInputs.getString("MaxFieldSize", null ) );
        String maxRows = suppressBlankString( builderInputs.getString("MaxRows", null ) );
        String executionTimeout= suppressBlankString( builderInputs.getString("ExecutionTimeout", null ) );
        String concurrency = suppressBlankString( builderInputs.getString("Concurrency", null ) );
        String scrollType = suppressBlankString( builderInputs.getString("ScrollType", null ) );
        String fetchDirection = suppressBlankString( builderInputs.getString("FetchDirection", null ) );
        String fetchSize = suppressBlankString( builderInputs.getString("FetchSize", null ) );
        // Global properties can force statement, warning and server statistics logging on
        final String  logSqlStatements = SqlUtilities.enableGlobalStatementLogging ? "true" : suppressBlankString( builderInputs.getString("LogSqlStatements", null ) );
        final String logSqlWarnings = SqlUtilities.enableGlobalStatementLogging ? "true" : suppressBlankString( builderInputs.getString("LogSqlWarnings", null ) );
        final String logServerStats = SqlUtilities.enableGlobalServerStatistics ? "true" : suppressBlankString( builderInputs.getString("LogServerStats", null ) );
        final String fireCreateEvents = suppressBlankString( builderInputs.getString("FireCreateEvents", null) );
        final String generatedKeyColumn = suppressBlankString( builderInputs.getString("GeneratedKeyColumn", null) );
        final String inputParametersAreSearchCriteria = suppressBlankString( builderInputs.getString("InputParametersAreSearchCriteria", null) );
        final String dynamicParametersMethodName = suppressBlankString( builderInputs.getString("DynamicParametersMethodName", null) );
    	final boolean preserveAutomaticBindings = builderInputs.getBoolean("PreserveAutomaticBindings", false);
        
        // Determine the automatic parameter binding rules                    
    	IXml regenInputParameters = inputParameters;
        // Automatic modes rebuild the parameter list from the statement on every call unless
        // PreserveAutomaticBindings keeps the stored list. Either way, variables are then created
        // for the list in use.
        if ( "AutoCreateDistinctVariables".equalsIgnoreCase( autoCreateInputs ) ) {
            if (!preserveAutomaticBindings) {
            	regenInputParameters = generateDistinctInputParametersList( builderName, sqlStatement );
            }
            generateDistinctInputVariables( regenInputParameters, webApp, builderCall );
        } else if ( "AutoCreateXMLVariable".equalsIgnoreCase( autoCreateInputs ) ) {
            if (!preserveAutomaticBindings) {
            	regenInputParameters = generateXmlInputParametersList( builderName, sqlStatement );
            }
            generateXmlInputVariables( regenInputParameters, webApp, builderCall, genContext );
        }
        
        // Check number of parameters
        if ( countParameters( sqlStatement ) != countParameters( regenInputParameters, outputParameters ) ) {
            builderCall.addMessage(
                BuilderCall.SEVERITY_WARNING,
                Messages.getString(
                    "SqlStatementBuilder.The_number_of_positional___Statement_Parameters___defined_does_not_agree_with_the_number_declared_in_the___SQL_Statement___input_111" ) );
        }
        
    	if ( sqlStatement == null ) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                StringUtil.printf(
                    Messages.getString("SqlStatementBuilder.The___SQL_Statement___input_is_null_for_builder___112"),
                    	builderName  ) );
        }
        
    	// Scroll type and concurrency must be given together or not at all; either one alone is an
    	// error.
    	if ( concurrency == null && scrollType != null ) {
    		builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Concurrency___input_must_be_given_when___Scroll_Type___is_given_114" ) );
    	} else if ( concurrency != null && scrollType == null ) {
    		builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                    Messages.getString(
                        "SqlStatementBuilder.The___Scroll_Type___input_must_be_given_when___Concurrency___is_given_115" ) );
    	}
    	
        // Validate the numeric inputs
        maxFieldSize = SqlUtilities.validateZeroOrGreater( builderCall, maxFieldSize,
            Messages.getString(
                "SqlStatementBuilder.If_given,_the___Max_Field_Size___input_must_be_a_number_greater_than_or_equal_to_zero_116" ),
            null );
    	maxRows = SqlUtilities.validateZeroOrGreater( builderCall, maxRows,
	            Messages.getString(
	                "SqlStatementBuilder.If_given,_the___Max_Rows___input_must_be_a_number_greater_than_or_equal_to_zero_117" ),
	            null );
		executionTimeout = SqlUtilities.validateZeroOrGreater( builderCall, executionTimeout,
			    Messages.getString(
			        "SqlStatementBuilder.If_given,_the___Execution_Timeout___input_must_be_a_number_greater_than_or_equal_to_zero_118" ),
			    null );
		fetchSize = SqlUtilities.validateZeroOrGreater( builderCall, fetchSize,
			    Messages.getString(
			        "SqlStatementBuilder.If_given,_the___Fetch_Size___input_must_be_a_number_greater_than_or_equal_to_zero_119" ),
			    null );

        // Both generated method names derive from the builder name, so two builders with the same
        // name would produce the same methods.
        final String createHelperMethodName = builderName + "_createHelper";
        final String refreshHelperMethodName = builderName + "_refreshHelper";
        
        // Define the method that creates the database helper and 
        // one that refresh the parameter values that need to be dynamic.
        Method method;
        StringBuffer methodBody;
        
        // Create the method that creates the database helper
	    method = webApp.addMethod( createHelperMethodName );
        method.addImport( helperClass );
        method.setReturnType( "Object" );
        
        methodBody = new StringBuffer( "{\n" );
        methodBody.append( "  " ).append( helperClass ).append( " helper = new " ).append( helperClass ).append( "();\n" );
        methodBody.append( "  helper.setName( \"" ).append( builderName ).append( "\" );\n" );
        methodBody.append( "  helper.setRefreshMethodName( \"" ).append( refreshHelperMethodName ).append( "\" );\n" );
        methodBody.append( "  helper.initialize( webAppAccess );\n" );
        methodBody.append( "  " ).append( "return helper;\n" );
        methodBody.append( "}" );
        method.setBody( methodBody.toString() );
        method.setHidden( true );
        
        // Add the helper variable.
        final Variable variable = webApp.addLinkedObjectVariable(builderName , helperInterfaceClass );
            variable.setInstantiateMethod( createHelperMethodName );
        
        // Create the method that refreshes the database helper
        method = webApp.addMethod( refreshHelperMethodName );
    	method.addImport( helperClass );
        method.setReturnType( "void" );
        method.addArgument( "helper", helperClass );
        
        methodBody = new StringBuffer( "{\n" );
        methodBody.append( "  " ).append( "helper.setMaxFieldSize" ).append( "( " ).append( webApp.generateIndirectReference( maxFieldSize, "Integer" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setMaxRows" ).append( "( " ).append( webApp.generateIndirectReference( maxRows, "Integer" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setExecutionTimeout" ).append( "( " ).append( webApp.generateIndirectReference( executionTimeout, "Integer" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setConcurrency" ).append( "( " ).append( webApp.generateIndirectReference( concurrency, "String" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setScrollType" ).append( "( " ).append( webApp.generateIndirectReference( scrollType, "String" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setFetchDirection" ).append( "( " ).append( webApp.generateIndirectReference( fetchDirection, "String" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setFetchSize" ).append( "( " ).append( webApp.generateIndirectReference( fetchSize, "Integer" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setLogSqlStatements" ).append( "( " ).append( webApp.generateIndirectReference( logSqlStatements, "Boolean" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setLogSqlWarnings" ).append( "( " ).append( webApp.generateIndirectReference( logSqlWarnings, "Boolean" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setLogServerStats" ).append( "( " ).append( webApp.generateIndirectReference( logServerStats, "Boolean" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setFireCreateEvents" ).append( "( " ).append( webApp.generateIndirectReference( fireCreateEvents, "Boolean" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setGeneratedKeyColumn" ).append( "( " ).append( webApp.generateIndirectReference( generatedKeyColumn, "String" ) ).append( " );" ).append( '\n' );
        methodBody.append( "  " ).append( "helper.setInputParametersAreSearchCriteria" ).append( "( " ).append( webApp.generateIndirectReference( inputParametersAreSearchCriteria, "Boolean" ) ).append( " );" ).append( '\n' );
        // Generated call order: settings, input parameters, output parameters in Manual mode only,
        // the dynamic parameters method, column transforms, the statement text, and the IN
        // clauses.
        generateInputParameterCalls( methodBody, regenInputParameters, webApp, builderCall );
        if ( "Manual".equalsIgnoreCase( autoCreateInputs ) ) {
        	generateOutputParameterCalls( methodBody, outputParameters, webApp, builderCall );
        }
		generateDynamicParametersCall( methodBody, dynamicParametersMethodName, webApp, builderCall );
        generateResultSetColumnTransformCalls( methodBody, customTransforms, webApp, builderCall );
        generateStatementCalls( methodBody, sqlStatement, webApp, builderCall );
        generateSqlInClauseCalls(methodBody, sqlInClausesIXml, sqlInClauseValuesDelimeter, webApp, builderCall);
        methodBody.append( "}" );
        method.setBody( methodBody.toString() );
        method.setHidden( true );

        // Declare the event fired when a statement is created, but only if
        // no fire method exists yet, so an existing declaration is not overwritten.
        final boolean eventUndefined = webApp.getMethod(eventFireMethod) == null;
        if (eventUndefined && builderInputs.getBoolean("FireCreateEvents", false)) {
            // Create the payload or event arguments
            final IXml arguments = XmlUtil.create("Arguments");
            
            // Create the builder name argument
            IXml direction = arguments.addChildElement("Argument");
            direction.addChildWithText("Name", "builderName");
            direction.addChildWithText("Type", "String");
            
            // Create the event source subtype
            IXml connection = arguments.addChildElement("Argument");
            connection.addChildWithText("Name", "eventSubtype");
            connection.addChildWithText("Type", "String");
            
            // Create the prepared statement
            connection = arguments.addChildElement("Argument");
            connection.addChildWithText("Name", "preparedStatement");
            connection.addChildWithText("Type", "Object");
            
            // Generate the event
            final EventDeclaration event = new EventDeclaration( builderCall, genContext );
            event.setName(SqlStatementBuilder.eventName);
            event.setEventName(SqlStatementBuilder.eventName);
            event.setArguments(arguments);
            event.invokeBuilder();
        }

        //assertion: database helper variable name is the same as the builder name
        IXml exportedInputs = SqlBuilderComm.export(webApp, builderName, builderInputs);
        SqlBuilderComm.export(exportedInputs, "SqlStatement", sqlStatement);
        SqlBuilderComm.export(exportedInputs, "ExecutionTimeout", executionTimeout);
        SqlBuilderComm.export(exportedInputs, "Concurrency", concurrency);
        SqlBuilderComm.export(exportedInputs, "ScrollType", scrollType);
        if (regenInputParameters != null) {
	        List children = regenInputParameters.getChildren();
	        SqlBuilderComm.export(exportedInputs, "InputParameters", children);
        }
        if (outputParameters != null) {
	        List children = outputParameters.getChildren();
	        SqlBuilderComm.export(exportedInputs, "OutputParameters", children);
        }
        if (customTransforms != null) {
	        List children = customTransforms.getChildren();
	        SqlBuilderComm.export(exportedInputs, "CustomTransforms", children);
        }
    }
    
    /**
     * This method generate the &lt;InputParameters> xml fragement with
     * positional indirect variable references such as "StateTest_argInput1".
     * This is one of the rules for automatically creating input variables.
     * @param builderName The instance name of the SQL Statement Builder
     * @param sqlStatement The sql string argument
     * @return The &lt;InputParameters> xml fragment
     */
    public static IXml generateDistinctInputParametersList( String builderName, String sqlStatement ) {
        // The readable names map is keyed by Integer position and may be null, which the lookup
        // below allows for.
        final Map readableParameterNames = SqlUtilities.getReadableParameterNames( sqlStatement );
        final IXml topXml = XmlUtil.create("top");
        IXml parameter;
        
        final int numberOfParameters = countParameters( sqlStatement );
        for ( int position = 1; position <= numberOfParameters; ++position ) {
            parameter = topXml.addChildElement( "Parameter" );
            parameter.addChildWithText( "Position", Integer.toString( position ) );
            parameter.addChildWithText( "TypeCast", "Automatic" );
            
            final String readableParameterName = readableParameterNames != null ?
                (String) readableParameterNames.get( new Integer( position ) ) :
                null;
            String indirectReference = null;
            if ( readableParameterName != null ) {
                indirectReference =
                    StringUtil.strcat(
                        "${Variables/", builderName, "Inputs", readableParameterName, "}" );
            } else {
                indirectReference =
                    StringUtil.strcat(
                        "${Variables/", builderName, "_argInput", Integer.toString( position ), "}" );
            }
            
            parameter.addChildWithText( "Value", indirectReference );
            // Sample data is always "0" for rows made here.
            parameter.addChildWithText( "SampleData", "0" );
        }
                
        return topXml;
    }
    
    /**
     * This method generate the &lt;InputParameters> xml fragement with
     * positional indirect variable references such as "StateTestXmlInputs/argInput1".
     * This is one of the rules for automatically creating input variables when choosing 
     * Create a Xml Variable from the Inputs Panel
     * @param builderName The instance name of the SQL Statement Builder
     * @param sqlStatement The sql string argument
     * @return The &lt;InputParameters> xml fragment
     */
    public static IXml generateXmlInputParametersList( String builderName, String sqlStatement ) {
        // Same row shape as the distinct list, but every Value is a two-level path, so
        // generateXmlInputVariables can take the first segment as the variable and the last as its
        // element.
        final Map readableParameterNames = SqlUtilities.getReadableParameterNames( sqlStatement );
        final IXml topXml = XmlUtil.create("top");
        IXml parameter;
        
        // Positions run from 1 up to the marker count, matching JDBC parameter numbering.
        final int numberOfParameters = countParameters( sqlStatement );
        for ( int position = 1; position <= numberOfParameters; ++position ) {
            parameter = topXml.addChildElement( "Parameter" );
            parameter.addChildWithText( "Position", Integer.toString( position ) );
            parameter.addChildWithText( "TypeCast", "Automatic" );
            
            final String readableParameterName = readableParameterNames != null ?
                (String) readableParameterNames.get( new Integer( position ) ) :
                null;
            String indirectReference = null;
            if ( readableParameterName != null ) {
                // Readable names go under "Inputs/" after the builder name. Positional ones go
                // under "XmlInputs/", or under "Inputs/" when the statement has readable names,
                // so every reference shares the single variable that generateXmlInputVariables
                // makes. For builder "Q" without readable names, the first marker gives
                // "${Variables/QXmlInputs/argInput1}".
                indirectReference =
                    StringUtil.strcat(
                        "${Variables/", builderName, "Inputs/", readableParameterName, "}" );
            } else {
                indirectReference =
                    StringUtil.strcat(
                        "${Variables/", builderName,
                        ( readableParameterNames != null && !readableParameterNames.isEmpty() ? "Inputs/" : "XmlInputs/" ),
                        "argInput", Integer.toString( position ), "}" );
            }
            
            parameter.addChildWithText( "Value", indirectReference );
            // Sample data is always "0" for rows made here.
            parameter.addChildWithText( "SampleData", "0" );
        }
                
        return topXml;
    }
    
}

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

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Builder which generates the helper methods and variables used to transform the result of a SQL query
 * into XML, either as a complete XML document or as a paged data retriever.
 */
public class SqlTransformToXmlBuilder implements WebAppBuilder {
/**
 * The generated methods import these helper classes by name, so they must stay fully qualified.
 */
public static final String completeHelperClass = "com.valvatia.builders.webapp.methods.SqlTransformToXmlHelper";
public static final String pagedHelperClass = "com.valvatia.builders.webapp.methods.SqlTransformToPagedXmlHelper";
public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlTransform";
public static final String cachableHelperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlTransformForCaching";
public static final String eventName = "SqlTransformToXmlEvent";
public static final String eventFireMethod = "fireTargetedSqlTransformToXmlEvent";
public static final String executionEventSubtypeName = "Execute";

/**
 * Blank inputs count as absent and get defaults. Only an invalid Name stops generation; every
 * other problem is reported at level 1 and generation goes on.
 */
public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
{
    //
    // Get the inputs
    //
    // The name is used to generate unique names so we cannot allow blank entries.
    String RETRIEVER_BUILDER_NAME       = suppressBlankString(builderInputs.getString("Name", null));

    // Lets make sure the builder name is valid
    if (!StringUtil.isJavaIdentifier(RETRIEVER_BUILDER_NAME))
    {
        // Return before anything is generated, because the Name is the prefix of every generated
        // method and variable name.
        String msgfmt = Messages.getString("SqlTransformToXmlBuilder.The_builder_name___16");
        String msgtxt = StringUtil.printf(msgfmt, RETRIEVER_BUILDER_NAME);
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msgtxt);
        return;
    }

    // The main define xml variable name.  Defaults to the builder name + Xml.
    String xmlVariableName            = suppressBlankString(builderInputs.getString("XmlVariableName", null));

    // Complete document or paged result.  Defaults to a complete document.
    String transformResult          = suppressBlankString(builderInputs.getString("TransformResult", null));

    // Row count calculation.
    String rowCountCalculation        = suppressBlankString(builderInputs.getString("RowCountCalculation", "Auto"));

    // Value used when the row count calculation is custom.
    String rowCountCustomValue        = suppressBlankString(builderInputs.getString("RowCountCustomValue", null));

    // Verbose XML contains more data than usual.
    String createVerboseXml         = suppressBlankString(builderInputs.getString("CreateVerboseXml", "false"));

    // Top level element in the returned XML.  Defaults to "RowSet".
    String topElementName              = suppressBlankString(builderInputs.getString("TopElementName", null));

    // Row element in the returned XML.  Defaults to "Row".
    String rowElementName              = suppressBlankString(builderInputs.getString("RowElementName", null));

    // Whether column labels are used.
    String useColumnLabels          = suppressBlankString(builderInputs.getString("UseColumnLabels", "false"));

    // Generate a schema document along with the data.
    String generateSchema = suppressBlankString(builderInputs.getString("GenerateSchema", "false"));

    // Variable receiving the schema.
    String schemaVariableName       = suppressBlankString(builderInputs.getString("SchemaVariableName", null));

    // Target name space for schema if generated.  If not specified by the user we generate a default.
    String schemaTargetNameSpace    = suppressBlankString(builderInputs.getString("SchemaTargetNameSpace", null));

    // Generate meta data on the data.
    String generateMetaData         = suppressBlankString(builderInputs.getString("GenerateMetaData", "false"));

    // Variable receiving the meta data.
    String metaDataVariableName     = suppressBlankString(builderInputs.getString("MetaDataVariableName", null));

    // Global statement logging forces warnings to be logged.
    String logSqlWarnings = SqlUtilities.enableGlobalStatementLogging
        ? "true" : suppressBlankString(builderInputs.getString("LogSqlWarnings", "false"));

    // Global server statistics force server statistics to be logged.
    String logServerStats = SqlUtilities.enableGlobalServerStatistics
        ? "true" : suppressBlankString(builderInputs.getString("LogServerStats", "false"));

    // Whether execution events are fired.
    String fireExecutionEvents      = suppressBlankString(builderInputs.getString("FireExecutionEvents", "false"));

    //
    // Initialize or fill in any empty inputs.
    //
    if (xmlVariableName == null)
        xmlVariableName = RETRIEVER_BUILDER_NAME + "Xml";

    // A missing result type means a complete document; any value other than "CompleteXmlDocument"
    // (case ignored) selects the paged helper.
    if (transformResult == null)
        transformResult = "CompleteXmlDocument";

    if (topElementName == null)
        topElementName = "RowSet";

    if (rowElementName == null)
        rowElementName = "Row";

    // Reported only; generation still goes ahead with the clashing names.
    if (topElementName.equals(rowElementName))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.TopElementNameMatchesRowElementName"));

    if (schemaVariableName == null)
        schemaVariableName = RETRIEVER_BUILDER_NAME + "Schema";

    if (schemaTargetNameSpace == null) {
        if(genContext.isDesignTime()) {
            schemaTargetNameSpace = getDefaultSchemaNameSpace(webApp.getModelName(), RETRIEVER_BUILDER_NAME);
        }
        else {

            try {
                 StringBuffer sb = new StringBuffer();
                 sb.append("urn:");
                 sb.append(webApp.getModelName()).append("/").append(RETRIEVER_BUILDER_NAME);
                 sb.append("@").append(InetAddress.getLocalHost().getHostName());
                 schemaTargetNameSpace = sb.toString();
            }
            catch (UnknownHostException e) {
                 // The host name could not be resolved, so the namespace has no "@host" part.
                 schemaTargetNameSpace = "urn:" + webApp.getModelName() + "/" + RETRIEVER_BUILDER_NAME;
            }

        }
    }

    if (metaDataVariableName == null)
        metaDataVariableName = RETRIEVER_BUILDER_NAME + "MetaData";

    //
    // Validate Inputs
    //

    if (xmlVariableName.equals(RETRIEVER_BUILDER_NAME))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.The___XML_Variable_Name___input_cannot_have_the_same_value_as_the___Name___input_50"));

    // Names are compared after defaulting, so leaving two inputs empty cannot clash, but two
    // explicit equal names can.
    if (xmlVariableName.equals(schemaVariableName))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.The___XML_Variable_Name___input_cannot_have_the_same_value_as_the___Schema_Variable_Name___input_51"));

    if (xmlVariableName.equals(metaDataVariableName))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.The___XML_Variable_Name___input_cannot_have_the_same_value_as_the___MetaData_Variable_Name___input_52"));

    if (schemaVariableName.equals(RETRIEVER_BUILDER_NAME))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.The___Schema_Variable_Name___input_cannot_have_the_same_value_as_the___Name___input_53"));

    if (schemaVariableName.equals(metaDataVariableName))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.The___Schema_Variable_Name___input_cannot_have_the_same_value_as_the___MetaData_Variable_Name___input_54"));

    if (metaDataVariableName.equals(RETRIEVER_BUILDER_NAME))
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                               Messages.getString("SqlTransformToXmlBuilder.The___MetaData_Variable_Name___input_cannot_have_the_same_value_as_the___Name___input_55"));

    //
    // Local Variables used for generation.
    //
    boolean   completeTransform    = transformResult.equalsIgnoreCase("CompleteXmlDocument");
    // This decides which helper is created and how the linked variable is typed further down.
    String    helperClass           = completeTransform ? completeHelperClass : pagedHelperClass;
    String    helperCreateMethod    = RETRIEVER_BUILDER_NAME + "_createHelper";
    String    helperRefreshMethod   = RETRIEVER_BUILDER_NAME + "_refreshHelper";
    Method     method;
    StringBuffer body;
    Variable helperVar;

    //
    // Method which creates the helper.
    //
    method = webApp.addMethod(helperCreateMethod);
    method.addImport(helperInterfaceClass);
    method.addImport(helperClass);
    method.setReturnType("Object");

    // Generate body
    body = new StringBuffer("{\n");
    // The generated body sets the name and refresh method before initialize, so initialize already
    // has both.
    body.append("  ").append(helperClass).append(" helper = new ").append(helperClass).append("();\n");
    body.append("  helper.setName( \"").append(RETRIEVER_BUILDER_NAME).append("\" );\n");
    body.append("  helper.setRefreshMethodName( \"").append(helperRefreshMethod).append("\" );\n");
    body.append("  helper.initialize( webAppAccess );\n");
    body.append("  return helper;\n");
    body.append("}");
    method.setBody(body.toString());
    method.setHidden(true);

    // Linked object variable holding the helper, instantiated by the create method.
    helperVar = webApp.addLinkedObjectVariable(RETRIEVER_BUILDER_NAME, completeTransform ? cachableHelperInterfaceClass : helperInterfaceClass);
    // The variable is filled in by the create method above. Persist flag 1 keeps the helper across
    // requests.
    helperVar.setInstantiateMethod(helperCreateMethod);
    helperVar.setPersistFlag(Variable.PERSIST_NOTPERSISTED);


    // Method which configures the helper.
    method = webApp.addMethod(helperRefreshMethod);
    method.addImport(helperInterfaceClass);
    method.addImport(completeTransform ? completeHelperClass : pagedHelperClass);
    method.setReturnType("void");
    // The argument has the concrete helper type, so the setters written below are resolved against
    // that class.
    method.addArgument("helper", helperClass);

    // Generate body
    body = new StringBuffer("{\n");

    // Output XML variable
    body.append("  ").append("helper.setXmlVariableName( ").append(webApp.generateIndirectReference(xmlVariableName, "String")).append(" );\n");

    // Row count calculation
    body.append("  ").append("helper.setRowCountCalculation( \"").append(rowCountCalculation).append("\" );\n");

    // Only paged transform attributes
    if (!completeTransform)
    {
        // This value is pasted straight into the generated source, so it must be a Java boolean
        // literal. It only exists for the paged helper.
        String allowDataRetrieverConversion = suppressBlankString(builderInputs.getString("AllowDataRetrieverConversion", "true"));

        // Call helper
        body.append("  ").append("helper.setAllowDataRetrieverConversion( ").append(allowDataRetrieverConversion).append(" );\n");
    }

    // Attributes applicable to both
    body.append("  ").append("helper.setCreateVerboseXml( ").append(webApp.generateIndirectReference(createVerboseXml, "Boolean")).append(" );\n");
    // generateIndirectReference lets each input be either a literal or a "${...}" reference that
    // is resolved at run time.
    body.append("  ").append("helper.setTopElementName( ").append(webApp.generateIndirectReference(topElementName, "String")).append(" );\n");
    body.append("  ").append("helper.setRowElementName( ").append(webApp.generateIndirectReference(rowElementName, "String")).append(" );\n");
    body.append("  ").append("helper.setUseColumnLabels( ").append(webApp.generateIndirectReference(useColumnLabels, "Boolean")).append(" );\n");

    // Call helper
    body.append("  ").append("helper.setGenerateSchema( ").append(webApp.generateIndirectReference(generateSchema, "Boolean")).append(" );\n");
    body.append("  ").append("helper.setSchemaVariableName( ").append(webApp.generateIndirectReference(schemaVariableName, "String")).append(" );\n");
    body.append("  ").append("helper.setSchemaTargetNameSpace( ").append(webApp.generateIndirectReference(schemaTargetNameSpace, "String")).append(" );\n");

    body.append("  ").append("helper.setGenerateMetaData( ").append(webApp.generateIndirectReference(generateMetaData, "Boolean")).append(" );\n");
    body.append("  ").append("helper.setMetaDataVariableName( ").append(webApp.generateIndirectReference(metaDataVariableName, "String")).append(" );\n");

    // Call helper
    body.append("  ").append("helper.setLogSqlWarnings( ").append(webApp.generateIndirectReference(logSqlWarnings, "Boolean")).append(" );\n");
    body.append("  ").append("helper.setLogServerStats( ").append(webApp.generateIndirectReference(logServerStats, "Boolean")).append(" );\n");
    body.append("  ").append("helper.setFireExecutionEvents( ").append(webApp.generateIndirectReference(fireExecutionEvents, "Boolean")).append(" );\n");

    body.append("}");

    // The update method is completed
    method.setBody(body.toString());
    method.setHidden(true);

    // Paged transform with a custom row count: create a method which resolves the row count.
    if (!completeTransform && "Custom".equals(rowCountCalculation))
    {
        // Written only for a paged result with exactly "Custom" (case-sensitive). For a Name of
        // "Orders" the method is "OrdersRowCountResolver".
        method = webApp.addMethod(RETRIEVER_BUILDER_NAME + "RowCountResolver");
        method.setReturnType("Integer");

        // Generate body
        body = new StringBuffer("{\n");
        body.append("  ").append("return ").append(webApp.generateIndirectReference(rowCountCustomValue, "Integer")).append(";\n");
        body.append("}");

        // The row count method is completed
        method.setBody(body.toString());
        method.setHidden(true);
    }

    //
    // Create the XML variable.  If the user manually created it we don't do it again.
    //
    if (completeTransform)
    {
        // A name starting with "${" is an indirect reference, so no variable is created. An
        // existing variable of the same name is left alone.
        if (!(xmlVariableName.startsWith("${"))) {
            if (webApp.getVariable(xmlVariableName) == null) {
                webApp.addVariable(xmlVariableName, "XMLData");
            }
        }
    }
    else
    {
        if (!(xmlVariableName.startsWith("${"))) {
            if (webApp.getVariable(xmlVariableName) == null) {
                // Linked data retriever variable for the paged result.
                Variable retriever = webApp.addLinkedObjectVariable(xmlVariableName, "com.valvatia.builders.webapp.methods.DataRetriever");
                // The paged result is held as a persisted linked DataRetriever, not as XMLData.
                retriever.setPersistFlag(Variable.PERSIST_NOTPERSISTED);
            }
        }
    }

    // Generate schema variable
    if (Boolean.valueOf(generateSchema).booleanValue()) {
        if (!(schemaVariableName.startsWith("${"))) {
            if (webApp.getVariable(schemaVariableName) == null) {
                webApp.addVariable(schemaVariableName, "XMLData");
            }
        }
    }

    // Generate meta data variable
    if (Boolean.valueOf(generateMetaData).booleanValue()) {
        if (!(metaDataVariableName.startsWith("${"))) {
            if (webApp.getVariable(metaDataVariableName) == null) {
                webApp.addVariable(metaDataVariableName, "XMLData");
            }
        }
    }

    //
    // Declare the execution event once, if execution events are enabled.
    //
    boolean generateSqlExecutionEvent = (webApp.getMethod(eventFireMethod) == null);
    if (generateSqlExecutionEvent) {
        // This reads the raw boolean input separately from the string passed to the helper.
        boolean enableSqlExecutionEvents = builderInputs.getBoolean("FireExecutionEvents", false);
        if (enableSqlExecutionEvents) {
            // Argument Xml
            IXml arguments = XmlUtil.create("Arguments");

            // These three arguments, in this order, make up the event's signature.
            IXml argument = arguments.addChildElement("Argument");
            argument.addChildWithText("Name", "builderName");
            argument.addChildWithText("Type", "String");

            argument = arguments.addChildElement("Argument");
            argument.addChildWithText("Name", "eventSubtype");
            argument.addChildWithText("Type", "String");

            argument = arguments.addChildElement("Argument");
            argument.addChildWithText("Name", "resultSet");
            argument.addChildWithText("Type", "Object");

            EventDeclaration eventScripter = new EventDeclaration(builderCall, genContext);

            eventScripter.setName(SqlTransformToXmlBuilder.eventName);
            eventScripter.setEventName( SqlTransformToXmlBuilder.eventName);
            eventScripter.setArguments(arguments);
            eventScripter.invokeBuilder();
        }
    }

    // Export the resolved inputs.
    IXml exported = SqlBuilderComm.export(webApp, RETRIEVER_BUILDER_NAME, builderInputs);

    SqlBuilderComm.export(exported, "XmlVariableName", xmlVariableName);
    SqlBuilderComm.export(exported, "TransformResult", transformResult);
    SqlBuilderComm.export(exported, "RowCountCalculation", rowCountCalculation);
    SqlBuilderComm.export(exported, "RowCountCustomValue", rowCountCustomValue);
    SqlBuilderComm.export(exported, "SchemaVariableName", schemaVariableName);
    SqlBuilderComm.export(exported, "MetaDataVariableName", metaDataVariableName);
    SqlBuilderComm.export(exported, "CreateVerboseXml", createVerboseXml);
    SqlBuilderComm.export(exported, "TopElementName", topElementName);
    SqlBuilderComm.export(exported, "RowElementName", rowElementName);
    SqlBuilderComm.export(exported, "UseColumnLabels", useColumnLabels);
    SqlBuilderComm.export(exported, "SchemaTargetNameSpace", schemaTargetNameSpace);
}

/**
 * Default schema name space used at design time: "http://" + model name + "/" + builder name.
 */
public static String getDefaultSchemaNameSpace(String modelName, String builderCallName)
{
    StringBuffer value = new StringBuffer();
    value.append("http://");
    value.append(modelName);
    value.append("/");
    value.append(builderCallName);

    return value.toString();
}

//
// Utility method which suppress any string which is all spaces.
//
protected String suppressBlankString(String s)
{
    // Null stays null and an all-space value becomes null. Any other value is returned untrimmed,
    // so " Row " keeps its spaces.
    if (s != null)
        if (s.trim().length() == 0)
            s = null;

    return s;
}
}

/*
 * Generates, at model build time, what a Service Call needs to call a SOAP, HTTP, WSDL-described
 * or local service at run time. doBuilderCall checks the builder name and adds a data service with
 * an execute operation, a hidden data variable holding a ServiceCallMethodsData, a linked-object
 * variable, and an OnWebAppLoad handler that initialises that variable. It then dispatches on the
 * call type, and the matching setter fills the ServiceCallMethodsData from builder inputs. For
 * WSDL and LOCAL calls it rebuilds schemas from saved input or from the WSDL, adds them to the
 * WebApp, and types the reply and optional input variables from them. Input errors go through
 * addError, which sets _error so setters can stop by throwing; doBuilderCall's catch turns any
 * exception into a builder error message.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.adapters.PortletAdapterBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ServiceCallMethodsData;
import com.valvatia.builders.webapp.methods.ServiceCallMethodsDataArg;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.IndirectRefsHelper;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.SchemaCache;
import com.valvatia.xml.schema.SchemaIXmlCache;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A builder for the "Service Call".
 * A Service Call encapsulates a linked Java object (with its code), a data service and the
 * variables that hold the call's data and reply.
 */
public class ServiceCallBuilder implements WebAppBuilder, IExemplar {
    // the array of inputs
    public static final String TAG_UI_STATE = "hidden_UIState";
    /**
     * Chooses the branch in doBuilderCall: SOAP, HTTP, WSDL or LOCAL. Any other value, or a
     * missing one, ends the call with an error.
     */
    public static final String TAG_SERVICE_CALL_TYPE = "ServiceCallType";
    public static final String TAG_MAIN_EXAMINE_WSDL = "Main_ExamineWSDLButton";
    public static final String TAG_WSDL_REFRESH = "WSDL_Refresh";
    public static final String TAG_DEBUG_CHECKBOX = "DebugCheckBox";
    public static final String TAG_BACK_TO_MAIN = "BackToMain";
    public static final String TAG_LTPA_TOKENS = "DoLTPA_Tokens";
    public static final String TAG_USERNAME_TOKENS = "DoUserNameTokens";
    public static final String TAG_USERNAME_OF_TOKEN = "WSSecurity_Username";
    public static final String TAG_PASSWORD_OF_TOKEN = "WSSecurity_Password";
    public static final String TAG_USERNAMETOKEN_PROTOCOL = "UNTokenProtcol";
    public static final String TAG_WSDL_CONSOLIDATE_SCHEMAS = "consolidate_schemas";
    public static final String TAG_WSDL_SERVICE_DOC = "ExamineWSDL_ServiceDoc";
    public static final String TAG_WSDL_BINDINGS = "ExamineWSDL_Bindings";
    public static final String TAG_WSDL_GET_OPERATIONS = "ExamineWSDL_GetOperationInfo";
    public static final String TAG_WSDL_WSDL_URL = "WSDL_URL";
    public static final String TAG_WSDL_ENDPOINT_URL = "ExamineWSDL_URL";
    public static final String TAG_TIMEOUT = "Timeout";
    public static final String TAG_STUB_RESULT = "StubResult";
    public static final String TAG_WSDL_MULTIOP_BUILDERNAME = "multiOp_builderName";
    public static final String TAG_WSDL_METHOD_NAME = "ExamineWSDL_MethodName";
    public static final String TAG_WSDL_METHOD_DOC = "ExamineWSDL_MethodDoc";
    public static final String TAG_WSDL_METHOD_NAMESPACE = "ExamineWSDL_MethodNamespaceURI";
    public static final String TAG_WSDL_IS_SOAP = "hidden_ExamineWSDL_isSOAP";
    public static final String TAG_WSDL_SOAP_ACTION = "ExamineWSDL_SOAPAction";
    public static final String TAG_WSDL_SOAP_STYLE = "ExamineWSDL_SOAPStyle";
    public static final String TAG_WSDL_SOAP_ENCODING = "ExamineWSDL_SOAPEncoding";
    public static final String TAG_WSDL_SCHEMA_NAMESPACE = "hidden_ExamineWSDL_SchemaNamespace";
    /**
     * Tags ending in an underscore are prefixes, and the 1-based argument number is appended to
     * them. The first argument's name is read from ExamineWSDLargname_1 and its value from
     * ExamineWSDLargval_1, up to the count held in TAG_WSDL_ARG_COUNT.
     */
    public static final String TAG_WSDL_ARG_NAME = "ExamineWSDLargname_";
    public static final String TAG_WSDL_ARG_NAMESPACE = "hidden_ExamineWSDLargnamespace_";
    public static final String TAG_WSDL_ARG_TYPE = "ExamineWSDLargtype_";
    public static final String TAG_WSDL_ARG_CLASS = "hidden_ExamineWSDLargclass_";
    public static final String TAG_WSDL_ARG_VALUE = "ExamineWSDLargval_";
    public static final String TAG_WSDL_ARG_SCHEMA_TYPE_NAME = "hidden_WSDL_argschematypename_";
    public static final String TAG_WSDL_ARG_COUNT = "hidden_WSDL_argcount";
    public static final String TAG_WSDL_ARG_DOC = "ExamineWSDLargdoc_";
    /**
     * SOAP header tags are also numbered from 1. setWSDLSOAPHeaders reads only the value tag, for
     * each number up to TAG_WSDL_SOAPHEADER_COUNT.
     */
    public static final String TAG_WSDL_SOAPHEADER_NAME = "ExamineWSDLsoaphdrname_";
    public static final String TAG_WSDL_SOAPHEADER_NAMESPACE = "hidden_ExamineWSDLsoaphdrnamespace_";
    public static final String TAG_WSDL_SOAPHEADER_TYPE = "ExamineWSDLsoaphdrtype_";
    public static final String TAG_WSDL_SOAPHEADER_CLASS = "hidden_ExamineWSDLsoaphdrclass_";
    public static final String TAG_WSDL_SOAPHEADER_VALUE = "ExamineWSDLsoaphdrval_";
    public static final String TAG_WSDL_SOAPHEADER_SCHEMA_TYPE_NAME = "hidden_WSDL_soaphdrschematypename_";
    public static final String TAG_WSDL_SOAPHEADER_COUNT = "hidden_WSDL_soaphdrcount";
    public static final String TAG_WSDL_SOAPHEADER_DOC = "ExamineWSDLsoaphdrdoc_";
    public static final String TAG_WSDL_INPUT_VARS = "ExamineWSDL_createInputVariables";
    public static final String TAG_WSDL_REPLY_DOC = "ExamineWSDL_replydoc";
    public static final String TAG_WSDL_REPLY_NAME = "ExamineWSDL_replyname";
    public static final String TAG_WSDL_REPLY_TYPE = "ExamineWSDL_replytype";
    public static final String TAG_WSDL_REPLY_SCHEMA = "hidden_ExamineWSDL_replySchema";
    /**
     * Saved schemas XML. When present, doBuilderCall parses it instead of reading the WSDL again.
     * It is blanked on every build while WSDL caching is disabled.
     */
    public static final String TAG_WSDL_SCHEMA = "hidden_ExamineWSDL_Schema";
    /**
     * Saved operation XML. Its inputs and outputs namespaces feed schema filtering, and elements
     * after outputs/body become extra reply variables. Its portType and serviceInfo entries are
     * read by addWSRRIntegrationInfo.
     */
    public static final String TAG_WSDL_OPERATION_INFO = "hidden_ExamineWSDL_OperationInfo";

    public static final String TAG_WSDL_REPLY_NAMESPACE = "ExamineWSDL_replynamespace";
    public static final String TAG_WSDL_REPLY_CLASS = "hidden_ExamineWSDL_replyclass";
    public static final String TAG_WSDL_WSDL_DOC = "hidden_ExamineWSDL_wsdldoc";
    public static final String TAG_WSDL_REPLY_COUNT = "hidden_WSDL_replycount";
    public static final String TAG_WSDL_OVERRIDE = "ExamineWSDL_override";
    public static final String TAG_WSDL_OVERRIDE_URL = "ExamineWSDL_overrideURL";
    public static final String TAG_WSDL_OVERRIDE_HOST = "ExamineWSDL_overrideHost";
    public static final String TAG_WSDL_OVERRIDE_PORT = "ExamineWSDL_overridePort";
    public static final String TAG_WSDL_ADDITIONAL_SOAP_HEADERS = "ExamineWSDL_AdditionalSOAP_headers";
    public static final String TAG_WSDL_FILTER_SCHEMAS = "FilterWSDLSchemas";

    /**
     * Inputs of the SOAP call type. Arguments and headers are XML lists, parsed by setArgs and
     * setSOAPHeaders.
     */
    public static final String TAG_SOAP_TARGET_URL = "DoNiceSOAP_URL";
    public static final String TAG_SOAP_METHOD_NAME = "DoNiceSOAP_Method";
    public static final String TAG_SOAP_METHOD_NAMESPACE = "DoNiceSOAP_MethodNamespace";
    public static final String TAG_SOAP_SOAP_ACTION = "DoNiceSOAP_SOAPAction";
    public static final String TAG_SOAP_SCHEMA_NAMESPACE = "DoNiceSOAP_SchemaNamespace";
    public static final String TAG_SOAP_LITERAL_CHECKBOX = "DoNiceSOAP_LiteralCheckBox";
    public static final String TAG_SOAP_ARGS = "DoNiceSOAP_args";
    public static final String TAG_SOAP_HEADERS = "DoNiceSOAP_headers";
    public static final String TAG_SOAP_REPLY_CLASS = "DoNiceSOAP_replyclass";
    public static final String TAG_SOAP_ENCODING_STYLE = "DoNiceSOAP_encodingStyle";

    /**
     * Inputs of the HTTP call type. Arguments, headers and cookies are XML lists unless the
     * headers or cookies input is a ${ reference.
     */
    public static final String TAG_HTTP_URL = "DoHTTP_URL";
    public static final String TAG_HTTP_REQUEST_TYPE = "DoHTTP_RequestType";
    public static final String TAG_HTTP_DO_REDIRECT = "DoHTTP_Redirect";
    public static final String TAG_HTTP_FORCE_CONTENT_TYPE = "DoHTTP_ForceContentType";
    public static final String TAG_HTTP_PARSE_ALL_TAGS = "DoHTTP_ParseAllTags";
    public static final String TAG_HTTP_WRAP_REPLY = "DoHTTP_WrapReplyInHtmlDocumentTag";
    public static final String TAG_HTTP_ARGS = "DoHTTP_args";
    public static final String TAG_HTTP_HEADERS = "DoHTTP_headers";
    public static final String TAG_HTTP_COOKIES = "DoHTTP_cookies";

    public static final String TAG_HTTP_BODY_CONTENT = "DoHTTP_BodyContent";
    public static final String TAG_HTTP_BODY_CONTENT_JAVA_TYPE = "DoHTTP_BodyContentJavaType";
    public static final String TAG_HTTP_BODY_CONTENT_TYPE = "DoHTTP_BodyContentType";

    public static final String TAG_BASIC_AUTH_USER = "BasicAuth_Username";
    public static final String TAG_BASIC_AUTH_PASSWORD = "BasicAuth_Password";

    public static final String TAG_PROXY_HOST = "ProxyHost";
    public static final String TAG_PROXY_PORT = "ProxyPort";
    public static final String TAG_PROXY_USER = "ProxyUser";
    public static final String TAG_PROXY_PASSWORD = "ProxyPassword";

    public static final String TAG_HTTP_REDIRECT = "DoHTTPRedirect";
    public static final String TAG_HTTP_CONTENT_TYPE = "DoHTTPContentType";
    public static final String TAG_HTTP_PARSE_ALL = "DoHTTPParseAllTags";

    // Part of Local Service support
    public static final String TAG_LOCAL_SERVICE_MODEL_PATH = "LocalServiceModelPath";
    public static final String TAG_LOCAL_SERVICE_MODEL_RELATIVE_FILENAME = "hidden_LocalServiceModelRelativeFileName";
    public static final String TAG_LOCAL_SERVICE_MODEL_PROFILE = "hidden_LocalServiceModelProfile";

    /**
     * Read once when the class loads, defaulting to true. When false, each build blanks the saved
     * schema and WSDL document inputs and drops cached WSDL documents, so schemas are read from
     * the WSDL itself.
     */
    public static final boolean enableWsdlCaching = BSConfig.getPropertyBoolean("valvatia.webServiceLayer.enableWsdlCaching", true);

    /**
     * When true, createInputVars never adds a namespace prefix to the sample data it builds for
     * complex input variables.
     */
    static boolean compatFallback = BSConfig.getPropertyBoolean("valvatia.schema.generation.CompatibilityFallback");
    /**
     * When true, setWsdlInfo calls addWSRRIntegrationInfo. That adds a portlet preference and,
     * where applicable, a generated endpoint lookup method.
     */
    static boolean wsrrIntegration = BSConfig.getPropertyBoolean("com.ibm.portal.sr.TechPreview");
    
    // Password type used for WS-Security username tokens; defaults to "PasswordText"
    static String wssecuritytokentype = BSConfig.getProperty("valvatia.servicecall.usernametokentype", "PasswordText");
    
    // When true (default), the schema name of the reply variable is recalculated from the
    // current schemas at regeneration instead of reusing the one found while processing schemas.
    private static final boolean forceRecalcOfResultSchemaName = BSConfig.getPropertyBoolean(
            "valvatia.servicecall.forceRecalcOfResultSchemaName", true);

    /**
     * Set by addError and reset at the start of each doBuilderCall. setWsdlInfo,
     * setLocalServiceInputs and setHTTPInputs test it and throw a RuntimeException once any input
     * error has been reported.
     */
    private boolean _error;
    private BuilderCall _builderCall;
    private BuilderInputs _builderInputs;
    /**
     * Prefix of every generated variable, method and schema name, so it must be present and
     * contain no spaces.
     */
    private String _builderName;
    /**
     * Becomes true once setWSDLArgs meets an argument whose class is IXml. doBuilderCall warns
     * when such a WSDL or LOCAL call finds no schemas.
     */
    private boolean _hasComplexArgs = false;
    /**
     * Arguments in input order, filled by setWSDLArgs or setLocalArgs. Element i belongs to input
     * number i + 1, and createInputVars relies on this when it reads argument names by number
     * alongside the elements.
     */
    private Vector _args = null;
    /**
     * Also read by processSchema, which picks the base location for schema imports from it.
     */
    private String _callType = "";
    
    /**
     * Created in doBuilderCall before any setter runs. The setters and checkOperationSpecified
     * attach display properties to it, such as the URL, model name or chosen operation.
     */
    private DataService dataService = null;

    /**
     * Start of the generated handler body. doBuilderCall appends the data, reply and reply header
     * variable names as quoted init arguments, then the linked-object variable name, and the
     * trailer closes the getVariable call, stores the helper and ends the block. For builder
     * getQuote the middle reads init(webAppAccess, "getQuote_data", "getQuote_reply",
     * "getQuote_replyHeaders") followed by getVariable("getQuote").
     */
    private static final String ONLOADHANDLER_HEADER = "{\n  // This method is an OnModelLoad event handler, and it's how we make sure \n  // that every user (every session thread) gets their own unique \n  // service call LJO so it can be stateful - so runtime code can call \n  // setTimeout etc and the object can hold the value safely until \n  // the invoke is called. Instantiating the LJO in the regen would mean \n  // that it would have to be stateless since there would be one instance \n  // shared by all users of that profile. \n  com.valvatia.builders.webapp.methods.ServiceCallMethods helper = new com.valvatia.builders.webapp.methods.ServiceCallMethods();\n  helper.init( webAppAccess, \"";
    private static final String ONLOADHANDLER_TRAILER = "\");\n  ljo.setValue(helper);\n}\n";

    /**
     * Kept so that findSchemaType, findWSDLSchemaForType and setSOAPHeaders can reach the WebApp
     * without taking it as a parameter.
     */
    private WebApp _webapp = null;
    
    /**
     * The Entry point for building the model.
     */
    @Override
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Every failure below is logged and reported as a builder error by the catch at the end,
        // so nothing propagates to the caller. That includes the RuntimeExceptions the setters
        // throw once _error is set.
        try {
            // With caching off, the saved schema and WSDL document inputs are blanked here. The
            // later schema step then finds no saved schemas and reads them from the WSDL.
            if(!enableWsdlCaching) {
                builderInputs.setObject(TAG_WSDL_SCHEMA, "");
                builderInputs.setObject(TAG_WSDL_WSDL_DOC, "");
                WSMultiOpBuilder.removeCachedWsdlDocuments(builderCall);
            }
            // Per-call state is reset before anything reads it, because the helpers below read
            // these fields rather than parameters.
            _error = false;

            _builderCall = builderCall;

            _builderInputs = builderInputs;
            _hasComplexArgs = false;
            _webapp = webApp;

            _args = new Vector();

            // The name is required and may not contain spaces, since it is pasted into variable,
            // method and schema names and into the generated handler code.
            _builderName = _builderInputs.getString("Name", null);
            if (_builderName == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceCallBuilder.Builder_name_is_required_!_85"));
                return;
            }

            if (_builderName.indexOf(" ") != -1) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        Messages.getString("ServiceCallBuilder.Builder_Name_cannot_contain_spaces_!_87"));
                return;
            }

            // All generated names derive from the builder name. For getQuote they are
            // getQuote_reply, getQuote_replyHeaders and getQuote_data, and the linked-object
            // variable is named getQuote itself.
            String replyVariableName = _builderName + "_reply";
            String replyHeadersVariableName = _builderName + "_replyHeaders";
            String dataVariableName = _builderName + "_data";
            
            String ljoname = _builderName;

            // The service's single operation, execute, maps to the linked object's invoke method.
            // It returns its result through the reply variable as the results output parameter.
            dataService = webApp.addDataService(_builderName);
            ServiceOperation su = dataService.addOperation("execute", ljoname + ".invoke");
            su.addParameter("results", replyVariableName, ServiceParameter.OUTPUT);
            
            Variable v = null;

            // Each generated variable name is checked before it is added. A clash throws, and the
            // catch reports it, but steps already done, such as the data service, stay in the
            // model.
            if (webApp.variableExists(dataVariableName)) {
                throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.a_Variable_with_the_name__91"),
                        dataVariableName));
            }

            // Hidden data variable that will hold the ServiceCallMethodsData filled in below.
            v = webApp.addVariable(dataVariableName, "Object");
            v.setHidden(true);

            if (webApp.variableExists(ljoname)) {
                throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.a_Variable_with_the_name__93"), ljoname));
            }

            // Create an OnWebAppLoad handler that instantiates and initializes the LJO
            String onLoadHandlerBody = ONLOADHANDLER_HEADER + dataVariableName + "\", \"" + replyVariableName +
                "\", \"" + replyHeadersVariableName + "\");\n" + "  com.valvatia.webapp.Variable ljo = " +
                "webAppAccess.getVariables().getVariable(\"" + ljoname + ONLOADHANDLER_TRAILER;

            String onLoadHandler = _builderName + "OnLoadHandler";
            Method m = webApp.addMethod(onLoadHandler);
            m.setBody(onLoadHandlerBody);
            // Hide the method, as we really only want a machine to call this:
            m.setHidden(true);
            // Only declares the linked-object variable. Each session gets its instance when the
            // OnWebAppLoad handler registered just below runs and stores the helper in it.
            Variable ljo = webApp.addLinkedObjectVariable(ljoname, "com.valvatia.builders.webapp.methods.ServiceCallMethods");
            ljo.putProperty("Information", StringUtil.printf(Messages.getString("ServiceCallBuilder.Helper_for__101"), _builderName));
            webApp.addEventListener("OnWebAppLoad", onLoadHandler);

            // The ServiceCallMethodsData becomes the value of the hidden data variable, with
            // PERSIST_READONLY persistence. The call-type setters then fill it through scmd.
            ServiceCallMethodsData scmd = new ServiceCallMethodsData();
            v.setValue(scmd);
            v.setPersistFlag(Variable.PERSIST_READONLY);
            scmd.setLJOName(ljoname);

            // Filtering is on if either the builder input or the global property asks for it. With
            // it on, processSchemas parses only schemas whose target namespace was collected into
            // namespaces.
            boolean filterSchemas = getBuilderInputBoolean(TAG_WSDL_FILTER_SCHEMAS);
            filterSchemas = filterSchemas ||
                            BSConfig.getPropertyBoolean("valvatia.xml.schema.filterSchemas", false);

            // Filled by setWsdlInfo with argument and complex reply namespaces, and later by
            // processSchemas from opInfo and, optionally, schema imports.
            Set namespaces = new HashSet();
            _callType = getBuilderInputString(TAG_SERVICE_CALL_TYPE);
            String replyClass = null;
            IXml opInfo = null;
            dataService.putProperty("Type", _callType + " Service Call");
            // Each branch sets the runtime request type, fills scmd from its inputs and picks the
            // class that types the reply variable. HTTP replies are always typed from IXml.
            if (_callType.equals("SOAP")) {
                scmd.setRequestType("SOAP");
                setSOAPInputs(webApp, scmd);
                replyClass = getBuilderInputString(TAG_SOAP_REPLY_CLASS);
            } else if (_callType.equals("HTTP")) {
                scmd.setRequestType("HTTP");
                setHTTPInputs(webApp, scmd);
                replyClass = "com.valvatia.util.IXml";
            } else if (_callType.equals("WSDL")) {
                // A WSDL operation counts as SOAP unless the hidden flag is present and is not
                // exactly "true". setWsdlInfo applies the same rule again when choosing the SOAP
                // inputs.
                String tmp = getBuilderInputString(TAG_WSDL_IS_SOAP);
                boolean isSoap = (tmp == null || tmp.equals("true")) ? true : false;

                if (isSoap) {
                    scmd.setRequestType("SOAP");
                } else {
                    scmd.setRequestType("HTTP");
                }
                // opInfo is parsed only when the saved text is non-empty, and before setWsdlInfo,
                // which passes it on to addWSRRIntegrationInfo and leaves it null otherwise.
                tmp = getBuilderInputString(TAG_WSDL_OPERATION_INFO);
                if (tmp != null && tmp.length() > 0) {
                    opInfo = XmlUtil.parseXml(tmp);
                    scmd.setOperationInfo(opInfo);
                }
                setWsdlInfo(genContext, webApp, scmd, opInfo, namespaces);
                replyClass = getBuilderInputString(TAG_WSDL_REPLY_CLASS);
                // Checked after the inputs are set; at design time it only warns or records the
                // operation.
                checkOperationSpecified(genContext, builderCall);
            } else if (_callType.equals("LOCAL")) {
                // A LOCAL call always adds this warning, with "LOCAL" filled into the message.
                String msg = Messages.getString("ServiceCallBuilder.0"); //$NON-NLS-1$
                builderCall
                        .addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, "LOCAL"));
                scmd.setRequestType(_callType);
                setLocalServiceInputs(webApp, scmd);
                replyClass = getBuilderInputString(TAG_WSDL_REPLY_CLASS);
                checkOperationSpecified(genContext, builderCall);
            } else {
                throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.unknown_call_type_<_110"), _callType));
            }

            IXml schemasFromWSDL = null;
            // Only WSDL and LOCAL calls have schemas. For SOAP and HTTP, schemasFromWSDL stays
            // null and the schema step below is skipped.
            if (_callType.equals("WSDL") || _callType.equals("LOCAL")) {
                // Re-create the known schemas from the saved input instead of going out to the network:
                String s = StringUtil.normalize(getBuilderInputString(TAG_WSDL_SCHEMA));
                if (s == null) {
                    // No schemas were saved, so read them from the WSDL:
                    schemasFromWSDL = WSMultiOpBuilder.getWSDLUtil(webApp, builderCall).getSchemas();                    
                } else {
                    // Repair the schemas XML in case it was truncated in design time:
                    if(s.startsWith("<wsdl:types>") && s.endsWith("</wsdl:types>")) {
                        // Swaps the wsdl:types wrapper for a schemas element. The substring skips
                        // the 12 characters of the opening tag and the 13 of the closing tag, so
                        // <wsdl:types><xsd:schema/></wsdl:types> becomes
                        // <schemas><xsd:schema/></schemas>.
                        s = StringUtil.strcat("<schemas>", s.substring(12, s.length()-13), "</schemas>");
                    }
                    schemasFromWSDL = XmlUtil.parseXml(s);

                    // If the root dir has changed, we will re-read the wsdl so that the ReferenceResolver
                    // will resolve data to the latest filenames and structures. 
                    String originRoot = StringUtil.normalize(schemasFromWSDL.getAttribute("rootDirectory"));
                    boolean rootHasChanged = originRoot != null && !originRoot.equals(BSConfig.getHtmlRootDir()); 
                    
                    boolean allowPathRewrite = BSConfig.getPropertyBoolean("valvatia.serviceCall.allowPathRewrite", true);

                    if(rootHasChanged && allowPathRewrite) {
                        String wsdlUrl = getBuilderInputString(TAG_WSDL_WSDL_URL);
                        boolean wsdlIsFileBased = wsdlUrl != null && !(wsdlUrl.startsWith("http://") || wsdlUrl.startsWith("https://"));
                        if(wsdlIsFileBased) {
                            schemasFromWSDL = WSMultiOpBuilder.getWSDLUtil(webApp, builderCall).getSchemas();
                        }
                    }
                }	
            }

            // Process the schemas we found:
            if (schemasFromWSDL == null || schemasFromWSDL.getFirstChildElement() == null) {
                if ((_callType.equals("WSDL") || _callType.equals("LOCAL")) && _hasComplexArgs) {
                    addWarning(Messages.getString("ServiceCallBuilder.ServiceCall_has_complex_args_but_no_schemas_found_in_WSDL_122")); //$NON-NLS-1$
                }
            } else {
                if (_callType.equals("WSDL") || _callType.equals("LOCAL")) {
                    // The reply namespace is passed on so that processSchema can record, in
                    // _replyVname, which schema variable holds the reply type.
                    processSchemas(webApp, schemasFromWSDL, getBuilderInputString(TAG_WSDL_REPLY_NAMESPACE), opInfo, filterSchemas, namespaces);
                }
            }

            // Input variables are created only when the input is exactly "true". This runs after
            // schema processing because createInputVars looks up the schemas just added.
            String createVars = getBuilderInputString(TAG_WSDL_INPUT_VARS);
            if (createVars != null && createVars.equals("true")) {
                createInputVars(webApp, su, builderInputs);
            }

            v = null;

            // Same clash rule as for the data variable: an existing reply variable aborts the
            // build through the catch.
            if (webApp.variableExists(replyVariableName)) {
                throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.A_Variable_with_the_name__124"),
                        replyVariableName));
            }

            v = webApp.addVariable(replyVariableName, "Object");
            // Create the variable based on the reply class at gen time.
            String varType = getVariableTypeForClass(replyClass);
            v.setType(varType);
            v.putProperty("Information", StringUtil.printf(Messages.getString("ServiceCallBuilder.Output_result_for__126"), _builderName));

            // The identity comparison matches because getVariableTypeForClass returns string
            // literals, which are interned. The path is the schema variable name, a slash and the
            // reply type: getQuote_WSDLSchema with QuoteResponse gives
            // getQuote_WSDLSchema/QuoteResponse. When recalculating, the lookup yields "" on no
            // match, giving /QuoteResponse.
            if (varType == "XMLData") {
                String replyType = getBuilderInputString(TAG_WSDL_REPLY_TYPE);
                if(forceRecalcOfResultSchemaName || _replyVname == null || _replyVname.equals("")) {
                    _replyVname = findWSDLSchemaForType(replyType, "");
                }
                if (replyType != null) {
                    v.setSchemaPath(_replyVname + "/" + replyType);
                } else {
                    v.setSchemaPath("");
                }
            }

            // Extra reply variables exist only when saved operation info was parsed above.
            if (opInfo != null) {
                addAdditionalReplyVars(webApp, opInfo, replyVariableName);
            }

            if (_callType.equals("HTTP")) {
                // Optional schema type for the HTTP reply
                String schematype = getBuilderInputString("DoHTTP_ReplyType");
                if (schematype != null && !schematype.equals("")) {
                    v.setType("XMLData");
                    v.setSchemaPath(schematype);
                }
            }

            // LOCAL calls get no reply headers variable, since their replies do not come from an
            // HTTP call.
            if (_callType.equals("WSDL") || _callType.equals("SOAP") || _callType.equals("HTTP")) {
                // With these, the reply headers come from an HTTP call as XML.
                v = webApp.addVariable(replyHeadersVariableName, "XMLData");
            }
        } catch (Exception e) {
            // The exception text goes to the log, and its message becomes the builder error, which
            // also sets _error.
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e.toString());
            addError(e.getMessage());
        }
    }

    /**
     * Adds an XMLData variable for each element that follows outputs/body among its siblings,
     * numbered from 1 after the reply variable name. Body followed by two elements gives
     * getQuote_reply1 and getQuote_reply2. The body itself is covered by the main reply variable;
     * without outputs/body nothing is added.
     */
    private void addAdditionalReplyVars(WebApp webApp, IXml opInfo, String replyVariableName) throws Exception {
        IXml reply = opInfo.findElement("outputs/body");

        int i = 1;
        while (reply != null) {
            reply = reply.getNextSiblingElement();
            if (reply == null) {
                break;
            }

            Variable v = webApp.addVariable(replyVariableName + i, "XMLData");
            String type = reply.getText("type");
            // A null type gives an empty path. An unmatched type gives a slash followed by the
            // type, because the lookup returns "" rather than null.
            String schema = findWSDLSchemaForType(type, "");
            if (schema != null && type != null) {
                v.setSchemaPath(schema + "/" + type);
            } else {
                v.setSchemaPath("");
            }
            i++;
        }
    }

    /**
     * Acts only at design time. It warns when no binding or operation was chosen, and otherwise
     * records the choice on the data service as its Operation property.
     */
    private void checkOperationSpecified(GenContext genContext, BuilderCall builderCall) {
        if (genContext.isDesignTime()) {
            String bdgs = getBuilderInputString(ServiceCallBuilder.TAG_WSDL_BINDINGS);
            if (bdgs == null || bdgs.length() == 0) {
                // operation is required
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("ServiceCallBuilder.Operation_Required")); //$NON-NLS-1$
            } else {
                dataService.putProperty("Operation", bdgs);
            }
        }
    }

    /**
     * Creates one variable per collected argument, named by getAutoInputArgname, and binds it as
     * an INPUT parameter of the execute operation. The type comes first from a simpleType
     * restriction in the first WSDL schema, and otherwise from the argument's class. XMLData
     * variables get a schema path and, when their schema is found, sample data built from it.
     */
    private void createInputVars(WebApp webApp, ServiceOperation su, BuilderInputs builderInputs) throws Exception {
        Variable v;

        String argname;
        // i indexes _args from 0, while input tags are numbered from 1, hence the i + 1 in names
        // and prefixes.
        int argc = _args.size();
        for (int i = 0; i < argc; i++) {
            argname = getBuilderInputString(TAG_WSDL_ARG_NAME + (i + 1));
            String argVariableName = getAutoInputArgname(_builderName, i + 1, argname);

            // A clash throws; doBuilderCall's catch reports it, and later arguments get no
            // variables.
            if (webApp.variableExists(argVariableName)) {
                throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.A_Variable_with_the_name__133"),
                        argVariableName));
            }
            v = webApp.addVariable(argVariableName, "Object");
            
            // Hook the variable up as an input parameter of the service operation.
            su.addParameter(argname, argVariableName, ServiceParameter.INPUT);

            ServiceCallMethodsDataArg arg = (ServiceCallMethodsDataArg) _args.elementAt(i);
            String argClass = arg.getClassname();
            String varType = "";

            // look for schema data for simple types
            String testStr = findSchemaType(arg, builderInputs);
            if (testStr != null) {
                varType = testStr;
            } else {
                varType = getVariableTypeForClass(argClass);
            }

            v.setType(varType);

            if (varType == "XMLData") {
                String argType = arg.getSchemaType();

                // Without a schema type name the variable stays XMLData, with an empty schema path
                // and no sample data.
                if (argType != null) {
                    String s = findWSDLSchemaForType(argType, arg.getNamespace());
                    v.setSchemaPath(s + "/" + argType);

                    // Sample data is built only when a schema was found; otherwise the path starts
                    // with a slash and the value stays unset.
                    if(s != null && s.length() > 0) {
                      String tns = arg.getNamespace();
                      String nsPrefix = "";
                      // A prefix is used only for a non-empty argument namespace, with the
                      // compatibility fallback off and an unqualified schema. The first argument
                      // then gets arg1ns and the second arg2ns; otherwise the prefix stays empty.
                      if(tns != null && tns.length() > 0 && !compatFallback && !_webapp.getSchema(s).getSchema().isQualified()) {
                          nsPrefix = "arg"+(i+1)+"ns";
                      }
                      IXml data = SchemaSampleData.createTopNode(webApp, v.getSchemaPath(), tns, nsPrefix);
                      v.setValue(data);
                    }
                } else {
                    v.setSchemaPath("");
                }
            }
        }
    }

    /**
     * Maps a named simpleType in the builder's first WSDL schema, Name_WSDLSchema, to a variable
     * type by the lower-cased ending of its restriction base. xs:string gives String,
     * xs:nonNegativeInteger or xs:unsignedShort gives int, and xs:decimal gives double. Any other
     * base, a missing type or schema, or any exception returns null, so the caller falls back to
     * the class mapping.
     */
    private String findSchemaType(ServiceCallMethodsDataArg arg, BuilderInputs builderInputs) {
        String builderName = builderInputs.getString("Name", null);
        if (builderName == null) {
            return null;
        }
        try {
            Schema wsdlDocVar = _webapp.getSchema(builderName + "_WSDLSchema");

            IXml data = XmlUtil.parseXml(wsdlDocVar.getSchema().getSchemaSource());

            IXml type = data.findElement("//simpleType[@name='" + arg.getSchemaType() + "']");
            if (type == null) {
                return null;
            }
            IXml baseType = type.findElement("//restriction");
            String baseClass = baseType.getAttribute("base");
            if (baseClass == null) {
                return null;
            }
            // Suffixes are tested in order, so long and short are settled before the int test; a
            // base such as xs:token matches none and gives null.
            if (baseClass.toLowerCase().endsWith("string")) {
                return "String";
            } else if (baseClass.toLowerCase().endsWith("double") || baseClass.toLowerCase().endsWith("decimal")
                    || baseClass.toLowerCase().endsWith("bigdecimal") || baseClass.toLowerCase().endsWith("bigdouble")) {
                return "double";
            } else if (baseClass.toLowerCase().endsWith("float")) {
                return "float";
            } else if (baseClass.toLowerCase().endsWith("long")) {
                return "long";
            } else if (baseClass.toLowerCase().endsWith("boolean")) {
                return "boolean";
            } else if (baseClass.toLowerCase().endsWith("integer") || baseClass.toLowerCase().endsWith("int")
                    || baseClass.toLowerCase().endsWith("short")) {
                return "int";
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the name of the first WebApp schema that defines type as a type or element whose
     * namespace equals that schema's target namespace. When namespace is non-empty, it must equal
     * that too; an empty namespace accepts any. A null or empty type, or no match, returns "".
     */
    private String findWSDLSchemaForType(String type, String namespace) throws Exception {
        if (type == null || type.equals("")) {
            return "";
        }

        Iterator iter = _webapp.getSchemas();
        while (iter.hasNext()) {
            Schema s = (Schema) iter.next();
            // Schemas not named after this builder are still searched unless a multi-operation
            // parent builder name is set and the schema is not named after that either.
            if (!s.getName().startsWith(_builderName)) {
                String parentBuilderName = getBuilderInputString(TAG_WSDL_MULTIOP_BUILDERNAME);
                if (parentBuilderName != null && !s.getName().startsWith(parentBuilderName)) {
                    continue;
                }
            }
            com.valvatia.xml.schema.Schema schema = s.getSchema();
            if (schema == null) {
                continue;
            }

            boolean isAType = schema.isAType(type);
            boolean isAElement = schema.isAnElement(type);

            if (!isAType && !isAElement) {
                continue;
            }

            String ns = null;
            // For a named type the type's own namespace is compared; for an element, the element's
            // namespace.
            if (isAType) {
                ns = schema.getElementPathData(type).getTypeNamespace();
            } else {
                ns = schema.getElementPathData(type).getNamespace();
            }

            if ((namespace.equals("") || ns.equals(namespace)) && ns.equals(schema.getTargetNamespace())) {
                return s.getName();
            }
        }

        return "";
    }

    /**
     * Name of the schema variable whose target namespace equals the reply namespace, recorded by
     * processSchema. doBuilderCall reuses it only when forced recalculation is off and the name is
     * non-empty.
     */
    private String _replyVname = "";

    /**
     * Wraps a lone schema element in a schemas root, then adds each child schema to the WebApp
     * through processSchema in repeated passes. A schema that fails with a parser error because it
     * needs another can then succeed once that one is in place. With filtering on, schemas outside
     * namespaces are skipped and may stay unparsed; with it off, any unparsed schema fails the
     * step. All failures become builder errors, not exceptions.
     */
    private void processSchemas(WebApp webApp, IXml schemasX, String replynamespace, IXml opInfo, boolean filterSchemas, Set namespaces) {
        try {
            String tmp = schemasX.getName();
            // Accepts a bare schema root, plain or prefixed such as xsd:schema, by giving it a
            // schemas parent so the loop below sees one child.
            if (tmp.equals("schema") || tmp.endsWith(":schema")) {
                IXml tmpxml = XmlUtil.create("schemas");
                tmpxml.addChildElement(schemasX);
                schemasX = tmpxml;
            }
            Iterator schemas = schemasX.getChildren().iterator();
            if (!schemas.hasNext()) {
                return;
            }

            int nSchemas = schemasX.getChildren().size();
            com.valvatia.xml.schema.Schema[] parsedSchemas = new com.valvatia.xml.schema.Schema[nSchemas];
            IXml[] schemaSources = new IXml[nSchemas];
            // The shared SchemaIXmlCache holds every source while parsing runs, and the finally
            // below clears it even when a pass throws.
            SchemaIXmlCache schemaIXmlCache = SchemaIXmlCache.getInstance();
            IXml schemaSource;
            for (int i = 0; i < nSchemas; i++) {
                schemaSources[i] = (IXml) schemas.next();
                parsedSchemas[i] = null;
            }
            // Filtering first widens the accepted namespaces with those of the operation's inputs
            // and outputs, and optionally with the imports of accepted schemas.
            if (filterSchemas) {
                if (opInfo != null) {
                    addOpInfoNamespaces(opInfo, namespaces);
                }
                // Optionally also accept the namespaces imported by the selected schemas
                if (BSConfig.getPropertyBoolean("valvatia.xml.schema.addImportedNamespaces", false)) {
                    addImportedNamespaces(schemaSources, namespaces);
                }
            }

            Exception lastFailure = null;
            boolean noneParsed;
            try {
                schemaIXmlCache.setCache(schemaSources);
                // Keep passing over the schemas until no more can be parsed, so that
                // schemas depending on others get parsed once those are available
                do {
                    noneParsed = true;
                    for (int i = 0; i < nSchemas; i++) {
                        try {
                            if (parsedSchemas[i] == null) {
                                schemaSource = schemaSources[i];
                                String tns = schemaSource.getAttribute("targetNamespace");
                                // A skipped schema does not clear noneParsed, so filtered-out
                                // schemas cannot keep the loop running.
                                if (filterSchemas && (tns == null || !namespaces.contains(tns))) {
                                    continue;
                                }
                                com.valvatia.xml.schema.Schema s = processSchema(webApp, i, schemaSource, parsedSchemas, replynamespace);
                                noneParsed = false;
                                parsedSchemas[i] = s;
                            }
                        } catch (Exception se) {
                            String s = se.toString();
                            // Only failures whose text contains "Parser error" are retried on the
                            // next pass. Any other exception ends all passes and reaches the outer
                            // catch.
                            if (s.indexOf("Parser error") == -1) {
                                throw se;
                            }
                            lastFailure = se;
                        }
                    }

                } while (!noneParsed);
            } finally {
                schemaIXmlCache.clearCache();
            }
            // Without filtering, a schema still unparsed rethrows the last kept parser error, or a
            // generic one if none was kept, into the catch below.
            if (!filterSchemas && !allParsed(parsedSchemas)) {
                if (lastFailure == null) {
                    lastFailure = new Exception("Unknown Parser Error");
                }
                throw lastFailure;
            }
        } catch (Exception e) {
            String msg;
            // The message differs when the failure came while processSchema was adding imported
            // schemas.
            if (_processingImports) {
                msg = Messages.getString("ServiceCallBuilder.Error_processing_schema_import__150");
            } else {
                msg = Messages.getString("ServiceCallBuilder.Error_processing_schema__151");
            }
            msg = StringUtil.printf(msg, e.toString());
            addError(msg);
            LogEvent.writeLogEntryResourceWithThrowable(2, 0, msg, e);
        }
    }

    /**
     * Adds the namespace attribute of each import child of every schema whose target namespace is
     * already in the set. It makes one pass over the array, so a namespace added here widens the
     * set only for schemas that come later in the array.
     */
    private void addImportedNamespaces(IXml[] schemaSources, Set namespaces) {
        IXml schema;
        for (int i = 0; i < schemaSources.length; i++) {
            schema = schemaSources[i];
            String tns = schema.getAttribute("targetNamespace");
            if (tns == null || tns.length() <= 0 || !namespaces.contains(tns)) {
                continue;
            }
            Iterator itr = schema.getChildren("import").iterator();
            IXml imprt;
            while (itr.hasNext()) {
                imprt = (IXml) itr.next();
                String ns = imprt.getAttribute("namespace");
                if (ns == null || ns.length() <= 0) {
                    continue;
                }
                namespaces.add(ns);
            }
        }
    }

    /**
     * Collects the namespace text of each child of the operation's inputs and outputs elements; a
     * missing inputs or outputs element adds nothing.
     */
    private void addOpInfoNamespaces(IXml opInfo, Set namespaces) {
        IXml inputs = opInfo.findElement("inputs");
        addNamespaces(inputs, namespaces);
        IXml outputs = opInfo.findElement("outputs");
        addNamespaces(outputs, namespaces);
    }

    private void addNamespaces(IXml params, Set namespaces) {
        if (params != null) {
            List l = params.getChildren();
            Iterator i = l.iterator();
            while (i.hasNext()) {
                IXml n = (IXml) i.next();
                IXml ns = n.findElement("namespace");
                if (ns != null) {
                    namespaces.add(ns.getText());
                }
            }
        }
    }

    /**
     * Set by processSchema before it adds imported schemas; processSchemas reads it to report a
     * failure as an import error.
     */
    boolean _processingImports = false;

    /**
     * True only when every slot was filled; an empty array counts as all parsed.
     */
    private boolean allParsed(com.valvatia.xml.schema.Schema[] v) {
        for (int i = 0; i < v.length; i++) {
            if (v[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds one schema source to the WebApp as a schema variable, then adds each schema it imports.
     * Index 0 is named base_WSDLSchema and index i base_WSDLSchema_i, where base is the builder
     * name or, with consolidation, the multi-operation builder name. Imports become
     * vname_import_1, vname_import_2 and so on. Relative imports resolve against the directory of
     * the WSDL URL, or of the local model path for LOCAL calls.
     */
    private com.valvatia.xml.schema.Schema processSchema(WebApp webApp, int i, IXml schemaIXml,
            com.valvatia.xml.schema.Schema[] schemasParsed, String replynamespace) {
        String schemaURL = null;
        String vname = null;
        // A local service resolves schema imports relative to its model path:
        if (_callType.equals("LOCAL")) {
            schemaURL = getBuilderInputString(TAG_LOCAL_SERVICE_MODEL_PATH);
        } else {
            schemaURL = getBuilderInputString(TAG_WSDL_WSDL_URL);
        }
        String schemaImportsLoc = getLocationFromURL(schemaURL);
        String schemaSource = schemaIXml.toString();

        boolean consolidateSchemas = getBuilderInputBoolean(TAG_WSDL_CONSOLIDATE_SCHEMAS);
        if (consolidateSchemas) {
            vname = getBuilderInputString(TAG_WSDL_MULTIOP_BUILDERNAME);
        } else {
            vname = _builderName;
        }
        String suffix = "";
        // With builder getQuote, the third schema (index 2) becomes getQuote_WSDLSchema_2.
        if (i == 0) {
            suffix = "_WSDLSchema";
        } else {
            suffix = "_WSDLSchema_" + i;
        }

        vname = vname + suffix;
        // Reuse a consolidated schema that has already been added
        com.valvatia.xml.schema.Schema schema = null;
        
        // With consolidation, a schema variable already added under the same name is returned as
        // it is. Its imports are then not added again, and _replyVname is not updated from it.
        if(consolidateSchemas && webApp.getSchema(vname) != null) {
            schema = webApp.getSchema(vname).getSchema();
            if (schema != null) {
                return schema;
            }
        }

        // Pass the schemas parsed so far, which this one may refer to
        Vector vec = new Vector();
        for (int m = 0; m < schemasParsed.length; m++) {
            if (schemasParsed[m] != null) {
                vec.add(schemasParsed[m]);
            }
        }
        schema = webApp.addSchema(vname, schemaSource, schemaImportsLoc, vec).getSchema();
        String tns = schema.getTargetNamespace();
        // The schema whose target namespace equals the reply namespace names the reply schema. An
        // import checked below with that namespace overrides it.
        if (tns != null && replynamespace != null && tns.equals(replynamespace)) {
            _replyVname = vname;
        }

        Iterator importIter = schema.getSchemaImportURIs();
        int j = 1;
        _processingImports = true;
        while (importIter.hasNext()) {
            String loc = (String) importIter.next();
            // An import pointing at the WSDL or model location itself is skipped.
            if (loc.equals(schemaURL)) {
                continue;
            }
            String impvname = vname + "_import_" + j;
            URL url = null;
            try {
                // Make absolute local files be treated as URL entities
                if (loc.startsWith("http:") || loc.startsWith("https:") || loc.startsWith("file:")) {
                    // don't need to convert this one
                } else {
                    loc = new File(loc).toURL().toExternalForm();
                }
                url = new URL(loc);
            } catch (MalformedURLException e) {
                addError(StringUtil.printf(Messages.getString("ServiceCallBuilder.Invalid_URL_processing_schema_import__149"), loc));
                return schema;
            }

            // Imports are added from their URL rather than from inline source.
            com.valvatia.xml.schema.Schema importedSchema = webApp.addSchema(impvname, url).getSchema();
            tns = importedSchema.getTargetNamespace();
            if (tns != null && replynamespace != null && tns.equals(replynamespace)) {
                _replyVname = impvname;
            }
            j++;
        }
        return schema;
    }

    public static String getLocationFromURL(String url) {

        if (url == null) {
            return "";
        }

        int pos = url.lastIndexOf("/");
        int index2 = url.lastIndexOf("\\");
        if (index2 > pos) {
            pos = index2;
        }
        if (pos == -1) {
            return "";
        }
        String res = url.substring(0, pos + 1);
        if (res.startsWith("http://") || res.startsWith("https://") || res.startsWith("file:")) {

        } else {
            // this is a filesystem based URL, probably on our site:
            try {
                // If the file URL cannot be formed, the error is logged and the plain directory
                // string is returned unchanged.
                res = new File(BSConfig.getHtmlRootDir() + File.separator + res).toURL().toExternalForm();
            } catch (MalformedURLException ex) {
                LogEvent.writeLogEntryResourceWithThrowable(3, 0, ex.toString(), ex);
            }
        }
        return res;
    }

    private void addWarning(String msg) {
        _builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
    }

    /**
     * Every error also sets _error, which the setters check before returning.
     */
    private void addError(String msg) {
        _builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        _error = true;
    }

    /**
     * Name of the hidden String variable shared by all Service Calls in a WebApp; it holds the
     * comma-separated list kept by addWsdlToKnownWsdls.
     */
    private static String SHARED_WSDL_URLS = "ServiceCall_WSDL_URLs";

    static final String GET_ENDPOINT_BODY_HEADER = "{\n    String endpoint = null;\n    javax.portlet.PortletRequest preq = (javax.portlet.PortletRequest)webAppAccess.getHttpServletRequest().getAttribute(\"valvatia.portlet.portletRequest\");\n    String[] vals = preq.getPreferences().getValues(\"";
    static final String GET_ENDPOINT_BODY_TRAILER = "\",null);\n    for (int i = 0; ((vals != null) && (i < vals.length)); i++) {\n        if (vals[i] != null && vals[i].regionMatches(true,0,\"endpoint\", 0, 8)) {\n            endpoint = vals[i].substring(9);\n        }\n    }\n    return endpoint;\n}\n";

    /**
     * Adds a WSDL to the comma separated list of WSDLs known to the ServiceCall.
     * Returns the updated list, or null if nothing was added.
     */
    public static String addWsdlToKnownWsdls(String wsdl, WebApp webapp) {
        // Null or empty input, or a null WebApp, adds nothing and returns null. The list variable
        // is created hidden on first use.
        if (wsdl == null || wsdl.equals("") || webapp == null) {
            return null;
        }
        Variable v = webapp.getVariable(SHARED_WSDL_URLS);
        if (v == null) {
            v = webapp.addVariable(SHARED_WSDL_URLS, "String");
            v.setHidden(true);
        }
        String knownWsdls = (String) v.getValue();
        // Duplicates are found by substring search, so a WSDL whose text already occurs anywhere
        // in the list, even inside a longer entry, counts as known and returns null. Adding b.wsdl
        // to a.wsdl gives a.wsdl,b.wsdl.
        if (knownWsdls != null && knownWsdls.indexOf(wsdl) != -1) {
            return null;
        }
        if (knownWsdls == null || knownWsdls.length() == 0) {
            knownWsdls = wsdl;
        } else {
            knownWsdls = knownWsdls + "," + wsdl;
        }
        v.setValue(knownWsdls);
        return knownWsdls;
    }

    /**
     * Only the exact value "document" switches to document style; any other value leaves scmd's
     * style as it was.
     */
    private void setSOAPStyle(ServiceCallMethodsData scmd, String soapStyle) {
        if (soapStyle != null && soapStyle.equals("document")) {
            scmd.setSOAPDocumentStyle();
        }
    }

    /**
     * A null encoding leaves scmd's encoding style unset.
     */
    private void setSOAPEncoding(WebApp webApp, ServiceCallMethodsData scmd, String soapEncoding) {
        if (soapEncoding != null) {
            scmd.setSOAPEncodingStyle(IndirectRefsHelper.makeGetReferenceMethod(webApp, soapEncoding, "java.lang.String"));
        }
    }

    // A missing action, or one given as a quoted empty string, becomes an empty action.
    private void setSOAPAction(WebApp webApp, ServiceCallMethodsData scmd, String soapAction) {
        if (soapAction == null || soapAction.equals("\"\"")) {
            soapAction = "";
        }
        scmd.setSOAPAction(IndirectRefsHelper.makeGetReferenceMethod(webApp, soapAction, "java.lang.String"));
    }

    /**
     * A missing name is reported through addError, which sets _error; setWsdlInfo checks that
     * right after the namespace step.
     */
    private void setSOAPMethodName(WebApp webApp, ServiceCallMethodsData scmd, String method) {
        if (method != null && !method.equals("")) {
            scmd.setMethodName(IndirectRefsHelper.makeGetReferenceMethod(webApp, method, "java.lang.String"));
        } else {
            addError(Messages.getString("ServiceCallBuilder.method_is_required_168"));
        }
    }

    /**
     * Same rule as the method name: a missing namespace is an error that sets _error.
     */
    private void setSOAPMethodNamespace(WebApp webApp, ServiceCallMethodsData scmd, String methodNamespace) {
        if (methodNamespace != null && !methodNamespace.equals("")) {
            scmd.setMethodNamespace(IndirectRefsHelper.makeGetReferenceMethod(webApp, methodNamespace, "java.lang.String"));
        } else {
            addError(Messages.getString("ServiceCallBuilder.methodNamespace_is_required_171"));
        }
    }

    /**
     * Fills scmd for a WSDL call in a fixed order. First come the endpoint URL and timeout, then
     * the required method name and namespace; a missing one stops here with an exception. Then
     * follow SOAP details, arguments, headers, security, HTTP headers, cookies, basic auth, proxy,
     * reply, stub result and overrides. Argument and complex reply namespaces go into namespaces
     * for schema filtering.
     */
    private void setWsdlInfo(GenContext genContext, WebApp webApp, ServiceCallMethodsData scmd, IXml opInfo, Set namespaces) {
        String url = getBuilderInputString(TAG_WSDL_ENDPOINT_URL);
        String overrideURL = getBuilderInputString(TAG_WSDL_OVERRIDE_URL);
        // A missing endpoint only warns, and only when no override URL is set either. The URL is
        // then stored as the empty string.
        if (url == null || url.equals("")) {
            if (overrideURL == null || overrideURL.equals("")) {
                addWarning(Messages.getString("ServiceCallBuilder.URL_is_required_(does_the_WSDL_have_a_<service>_entry_)_175"));
            }
        }
        if (url == null) {
            url = "";
        }
        scmd.setURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, url, "java.lang.String"));
        dataService.putProperty("WSDL URL", url);

        String timeout = getBuilderInputString(TAG_TIMEOUT);
        if (timeout != null && !timeout.equals("")) {
            scmd.setTimeout(IndirectRefsHelper.makeGetReferenceMethod(webApp, timeout, "java.lang.String"));
        }

        setSOAPMethodName(webApp, scmd, getBuilderInputString(TAG_WSDL_METHOD_NAME));
        setSOAPMethodNamespace(webApp, scmd, getBuilderInputString(TAG_WSDL_METHOD_NAMESPACE));

        // Stops early when the method name or namespace was missing, before any argument or header
        // input is read.
        if (_error) {
            throw new RuntimeException(Messages.getString("ServiceCallBuilder.MissingBuilderInputs(fetchWSDL)"));
        }

        String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);

        // The debug input's own value becomes the log level, unless it is missing or exactly
        // "false".
        if (debug != null && !debug.equals("false")) {
            scmd.setLogLevel(debug);
        }

        // A missing input or the exact value "true" applies the SOAP action, style and encoding
        // inputs.
        String isSoapInput = getBuilderInputString(TAG_WSDL_IS_SOAP);
        boolean isSoap = (isSoapInput == null || isSoapInput.equals("true")) ? true : false;
        if (isSoap) {
            setSOAPAction(webApp, scmd, getBuilderInputString(TAG_WSDL_SOAP_ACTION));
            setSOAPStyle(scmd, getBuilderInputString(TAG_WSDL_SOAP_STYLE));
            setSOAPEncoding(webApp, scmd, getBuilderInputString(TAG_WSDL_SOAP_ENCODING));
        }

        // A schema namespace input that is present, even empty, is passed on; only null is
        // skipped.
        String schemaNamespace = getBuilderInputString(TAG_WSDL_SCHEMA_NAMESPACE);
        if (schemaNamespace != null) {
            scmd.setSchemaNamespace(IndirectRefsHelper.makeGetReferenceMethod(webApp, schemaNamespace, "java.lang.String"));
        }

        setWSDLArgs(webApp, scmd, namespaces);
        setWSDLSOAPHeaders(webApp, scmd);
        // The SOAP headers input takes precedence over the additional SOAP headers input.
        String s = getBuilderInputString(TAG_SOAP_HEADERS);
        if (s != null) {
            setSOAPHeaders(webApp, scmd, s);
        } else {
            setSOAPHeaders(webApp, scmd, getBuilderInputString(TAG_WSDL_ADDITIONAL_SOAP_HEADERS));
        }
        
        setWSDLSoapSecurity(webApp, scmd);
        setHTTPHeaders(webApp, scmd);
        setCookies(webApp, scmd);
        setBasicAuth(webApp, scmd);
        setProxyStuff(webApp, scmd);

        // Missing or empty counts as 0, and non-numeric text throws into doBuilderCall's catch.
        int replycount = getBuilderInputInt(TAG_WSDL_REPLY_COUNT);
        String replyName = getBuilderInputString(TAG_WSDL_REPLY_NAME);
        if (replyName != null && replyName.length() > 0) {
            scmd.setReplyName(replyName);
        }

        String replyType = getBuilderInputString(TAG_WSDL_REPLY_TYPE);
        if (replyType != null && replyType.length() > 0) {
            scmd.setReplyType(replyType);
        }
        String replyNamespace = getBuilderInputString(TAG_WSDL_REPLY_NAMESPACE);
        // A complex reply needs a positive reply count and a type that isSimpleType rejects. Its
        // namespace then also joins the filter set.
        if (replycount > 0 && !isSimpleType(replyType)) {
            scmd.setComplexReplyType(replyType);
            scmd.setComplexReplyNamespace(replyNamespace);
            if (!StringUtil.isEmpty(replyNamespace)) {
                namespaces.add(replyNamespace);
            }
        }
        // The stub result, if given, is typed with the reply type.
        setDummyResult(webApp, scmd, replyType);

        // Override URL, host and port are each set only when non-empty.
        if (overrideURL != null && !overrideURL.equals("")) {
            scmd.setOverrideURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, overrideURL, "java.lang.String"));
        }
        String overrideHost = getBuilderInputString(ServiceCallBuilder.TAG_WSDL_OVERRIDE_HOST);
        if (overrideHost != null && !overrideHost.equals("")) {
            scmd.setOverrideHost(IndirectRefsHelper.makeGetReferenceMethod(webApp, overrideHost, "java.lang.String"));
        }
        String overridePort = getBuilderInputString(ServiceCallBuilder.TAG_WSDL_OVERRIDE_PORT);
        if (overridePort != null && !overridePort.equals("")) {
            scmd.setOverridePort(IndirectRefsHelper.makeGetReferenceMethod(webApp, overridePort, "java.lang.String"));
        }
        if (wsrrIntegration) {
            addWSRRIntegrationInfo(genContext, webApp, scmd, opInfo, overrideURL);
        }

        // Final check covers errors reported by any setter above, such as blank argument values or
        // unparsable header lists.
        if (_error) {
            throw new RuntimeException(Messages.getString("ServiceCallBuilder.error_in_inputs_189"));
        }
    }

    /**
     * Does nothing without operation info. With a service name, it adds a portlet preference named
     * by a fixed prefix plus that name. On JSR 168 or 286 portlets with no override URL, it also
     * adds a hidden String method, name_getEndpoint, that reads the endpoint from the preference,
     * and sets scmd's override URL to that method's name.
     */
    private void addWSRRIntegrationInfo(GenContext genContext, WebApp webApp, ServiceCallMethodsData scmd, IXml opInfo, String overrideURL) {
        if (opInfo != null) {
            String portType = opInfo.getText("portType");
            String serviceName = opInfo.getText("serviceInfo/serviceName");
            String serviceNamespace = opInfo.getText("serviceInfo/serviceNamespace");
            String endpoint = opInfo.getText("serviceInfo/URL");
            String prefName = "com.ibm.portal.srr." + serviceName;
            if (serviceName != null) {
                addPreference(genContext, prefName, serviceName, serviceNamespace, endpoint, portType);
            }

            // add code to get prefs from request
            if ((overrideURL == null || overrideURL.length() == 0)
                    && (PortletAdapterBuilder.onJSR168(genContext) || PortletAdapterBuilder.onJSR286(genContext))) {
                String methodName = _builderName + "_getEndpoint";
                Method m = webApp.addMethod(methodName);
                m.setReturnType("String");
                m.setHidden(true);
                String body = GET_ENDPOINT_BODY_HEADER + prefName + GET_ENDPOINT_BODY_TRAILER;
                m.setBody(body);
                scmd.setOverrideURL(methodName);
            }
        }

    }

    private void addPreference(GenContext genContext, String prefName, String serviceName, String serviceNamespace, String endpoint,
            String portType) {
        ArrayList vals = new ArrayList();
        if (serviceName != null) {
            vals.add("serviceName=" + serviceName);
        }
        if (serviceNamespace != null) {
            vals.add("namespace=" + serviceNamespace);
        }
        if (endpoint != null && endpoint.length() > 0) {
            vals.add("endpoint=" + endpoint);
        }
        if (portType != null && portType.length() > 0) {
            vals.add("portType=" + portType);
        }
        PortletAdapterBuilder.addPreference(genContext, prefName, false, vals);
    }

    /**
     * A host is required for the other proxy settings. Without it, any given port, user or
     * password only produces a warning, and nothing is set.
     */
    private void setProxyStuff(WebApp webApp, ServiceCallMethodsData scmd) {
        String hostval = getBuilderInputString(ServiceCallBuilder.TAG_PROXY_HOST);
        String portval = getBuilderInputString(ServiceCallBuilder.TAG_PROXY_PORT);
        String userval = getBuilderInputString(ServiceCallBuilder.TAG_PROXY_USER);
        String pwdval = getBuilderInputString(ServiceCallBuilder.TAG_PROXY_PASSWORD);

        if (hostval == null || "".equals(hostval)) {
            // Host must be set for anything else to make sense
            if (portval != null && portval.length() > 0) {
                addWarning(Messages.getString("ServiceCallBuilder.proxy_port_requires_proxy_host"));
            }
            if (userval != null && userval.length() > 0) {
                addWarning(Messages.getString("ServiceCallBuilder.proxy_user_requires_proxy_host"));
            }
            if (pwdval != null && pwdval.length() > 0) {
                addWarning(Messages.getString("ServiceCallBuilder.proxy_passwd_requires_proxy_host"));
            }
            return;
        }

        // Values carrying the {obs} prefix are stripped of it and passed to
        // BSConfig.unObscureValue before use. The same handling applies to port, user and
        // password.
        if (hostval.startsWith("{obs}")) {
            hostval = BSConfig.unObscureValue(hostval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
        }
        scmd.setProxyHost(IndirectRefsHelper.makeGetReferenceMethod(webApp, hostval, "java.lang.String"));

        if (portval != null && portval.startsWith("{obs}")) {
            portval = BSConfig.unObscureValue(portval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
        }
        // The port is set whenever a host is, even when the port input is absent.
        scmd.setProxyPort(IndirectRefsHelper.makeGetReferenceMethod(webApp, portval, "java.lang.String"));

        // User and password are set only when a user is given; the password is then set even when
        // absent.
        if (userval == null || "".equals(userval)) {
            // User must be set for the password to make sense
            return;
        }

        if (userval.startsWith("{obs}")) {
            userval = BSConfig.unObscureValue(userval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
        }
        scmd.setProxyUser(IndirectRefsHelper.makeGetReferenceMethod(webApp, userval, "java.lang.String"));

        if (pwdval != null && pwdval.startsWith("{obs}")) {
            pwdval = BSConfig.unObscureValue(pwdval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
        }
        scmd.setProxyPassword(IndirectRefsHelper.makeGetReferenceMethod(webApp, pwdval, "java.lang.String"));
    }

    /**
     * Reads numbered arguments up to the hidden count and stops at the first missing name. Each
     * argument is added both to scmd and to _args. Document style needs every value to be
     * non-blank and, unless it is a ${ reference, parseable XML. The schema type prefers the
     * hidden schema type name and falls back to the WSDL arg type.
     */
    private void setWSDLArgs(WebApp webApp, ServiceCallMethodsData scmd, Set namespaces) {
        int i;
        String argName, argType, argNamespace, argClass, argValue, argSchemaType;

        int argcount = getBuilderInputInt(TAG_WSDL_ARG_COUNT);
        for (i = 1; i <= argcount; i++) {
            argName = getBuilderInputString(TAG_WSDL_ARG_NAME + i);
            // A gap ends the list, so numbering in _args stays contiguous from 1.
            if (argName == null) {
                break; // no args
            }
            argNamespace = getBuilderInputString(TAG_WSDL_ARG_NAMESPACE + i);
            // Non-empty argument namespaces are collected for schema filtering.
            if (!StringUtil.isEmpty(argNamespace)) {
                namespaces.add(argNamespace);
            }
            argClass = getBuilderInputString(TAG_WSDL_ARG_CLASS + i);
            // Once true it stays true; later simple arguments cannot clear it.
            if (!_hasComplexArgs) {
                _hasComplexArgs = argClass.equals("com.valvatia.util.IXml");
            }
            argType = getBuilderInputString(TAG_WSDL_ARG_TYPE + i);

            argValue = getBuilderInputString(TAG_WSDL_ARG_VALUE + i);

            // A blank value in document style reports an error and stops, keeping the arguments
            // already added.
            if (scmd.isSOAPDocumentStyle() && (argValue == null || argValue.equals(""))) {
                addError(Messages.getString("ServiceCallBuilder.argument_values_cannot_be_left_blank_!_270"));
                break;
            }
            // Document style needs XML values (unless the value is a reference)
            if (scmd.isSOAPDocumentStyle() && argValue != null && !argValue.startsWith("${")) {
                try {
                    XmlUtil.parseXml(argValue);
                } catch (Exception ex) {
                    addError(Messages.getString("ServiceCallBuilder.DocumentLiteralServicerequireXML"));
                }
            }

            // Get the WSDL schema type name
            argSchemaType = getBuilderInputString(TAG_WSDL_ARG_SCHEMA_TYPE_NAME + i);

            // The value becomes a reference typed by the argument's class, so a ${ reference can
            // supply it at run time.
            ServiceCallMethodsDataArg arg = new ServiceCallMethodsDataArg(argName, argNamespace, argClass,
                    IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass));

            // Pass through the schema type so at the end we can create
            // variables properly. Either the schema type name has the type,
            // or the arg type from the WSDL has it.
            if (argSchemaType != null && !argSchemaType.equals("")) {
                arg.setSchemaType(argSchemaType);
            } else if (argType != null) {
                arg.setSchemaType(argType);
            }

            scmd.addArg(arg);
            _args.add(arg);
        }
    }

    /**
     * Adds each numbered header value as an IXml reference, skipping missing numbers; a count of 0
     * adds nothing.
     */
    private void setWSDLSOAPHeaders(WebApp webApp, ServiceCallMethodsData scmd) {
        int i;
        String s;
        int hdrcount = getBuilderInputInt(TAG_WSDL_SOAPHEADER_COUNT);
        for (i = 1; i <= hdrcount; i++) {
            s = getBuilderInputString(TAG_WSDL_SOAPHEADER_VALUE + i);
            if (s != null) {
                scmd.addSOAPHeader(IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
            }
        }

    }

    /**
     * Always sets both token flags and the username-token fields, even when the flags are off. The
     * password type comes from the wssecuritytokentype property read at class load.
     */
    private void setWSDLSoapSecurity(WebApp webApp, ServiceCallMethodsData scmd) {
        scmd.setCreateLTPAToken(getBuilderInputBoolean(ServiceCallBuilder.TAG_LTPA_TOKENS));
        scmd.setCreateUserNameToken(getBuilderInputBoolean(ServiceCallBuilder.TAG_USERNAME_TOKENS));

        scmd.setUNTokenUserName(IndirectRefsHelper.makeGetReferenceMethod(webApp, getBuilderInputString(ServiceCallBuilder.TAG_USERNAME_OF_TOKEN),
                "java.lang.String"));
        scmd.setUNTokenPassword(IndirectRefsHelper.makeGetReferenceMethod(webApp, getBuilderInputString(ServiceCallBuilder.TAG_PASSWORD_OF_TOKEN),
                "java.lang.String"));
        scmd.setUNTokenProtocol(getBuilderInputString(ServiceCallBuilder.TAG_USERNAMETOKEN_PROTOCOL));
        scmd.setUNTokenPWType(wssecuritytokentype);
    }

    /**
     * Completes short class names: Integer gives java.lang.Integer and IXml gives
     * com.valvatia.util.IXml. Names already starting with java.lang, and any others, are returned
     * unchanged.
     */
    private String prefix(String classname) {
        if (classname.startsWith("java.lang")) {
            return classname;
        }
        if (classname.equals("String") 
                || classname.equals("Boolean") 
                || classname.equals("Integer")
                || classname.equals("Double") 
                || classname.equals("Float") 
                || classname.equals("Long") 
                || classname.equals("Short")) {
            return "java.lang." + classname;
        }
        if (classname.equals("IXml")) {
            return "com.valvatia.util.IXml";
        }
        return classname;
    }

    /**
     * A local call needs a method name and a model name; each missing one is an error. A missing
     * profile input sets a null profile. Reply handling matches setWsdlInfo but adds no namespaces
     * for filtering. The call ends with an exception if any error was reported.
     */
    private void setLocalServiceInputs(WebApp webApp, ServiceCallMethodsData scmd) {
        String method = getBuilderInputString(TAG_WSDL_METHOD_NAME);
        if (method != null && !method.equals("")) {
            scmd.setMethodName(IndirectRefsHelper.makeGetReferenceMethod(webApp, method, "java.lang.String"));
        } else {
            addError(Messages.getString("ServiceCallBuilder.Method_name_input_is_required_202"));
        }
        String modelName = getBuilderInputString(TAG_LOCAL_SERVICE_MODEL_RELATIVE_FILENAME);
        if (modelName != null && !modelName.equals("")) {
            scmd.setModelName(IndirectRefsHelper.makeGetReferenceMethod(webApp, modelName, "java.lang.String"));
        } else {
            addError(Messages.getString("ServiceCallBuilder.Model_name_is_required_205"));
        }
        // The Model Name property is recorded even when the input is missing.
        dataService.putProperty("Model Name", modelName);

        String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);
        if (debug != null && !debug.equals("false")) {
            scmd.setLogLevel(debug);
        }

        String profile = getBuilderInputString(TAG_LOCAL_SERVICE_MODEL_PROFILE);
        if (profile == null) {
            scmd.setProfile(null);
        } else {
            scmd.setProfile(IndirectRefsHelper.makeGetReferenceMethod(webApp, profile, "java.lang.String"));
        }

        setLocalArgs(webApp, scmd);

        int replycount = getBuilderInputInt(TAG_WSDL_REPLY_COUNT);
        String replyType = getBuilderInputString(TAG_WSDL_REPLY_TYPE);
        String replyNamespace = getBuilderInputString(TAG_WSDL_REPLY_NAMESPACE);

        if (replycount > 0 && !isSimpleType(replyType)) {
            scmd.setComplexReplyType(replyType);
            scmd.setComplexReplyNamespace(replyNamespace);
        }
        setDummyResult(webApp, scmd, replyType);

        if (_error) {
            throw new RuntimeException(Messages.getString("ServiceCallBuilder.error_in_inputs_209"));
        }
    }

    /**
     * Unlike setWSDLArgs, passes each argument to scmd by number with a null last parameter, and
     * keeps a separate ServiceCallMethodsDataArg in _args only for createInputVars. It does not
     * check document style or collect namespaces.
     */
    private void setLocalArgs(WebApp webApp, ServiceCallMethodsData scmd) {
        int i;

        int argcount = getBuilderInputInt(ServiceCallBuilder.TAG_WSDL_ARG_COUNT);
        String argName, argNamespace, argClass, argValue;
        for (i = 1; i <= argcount; i++) {
            argName = getBuilderInputString(TAG_WSDL_ARG_NAME + i);
            if (argName == null) {
                break; // no args
            }
            argNamespace = getBuilderInputString(TAG_WSDL_ARG_NAMESPACE + i);
            argClass = getBuilderInputString(TAG_WSDL_ARG_CLASS + i);
            argValue = getBuilderInputString(TAG_WSDL_ARG_VALUE + i);

            scmd.addArg(i, argName, argNamespace, argClass, IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass), null);

            ServiceCallMethodsDataArg arg = new ServiceCallMethodsDataArg(argName, argNamespace, argClass,
                    IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass));
            String argSchemaType = getBuilderInputString(TAG_WSDL_ARG_SCHEMA_TYPE_NAME + i);
            String argtype = getBuilderInputString(TAG_WSDL_ARG_TYPE + i);
            if (argSchemaType != null && !argSchemaType.equals("")) {
                arg.setSchemaType(argSchemaType);
            } else if (argtype != null) {
                arg.setSchemaType(argtype);
            }
            _args.add(arg);

        }
    }

    /**
     * A missing or empty stub result leaves scmd without one; otherwise it becomes a reference
     * typed as given by the caller.
     */
    private void setDummyResult(WebApp webApp, ServiceCallMethodsData scmd, String replyType) {
        String stubResult = getBuilderInputString(TAG_STUB_RESULT);
        if (stubResult == null || stubResult.equals("")) {

        } else {
            scmd.setStubResult(IndirectRefsHelper.makeGetReferenceMethod(webApp, stubResult, replyType));
        }
    }

    /*
     * Auto-generate input names by concatenating the builder name, _arg, the argument number, and the arg name,
     * with hyphens converted to _
     * For example BUILDER_arg1_zip.
     */
    public static String getAutoInputPrefix(String builderName, int i) {
        return builderName + "_arg" + i;
    }

    /**
     * Hyphens anywhere in the result, including in the builder name, become underscores. Builder
     * svc, number 2 and arg zip-code give svc_arg2_zip_code; a null or empty arg name gives
     * svc_arg2.
     */
    public static String getAutoInputArgname(String builderName, int i, String argname) {
        String name = null;
        if (argname == null || argname.equals("")) {
            name = getAutoInputPrefix(builderName, i);
        } else {
            name = getAutoInputPrefix(builderName, i) + "_" + argname;
        }
        name = name.replace('-', '_');
        return name;
    }

    // Maps a Java class or schema type name to a variable type.
    private String getVariableTypeForClass(String classname) {
        // date and datetime map to XMLData, decimal and BigDecimal to Double, and short to
        // Integer. Names not listed, such as java.util.Date, fall to Object. Most fully qualified
        // names compare case-sensitively, while short names ignore case.
        if (classname == null) {
            return "Object";
        }
        if (classname.equals("java.lang.String") || classname.equalsIgnoreCase("string")) {
            return "String";
        } else if (classname.equals("com.valvatia.util.IXml") || classname.equalsIgnoreCase("IXml")) {
            return "XMLData";
        } else if (classname.equalsIgnoreCase("date") || classname.equalsIgnoreCase("datetime")) {
            return "XMLData";
        } else if (classname.equals("java.math.BigDecimal") || classname.equalsIgnoreCase("decimal")) {
            return "Double";
        } else if (classname.equals("java.lang.Boolean") || classname.equalsIgnoreCase("boolean")) {
            return "Boolean";
        } else if (classname.equals("java.lang.Integer") || classname.equalsIgnoreCase("int") || classname.equalsIgnoreCase("integer")
                || classname.equalsIgnoreCase("java.lang.Short") || classname.equalsIgnoreCase("short")) {
            return "Integer";
        } else if (classname.equals("java.lang.Float") || classname.equalsIgnoreCase("float")) {
            return "Float";
        } else if (classname.equals("java.lang.Double") || classname.equalsIgnoreCase("double")) {
            return "Double";
        } else if (classname.equals("java.lang.Long") || classname.equalsIgnoreCase("long")) {
            return "Long";
        } else if (classname.equals("java.lang.Object") || classname.equalsIgnoreCase("object")) {
            return "Object";
        } else {
            return "Object";
        }
    }

    /**
     * Mirrors the simple cases of getVariableTypeForClass, but BigDecimal counts only in its two
     * exact spellings, so decimal is not simple here. Date types are not simple either.
     */
    public boolean isSimpleType(String typename) {
        if (typename.equals("java.lang.String") || typename.equalsIgnoreCase("string")) {
            return true;
        } else if (typename.equals("java.lang.Boolean") || typename.equalsIgnoreCase("boolean")) {
            return true;
        } else if (typename.equals("java.lang.Integer") || typename.equalsIgnoreCase("int") || typename.equalsIgnoreCase("integer")
                || typename.equalsIgnoreCase("java.lang.Short") || typename.equalsIgnoreCase("short")) {
            return true;
        } else if (typename.equals("java.lang.Float") || typename.equalsIgnoreCase("float")) {
            return true;
        } else if (typename.equals("java.lang.Double") || typename.equalsIgnoreCase("double")) {
            return true;
        } else if (typename.equals("java.math.BigDecimal") || typename.equals("BigDecimal")) {
            return true;
        } else if (typename.equals("java.lang.Long") || typename.equalsIgnoreCase("long")) {
            return true;
        }
        return false;
    }

    /**
     * URL, method name and method namespace are required and reported as errors. Unlike
     * setWsdlInfo and setHTTPInputs, this setter does not throw when errors were reported, so
     * doBuilderCall goes on with the builder errors already recorded.
     */
    private void setSOAPInputs(WebApp webApp, ServiceCallMethodsData scmd) {
        String url = getBuilderInputString(TAG_SOAP_TARGET_URL);
        if (url != null && !url.equals("")) {
            scmd.setURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, url, "java.lang.String"));
        } else {
            addError(Messages.getString("ServiceCallBuilder.URL_is_required_252"));
        }
        dataService.putProperty("SOAP URL", url);
        
        String timeout = getBuilderInputString(TAG_TIMEOUT);
        if (timeout != null && !timeout.equals("")) {
            scmd.setTimeout(IndirectRefsHelper.makeGetReferenceMethod(webApp, timeout, "java.lang.String"));
        }

        String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);
        if (debug != null && !debug.equals("false")) {
            scmd.setLogLevel(debug);
        }

        String replyType = getBuilderInputString(TAG_SOAP_REPLY_CLASS);
        if (replyType != null && replyType.length() > 0) {
            // A reply class of IXml makes a complex reply with a fixed namespace; any other
            // non-empty class is a simple reply type. Either way the reply element name is return.
            if ("IXml".equals(replyType)) {
                scmd.setComplexReplyNamespace("http://valvatia.rawSOAP.com");
                scmd.setComplexReplyType("IXml");
            } else {
                scmd.setReplyType(replyType);
            }
            scmd.setReplyName("return"); // soap default
        }

        setSOAPMethodName(webApp, scmd, getBuilderInputString(TAG_SOAP_METHOD_NAME));
        setSOAPMethodNamespace(webApp, scmd, getBuilderInputString(TAG_SOAP_METHOD_NAMESPACE));
        setSOAPAction(webApp, scmd, getBuilderInputString(TAG_SOAP_SOAP_ACTION));

        String schemaNamespace = getBuilderInputString(TAG_SOAP_SCHEMA_NAMESPACE);
        if (schemaNamespace != null) {
            scmd.setSchemaNamespace(IndirectRefsHelper.makeGetReferenceMethod(webApp, schemaNamespace, "java.lang.String"));
        }

        // The literal checkbox, when exactly "true", selects document style.
        String literal = getBuilderInputString(TAG_SOAP_LITERAL_CHECKBOX);
        if (literal != null && literal.equals("true")) {
            scmd.setSOAPDocumentStyle();
        }
        String encodingStyle = getBuilderInputString(TAG_SOAP_ENCODING_STYLE);
        if (encodingStyle != null) {
            scmd.setSOAPEncodingStyle(IndirectRefsHelper.makeGetReferenceMethod(webApp, encodingStyle, "java.lang.String"));
        }

        // SOAP stub results are typed as java.lang.Object.
        setDummyResult(webApp, scmd, "java.lang.Object");

        // SOAP arguments carry their Class entries, so withTypes is true here.
        setArgs(webApp, scmd, TAG_SOAP_ARGS, true);
        setSOAPHeaders(webApp, scmd, getBuilderInputString(TAG_SOAP_HEADERS));
        setHTTPHeaders(webApp, scmd);
        setBasicAuth(webApp, scmd);
        setProxyStuff(webApp, scmd);

        setWSDLSoapSecurity(webApp, scmd);
    }

    // For the NiceSoap stuff, the arg list is saved in xml
    // in a schema {Name,Class,Value}
    private void setArgs(WebApp webApp, ServiceCallMethodsData scmd, String defname, boolean withTypes) {

        String s = getBuilderInputString(defname); // arg list
        if (s == null) {
            return;
        }

        IXml args = null;

        try {
            args = XmlUtil.parseXml(s);
        } catch (IOException ioe) {
            addError(Messages.getString("ServiceCallBuilder.exception_caught_parsing_argument_inputs_!_261"));
            return;
        }

        Iterator iter = args.getChildren().iterator();
        IXml arg;
        String argName, argNamespace, argClass, argValue;
        int i = 1;
        while (iter.hasNext()) {
            arg = (IXml) iter.next();

            argName = arg.getText("Name");
            if (argName == null || argName.equals("")) {
                addError(Messages.getString("ServiceCallBuilder.argument_names_cannot_be_left_blank_!_264"));
                break;
            }
            argNamespace = "";
            argClass = "java.lang.String"; // default
            if (withTypes) {
                argClass = prefix(arg.getText("Class"));
            }
            argValue = arg.getText("Value");
            if (argValue == null || argValue.equals("")) {
                addError(Messages.getString("ServiceCallBuilder.argument_values_cannot_be_left_blank_!_270"));
                break;
            }

            scmd.addArg(i++, argName, argNamespace, argClass, IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass), null);
        }
    }

    // For the NiceSoap stuff, the header list is saved in xml
    // with a Value per header
    private void setSOAPHeaders(WebApp webApp, ServiceCallMethodsData scmd, String s) {

        if (s == null) {
            return;
        }
        if (s.startsWith("${")) {
            scmd.addSOAPHeader(IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
            return;
        }

        IXml headers = null;

        try {
            headers = XmlUtil.parseXml(s);
        } catch (IOException ioe) {
            addError(Messages.getString("ServiceCallBuilder.exception_caught_parsing_SOAP_Header_inputs_!_273"));
            return;
        }

        Iterator iter = headers.getChildren().iterator();
        IXml header;
        String headerValue;
        int i = 0;
        while (iter.hasNext()) {
            header = (IXml) iter.next();

            headerValue = header.getText("Value");
            if (headerValue == null || headerValue.equals("")) {
                // No text value, so keep the XML content of the header in a hidden variable
                i++;
                // For builder svc, the first XML-valued header is stored as _svc_soaphdr1 and
                // added as ${Variables/_svc_soaphdr1}.
                String vname = "_" + _builderInputs.getString("Name", null) + "_soaphdr" + i;
                Variable v = createVariableForXMLValue(_webapp, vname, header);
                if (v == null) { // No data
                    addError(Messages.getString("ServiceCallBuilder.header_values_cannot_be_left_blank_!_281") + header);
                    return;
                }
                scmd.addSOAPHeader("${Variables/" + vname + "}");

            } else {
                scmd.addSOAPHeader(IndirectRefsHelper.makeGetReferenceMethod(webApp, headerValue, "IXml"));

            }
            header = headers.getNextSiblingElement();
        }
    }

    /**
     * Returns null, adding nothing, when Value has no child element. A missing Value element
     * surfaces as a NullPointerException, which is caught and also gives null.
     */
    static Variable createVariableForXMLValue(WebApp webapp, String vname, IXml xmlBuilderData) {
        try {
            IXml vv = xmlBuilderData.findElement("Value");
            IXml vdata = vv.getFirstChildElement();
            if (vdata == null) {
                return null;
            }
            Variable v = webapp.addVariable(vname, "XMLData");
            v.setValue(vdata);
            v.setHidden(true);
            return v;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * A ${ reference adds one header with an empty name and IXml content. Otherwise each child
     * needs a Name and a Value; the first blank one reports an error and stops, keeping headers
     * already added.
     */
    private void setHTTPHeaders(WebApp webApp, ServiceCallMethodsData scmd) {
        IXml hdrs;
        String s = getBuilderInputString(TAG_HTTP_HEADERS);
        if (s == null) {
            return;
        }

        if (s.startsWith("${")) {
            scmd.addHTTPHeader("", IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
            return;
        }

        try {
            hdrs = XmlUtil.parseXml(s);
        } catch (IOException ioe) {
            addError(Messages.getString("ServiceCallBuilder.exception_caught_parsing_HTTP_header_inputs_!_287"));
            return;
        }

        Iterator iter = hdrs.getChildren().iterator();
        IXml hdr;
        String hdrName, hdrValue;
        while (iter.hasNext()) {
            hdr = (IXml) iter.next();

            hdrName = hdr.getText("Name");
            if (hdrName == null || hdrName.equals("")) {
                addError(Messages.getString("ServiceCallBuilder.header_names_cannot_be_left_blank_!_290"));
                break;
            }
            hdrValue = hdr.getText("Value");
            if (hdrValue == null || hdrValue.equals("")) {
                addError(Messages.getString("ServiceCallBuilder.header_values_cannot_be_left_blank_!_293"));
                break;
            }
            scmd.addHTTPHeader(hdrName, IndirectRefsHelper.makeGetReferenceMethod(webApp, hdrValue, "java.lang.String"));
        }
    }

    /**
     * As with headers, a ${ reference adds a single IXml cookie reference. Otherwise each child
     * needs a Value, and the first blank one reports an error and stops.
     */
    private void setCookies(WebApp webApp, ServiceCallMethodsData scmd) {

        IXml cookies;
        String s = getBuilderInputString(TAG_HTTP_COOKIES);
        if (s == null) {
            return;
        }

        if (s.startsWith("${")) {
            scmd.addCookie(IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
            return;
        }
        try {
            cookies = XmlUtil.parseXml(s);
        } catch (IOException ioe) {
            addError("exception caught parsing HTTP cookie inputs!");
            return;
        }

        Iterator iter = cookies.getChildren().iterator();
        IXml cookie;
        String cookieValue;
        while (iter.hasNext()) {
            cookie = (IXml) iter.next();

            cookieValue = cookie.getText("Value");
            if (cookieValue == null || cookieValue.equals("")) {
                addError(Messages.getString("ServiceCallBuilder.cookie_values_cannot_be_left_blank_!_300"));
                break;
            }

            // A cookie value that is a reference is typed as java.lang.Object; a literal value as
            // java.lang.String.
            if (cookieValue.startsWith("${")) {
                scmd.addCookie(IndirectRefsHelper.makeGetReferenceMethod(webApp, cookieValue, "java.lang.Object"));
            } else {
                scmd.addCookie(IndirectRefsHelper.makeGetReferenceMethod(webApp, cookieValue, "java.lang.String"));

            }
        }
    }

    /**
     * The HTML document wrapper is on unless the input is exactly "false". Body content and body
     * type are set only for POST or PUT, compared case-sensitively. The setter ends with an
     * exception when any error was reported, including those from the shared setters it calls.
     */
    private void setHTTPInputs(WebApp webApp, ServiceCallMethodsData scmd) {
        String url = getBuilderInputString(TAG_HTTP_URL);
        if (url != null && !url.equals("")) {
            scmd.setURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, url, "java.lang.String"));
        } else {
            addError(Messages.getString("ServiceCallBuilder.URL_is_required_305"));
        }
        dataService.putProperty("Http URL", url);
        String timeout = getBuilderInputString(TAG_TIMEOUT);
        if (timeout != null && !timeout.equals("")) {
            scmd.setTimeout(IndirectRefsHelper.makeGetReferenceMethod(webApp, timeout, "java.lang.String"));
        }

        String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);

        if (debug != null && !debug.equals("false")) {
            scmd.setLogLevel(debug);
        }

        String wrap = getBuilderInputString(TAG_HTTP_WRAP_REPLY);
        scmd.setAddHtmlDocTagWrapper(true); // on by default
        if (wrap != null && wrap.equals("false")) {
            scmd.setAddHtmlDocTagWrapper(false);
        }

        String getPost = getBuilderInputString(TAG_HTTP_REQUEST_TYPE);
        if (getPost != null && !getPost.equals("")) {
            scmd.setHTTPRequestType(getPost);
        }

        String ctype = getBuilderInputString(TAG_HTTP_FORCE_CONTENT_TYPE);
        if (ctype != null && !ctype.equals("")) {
            scmd.setContentType(IndirectRefsHelper.makeGetReferenceMethod(webApp, ctype, "java.lang.String"));
        }

        setDummyResult(webApp, scmd, "java.lang.Object");
        setArgs(webApp, scmd, TAG_HTTP_ARGS, false);
        setCookies(webApp, scmd);
        setHTTPHeaders(webApp, scmd);
        setBasicAuth(webApp, scmd);
        setProxyStuff(webApp, scmd);

        if (("POST".equals(getPost)) || ("PUT".equals(getPost))) {
            setBodyContent(webApp, scmd);
            setBodyContentType(webApp, scmd);
        }

        if (_error) {
            throw new RuntimeException(Messages.getString("ServiceCallBuilder.error_in_inputs_314"));
        }

    }

    /**
     * Runs only when the user input is present, even if empty; the password is then set whether
     * given or not. Values with the {obs} prefix are stripped of it and passed to unObscureValue.
     */
    private void setBasicAuth(WebApp webApp, ServiceCallMethodsData scmd) {
        String val = getBuilderInputString(ServiceCallBuilder.TAG_BASIC_AUTH_USER);
        if (val != null) {
            if (val.startsWith("{obs}")) {
                val = BSConfig.unObscureValue(val.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
            }
            scmd.setBasicAuthUser(IndirectRefsHelper.makeGetReferenceMethod(webApp, val,
                            "java.lang.String"));
            val = getBuilderInputString(ServiceCallBuilder.TAG_BASIC_AUTH_PASSWORD);
            if ((val != null) && val.startsWith("{obs}")) {
                val = BSConfig.unObscureValue(val.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
            }
            scmd.setBasicAuthPassword(IndirectRefsHelper.makeGetReferenceMethod(webApp, val,
                    "java.lang.String"));
        }
    }

    /**
     * Body content is typed by the separate Java type input, defaulting to java.lang.Object; empty
     * content sets nothing.
     */
    private void setBodyContent(WebApp webApp, ServiceCallMethodsData scmd) {
        String val = getBuilderInputString(ServiceCallBuilder.TAG_HTTP_BODY_CONTENT);
        if (!StringUtil.isEmpty(val)) {
            String javaType = _builderInputs.getString(TAG_HTTP_BODY_CONTENT_JAVA_TYPE, "java.lang.Object");
            scmd.setBodyContent(IndirectRefsHelper.makeGetReferenceMethod(webApp, val, javaType));
        }
    }

    private void setBodyContentType(WebApp webApp, ServiceCallMethodsData scmd) {
        String val = getBuilderInputString(ServiceCallBuilder.TAG_HTTP_BODY_CONTENT_TYPE);
        if (!StringUtil.isEmpty(val)) {
            scmd.setBodyContentType(IndirectRefsHelper.makeGetReferenceMethod(webApp, val, "java.lang.String"));
        }
    }

    /**
     * Missing inputs read as null, which every caller above checks before use.
     */
    private String getBuilderInputString(String tagname) {
        return _builderInputs.getString(tagname, null);
    }

    /**
     * Missing or empty input is 0. Other non-numeric text throws NumberFormatException, which
     * doBuilderCall's catch reports as an error.
     */
    private int getBuilderInputInt(String tagname) {
        String s = getBuilderInputString(tagname);
        if (s == null || s.equals("")) {
            return 0;
        }
        return Integer.parseInt(s);
    }

    /**
     * Missing boolean inputs read as false.
     */
    private boolean getBuilderInputBoolean(String tagname) {
        return _builderInputs.getBoolean(tagname, false);
    }

    // To conform to the IExemplar interface
    @Override
    public Object newInstance() {
        // Per-call state lives in instance fields, so each new instance starts from default
        // values.
        return new ServiceCallBuilder();
    }

    /**
     * Translate a soapbuilder type to a Class name; unknown types map to IXml.
     */
    public static String getClassForType(String type) {
        return getClassForType(type, null);
    }

    /**
     * The type must be non-null. string gives java.lang.String, int or integer gives
     * java.lang.Integer, and decimal gives java.math.BigDecimal, ignoring case.
     */
    public static String getClassForType(String type, String encodingStyle) {
        if (type.equalsIgnoreCase("string")) return "java.lang.String";
        if (type.equalsIgnoreCase("boolean")) return "java.lang.Boolean";
        if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer")) return "java.lang.Integer";
        if (type.equalsIgnoreCase("float")) return "java.lang.Float";
        if (type.equalsIgnoreCase("double")) return "java.lang.Double";
        if (type.equalsIgnoreCase("long")) return "java.lang.Long";
        if (type.equalsIgnoreCase("short")) return "java.lang.Short";
        if (type.equalsIgnoreCase("decimal")) return "java.math.BigDecimal";
        // ArrayOf types map to Object only under the SOAP encoding URI. ArrayOfString with that
        // encoding gives java.lang.Object, and with a null encoding com.valvatia.util.IXml.
        // anyType, in any case, and names starting with hex, such as hexBinary, also give Object.
        if (type.equalsIgnoreCase("anytype") || type.startsWith("hex")
                || (type.startsWith("ArrayOf") && "http://schemas.xmlsoap.org/soap/encoding/".equals(encodingStyle))) return "java.lang.Object";
        else return "com.valvatia.util.IXml";
    }

    /**
     * Finds the full path of an element in the given schemas.
     *
     * @param schemasX - the root of the schemas xml block to search
     * @param elementname - the element name to look up
     * @param replynamespace - if not null, only schemas with this target namespace are searched
     * @param wsdlUrl - the optional wsdlUrl, used to resolve schema locations
     * @return the found path - the input value if the lookup fails
     */
    public static String fixupElementPath(IXml schemasX, String elementname, String replynamespace, String wsdlUrl) {
        // Every child of schemasX sits in the shared SchemaIXmlCache while the search runs, and
        // the finally clears it on every return, including the error return.
        SchemaIXmlCache schemaIXmlCache = SchemaIXmlCache.getInstance();
        try {
            if (schemasX == null) {
                return elementname;
            }
            // One iterator drives the search; the other fills the array handed to the cache first.
            Iterator schemas = schemasX.getChildren().iterator();
            Iterator schemasIter = schemasX.getChildren().iterator();
            int schemasize = schemasX.getChildren().size();
            IXml[] schemaSources = new IXml[schemasize];
            int i = 0;
            while (schemasIter.hasNext()) {
                schemaSources[i] = (IXml) schemasIter.next();
                i++;
            }
            schemaIXmlCache.setCache(schemaSources);
            String toplevelLoc = getLocationFromURL(wsdlUrl);

            while (schemas.hasNext()) {
                IXml schemaIXml = (IXml) schemas.next();
                SchemaCache _cache = SchemaCache.getInstance();
                // Schemas are fetched from SchemaCache by their source text and the WSDL's
                // directory, which is also used to resolve their imports.
                com.valvatia.xml.schema.Schema schema = _cache.getSchema(schemaIXml.toString(), toplevelLoc);
                String schemaNamespace = schema.getTargetNamespace();
                // With a reply namespace, schemas in any other namespace, or with none, are
                // skipped, and so are their imports.
                if (replynamespace != null && (schemaNamespace == null || !schemaNamespace.equals(replynamespace))) {
                    continue;
                }
                // The first schema holding the name wins. Only when it lacks the name are its
                // imports searched, each under the same namespace rule.
                String path = schema.findName(elementname);
                if (path != null) {
                    return path;
                }

                Iterator importIter = schema.getSchemaImportURIs();
                while (importIter.hasNext()) {
                    String loc = (String) importIter.next();
                    // An import located at the WSDL's own directory is skipped.
                    if (loc.equals(toplevelLoc)) {
                        continue;
                    }
                    String source = schema.getSchemaImportSource(loc);
                    schemaIXml = XmlUtil.parseXml(source);
                    com.valvatia.xml.schema.Schema importedSchema = _cache.getSchema(schemaIXml.toString(), toplevelLoc);
                    schemaNamespace = importedSchema.getTargetNamespace();
                    if (replynamespace != null && (schemaNamespace == null || !schemaNamespace.equals(replynamespace))) {
                        continue;
                    }

                    path = importedSchema.findName(elementname);
                    if (path != null) {
                        return path;
                    }
                }
            }
            // No match returns the name unchanged, so callers always get a usable path.
            return elementname; // give it back in disgust
        } catch (Exception e) {
            // Any failure is logged and also returns the name unchanged.
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
            return elementname;
        } finally {
            schemaIXmlCache.clearCache();
        }
    }
    
}

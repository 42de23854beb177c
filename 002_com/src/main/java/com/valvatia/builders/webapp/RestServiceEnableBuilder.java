/*
 * Exposes each operation of a named data service as a generated REST-style method that returns XML
 * or JSON, and can optionally build test pages for those methods. The entry method looks up the
 * service and reads the result type, execution mode, session and testing inputs. For each
 * operation it writes a method body as source text. That body copies request inputs into the
 * operation's input variable, calls the operation's execution method, reads the output variable
 * and returns it. In local mode each operation also gets a URL-generating method; otherwise the
 * REST method is published as a public action. With testing on, an index page lists the operations
 * and links to one input-form page per operation, which submits to that operation's REST method.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.FormSubmitAction;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.ModelActionAccess;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This builder makes a DataService accessible as a series of web services
 * with REST style URLs.
 */
public class RestServiceEnableBuilder implements WebAppBuilder {

    @Override
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Get the inputs.
        String dataServiceName = builderInputs.getString(Constants.DataServiceName, null);
        // Testing, main-action generation and session retention all default to off when the inputs
        // are absent.
        boolean enableTesting = builderInputs.getBoolean(Constants.EnableTesting, false);
        boolean generateMain = builderInputs.getBoolean(Constants.GenerateMain, false);
        boolean enableSessionState = builderInputs.getBoolean(Constants.KeepSessionData, false);
        String serviceExecutionMode = builderInputs.getString(Constants.ServiceExecutionMode, Constants.ExecutionModeExternal);
        String resultType = builderInputs.getString(Constants.ResultType, Constants.ResultTypeXML);

        // Only the exact value "JSON" selects JSON output; any other result type produces XML.
        boolean isJSON = Constants.ResultTypeJSON.equals(resultType);
        // Only "LocalCall" counts as local; every other value, including the default
        // "ExternalCall", takes the external branches below.
        boolean localExecutionMode = Constants.ExecutionModeLocal.equals(serviceExecutionMode);

        builderInputs.setString( "Name", dataServiceName );
        String indexPageName = null;

        // An unknown service name adds an error to the builder call and returns before anything is
        // generated.
        DataService ds = webApp.getDataService(dataServiceName);
        if (ds == null) {
            String msg = Messages.getString("RestServiceEnableBuilder.0"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, dataServiceName));
            return;
        }

        // Make names to be used later.
        String opDataVarName = dataServiceName + "RestOperationData";
        String loopVarName = dataServiceName + "RestOperationLoopVar";

        if (enableTesting) {
            // Turn off SmartRefresh.
            webApp.putProperty("valvatia.enable.SmartRefresh", "false");

            // Create an index page.
            indexPageName = dataServiceName + "RestTestPage";
            // The index page is imported from a template, and the later builders find their
            // targets in it by element name ("operations", "operationTestLink", "title").
            ImportedPage ip = new ImportedPage(builderCall, genContext);
            ip.setName(indexPageName);
            ip.setURL("/factory/pages/service_test_index_page.html");
            ip.invokeBuilder();

            // Add the page to the Main action.
            if (generateMain) {
                // Makes the index page the first action of "main", so the model's default entry
                // shows the test index.
                ActionList al = new ActionList(builderCall, genContext);
                al.setName("main");
                al.setActionListAction1(indexPageName);
                al.invokeBuilder();
            }

            // Gather up the operations data.
            IXml operationsXml = XmlUtil.create("Operations");
            IXml opXml = null;
            Iterator operations = ds.getOperations();
            while (operations.hasNext()) {
                ServiceOperation op = (ServiceOperation) operations.next();
                opXml = operationsXml.addChildElement("Operation");
                opXml.setText("Name", op.getName());
                opXml.setText("Action", makeOperationTestPageName( dataServiceName, op.getName() ));
            }

            // Add the data and loop variables.
            Variable opDataVar = webApp.addVariable(opDataVarName, "XMLData");
            opDataVar.setValue(operationsXml);
            webApp.addVariable(loopVarName, "XMLData");

            // Add the repeating region.
            RepeatedRegion repeat = new RepeatedRegion(builderCall, genContext);
            // The region name is the service name plus "RepeatedRegion" with a lowercased first
            // character, e.g. "OrderSvc" gives "orderSvcRepeatedRegion".
            repeat.setName(StringUtil.lcFirstChar(dataServiceName + "RepeatedRegion"));
            repeat.setSourceList("${Variables/" + opDataVarName + "}");
            repeat.setLoopVariable(loopVarName);
            repeat.setPageLocation("Page " + indexPageName + " NameSearch operations");
            repeat.invokeBuilder();

            // Set the operation name to act as a link.
            Link link = new Link(builderCall, genContext);
            link.setPageLocation("Page " + indexPageName + " NameSearch operationTestLink");
            link.setText("${Variables/" + loopVarName + "/Name}");
            link.setActionType("link");
            link.setIsModelAction(true);
            link.setAction("${Variables/" + loopVarName + "/" + "Action" + "}");
            link.invokeBuilder();

            // Change the title.
            Text title = new Text(builderCall, genContext);
            title.setPageLocation("Page " + indexPageName + " NameSearch title");
            // The localized message is formatted with the service name and wrapped in an h1
            // heading.
            String msg = Messages.getString("RestServiceEnableBuilder.1"); //$NON-NLS-1$
            title.setText("<h1>" + StringUtil.printf(msg, dataServiceName) + "</h1>");
            title.invokeBuilder();
        }

        // The content type is fixed per builder call and copied into every generated method, so
        // all operations of one service return the same format.
        String responseType;
        if (isJSON)
            responseType = "application/json";
        else
            responseType = "text/xml";

        // A fresh iterator is requested because the one used for the index page has already been
        // consumed.
        Iterator operations = ds.getOperations();
        while ( operations.hasNext() ) {
            ServiceOperation op = (ServiceOperation) operations.next();

            // Make the REST method.
            String restMethodName = makeRestMethodName( op.getName() );
            Method method = webApp.addMethod( restMethodName );
            CodeFormatter cf = new CodeFormatter();
            cf.addLine("{");
            // The generated body sets the response content type before it does any other work.
            cf.addLine("webAppAccess.getHttpServletResponse().setContentType(\""+responseType+"\");");

            // Only the first input parameter and the first output parameter are used; either may
            // be null.
            ServiceParameter inputParam = getInputParameter(op);
            ServiceParameter outputParam = getOutputParameter(op);
            if (inputParam != null) {
                // Create the local IXml inputs variable.
                cf.addLine("RequestInputs inputs = webAppAccess.getRequestInputs();");
                IXml inputData = XmlUtil.create("inputs");
                // Each leaf element path under the input variable becomes one request input. The
                // generated line assigns that request value into the variable at that path.
                List argList = getArgumentList(webApp, inputParam);
                Iterator iter = argList.iterator();
                while (iter.hasNext()) {
                    String inputElementPath = (String) iter.next();
                    // A path such as "Inputs/Customer/Id" yields the request input name
                    // "Customer_Id".
                    String inputName = makeInputName( inputElementPath );
                    inputData.addChildElement(inputName);
                    cf.addLine("com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess,\""
                            + inputParam.getVariableName() + "\", \"" + inputElementPath
                            + "\", inputs.getInputValue(\"" + inputName + "\"), false);");
                }

                // Create a variable for testing.
                if (enableTesting) {
                    // Creates the "<method>Inputs" variable with one empty child per input name.
                    // The DataPage at the test page step reads this variable, and both steps share
                    // the same inputParam null check.
                    Variable dummyInputVar = webApp.addVariable(restMethodName + "Inputs", "XMLData");
                    dummyInputVar.setValue(inputData);
                }
            }
            // The execution method runs only after all request inputs have been assigned into the
            // input variable.
            cf.addLine("webAppAccess.callMethod(\"" + op.getExecutionMethodName() + "\");");

            // Without an output parameter or output variable name, the method returns an empty
            // "NullResult" element.
            if (outputParam != null && outputParam.getVariableName() != null)
                cf.addLine("IXml result = webAppAccess.getVariables().getXml(\"" + outputParam.getVariableName() + "\");");
            else
                cf.addLine("IXml result = XmlUtil.create(\"NullResult\");");

            // Unless session data is kept, clear the output variable (local call) or invalidate the session.
            if (!enableSessionState) {
                // In local mode only the output variable is cleared, and only when it exists. In
                // external mode the whole HTTP session is invalidated after the result has been
                // read.
                if (localExecutionMode){
                    if (outputParam != null && outputParam.getVariableName() != null)
                        cf.addLine("webAppAccess.getVariables().setXml(\"" + outputParam.getVariableName() + "\", null);");
                }else
                    cf.addLine("webAppAccess.getHttpServletRequest().getSession().invalidate();");
            }

            // JSON mode converts the XML result to a string and declares a String return; XML mode
            // returns the IXml object itself.
            if (isJSON) {
                cf.addLine("String json = com.valvatia.util.JSONUtil.xml2JSON(result, false);");
                cf.addLine("return json;");
                method.setReturnType("String");
            } else {
                cf.addLine("return result;");
                method.setReturnType("IXml");
            }

            cf.addLine("}");
            method.setBody(cf.toString());

            // In local mode the method is not published as an action. Instead
            // "<operation>GenerateRestUrl" returns the server URL joined with the backchannel
            // action URL of the REST method.
            if (localExecutionMode){
                // Create a method that generates the REST URL for this service.
                Method getUrlMethod = webApp.addMethod(op.getName() + "GenerateRestUrl");
                cf = new CodeFormatter();
                cf.addLine("{");
                cf.addLine("return webAppAccess.getRequestData().getServerURL() + webAppAccess.getBackchannelActionURL(\""+restMethodName+"\", false);");
                cf.addLine("}");
                getUrlMethod.setBody(cf.toString());
                getUrlMethod.setReturnType("String");
            }else{
                // Make the action from the Rest method.
                ModelActionAccess maa = new ModelActionAccess(builderCall, genContext);
                // The public action list is passed as
                // <top><Action><ActionName>...</ActionName></Action></top> with a single entry for
                // this REST method.
                IXml actions = XmlUtil.create("top");
                IXml action = actions.addChildElement("Action");
                action.setText("ActionName", restMethodName);
                maa.setPublicActions(actions);
                maa.invokeBuilder();
            }

            if (enableTesting) {
                // Create the test page from the template.
                String opTestPage = makeOperationTestPageName(dataServiceName, op.getName());
                ImportedPage ip = new ImportedPage(builderCall, genContext);
                ip.setName(opTestPage);
                ip.setURL("/factory/pages/view_and_form_inputform.html");
                ip.invokeBuilder();

                // Set the testing page input form action to the REST method.
                FormSubmitAction fsa = new FormSubmitAction(builderCall, genContext);
                // The template's input form submits to the REST method as a model action.
                fsa.setPageLocation("Page " + opTestPage + " NameSearch input_form");
                fsa.setActionType("link");
                fsa.setIsModelAction(true);
                fsa.setAction(restMethodName);
                fsa.invokeBuilder();

                // Create the input data table.
                if (inputParam != null) {
                    // Generates entry fields from the "<method>Inputs" variable at the template's
                    // "input_data" location, with schema validation set to "None".
                    DataPage dp = new DataPage(builderCall, genContext);
                    dp.setTypedVariable(restMethodName + "Inputs");
                    dp.setPageName(opTestPage);
                    dp.setCreateTags(true);
                    dp.setCreateTagsLocation("input_data");
                    dp.setTemplateFile("/factory/html_templates/gridtable.html");
                    dp.setPageType("DataEntry");
                    dp.setValidateFromSchema("None");
                    dp.setDisableSubmitEvent(true);
                    dp.invokeBuilder();
                }

                // Set the method to get.
                AttributeSetter as = new AttributeSetter(builderCall, genContext);
                // Setting the form method to "get" makes the browser send the form fields as URL
                // query parameters on the REST action.
                as.setPageLocation("Page " + opTestPage + " NameSearch input_form");
                as.setAttributeName("method");
                as.setAttributeValue("get");
                as.setHandleExisting("Replace");
                as.invokeBuilder();

                // Change the button label.
                Button button = new Button(builderCall, genContext);
                button.setPageLocation("Page " + opTestPage + " NameSearch submit_button");
                button.setLabel("Invoke Service");
                button.setActionType("form");
                button.setIsModelAction(true);
                button.invokeBuilder();

                // Remove the submit button's name attribute.
                as = new AttributeSetter(builderCall, genContext);
                as.setPageLocation("Page " + opTestPage + " NameSearch submit_button");
                as.setAttributeName("name");
                as.setHandleMissingValue("Replace");
                as.setHandleMissingValue("Remove");
                as.invokeBuilder();

                // Change the back button.
                button = new Button(builderCall, genContext);
                // The back button links to the index page, whose name is always set earlier in the
                // same testing branch.
                button.setPageLocation("Page " + opTestPage + " NameSearch cancel_button");
                button.setLabel("Back");
                button.setActionType("link");
                button.setIsModelAction(true);
                button.setAction(indexPageName);
                button.invokeBuilder();

                // Change the title.
                Text title = new Text(builderCall, genContext);
                title.setPageLocation("Page " + opTestPage + " NameSearch input_form InsertBefore");
                String msg = Messages.getString("RestServiceEnableBuilder.2"); //$NON-NLS-1$
                title.setText("<h3>" + StringUtil.printf(msg, op.getName()) + "</h3>");
                title.invokeBuilder();

                // Display the REST URL.
                Text url = new Text(builderCall, genContext);
                url.setPageLocation("Page " + opTestPage + " NameSearch input_form InsertBefore");
                String msg2 = Messages.getString("RestServiceEnableBuilder.3"); //$NON-NLS-1$
                // The ${Java/...} expression is evaluated when the page is displayed, showing the
                // server URL joined with the REST method's action URL.
                url.setText("<b>" + msg2 + "</b><br>" + "${Java/webAppAccess.getRequestData().getServerURL() + " +
                        "webAppAccess.getActionURL(\"" + restMethodName + "\")}");
                url.invokeBuilder();

                // Add the style sheet to the test page.
                StyleSheet ss = new StyleSheet(builderCall, genContext);
                // The stylesheet is linked from a relative location under factory/html_templates.
                ss.setSourceType("Implicit");
                ss.setPageName(opTestPage);
                ss.setSourceType("Link");
                ss.setExternalLocation("factory/html_templates/gridtable.css");
                ss.invokeBuilder();
            }
        }
    }

    /**
     * Converts a "/" delimited element path into a name
     * by stripping off the first path segment and converting slashes into underscores.
     */
    public static String makeInputName (String elementPath) {
        // Everything up to and including the first slash is removed, and the remaining slashes
        // become underscores. "inputs/a/b" gives "a_b", and a path without a slash only has its
        // slashes replaced, so "x" stays "x".
        int slash = elementPath.indexOf("/");
        if (slash >= 0)
            elementPath = elementPath.substring(slash + 1);
        return StringUtil.replace(elementPath, "/", "_");
    }

    /**
     * Gets a list of the leaf elements for an operation parameter.
     * The result is a list of Strings containing element paths.
     *
     * @param webApp The WebApp for schema access.
     * @param param The ServiceParameter.
     * @return A List.
     */
    public static List getArgumentList(WebApp webApp, ServiceParameter param) {
        List args = new ArrayList();

        // The variable's schema path is split at its first slash into a schema name and an element
        // path, e.g. "orderSchema/Order/Item" gives "orderSchema" and "Order/Item".
        Variable var = webApp.getVariable(param.getVariableName());
        String varSchemaPath = var.getSchemaPath();                           // The schema path on the variable can contain a path
        String schemaName = varSchemaPath.substring( 0,
                varSchemaPath.indexOf("/"));  // past the root element.  Make two pieces.
        String varPath = varSchemaPath.substring(
                varSchemaPath.indexOf("/") + 1);

        Schema varSchema = webApp.getSchema( schemaName );
        try {
            // Gather up the elements.
            List nonLeaf = varSchema.getSchema().getNonLeafElements();
            List allElements = varSchema.getSchema().getSubElements(varPath, false);
            Iterator i = allElements.iterator();
            while (i.hasNext()) {
                String path = (String) i.next();
                if (nonLeaf.contains(path))
                    continue;
                args.add(path);
            }
        } catch (Exception e) {
            // Any exception from schema access is rethrown wrapped in WrappedException.
            throw new WrappedException(e);
        }

        return args;
    }

    /**
     * Returns the (first) service parameter that is an input (direction 0).<p>
     *
     * Returns null if the op doesn't have an input parameter.
     *
     * @param op the ServiceOperation.
     * @return A ServiceParameter, or null.
     */
    public static ServiceParameter getInputParameter(ServiceOperation op) {
        // Parameters are checked in the order the operation returns them, and the first one whose
        // direction equals ServiceParameter.INPUT is returned.
        ServiceParameter param;
        Iterator params = op.getParameters();
        while (params.hasNext()) {
            param = (ServiceParameter) params.next();
            if (param.getDirection() == ServiceParameter.INPUT)
                return param;
        }
        return null;
    }

    /**
     * Returns the (first) service parameter with direction 1 or 2.<p>
     *
     * Returns null if the op doesn't have such a parameter.
     *
     * @param op the ServiceOperation.
     * @return A ServiceParameter, or null.
     */
    public static ServiceParameter getOutputParameter(ServiceOperation op) {
        // The first parameter with direction 1 or 2 is returned, so only one of possibly several
        // matching parameters is ever used.
        ServiceParameter param;
        Iterator params = op.getParameters();
        while (params.hasNext()) {
            param = (ServiceParameter) params.next();
            int direction = param.getDirection();
            if (direction == 1
                    || direction == 2)
                return param;
        }
        return null;
    }

    /**
     * Appends "Rest", e.g. "getOrders" becomes "getOrdersRest".
     */
    private String makeRestMethodName (String operationName) {
        return operationName + "Rest";
    }

    private String makeOperationTestPageName (String dataServiceName, String operationName) {
        // Joins the service name, the operation name with its first character uppercased, and
        // "RestTestPage".
        return dataServiceName + StringUtil.ucFirstChar(operationName) + "RestTestPage";
    }

    /**
     * Holds the builder input names and the accepted values of the result type and execution mode
     * inputs.
     */
    public interface Constants {
        String DataServiceName = "DataServiceName";
        String ResultType = "ResultType";
        String ResultTypeXML = "XML";
        String ResultTypeJSON = "JSON";
        String EnableTesting = "EnableTesting";
        String GenerateMain = "GenerateMain";
        String KeepSessionData = "KeepSessionData";
        String ServiceExecutionMode = "ServiceExecutionMode";
        String ExecutionModeExternal = "ExternalCall";
        String ExecutionModeLocal = "LocalCall";
    }
}
